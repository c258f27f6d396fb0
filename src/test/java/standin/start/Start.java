package standin.start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.server.StandInServer;

/**
 * The start's entry point (run by ./start): launches the stand-in server on this machine, then runs
 * the app in Robolectric through StartSession, which reads commands from standard input.
 */
public final class Start {

	private static final int PORT = 18765;

	private static File dataDir = new File("stubs/server-data");
	private static StandInServer server;

	public static void main(String[] args) {
		boolean serverUp = true;
		for (int i = 0; i < args.length; i++) {
			if ("--data".equals(args[i]) && i + 1 < args.length) {
				dataDir = new File(args[++i]);
			} else if ("--server-down".equals(args[i])) {
				// For a first launch without the server: "server start" brings it up later.
				serverUp = false;
			} else {
				System.err.println("usage: ./start [--data <folder>] [--server-down] < commands");
				System.exit(2);
			}
		}
		if (!dataDir.isDirectory()) {
			System.err.println("no data folder at " + dataDir);
			System.exit(2);
		}
		System.out.println(serverUp ? server(true) : "server stopped (\"server start\" starts it)");
		Result result = new JUnitCore().run(StartSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		server(false);
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts or stops the server and says what happened. The session calls this through the system
	 * class loader: Robolectric's sandbox loads a copy of this class that has no server.
	 */
	public static synchronized String server(boolean on) {
		if (on == (server != null)) {
			return "server already " + (on ? "running" : "stopped");
		}
		if (!on) {
			server.stop();
			server = null;
			return "server stopped";
		}
		try {
			server = StandInServer.start(PORT, dataDir);
			return "server running on port " + PORT + " with data from " + dataDir;
		} catch (RuntimeException e) {
			return "server could not start: " + e.getMessage();
		}
	}

	/** What the running server recorded (getRegisteredDevices, getRetweets, getReplies), each as text. */
	public static synchronized List<String> records(String getter) throws ReflectiveOperationException {
		List<String> texts = new ArrayList<>();
		for (Object record : (List<?>) StandInServer.class.getMethod(getter).invoke(server)) {
			texts.add(record.toString());
		}
		return texts;
	}

	/** The data folder the server answers from when it next starts (the tests' copies). */
	public static synchronized void data(File dir) {
		dataDir = dir;
	}
}
