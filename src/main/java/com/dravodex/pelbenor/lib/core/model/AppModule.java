/*
 * Represents one node in a tree of app modules backed by a JSON object. parse checks the node's
 * required keys and recurses into every element of children_modules, wrapping any JSONException in
 * ModelException, yet returns only the root wrapper. getChildrenModules later builds child
 * wrappers through safeParse without rechecking, so a tree is validated once, at its root. Getters
 * read their key on each call and throw RuntimeException when it is absent, except getBigIconUrl,
 * which falls back to icon_url.
 */
package com.dravodex.pelbenor.lib.core.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppModule extends BaseModel {
	
    /**
     * Protected so subclasses built through the copy constructor can read it.
     */
    protected JSONObject appModuleJson = null;

	private AppModule()
	{
	}
	
	/**
	 * Lets a subclass wrap an existing module; both instances then share one JSONObject, so a
	 * change made through one is seen by the other.
	 */
	protected AppModule(AppModule baseAppModule)
	{
		this.appModuleJson = baseAppModule.appModuleJson;
	}
	
	public static AppModule parse(JSONObject appModuleJson) throws ModelException
	{

    	try
    	{
    		appModuleJson.getInt("id");
    		appModuleJson.getString("title");
    		appModuleJson.getString("module_type");
    		appModuleJson.getString("icon_url");
    		// custom_parameters must be an object and children_modules an array, which may be
    		// empty.
    		appModuleJson.getJSONObject("custom_parameters");
    		
    		JSONArray childrenModules = appModuleJson.getJSONArray("children_modules");
    	    if (childrenModules.length() > 0)
    	    {
    	        for (int i = 0; i < childrenModules.length(); i++)
    	        {
    	        	// Each child goes through a recursive parse whose result is discarded, so a
    	        	// failure at any depth propagates as ModelException. An element that is not an
    	        	// object fails the cast with ClassCastException, which this catch does not
    	        	// handle.
    	        	JSONObject childModuleJson = (JSONObject) childrenModules.get(i);
    	        	AppModule.parse(childModuleJson);
    	        }
    	    }
    	}
    	catch(JSONException e)
    	{
    		throw new ModelException(e);
    	}	    	

		AppModule appModule = new AppModule();
		appModule.appModuleJson = appModuleJson;
		
		return appModule;
	}	
	    	
	/**
	 * Wraps without key checks; getChildrenModules relies on this for children, whose validation
	 * happened when their root was parsed.
	 */
	public static AppModule safeParse(JSONObject appModuleJson)
	{
		AppModule appModule = new AppModule();
		appModule.appModuleJson = appModuleJson;
		return appModule;
	}
	
	/**
	 * Malformed text fails immediately with RuntimeException; the keys themselves are not checked.
	 */
	public static AppModule safeParse(String appModuleString)
	{
		AppModule appModule = new AppModule();
		try
		{
			appModule.appModuleJson = new JSONObject(appModuleString);
		} catch (JSONException ex)
		{
			throw new RuntimeException("App module string should be correct!");
		}
		return appModule;
	}

	public String getModuleType()
	{
		try
		{
			return appModuleJson.getString("module_type");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("AppModule must contain node module_type");
		}
	}
	
	public int getId()
	{
		try
		{
			return appModuleJson.getInt("id");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("id is required in JSON app_module");
		}
	}
	
	
	public String getTitle()
	{
		String appModuleTitle = null;
		try
		{
			appModuleTitle = appModuleJson.getString("title");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("title is required in JSON app_module");
		}
		return appModuleTitle;
	}
	
	
	public String getIconUrl()
	{
		String appModuleIconUrl = null;
		try
		{
			appModuleIconUrl = appModuleJson.getString("icon_url");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("icon_url is required in JSON app_module");
		}

		return appModuleIconUrl;
	}
	
	public String getBigIconUrl()
	{
		String appModuleBigIconUrl = null;
		try
		{
			// When big_icon_url is absent or cannot be read as a string, icon_url is returned
			// instead, and that call itself throws if icon_url is missing too.
			appModuleBigIconUrl = appModuleJson.getString("big_icon_url");
		}
		catch (JSONException e)
		{
			//ignore - BigIconUrl not necessary
			appModuleBigIconUrl = getIconUrl();
		}

		return appModuleBigIconUrl;
	}	

	public JSONObject getCustomParameters()
	{
		JSONObject appModuleCustomParameters = null;
		try
		{
			appModuleCustomParameters = appModuleJson.getJSONObject("custom_parameters");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("custom_parameters is required in JSON app_module");
		}

		return appModuleCustomParameters;
	}		
	
	public ArrayList<AppModule> getChildrenModules()
	{
		ArrayList<AppModule> childrenModules = new ArrayList<AppModule>();

		try
		{
			// A new list and new wrappers are built on each call; an empty array gives an empty
			// list, while a missing key throws.
			JSONArray childrenModulesJson = appModuleJson.getJSONArray("children_modules");
		    if (childrenModulesJson.length() > 0)
		    {
		        for (int i = 0; i < childrenModulesJson.length(); i++)
		        {
		        	JSONObject childModuleJson = (JSONObject) childrenModulesJson.get(i);
		        	AppModule childModule = AppModule.safeParse(childModuleJson);
		        	childrenModules.add(childModule);
		        }
		    }
		}
		catch (JSONException e)
		{
			throw new RuntimeException("id is required in JSON app_module");
		}
		
		return childrenModules;
	}	
	
}
