package standin.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the job tests: the app as ./start runs it, beside the stand-in server on this machine,
 * with each step's screen kept as text. Each test gets a fresh device and a copy of the server's
 * data that it may change.
 */
@RunWith(AppSession.FreshProcess.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {StartSession.DeviceCamera.class, WebEngine.EngineView.class, DeviceGeocoder.class})
public abstract class AppSession {

	/**
	 * Runs each test in a sandbox of its own, as in a new process: the app's static state (its
	 * storages' open databases, its caches and listeners) starts empty instead of holding the
	 * previous test's.
	 */
	public static class FreshProcess extends RobolectricTestRunner {
		public FreshProcess(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// A class name nothing loads makes the configuration, and so the sandbox, this test's own.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("standin.start.process." + method.getDeclaringClass().getName() + "." + method.getName())
					.build();
		}
	}

	protected StartSession session;
	protected Path data;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream systemOut;

	@Before
	public void device() throws Exception {
		data = Files.createTempDirectory("server-data");
		copy(new File("stubs/server-data").toPath(), data);
		StartSession.callStart("data", File.class, data.toFile());
		StartSession.server(true);
		systemOut = System.out;
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		session = new StartSession();
	}

	@After
	public void shutDown() throws Exception {
		try {
			session.close();
		} finally {
			System.setOut(systemOut);
			StartSession.server(false);
		}
	}

	/** Opens the app from the launcher; returns what the start printed. */
	protected String open() {
		printed.reset();
		session.open();
		return printed();
	}

	/** Follows the command lines as the start does; returns what it printed for them. */
	protected String run(String... lines) {
		printed.reset();
		for (String line : lines) {
			session.follow(line);
		}
		return printed();
	}

	private String printed() {
		String out = printed.toString(StandardCharsets.UTF_8);
		systemOut.print(out);
		return out;
	}

	/** The HTML last loaded as data into the web view on screen. */
	protected String webData() {
		return shadowOf(Screen.first(session.current().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
	}

	/** Writes a data file of the server's copy (a path below its data folder). */
	protected void write(String path, String text) throws IOException {
		Files.write(data.resolve(path), text.getBytes(StandardCharsets.UTF_8));
	}

	protected String read(String path) throws IOException {
		return new String(Files.readAllBytes(data.resolve(path)), StandardCharsets.UTF_8);
	}

	/** What the server recorded: "getRegisteredDevices", "getRetweets" or "getReplies", each as text. */
	@SuppressWarnings("unchecked")
	protected static List<String> records(String getter) throws Exception {
		return (List<String>) StartSession.callStart("records", String.class, getter);
	}

	/** Runs the main looper, where background work answers, until done holds (a minute at most). */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer after a minute");
			}
			ShadowLooper.idleMainLooper();
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}
}
