package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a person sees of the app: the top activity's window in order (texts, tappable items
 * numbered, a web view's page, pager and list positions), an open dialog above it, and the news
 * since the last print (toasts, notifications, intents handed to other apps). Each screen is also
 * drawn to target/screens/NNN-Activity.png.
 */
final class Screen {

	/** A tappable thing of the last print: "tap #n" runs it. */
	static final class Item {
		final String label;
		final View view;
		final Runnable tap;

		Item(String label, View view, Runnable tap) {
			this.label = label;
			this.view = view;
			this.tap = tap;
		}
	}

	/** A screen as it was drawn, printed now or when the step ends. */
	static final class Shot {
		final Activity activity;
		final String text;
		final Bitmap picture;
		final List<Item> items;

		Shot(Activity activity, String text, Bitmap picture, List<Item> items) {
			this.activity = activity;
			this.text = text;
			this.picture = picture;
			this.items = items;
		}
	}

	static final File FOLDER = new File("target/screens");

	/** Lines to add to the next print: intents handed on, the device's news. */
	final List<String> news = new ArrayList<>();
	private List<Item> items = new ArrayList<>();
	private final WebEngine web;
	private final Application app;
	private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
	private int shots, toastsSeen, logsSeen;

	// Filled while one screen is walked.
	private StringBuilder out;
	private List<Item> walked;

	Screen(WebEngine web, Application app) {
		this.web = web;
		this.app = app;
		File[] old = FOLDER.listFiles();
		for (File f : old == null ? new File[0] : old) {
			f.delete();
		}
	}

	/** Draws the screen of this activity (null: none of the app is open). */
	Shot render(Activity activity, boolean live) {
		out = new StringBuilder();
		walked = new ArrayList<>();
		if (activity == null) {
			out.append("== (home screen: no screen of the app is open)\n");
			return new Shot(null, out.toString(), null, walked);
		}
		Dialog dialog = dialog(activity);
		out.append("== ").append(activity.getClass().getSimpleName()).append(live ? "" : " (passing)").append('\n');
		// A dialog takes the touches: the screen under it is only read.
		walk(activity.getWindow().getDecorView(), live && dialog == null);
		if (dialog != null) {
			line("-- dialog");
			walk(dialog.getWindow().getDecorView(), live);
		}
		return new Shot(activity, out.toString(), draw(activity, dialog), walked);
	}

	/** Prints a screen with the news; its items become the ones "tap" picks from. */
	void print(Shot shot, boolean withNews) {
		out = new StringBuilder(shot.text);
		if (withNews) {
			toasts();
			notifications();
			for (String n : news) {
				line(n);
			}
			news.clear();
			items = shot.items;
		}
		if (shot.picture != null) {
			File file = new File(FOLDER, String.format("%03d-%s.png", ++shots, shot.activity.getClass().getSimpleName()));
			FOLDER.mkdirs();
			try (OutputStream png = new FileOutputStream(file)) {
				shot.picture.compress(Bitmap.CompressFormat.PNG, 100, png);
				line("png: " + file);
			} catch (IOException e) {
				line("png not written: " + e);
			}
		}
		System.out.print(out);
		System.out.flush();
		logs();
	}

	/** The item a "tap" names: "#n", or the first whose label is (else holds) the text. */
	Item item(String what) {
		if (what.matches("#\\d+")) {
			int n = Integer.parseInt(what.substring(1));
			if (n < 1 || n > items.size()) {
				throw new StartSession.Unfollowable("there is no item " + what + " on screen");
			}
			return items.get(n - 1);
		}
		for (Item i : items) {
			if (i.label.equalsIgnoreCase(what) || i.label.equalsIgnoreCase("[" + what + "]")) {
				return i;
			}
		}
		for (Item i : items) {
			if (!what.isEmpty() && i.label.toLowerCase().contains(what.toLowerCase())) {
				return i;
			}
		}
		throw new StartSession.Unfollowable("nothing tappable on screen shows \"" + what + "\"");
	}

	/** The open dialog of this activity, the newest first. */
	static Dialog dialog(Activity activity) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == activity)) {
				return d;
			}
		}
		return null;
	}

	/** The window that takes touches: the open dialog's, else the activity's. */
	static View window(Activity activity) {
		Dialog d = dialog(activity);
		return (d != null ? d.getWindow() : activity.getWindow()).getDecorView();
	}

	/** The first shown view of this type under root (root included), or null. */
	static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every view of this type under root, shown or not (a hidden web view still loads). */
	static <T extends View> void all(View root, Class<T> type, List<T> into) {
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all(((ViewGroup) root).getChildAt(i), type, into);
			}
		}
	}

	/**
	 * A finger on the middle of the view: down, held for holdMs of the device's time, up. It comes
	 * in through the window, as on a phone, so a view lying over this one (a clickable overlay on a
	 * map preview, say) takes it first.
	 */
	static void press(View v, long holdMs) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		finger(v.getRootView(), MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		StartSession.advance(holdMs);
		finger(v.getRootView(), MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void finger(View root, MotionEvent e) {
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One touch event at x, halfway down the view. */
	static void touch(View v, long down, long now, int action, float x) {
		MotionEvent e = MotionEvent.obtain(down, now, action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	void line(String s) {
		out.append("  ").append(s).append('\n');
	}

	/** A tappable thing; on a screen that is only read (passing, or under a dialog) unnumbered. */
	void item(String label, View view, Runnable tap, boolean live) {
		if (live) {
			walked.add(new Item(label, view, tap));
			line("#" + walked.size() + " " + label);
		} else {
			line("- " + label);
		}
	}

	private void walk(View v, boolean live) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView) {
			web.describe((WebView) v, this, live);
			return;
		}
		if (v instanceof AdapterView) {
			list((AdapterView<?>) v, live);
			return;
		}
		if (tappable(v)) {
			item(label(v), v, v.isClickable() ? v::performClick : () -> press(v, 50), live);
			return;
		}
		if (v instanceof EditText) {
			EditText field = (EditText) v;
			line("[field] " + cut(field.getText()) + (field.getHint() != null ? " (hint: " + field.getHint() + ")" : ""));
		} else if (v instanceof TextView) {
			String text = cut(((TextView) v).getText());
			if (!text.isEmpty()) {
				line(text);
			}
		} else if (v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate()) {
			line("[busy]");
		} else if (v instanceof ImageView && icon(v) != null && icon(v).startsWith("image ")) {
			line("[" + icon(v) + "]"); // from the network, unlike the app's own icons
		}
		if (!(v instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) v;
		ViewPager pager = v instanceof ViewPager ? (ViewPager) v : null;
		if (pager != null && pager.getAdapter() != null) {
			PagerAdapter adapter = pager.getAdapter();
			line("pager: page " + (pager.getCurrentItem() + 1) + " of " + adapter.getCount());
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A pager keeps its neighbour pages laid out beside the one on screen.
			if (pager != null && pager.getWidth() > 0 && Math.abs(child.getLeft() - pager.getScrollX()) >= pager.getWidth() / 2) {
				continue;
			}
			walk(child, live);
		}
	}

	private void list(AdapterView<?> list, boolean live) {
		Adapter adapter = list.getAdapter();
		int first = list.getFirstVisiblePosition();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			int position = first + i;
			boolean enabled = adapter != null && position < adapter.getCount()
					&& (!(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position));
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (enabled) {
				item(label(child), child, () -> list.performItemClick(child, position, list.getItemIdAtPosition(position)), live);
			} else {
				walk(child, live);
			}
		}
		int count = adapter == null ? 0 : adapter.getCount();
		if (count > list.getChildCount()) {
			line("(list: items " + (first + 1) + "-" + (first + list.getChildCount()) + " of " + count + " shown)");
		}
	}

	private static boolean tappable(View v) {
		if (v instanceof EditText) {
			return false;
		}
		if (v.isClickable()) {
			return v.isEnabled() && (v.hasOnClickListeners() || v instanceof CompoundButton);
		}
		// A leaf that reads touches itself (a zoomable image, say); containers that do (pagers,
		// scroll views) are moved by "swipe" and "scroll".
		if (v instanceof ViewGroup) {
			return false;
		}
		if (shadowOf(v).getOnTouchListener() != null) {
			return true;
		}
		try {
			String owner = v.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass().getName();
			return !owner.startsWith("android.") && !owner.startsWith("androidx.") && !owner.startsWith("com.android.");
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** What a person would call the view: its texts, description, icon name, id or kind. */
	static String label(View v) {
		List<String> texts = new ArrayList<>();
		texts(v, texts);
		if (!texts.isEmpty()) {
			return String.join(" / ", texts);
		}
		if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
			return cut(v.getContentDescription());
		}
		String icon = icon(v);
		if (icon != null) {
			return "[" + icon + "]";
		}
		if (v.getId() > 0) {
			try {
				return "[" + v.getResources().getResourceEntryName(v.getId()) + "]";
			} catch (RuntimeException e) {
				// An id made in code has no name.
			}
		}
		// Nothing of its own (a clickable overlay, say): named after what it lies on.
		List<String> around = new ArrayList<>();
		if (v.getParent() instanceof View) {
			texts((View) v.getParent(), around);
		}
		return "[" + v.getClass().getSimpleName() + (around.isEmpty() ? "" : " on: " + around.get(0)) + "]";
	}

	private static void texts(View v, List<String> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && !cut(((TextView) v).getText()).isEmpty()) {
			into.add(cut(((TextView) v).getText()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/**
	 * The first picture in the view: an icon's resource name without its state and colour
	 * suffixes, or the size of an image that came from the network.
	 */
	private static String icon(View v) {
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		if (d != null && resId(d) != 0) {
			return v.getResources().getResourceEntryName(resId(d)).replaceAll("(_normal|_highlighted)?(_black|_white)?$", "");
		}
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return "image " + b.getWidth() + "x" + b.getHeight();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String name = icon(((ViewGroup) v).getChildAt(i));
				if (name != null) {
					return name;
				}
			}
		}
		return null;
	}

	/** The resource a drawable was made from (for a state list: its current or first state), or 0. */
	private static int resId(Drawable d) {
		if (d instanceof DrawableContainer) {
			Drawable current = d.getCurrent();
			if (current == null || current == d) {
				Drawable[] states = ((DrawableContainer.DrawableContainerState) d.getConstantState()).getChildren();
				current = states.length > 0 ? states[0] : null;
			}
			return current == d ? 0 : resId(current);
		}
		try {
			return d == null ? 0 : shadowOf(d).getCreatedFromResId();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String cut(CharSequence text) {
		String s = text == null ? "" : text.toString().trim().replaceAll("\\s*\n\\s*", " / ");
		return s.length() > 200 ? s.substring(0, 200) + "…" : s;
	}

	private Bitmap draw(Activity activity, Dialog dialog) {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return null;
		}
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		decor.draw(canvas);
		View top = dialog == null ? null : dialog.getWindow().getDecorView();
		if (top != null && top.getWidth() > 0) {
			// The platform dims the screen under a dialog and centres it.
			canvas.drawColor(0x99000000);
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		return picture;
	}

	private void toasts() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toastsSeen < shown.size(); toastsSeen++) {
			Toast toast = shown.get(toastsSeen);
			String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
			line("toast: " + (text != null ? text : toast.getView() != null ? label(toast.getView()) : ""));
		}
	}

	private void notifications() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (notified.add(n)) {
				line("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
	}

	/** The app's warnings and errors go to standard error, beside the screens. */
	private void logs() {
		List<ShadowLog.LogItem> all = ShadowLog.getLogsForTag("PelbeNor");
		for (; logsSeen < all.size(); logsSeen++) {
			ShadowLog.LogItem l = all.get(logsSeen);
			if (l.type >= Log.WARN) {
				System.err.println("log " + (l.type == Log.WARN ? "W" : "E") + ": " + l.msg + (l.throwable != null ? " (" + l.throwable + ")" : ""));
			}
		}
	}
}
