/*
 * Holds process-wide app settings and device facts behind static methods, served by one eagerly
 * created private instance whose Context must be supplied through setContext before any other
 * call, or getInstance throws. Resource, display and service helpers read through that Context.
 * Screen dpi, client type, app code, Facebook id, device id and generic string settings are cached
 * in static fields after their first read. Persistent values live in one private SharedPreferences
 * file: each setter commits synchronously and then updates its cache, and most getters try their
 * cache, then the file, then a default. Analytics trackers are created once per tracking id and
 * reused.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class Configuration {
	
	public static final String TAG = "PelbeNor";
	
	public static final String CLIENT_TYPE_STANDALONE = "STANDALONE";
	public static final String CLIENT_TYPE_ADIANTE_DRAFTS = "ADIANTE_DRAFTS";
	public static final String CLIENT_TYPE_ADIANTE_DRAFTS_PREMIUM = "ADIANTE_DRAFTS_PREMIUM";
	
	/**
	 * Name of the one preferences file that every setter, getter and getSharedPreferences here
	 * reads or writes.
	 */
	private static final String PREFERENCES_NAME = "PelbeNorGlobalPreferences";
	
	/**
	 * Pixel size at or above which either display side makes isDensityHigh true, whatever the dpi
	 * bucket.
	 */
	private static final int HDPI_PIXEL_SIZE_THRESHOLD = 600;
	
	/**
	 * Created at class load with no Context; getInstance refuses to return it until setContext has
	 * filled one in.
	 */
	private static Configuration _instance = new Configuration();
	
	private Context context;
	
	/**
	 * One tracker per tracking id, so repeat requests with the same id reuse a tracker instead of
	 * creating another.
	 */
	private HashMap<String, Tracker> _trackers = new HashMap<String, Tracker>();
	
	/**
	 * Bucketed dpi; 0 means not yet computed.
	 */
	private static int screenDpi = 0;
	
	private static String _deviceId = null;
	private static String _clientType = null;
	/**
	 * 0 means not loaded; a stored 0 also reads back as the default in getStandaloneAppCode.
	 */
	private static int _standaloneAppCode = 0;
	
	private static String _facebookAppId = null;

	/**
	 * Mirrors preference values by key; the getter stores only non-null values, so a miss always
	 * falls through to the file.
	 */
	private static HashMap<String, String> configurationCache = new HashMap<String, String>();
	
	private Configuration() {
		context = null;
	}
	
	private static Configuration getInstance() {
		if (_instance.context == null) {
			Log.e(TAG, "Configuration._instance.context is null");
			throw new RuntimeException("It is required to call setContext prior to retrieving config items");
		}
		return _instance;
	}
	
	/**
	 * Must run before any other method here. It swaps the Context for all later calls but leaves
	 * the static caches untouched.
	 */
	public static void setContext(Context context) {
		_instance.context = context;
	}
	
	public static Context getContext() {
		return getInstance().context;
	}
	
	public static String getString(int resourceId) {
		return getInstance().context.getString(resourceId);
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and looking up 0 throws; the catch turns that
	 * into a logged error and an empty string.
	 */
	public static String getString(String resourceName) {
		String result = "";
		try {
			result = getString(getInstance()
				.context.getResources().getIdentifier(resourceName, "string", getInstance().context.getPackageName())
			);
		} catch (Throwable t) {
			Log.e(TAG, "Could not find string resource with name " + resourceName, t);
		}
		return result;
	}
	
	public static Drawable getDrawable(int resourceId) {
		return getInstance().context.getResources().getDrawable(resourceId);
	}
	
	/**
	 * Same lookup as getString(String), but a failure yields an empty ColorDrawable, so callers
	 * always receive a non-null drawable.
	 */
	public static Drawable getDrawable(String resourceName) {
		Drawable result;
		try {
			result = getDrawable(getInstance().context.getResources().getIdentifier(resourceName, "drawable", getInstance().context.getPackageName()));
		} catch (Throwable t) {
			Log.e(TAG, "Could not find drawable resource with name " + resourceName, t);
			result = new ColorDrawable();
		}
		return result;
	}
	
	/**
	 * Maps the device density into one of three buckets and caches it for the process. For
	 * example, 120 stays DENSITY_LOW, 160 becomes DENSITY_MEDIUM, and 320, being above medium,
	 * becomes DENSITY_HIGH.
	 */
	public static int getScreenDpi() {
		if (screenDpi == 0) {
			int densityDpi = getInstance().context.getResources().getDisplayMetrics().densityDpi;
			if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
				screenDpi = DisplayMetrics.DENSITY_LOW;
			} else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				screenDpi = DisplayMetrics.DENSITY_MEDIUM;
			} else {
				screenDpi = DisplayMetrics.DENSITY_HIGH;
			}
		}
		return screenDpi;
	}

	/**
	 * Fills the caller's Point with the default display size in pixels, using the older width and
	 * height getters before HONEYCOMB_MR2; a null point is ignored.
	 */
	@SuppressLint("NewApi")
	public static void getDisplaySize(Point point) {
		if (point != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				point.x = getDisplay().getWidth();
				point.y = getDisplay().getHeight();
			} else {
				getDisplay().getSize(point);
			}
		}
	}

	/**
	 * Converts the pixel size to dip; for example, 480x800 px at 240 dpi gives 320x533.3 dip.
	 */
	public static PointF getDisplaySizeDip() {
		Point point = new Point();
		getDisplaySize(point);
		PointF result = new PointF();
		result.x = fromPixelsToDip(point.x);
		result.y = fromPixelsToDip(point.y);
		return result;
	}

	public static boolean isDensityLow() {
		Point point = new Point();
		getDisplaySize(point);
		// Needs both sides under 600 px and the low bucket; for example, 240x320 at 120 dpi
		// passes.
		return point.x < HDPI_PIXEL_SIZE_THRESHOLD && 
		    point.y < HDPI_PIXEL_SIZE_THRESHOLD &&
			getScreenDpi() == DisplayMetrics.DENSITY_LOW;
	}
	
	public static boolean isDensityMedium() {
		Point point = new Point();
		getDisplaySize(point);
		return point.x < HDPI_PIXEL_SIZE_THRESHOLD && 
			point.y < HDPI_PIXEL_SIZE_THRESHOLD &&
			getScreenDpi() == DisplayMetrics.DENSITY_MEDIUM;
	}

	public static boolean isDensityHigh() {
		Point point = new Point();
		getDisplaySize(point);
		// This test uses OR, unlike the low and medium checks, so a large screen counts as high
		// even in a lower bucket; for example, 720x1280 at 160 dpi is high.
		return point.x >= HDPI_PIXEL_SIZE_THRESHOLD || 
			point.y >= HDPI_PIXEL_SIZE_THRESHOLD ||
			getScreenDpi() == DisplayMetrics.DENSITY_HIGH;
	}
	
	/**
	 * Checks low first, then high, and otherwise keeps MDPI. For example, 480x800 at 240 dpi fails
	 * the low test and passes the high one, giving HDPI.
	 */
	public static String getScreenDensityString() {
		String result = "MDPI";
		if (isDensityLow()) {
			result = "LDPI";			
		} else if (isDensityHigh()) {
			result = "HDPI";
		}
		return result;	
	}

	public static boolean isOrientationLandscape() {
		return getInstance().context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}

	public static Display getDisplay() {
		WindowManager wm = (WindowManager) getInstance().context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates. For example, 10 dip
	 * at density 1.5 gives 15 px, and 3 dip gives 4 px from 4.5.
	 */
	public static int fromDipToPixels(int dip) {
		return (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 
			dip, 
			getInstance().context.getResources().getDisplayMetrics()
		);
	}
	
	public static float fromPixelsToDip(int pixels) {
		DisplayMetrics metrics = getInstance().context.getResources().getDisplayMetrics();
    	// Divides by densityDpi/160, the dip scale; for example, 480 px at 240 dpi gives 320 dip,
    	// and the fraction is kept.
    	return pixels / (metrics.densityDpi / 160f);
	}
	
	public static LocationManager getLocationManager() {
		return (LocationManager) getInstance().context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns a random UUID that is generated on first use and persisted, so it stays the same
	 * across launches; later calls in the process use the static copy.
	 */
	public static String getDeviceId() {
		if (_deviceId != null) {
			return _deviceId;
		}
		
		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String deviceId = prefs.getString("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("device_id", deviceId);
			// commit writes synchronously, so the id is on disk before it is returned.
			editor.commit();
		}
		_deviceId = deviceId;
		
		return _deviceId;
	}
	
	public static void setClientType(String clientType) {		
		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("client_type", clientType);
		editor.commit();
		_clientType = clientType;
	}

	public static String getClientType() {
		if (_clientType != null) {
			return _clientType;
		}
		
		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String clientType = prefs.getString("client_type", null);
		// The STANDALONE default is not cached, so each call re-reads the file until a type is
		// stored.
		if (clientType == null) {
			return CLIENT_TYPE_STANDALONE;
		}
		_clientType = clientType;
		
		return _clientType;
	}

	/**
	 * Reads only the static field, not the file, so it sees a stored type only after setClientType
	 * or getClientType has loaded it in this process.
	 */
	public static boolean isDrafts() {
		return CLIENT_TYPE_ADIANTE_DRAFTS.equals(_clientType);
	}

	public static boolean isDraftsOrDraftsPremium() {
		return CLIENT_TYPE_ADIANTE_DRAFTS.equals(_clientType) ||
				CLIENT_TYPE_ADIANTE_DRAFTS_PREMIUM.equals(_clientType);
	}

    public static void setStandaloneAppCode(int standaloneAppCode) {
		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("standalone_app_code", standaloneAppCode);
		editor.commit();
		_standaloneAppCode = standaloneAppCode;
    }

    /**
     * Returns 1 when nothing, or 0, is stored; that default is not cached, so the file is re-read
     * on each call.
     */
    public static int getStandaloneAppCode() {
		if (_standaloneAppCode != 0) {
			return _standaloneAppCode;
		}

		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		int standaloneAppCode = prefs.getInt("standalone_app_code", 0);
		if (standaloneAppCode == 0) {
			return 1;
		}
		_standaloneAppCode = standaloneAppCode;

		return _standaloneAppCode;
    }

	public static void setFacebookAppId(String facebookAppId) {
		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("facebook_app_id", facebookAppId);
		editor.commit();
		_facebookAppId = facebookAppId;
	}

	public static String getFacebookAppId() {
		if (_facebookAppId != null) {
			return _facebookAppId;
		}

		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String facebookAppId = prefs.getString("facebook_app_id", null);
		// A missing id is logged and answered with a placeholder that is not cached, so each call
		// re-reads the file.
		if (facebookAppId == null) {
			Log.e(TAG, "Facebook-id is MISSING: This should never happen!");
			return "YOUR_FACEBOOK_APP_ID";
		}
		_facebookAppId = facebookAppId;

		return _facebookAppId;
	}

	/**
	 * Writes through to the file first and then to the cache, so a later getConfigurationString
	 * for this key returns the value without touching the file.
	 */
	public static void setConfigurationString(String key, String value) {
		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
		configurationCache.put(key, value);
	}

	/**
	 * Looks in the cache, then in the file, caching any hit; valueDefault is returned uncached, so
	 * a key stored later is still found.
	 */
	public static String getConfigurationString(String key, String valueDefault) {
		String result = configurationCache.get(key);
		if (result != null) {
			return result;
		}

		SharedPreferences prefs = getInstance().context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		result = prefs.getString(key, null);
		if (result != null) {
			configurationCache.put(key, result);
			return result;
		}

		return valueDefault;
	}

	/**
	 * Falls back to "en" when the default locale's language is null or blank.
	 */
	public static String getLanguage() {
		String result = Locale.getDefault().getLanguage();
		if (result == null || "".equals(result.trim())) {
			result = "en";
		}
		return result;
	}

	public static String getClientPlatform() {
		return "ANDROID";
	}
	
	/**
	 * Falls back to "ES" when StringHelper reports the country as null or empty, otherwise
	 * upper-cases it; for example, "us" becomes "US".
	 */
	public static String getCountry() {
		String result = Locale.getDefault().getCountry();
		if (StringHelper.isNullOrEmpty(result)) {
			result = "ES";
		} else {
			result = result.toUpperCase();
		}
		return result;
	}

	/**
	 * Only "US" counts as imperial; because getCountry upper-cases, the locale's letter case does
	 * not matter.
	 */
	public static boolean countryUsesImperialSystem() {
		String country = getCountry();
		return "US".equals(country);
	}
	
	public static Tracker getGoogleAnalyticsTracker(String analyticsTrackingId) {
		
		// The lookup and insert both go through getInstance, so this also needs setContext first.
		Tracker result = getInstance()._trackers.get(analyticsTrackingId);
		if (result == null) {
		
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
			result = analytics.newTracker(analyticsTrackingId);
			getInstance()._trackers.put(analyticsTrackingId, result);
		}
		
		return result;
	}

	/**
	 * Opens the same file the setters above write, for callers that read or write other keys
	 * directly.
	 */
	public static SharedPreferences getSharedPreferences() {
		return getInstance().context.getSharedPreferences(Configuration.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Builds a folder under the external storage root from the app_name string, passed through
	 * StringHelper.slugify with hyphens turned into underscores. The mkdirs result is not checked,
	 * and any exception yields null.
	 */
	public static File getApplicationPublicDataDirectory() {	
		File file;
		try {			
			String appTitle = getInstance().context.getResources().getText(getInstance().context.getResources().getIdentifier("app_name", "string", getInstance().context.getPackageName())).toString();
			appTitle = StringHelper.slugify(appTitle).replace("-", "_");
			appTitle = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appTitle;
			file = new File(appTitle);
			file.mkdirs();
		} catch (Throwable t) {
			file = null;
		}
		return file;
	}

}
