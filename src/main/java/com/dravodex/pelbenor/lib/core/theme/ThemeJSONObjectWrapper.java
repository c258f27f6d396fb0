/*
 * Wraps a parsed theme JSON object and adds asset loading and colour parsing on top of the generic
 * JSONObjectWrapper lookups. readFromJsonAsset builds one from a file in the app assets, and
 * DynamicTheme reads strings, colours and numbers from such wrappers.
 */
package com.dravodex.pelbenor.lib.core.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.Log;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.json.JSONObjectWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ThemeJSONObjectWrapper extends JSONObjectWrapper
{
	/**
	 * Reads a theme from a JSON file in the assets; on any error returns a wrapper around null.
	 */
	public static ThemeJSONObjectWrapper readFromJsonAsset(final String assetName)
	{
		ThemeJSONObjectWrapper result = null;
		BufferedReader in = null;

		try
		{
			StringBuilder buf = new StringBuilder();
			Context context = Configuration.getContext();
			AssetManager assetManager = context.getAssets();
			InputStream json = assetManager.open(assetName);
			in = new BufferedReader(new InputStreamReader(json));
			String nextLine;
			while ((nextLine = in.readLine()) != null)
			{
				buf.append(nextLine);
			}
			// The whole file text is parsed at once; malformed JSON throws here and is handled by
			// the catch below.
			JSONObject jsonObject = new JSONObject(buf.toString());
			result = new ThemeJSONObjectWrapper(jsonObject);
		}
		catch (Throwable e) 
		{
			Log.e("AppsLib", "Error loading JSON theme from assets", e);
			// Any failure, whether a missing asset, a read error or a parse error, yields a
			// wrapper around null, so this method never returns null.
			result = new ThemeJSONObjectWrapper(null);
		}
		finally
		{
			if (in != null)
			{
				// Errors on close are swallowed so they cannot replace the result.
				try { in.close(); } catch (Throwable e2) { }
			}
		}
		return result;
	}

	// ---

	public ThemeJSONObjectWrapper(JSONObject newJsonObject)
	{
		super(newJsonObject);
	}
	
	public Integer getColor(final String pathString)
	{
		String colorString = getString(pathString);
		Integer result = null;
		try
		{
			// Returns null when the path is absent or when Color.parseColor rejects the string, as
			// with "#12"; "#RRGGBB" and "#AARRGGBB" forms parse.
			if (colorString != null)
			{
				result = Color.parseColor(colorString);
			}
		}
		catch (Throwable e)
		{
			result = null;
		}
		return result;
	}
}
