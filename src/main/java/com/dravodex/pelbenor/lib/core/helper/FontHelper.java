/*
 * Loads typefaces from the assets fonts folder by name and caches them in a lazily created
 * singleton map, so a name is normally read from assets once. Fallback typefaces are cached the
 * same way.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class FontHelper {

	private static FontHelper _instance = null;
	
	private HashMap<String, Typeface> fontCache = null;
	
	private FontHelper() {
		fontCache = new HashMap<String, Typeface>();
	}
	
	private static FontHelper getInstance() {
		if (_instance == null) {
			_instance = new FontHelper();
		}
		return _instance;
	}
	
	public static Typeface getFont(String fontName) {
		
		Typeface result;
		
		// Null or empty names get the default typeface without touching the cache.
		if (StringHelper.isNullOrEmpty(fontName)) {
			result = Typeface.DEFAULT;
		} else {
			
			FontHelper instance = getInstance();
			result = instance.fontCache.get(fontName);
			
			if (result == null) {
				
				try {
					result = Typeface.createFromAsset(Configuration.getContext().getAssets(), "fonts/" + fontName + ".ttf");
				} catch (Throwable t) {
					Log.w(Configuration.TAG, "Font " + fontName + " does NOT exist on assets", t);
					result = null;
				}
							
				// A missing font falls back to bold or regular by whether the name contains "bold"
				// in any case; for example, "Roboto-Bold" gets DEFAULT_BOLD. The fallback is
				// cached, so the asset is not retried.
				if (result == null) {
					if (!fontName.toLowerCase().contains("bold")) {
						result = Typeface.DEFAULT;
					} else {
						result = Typeface.DEFAULT_BOLD;
					}
				}
				
				instance.fontCache.put(fontName, result);
				
			}
		}
		
		return result;
	}
	
}
