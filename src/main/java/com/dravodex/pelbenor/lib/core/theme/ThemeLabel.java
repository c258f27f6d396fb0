package com.dravodex.pelbenor.lib.core.theme;

import android.graphics.Typeface;

/**
 * A themed text style: the colour when idle, the colour when pressed, and the typeface.
 */
public class ThemeLabel {

	private int normalColor;
	private int highlightedColor;
	private Typeface font;

	public ThemeLabel(int normalColor, int highlightedColor, Typeface font) {
		this.normalColor = normalColor;
		this.highlightedColor = highlightedColor;
		this.font = font;
	}

	public int getNormalColor() {
		return normalColor;
	}

	public int getHighlightedColor() {
		return highlightedColor;
	}

	public Typeface getFont() {
		return font;
	}
}
