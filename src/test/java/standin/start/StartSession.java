package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.dravodex.pelbenor.lib.youtube.network.proxy.YoutubeApiProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The session ./start runs: the app in Robolectric, with this class doing the system's part. It
 * opens the launcher activity, then follows one command a line from standard input until it ends.
 * After each step it lets the app run until quiet (starting the activities and services it asks
 * for, delivering results, loading web pages) and prints the screen. Not named as a test, so that
 * surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {StartSession.DeviceCamera.class, WebEngine.EngineView.class, DeviceGeocoder.class})
public class StartSession {

	/** A command line that cannot be followed: reported, then skipped. */
	static final class Unfollowable extends RuntimeException {
		Unfollowable(String why) {
			super(why);
		}
	}

	/** One open activity and, when it was started for a result, whom to answer. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		final Entry caller;
		final int request;
		boolean started, resumed;

		Entry(ActivityController<? extends Activity> controller, Entry caller, int request) {
			this.controller = controller;
			this.activity = controller.get();
			this.caller = caller;
			this.request = request;
		}

		void pause() {
			if (resumed) {
				controller.pause();
				resumed = false;
			}
		}

		void stop() {
			pause();
			if (started) {
				surfaces(activity, false);
				controller.stop();
				started = false;
			}
		}

		void resume() {
			if (!started) {
				controller.restart();
				started = true;
			}
			if (!resumed) {
				controller.resume().topActivityResumed(true);
				resumed = true;
			}
		}
	}

	private static final String SERVER = "http://localhost:18765";
	private static final Set<SurfaceView> SURFACED = Collections.newSetFromMap(new WeakHashMap<>());

	private final List<Entry> stack = new ArrayList<>();
	private final List<Screen.Shot> passing = new ArrayList<>();
	private final AtomicInteger background = new AtomicInteger();
	private final WebEngine web = new WebEngine();
	private Application app;
	private Screen screen;
	private Activity lastTop;

	@Test
	public void session() throws Exception {
		open();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#") && !follow(line)) {
				break;
			}
		}
		close();
	}

	/** Supplies the device and opens the app from the launcher, then prints the first screen. */
	public void open() {
		app = RuntimeEnvironment.getApplication();
		screen = new Screen(web, app);
		supplyDevice();
		launch();
		step();
	}

	/** Follows one command line and prints the screen after it; false at quit. */
	public boolean follow(String line) {
		System.out.println("> " + line);
		try {
			if (!command(line)) {
				return false;
			}
		} catch (Unfollowable e) {
			System.out.println("?? " + e.getMessage() + " (skipped)");
			return true;
		} catch (Throwable e) {
			crashed(e);
		}
		step();
		return true;
	}

	/** Closes every screen of the app. */
	public void close() {
		for (Entry e : stack) {
			e.activity.finish();
		}
		reap();
	}

	/** The activity on top, or null on the home screen. */
	public Activity current() {
		return top() == null ? null : top().activity;
	}

	/** Starts or stops the stand-in server and says what happened. */
	public static String server(boolean on) throws Exception {
		return (String) callStart("server", boolean.class, on);
	}

	/**
	 * Calls a static method of Start as the system class loader holds it: the sandbox has its own
	 * copy of Start, and the server belongs to the one that ran main.
	 */
	static Object callStart(String method, Class<?> parameterType, Object argument) throws Exception {
		return ClassLoader.getSystemClassLoader().loadClass(Start.class.getName()).getMethod(method, parameterType).invoke(null, argument);
	}

	private boolean command(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1].trim() : "";
		switch (words[0]) {
		case "tap":
			screen.item(arg).tap.run();
			break;
		case "double-tap":
			View v = screen.item(arg).view;
			Screen.press(v, 50);
			advance(100);
			Screen.press(v, 50);
			break;
		case "swipe":
			swipe(arg);
			break;
		case "scroll":
			scroll();
			break;
		case "type":
			type(arg);
			break;
		case "back":
			back();
			break;
		case "wait":
			pass(number(arg, "wait <seconds>"));
			break;
		case "relaunch":
			for (Entry e : stack) {
				e.activity.finish();
			}
			reap();
			launch();
			break;
		case "server":
			if (!arg.equals("start") && !arg.equals("stop")) {
				throw new Unfollowable("server start|stop");
			}
			System.out.println(server(arg.equals("start")));
			break;
		case "location":
			String[] at = arg.split("[\\s,]+");
			if (at.length != 2) {
				throw new Unfollowable("location <lat> <lng>");
			}
			locate(number(at[0], "location <lat> <lng>"), number(at[1], "location <lat> <lng>"));
			break;
		case "push":
			push(arg);
			break;
		case "notification":
			openNotification();
			break;
		case "camera":
			if (!arg.equals("on") && !arg.equals("off")) {
				throw new Unfollowable("camera on|off");
			}
			DeviceCamera.available = arg.equals("on");
			break;
		case "quit":
			return false;
		default:
			throw new Unfollowable("unknown command: " + line);
		}
		return true;
	}

	// The system's part

	/** The launcher's tap on the app's icon. */
	private void launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
		}
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), -1);
	}

	/** Lets the app run until nothing is left to do now, then prints what passed and the screen. */
	private void step() {
		try {
			long end = System.currentTimeMillis() + 60000;
			long calmSince = 0;
			while (System.currentTimeMillis() < end) {
				boolean busy = pump() || background.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
				long now = System.currentTimeMillis();
				if (busy || calmSince == 0) {
					calmSince = busy ? 0 : now;
				} else if (now - calmSince >= 100) {
					break;
				}
				// The device's clock goes on as this one does: delayed work and frames fall due.
				Thread.sleep(10);
				advance(10);
			}
			if (System.currentTimeMillis() >= end) {
				screen.news.add("(the app is still busy after a minute)");
			}
		} catch (Throwable e) {
			crashed(e);
		}
		Activity top = current();
		for (Screen.Shot shot : passing) {
			if (shot.activity != top) {
				screen.print(shot, false);
			}
		}
		passing.clear();
		screen.print(screen.render(top, true), true);
	}

	/** One round of the system's work; true if there was any. */
	private boolean pump() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean did = startActivities();
		did |= reap();
		Entry top = top();
		if (top != null && top.activity != lastTop && top.resumed && shadowOf(app).peekNextStartedActivity() == null) {
			// Each screen that comes up is drawn as it first shows (after a frame), before the
			// work it asked for runs, in case it is gone when the step ends: a loading screen.
			shadowOf(Looper.getMainLooper()).idle();
			passing.add(screen.render(top.activity, false));
			lastTop = top.activity;
		}
		did |= runServices();
		if (top() != null) {
			surfaces(top().activity, true);
			List<WebView> views = new ArrayList<>();
			Screen.all(Screen.window(top().activity), WebView.class, views);
			for (WebView w : views) {
				did |= web.follow(w);
			}
		}
		return did;
	}

	/**
	 * The window manager gives each shown SurfaceView of the top window its surface, and takes the
	 * surfaces of a window that is no longer visible.
	 */
	private static void surfaces(Activity activity, boolean visible) {
		List<SurfaceView> views = new ArrayList<>();
		Screen.all(activity.getWindow().getDecorView(), SurfaceView.class, views);
		for (SurfaceView view : views) {
			Object shadow = Shadow.extract(view);
			boolean shown = visible && view.isShown() && view.getWidth() > 0;
			if (!(shadow instanceof ShadowSurfaceView) || shown == SURFACED.contains(view)) {
				continue;
			}
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadow).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				if (shown) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
			if (shown) {
				SURFACED.add(view);
			} else {
				SURFACED.remove(view);
			}
		}
	}

	private boolean startActivities() {
		ShadowApplication s = shadowOf(app);
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		for (ShadowActivity.IntentForResult r; (r = s.getNextStartedActivityForResult()) != null; ) {
			started.add(0, r); // Robolectric hands out the newest first
		}
		s.clearNextStartedActivities();
		for (ShadowActivity.IntentForResult r : started) {
			open(r.intent, r.requestCode);
		}
		return !started.isEmpty();
	}

	/** Starts the activity an intent names in this app, or hands the intent to another app. */
	private void open(Intent intent, int request) {
		ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
		if (found == null || !app.getPackageName().equals(found.activityInfo.packageName)) {
			handOn(intent);
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			screen.news.add("(the manifest names " + found.activityInfo.name + ", which is not in the build)");
			return;
		}
		Entry below = top();
		if (below != null) {
			below.pause();
		}
		Entry entry = new Entry(Robolectric.buildActivity(type, intent), request >= 0 ? below : null, request);
		stack.add(entry);
		entry.controller.create();
		// An activity that finishes in onCreate is never started or shown.
		if (!entry.activity.isFinishing()) {
			entry.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			entry.started = entry.resumed = true;
			if (below != null) {
				below.stop();
			}
		}
	}

	/** Closes finished activities, answering whoever asked for a result, and resumes the top one. */
	private boolean reap() {
		boolean did = false;
		for (Entry e : new ArrayList<>(stack)) {
			if (!e.activity.isFinishing()) {
				continue;
			}
			did = true;
			e.pause();
			stack.remove(e);
			if (e.caller != null && stack.contains(e.caller)) {
				ShadowActivity finished = shadowOf(e.activity);
				shadowOf(e.caller.activity).callOnActivityResult(e.request, finished.getResultCode(), finished.getResultIntent());
			}
			// The one below comes back, unless an activity is on its way to the top.
			if (top() != null && shadowOf(app).peekNextStartedActivity() == null) {
				top().resume();
			}
			e.stop();
			e.controller.destroy();
		}
		return did;
	}

	private Entry top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity.isFinishing()) {
				return stack.get(i);
			}
		}
		return null;
	}

	private void handOn(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			screen.news.add("handed to other app (chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\"): " + describe(inner));
		} else {
			screen.news.add("handed to other app: " + describe(intent));
		}
	}

	private static String describe(Intent intent) {
		if (intent == null) {
			return "(nothing)";
		}
		TreeMap<String, String> extras = new TreeMap<>();
		Bundle b = intent.getExtras();
		for (String key : b == null ? new ArrayList<String>() : b.keySet()) {
			Object value = b.get(key);
			extras.put(key, value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
		}
		return intent.getAction() + ", " + intent.getDataString() + ", " + intent.getType() + ", " + extras;
	}

	/**
	 * Runs each service the app started. An IntentService does its work and reports through its
	 * ResultReceiver, whose answer the main looper then delivers.
	 */
	private boolean runServices() {
		boolean did = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			did = true;
			ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
			Class<?> type;
			try {
				type = Class.forName(found == null ? "" : found.serviceInfo.name);
			} catch (ClassNotFoundException e) {
				screen.news.add("(no service of the app answers " + intent + ")");
				continue;
			}
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
			} else {
				Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
		}
		return did;
	}

	/** The device's clock moves on by ms, running what falls due. */
	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void pass(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			advance(50);
			pump();
		}
	}

	private static void crashed(Throwable e) {
		Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
		System.out.println("!! the app crashed: " + cause);
		cause.printStackTrace();
	}

	// A person's hand

	private View window() {
		if (top() == null) {
			throw new Unfollowable("no screen of the app is open");
		}
		return Screen.window(top().activity);
	}

	/** A finger dragged across the pager; its scroll then runs its frames to the end. */
	private void swipe(String direction) {
		ViewPager pager = Screen.first(window(), ViewPager.class);
		if (pager == null || pager.getAdapter() == null) {
			throw new Unfollowable("there is no pager on screen");
		}
		if (!direction.equals("left") && !direction.equals("right")) {
			throw new Unfollowable("swipe left|right");
		}
		int before = pager.getCurrentItem();
		float from = pager.getWidth() * (direction.equals("left") ? 0.8f : 0.2f);
		float to = pager.getWidth() - from;
		long down = SystemClock.uptimeMillis();
		Screen.touch(pager, down, down, MotionEvent.ACTION_DOWN, from);
		for (int i = 1; i <= 5; i++) {
			advance(10);
			Screen.touch(pager, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (to - from) * i / 5);
		}
		Screen.touch(pager, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to);
		for (int frame = 0; frame < 45; frame++) {
			advance(16);
			pager.computeScroll();
		}
		if (pager.getCurrentItem() == before) {
			screen.news.add("(the pager did not move)");
		}
	}

	private void scroll() {
		AbsListView list = Screen.first(window(), AbsListView.class);
		if (list != null && list.getCount() > 0) {
			list.setSelection(list.getCount() - 1);
			advance(20); // a frame, to lay the list out at its end
			AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
			if (listener != null) {
				listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
				listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			return;
		}
		ScrollView page = Screen.first(window(), ScrollView.class);
		if (page == null) {
			throw new Unfollowable("there is nothing to scroll on screen");
		}
		page.fullScroll(View.FOCUS_DOWN);
	}

	/** Keys pressed in the focused (else the first) text field, after what it holds. */
	private void type(String text) {
		View root = window();
		View focused = root.findFocus();
		EditText field = focused instanceof EditText ? (EditText) focused : Screen.first(root, EditText.class);
		if (field == null) {
			throw new Unfollowable("there is no text field on screen");
		}
		field.requestFocus();
		field.getText().append(text);
		field.setSelection(field.getText().length());
	}

	private void back() {
		if (top() == null) {
			throw new Unfollowable("no screen of the app is open");
		}
		Dialog dialog = Screen.dialog(top().activity);
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			top().activity.onBackPressed();
		}
	}

	private static double number(String s, String usage) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Unfollowable(usage);
		}
	}

	// The device

	private void supplyDevice() {
		// GL ES 2: the maps check reads the nameless system feature; ActivityManager says the same.
		FeatureInfo gl = new FeatureInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(gl);
		ConfigurationInfo config = new ConfigurationInfo();
		config.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(config);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		DeviceCamera.available = true;
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ShadowMediaPlayer.setMediaInfoProvider(StartSession::mediaInfo);
		// Push messages come from Play services, which holds the permission the receiver asks of its
		// senders; here the broadcast is sent from the app's own context.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// AsyncTasks run on real threads; counting them tells when the app's background work is done.
		ExecutorService threads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		});
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			background.incrementAndGet();
			threads.execute(() -> {
				try {
					task.run();
				} finally {
					background.decrementAndGet();
				}
			});
		});
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		YoutubeApiProxy.YOUTUBE_API_BASE_URL = SERVER + "/youtube/v3";
	}

	private void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 5 : 30);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
		}
		screen.news.add("(the device is at " + latitude + ", " + longitude + ")");
	}

	/** A GCM message, sent as Play services sends it: an ordered broadcast to the app's receiver. */
	private void push(String message) {
		String pkg = app.getPackageName();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg);
		intent.putExtra("message", message);
		app.sendOrderedBroadcast(intent, pkg + ".permission.C2D_MESSAGE");
	}

	/** A finger on the newest notification in the shade. */
	private void openNotification() throws Exception {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		StatusBarNotification newest = null;
		for (StatusBarNotification n : manager.getActiveNotifications()) {
			if (newest == null || n.getNotification().when >= newest.getNotification().when) {
				newest = n;
			}
		}
		if (newest == null || newest.getNotification().contentIntent == null) {
			throw new Unfollowable("there is no notification to open");
		}
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			manager.cancel(newest.getTag(), newest.getId());
		}
		newest.getNotification().contentIntent.send();
	}

	/**
	 * What the device's player makes of a source: its length when the host can decode it, else
	 * nothing, and the player then refuses the source as a device's player fails to prepare it.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String where = ReflectionHelpers.getField(source, "dataSource");
		try {
			URL url = where.contains("://") ? new URL(where) : new File(where).toURI().toURL();
			try (AudioInputStream audio = AudioSystem.getAudioInputStream(url)) {
				float rate = audio.getFormat().getFrameRate();
				long frames = audio.getFrameLength();
				return new ShadowMediaPlayer.MediaInfo(frames > 0 && rate > 0 ? (int) (frames * 1000 / rate) : 0, 0);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The device's media store: a picture saved there (to be shared, say) is kept as a file. */
	public static class MediaStoreProvider extends ContentProvider {

		private final File folder = new File("target/media-store");
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public boolean onCreate() {
			return folder.mkdirs() || folder.isDirectory();
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, count.incrementAndGet());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment() + ".jpg"), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return new File(folder, uri.getLastPathSegment() + ".jpg").delete() ? 1 : 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/**
	 * The device's back camera: Robolectric's, except that a picture comes back as a real JPEG of the
	 * picture size, as a sensor would give it, after the preview stops.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {

		@RealObject
		private Camera camera;

		/** False after `camera off`: another app holds the camera, so opening it fails. */
		static volatile boolean available = true;

		/** As a phone's camera service refuses a camera it cannot give. */
		@Implementation
		protected static Camera open(int cameraId) {
			if (!available) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}

		/** The lens focuses at once and says so, a moment later. */
		@Implementation
		@Override
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			super.autoFocus(callback);
			new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Camera.Size size = camera.getParameters().getPictureSize();
			int width = size != null ? size.width : 640;
			int height = size != null ? size.height : 480;
			Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, 0, width, height, 0xFF2E7D32, 0xFF90CAF9, Shader.TileMode.CLAMP));
			new Canvas(scene).drawPaint(paint);
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			scene.compress(Bitmap.CompressFormat.JPEG, 90, picture);
			camera.stopPreview();
			new Handler(Looper.getMainLooper()).post(() -> {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(picture.toByteArray(), camera);
				}
			});
		}
	}
}
