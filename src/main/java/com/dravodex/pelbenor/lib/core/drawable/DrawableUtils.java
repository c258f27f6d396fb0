/*
 * Gives view setup code one place for backgrounds and pressed-state styling; the state lists
 * themselves are built by StyleSheet, which each builder here calls directly with its arguments
 * unchanged.
 */
package com.dravodex.pelbenor.lib.core.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.dravodex.pelbenor.lib.core.theme.StyleSheet;

/**
 * Pressed/normal state lists of drawables and colours (StyleSheet builds them; "highlighted" is
 * the pressed state), and view backgrounds.
 */
public class DrawableUtils {

	public static void setViewBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static StateListDrawable stateListDrawable(Drawable normalDrawable, Drawable highlightedDrawable) {
		return StyleSheet.stateListDrawable(normalDrawable, highlightedDrawable);
	}

	public static ColorStateList colorStateList(int normalColor, int highlightedColor) {
		return StyleSheet.colorStateList(normalColor, highlightedColor);
	}

	/**
	 * Despite its name, returns a drawable rather than a ColorStateList: it uses StyleSheet's
	 * two-colour stateListDrawable, so pressedColor fills the background while pressed.
	 */
	public static Drawable colorStateListDrawable(int normalColor, int pressedColor) {
		return StyleSheet.stateListDrawable(normalColor, pressedColor);
	}
}
