/*
 * Holds the UI description in one shared singleton and offers static helpers that build
 * pressed/normal colour lists and drawables for buttons. Colour and attribute lookups go to the
 * description set by setUi and return fixed fallbacks until it is set. The drawable helpers
 * convert dip radii to pixels and combine two state drawables into one button background.
 */
package com.dravodex.pelbenor.lib.core.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppDescriptionUi;

public class StyleSheet 
{
	/**
	 * Created eagerly when the class is loaded.
	 */
	private static StyleSheet _instance = new StyleSheet();
	private AppDescriptionUi appDescriptionUi = null;

	public static StyleSheet getInstance() 
	{
		if (_instance == null) 
		{
			_instance = new StyleSheet();
		}

		return _instance;
	}

	private StyleSheet() 
	{

	}
	
	public void setUi(final AppDescriptionUi ui) 
	{
		this.appDescriptionUi = ui;
	}
	
	public int getColor(String attributeName)
	{
		// Without a description, every colour is Color.BLACK.
		return this.appDescriptionUi == null ? Color.BLACK : this.appDescriptionUi.getColor(attributeName);
	}
	
	public String getAttribute(final String attributeName)
	{
		// Without a description, every attribute is the fixed string "000000".
		return this.appDescriptionUi == null ? "000000" : this.appDescriptionUi.getAttribute(attributeName);
	}
	
	public static ColorStateList colorStateList(int normalColor, int pressedColor) 
	{
		// The pressed entry comes first because a ColorStateList uses the first spec the view
		// state matches, and the empty spec matches any state; in reverse order, the pressed
		// colour would never show.
		return new ColorStateList(new int[][] { {android.R.attr.state_pressed}, {} }, new int[] { pressedColor, normalColor });
	}

	public static StateListDrawable stateListDrawable(int normalColor, int pressedColor) 
	{
		StateListDrawable states = new StateListDrawable();
		// The same ordering rule applies here: StateListDrawable picks the first matching state,
		// so the catch-all empty state is added last.
		states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		states.addState(new int[] { }, new ColorDrawable(normalColor));
		return states;
	}

	public static StateListDrawable stateListDrawable(Drawable normalDrawable, Drawable pressedDrawable) 
	{
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		states.addState(new int[] { }, normalDrawable);
		return states;
	}

	public static PaintDrawable roundedCornersDrawable(int color, int dip) 
	{
		PaintDrawable backgroundDrawable = new PaintDrawable();
		backgroundDrawable.getPaint().setColor(color);
		// The radius is given in dip and converted to pixels through Configuration.
		backgroundDrawable.setCornerRadius(Configuration.fromDipToPixels(dip));
		return backgroundDrawable;
	}

	public static void configureRoundedCornersButton(Button button, int normalColor, int pressedColor) 
	{
		// Both states use 4 dip corners.
		DrawableUtils.setViewBackgroundDrawable(button, stateListDrawable(roundedCornersDrawable(normalColor, 4), roundedCornersDrawable(pressedColor, 4)));
	}


}
