package com.dravodex.pelbenor.lib.core.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Builds pressed/normal state lists of drawables and colours, and sets view backgrounds.
 * "Highlighted" is the pressed state, as in StyleSheet.
 */
public class DrawableUtils {

	public static void setViewBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static StateListDrawable stateListDrawable(Drawable normalDrawable, Drawable highlightedDrawable) {
		StateListDrawable states = new StateListDrawable();
		// The first matching state set wins and the empty set matches every state, so the pressed
		// entry goes first and the catch-all last.
		states.addState(new int[] { android.R.attr.state_pressed }, highlightedDrawable);
		states.addState(new int[] { }, normalDrawable);
		return states;
	}

	public static ColorStateList colorStateList(int normalColor, int highlightedColor) {
		// Same ordering rule: pressed before the empty catch-all.
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { } }, new int[] { highlightedColor, normalColor });
	}

	public static Drawable colorStateListDrawable(int normalColor, int pressedColor) {
		return stateListDrawable(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
	}
}
