/*
 * Exposes UI settings from a JSON object by key, including colors. parse requires a
 * show_pelbenor_branding boolean and throws ModelException otherwise, while both safeParse
 * variants skip validation, the string variant turning malformed JSON into a RuntimeException.
 * Every getter reads the stored JSON on each call and throws RuntimeException when its key is
 * absent.
 */
package com.dravodex.pelbenor.lib.core.model;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDescriptionUi extends BaseModel
{

    /**
     * Set only by the static factories; getters read it directly, with nothing cached.
     */
    JSONObject appDescriptionUiJson = null;

	private AppDescriptionUi()
	{
	}
	
	/**
	 * Only show_pelbenor_branding is checked here; every other attribute is looked up on demand
	 * and throws when missing.
	 */
	public static AppDescriptionUi parse(JSONObject appDescriptionUiJson) throws ModelException
	{

    	try
    	{
    		appDescriptionUiJson.getBoolean("show_pelbenor_branding");
    	}
    	catch(JSONException e)
    	{
    		throw new ModelException(e);
    	}	    	

		AppDescriptionUi appDescriptionUi = new AppDescriptionUi();
		appDescriptionUi.appDescriptionUiJson = appDescriptionUiJson;
		
		return appDescriptionUi;
	}	
	    	
	/**
	 * No keys are checked, so a missing key surfaces only when a getter asks for it.
	 */
	public static AppDescriptionUi safeParse(JSONObject appDescriptionUiJson)
	{
		AppDescriptionUi appDescriptionUi = new AppDescriptionUi();
		appDescriptionUi.appDescriptionUiJson = appDescriptionUiJson;
		return appDescriptionUi;
	}
	
	/**
	 * Unlike the JSONObject overload, bad input fails right away with RuntimeException instead of
	 * ModelException.
	 */
	public static AppDescriptionUi safeParse(String appDescriptionUiString)
	{
		AppDescriptionUi appDescriptionUi = new AppDescriptionUi();
		try
		{
			appDescriptionUi.appDescriptionUiJson = new JSONObject(appDescriptionUiString);
		} catch (JSONException ex)
		{
			throw new RuntimeException("App description ui string should be correct!");
		}
		return appDescriptionUi;
	}	
	
	public boolean getShowPelbenorBranding()
	{
		try
		{
			return appDescriptionUiJson.getBoolean("show_pelbenor_branding");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("show_pelbenor_branding is required in JSON app_ui_description");
		}
	}

	/**
	 * Returns any key as a string; callers pick the key, so the error message names it.
	 */
	public String getAttribute(String attributeName)
	{
		try
		{
			return appDescriptionUiJson.getString(attributeName);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(attributeName + " is required in JSON app_ui_description");
		}
	}
	
	/**
	 * Values are stored without the leading #, which is added here: "ff0000" becomes "#ff0000" and
	 * parses to opaque red. An unparseable value yields Color.BLACK, but a missing key still
	 * throws.
	 */
	public int getColor(String attributeName)
	{
		try
		{
			String colorString = appDescriptionUiJson.getString(attributeName);
			//FIXME: Translate #f00 to #ff0000
			int color = Color.BLACK;
			try
			{
				color = Color.parseColor("#" + colorString);
			}
			catch (IllegalArgumentException iae)
			{
				//ignore
			}
			return color;
		}
		catch (JSONException e)
		{
			throw new RuntimeException(attributeName + " is required in JSON app_ui_description");
		}
	}


}
