/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API. The app is pointed at
 * this small local server (conf_lib_server_url, YoutubeApiProxy's base URL, twitter4j's
 * properties) so that it runs on this machine without those services.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server: one HTTP server on localhost answering the maker's endpoints
 * (/services/...), the modules' data endpoints (/modules/...), the YouTube Data API
 * (/youtube/v3/...), the Twitter API (/twitter/...) and static files (/files/...). Every answer is
 * worked out from the data folder, read again on each request, so an edited file changes the next
 * answer. Devices, retweets and replies sent by the app are kept in memory for tests to inspect.
 */
public final class StandInServer {

	public static final int DEFAULT_PORT = 18765;

	/** The base the data files write their absolute URLs with; see Request.pointAtThisPort. */
	static final String DATA_BASE_URL = "http://localhost:" + DEFAULT_PORT;

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataDir;
	private final MakerService maker;
	private final ModuleDataService moduleData;
	private final YoutubeService youtube;
	private final TwitterService twitter;
	private final List<DeviceRegistration> registeredDevices = new ArrayList<DeviceRegistration>();
	private volatile boolean logRequests;

	/** One push registration as the app sent it to send_android_device_info. */
	public static final class DeviceRegistration {
		private final int applicationCode;
		private final String deviceId;
		private final String registrationId;

		DeviceRegistration(int applicationCode, String deviceId, String registrationId) {
			this.applicationCode = applicationCode;
			this.deviceId = deviceId;
			this.registrationId = registrationId;
		}

		public int getApplicationCode() {
			return applicationCode;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public String getRegistrationId() {
			return registrationId;
		}

		@Override
		public String toString() {
			return "DeviceRegistration{app=" + applicationCode + ", device=" + deviceId + ", registration=" + registrationId + "}";
		}
	}

	/** A retweet made through the Twitter stand-in. */
	public static final class Retweet {
		private final long id;
		private final long retweetedStatusId;
		private final String screenName;

		Retweet(long id, long retweetedStatusId, String screenName) {
			this.id = id;
			this.retweetedStatusId = retweetedStatusId;
			this.screenName = screenName;
		}

		/** The id of the new status that wraps the retweeted one. */
		public long getId() {
			return id;
		}

		public long getRetweetedStatusId() {
			return retweetedStatusId;
		}

		/** Who retweeted: the user the access token was granted to. */
		public String getScreenName() {
			return screenName;
		}

		@Override
		public String toString() {
			return "Retweet{id=" + id + ", of=" + retweetedStatusId + ", by=" + screenName + "}";
		}
	}

	/** A status posted through the Twitter stand-in (statuses/update), usually a reply. */
	public static final class Reply {
		private final long id;
		private final long inReplyToStatusId;
		private final String text;
		private final String screenName;

		Reply(long id, long inReplyToStatusId, String text, String screenName) {
			this.id = id;
			this.inReplyToStatusId = inReplyToStatusId;
			this.text = text;
			this.screenName = screenName;
		}

		public long getId() {
			return id;
		}

		/** 0 when the status answers none. */
		public long getInReplyToStatusId() {
			return inReplyToStatusId;
		}

		public String getText() {
			return text;
		}

		public String getScreenName() {
			return screenName;
		}

		@Override
		public String toString() {
			return "Reply{id=" + id + ", to=" + inReplyToStatusId + ", by=" + screenName + ", text=" + text + "}";
		}
	}

	private StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.maker = new MakerService(this);
		this.moduleData = new ModuleDataService(this);
		this.youtube = new YoutubeService(this);
		this.twitter = new TwitterService(this);
		// Loopback only: the app, the tests and the start all run on this machine.
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		// Several threads, because the app downloads images while a description or data page is
		// still being answered.
		this.executor = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a server on localhost. Port 0 picks a free port (see getPort); a port other than
	 * 18765 also works with the data as written, since its URLs are rewritten to the real port.
	 */
	public static StandInServer start(int port, File dataDir) {
		if (dataDir == null || !dataDir.isDirectory()) {
			throw new IllegalArgumentException("data folder not found: " + dataDir);
		}
		try {
			StandInServer standInServer = new StandInServer(port, dataDir.getAbsoluteFile());
			standInServer.server.start();
			return standInServer;
		} catch (IOException e) {
			throw new UncheckedIOException("cannot listen on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		try {
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Devices registered for push, one per device id (a new registration replaces the old). */
	public List<DeviceRegistration> getRegisteredDevices() {
		synchronized (registeredDevices) {
			return Collections.unmodifiableList(new ArrayList<DeviceRegistration>(registeredDevices));
		}
	}

	/** Retweets made since this server started, oldest first. */
	public List<Retweet> getRetweets() {
		return twitter.getRetweets();
	}

	/** Statuses posted (replies) since this server started, oldest first. */
	public List<Reply> getReplies() {
		return twitter.getReplies();
	}

	/**
	 * Usage: StandInServer [--port N] [--data DIR]. Runs until the process is ended; each
	 * request is logged on standard error.
	 */
	public static void main(String[] args) {
		int port = DEFAULT_PORT;
		String data = "stubs/server-data";
		for (int i = 0; i < args.length; i++) {
			if ("--port".equals(args[i]) && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if ("--data".equals(args[i]) && i + 1 < args.length) {
				data = args[++i];
			} else {
				System.err.println("usage: StandInServer [--port N] [--data DIR]");
				System.exit(2);
			}
		}
		final StandInServer standInServer = start(port, new File(data));
		standInServer.logRequests = true;
		Runtime.getRuntime().addShutdownHook(new Thread(standInServer::stop));
		System.out.println("Stand-in server on http://localhost:" + standInServer.getPort() + " (data: " + standInServer.dataDir + ")");
	}

	// ---- shared by the services

	void registerDevice(int applicationCode, String deviceId, String registrationId) {
		synchronized (registeredDevices) {
			for (int i = 0; i < registeredDevices.size(); i++) {
				if (registeredDevices.get(i).getDeviceId().equals(deviceId)) {
					registeredDevices.remove(i);
					break;
				}
			}
			registeredDevices.add(new DeviceRegistration(applicationCode, deviceId, registrationId));
		}
	}

	MakerService maker() {
		return maker;
	}

	File dataFile(String relativePath) {
		return new File(dataDir, relativePath);
	}

	/** The parsed JSON of a data file, or null when the file does not exist. */
	Object readJson(String relativePath) throws IOException {
		String text = readText(relativePath);
		if (text == null) {
			return null;
		}
		try {
			return Json.parse(text);
		} catch (IllegalArgumentException e) {
			throw new DataException(relativePath + ": " + e.getMessage());
		}
	}

	/** The text of a data file, or null when the file does not exist. */
	String readText(String relativePath) throws IOException {
		File file = dataFile(relativePath);
		if (!file.isFile()) {
			return null;
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** A data folder that breaks its own rules; answered as HTTP 500 with the reason. */
	static final class DataException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		DataException(String message) {
			super(message);
		}
	}

	/** The maker's error envelope: any code but 1 is an error for the app. */
	static Map<String, Object> errorEnvelope(int code, String description) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("description", description);
		return result;
	}

	static Map<String, Object> okEnvelope(Object data) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", 1);
		result.put("description", "OK");
		result.put("data", data);
		return result;
	}

	// ---- dispatch

	private void handle(HttpExchange exchange) throws IOException {
		Request request = null;
		try {
			request = new Request(exchange, getPort());
			String path = request.getPath();
			if (path.startsWith("/services/")) {
				maker.handle(request, path.substring("/services/".length()));
			} else if (path.startsWith("/modules/")) {
				moduleData.handle(request, path.substring("/modules/".length()));
			} else if (path.startsWith("/youtube/v3/")) {
				youtube.handle(request, path.substring("/youtube/v3/".length()));
			} else if (path.startsWith("/twitter/")) {
				twitter.handle(request, path.substring("/twitter/".length()));
			} else if (path.startsWith("/files/")) {
				StaticFiles.handle(request, dataFile("files"), path.substring("/files/".length()));
			} else {
				request.sendJson(404, errorEnvelope(404, "no such endpoint: " + path));
			}
		} catch (Throwable t) {
			// A broken data file or a bug answers 500 with the reason instead of a dropped
			// connection, so the app sees an error and the log says why.
			System.err.println("standin-server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed: " + t);
			if (!(t instanceof DataException)) {
				t.printStackTrace();
			}
			try {
				if (request != null && request.getStatus() == 0) {
					request.sendJson(500, errorEnvelope(500, String.valueOf(t.getMessage())));
				}
			} catch (IOException ignored) {
				// The client went away.
			}
		} finally {
			if (logRequests) {
				System.err.println("standin-server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
						+ " -> " + (request == null ? 500 : request.getStatus()));
			}
			exchange.close();
		}
	}
}
