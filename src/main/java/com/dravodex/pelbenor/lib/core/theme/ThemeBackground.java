package com.dravodex.pelbenor.lib.core.theme;

import android.graphics.Color;

/**
 * A themed background: a vertical gradient from topColor to bottomColor whose transition is
 * moved by gradientPoint (0..1), as CustomGradientDrawable paints it.
 */
public class ThemeBackground {

	private int topColor;
	private int bottomColor;
	private double gradientPoint;

	public ThemeBackground(int topColor, int bottomColor, double gradientPoint) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
		this.gradientPoint = gradientPoint;
	}

	public int getTopColor() {
		return topColor;
	}

	public int getBottomColor() {
		return bottomColor;
	}

	public double getGradientPoint() {
		return gradientPoint;
	}

	/**
	 * The one colour that stands for the whole background. CustomGradientDrawable paints bottomColor
	 * solid over most of the area when gradientPoint < 0.5 and topColor when it is > 0.5, so that
	 * colour dominates; at exactly 0.5 the two blend evenly, so each ARGB channel is averaged.
	 */
	public int getRelevantColor() {
		if (gradientPoint < 0.5) {
			return bottomColor;
		} else if (gradientPoint > 0.5) {
			return topColor;
		} else {
			return Color.argb((Color.alpha(topColor) + Color.alpha(bottomColor)) / 2, (Color.red(topColor) + Color.red(bottomColor)) / 2,
					(Color.green(topColor) + Color.green(bottomColor)) / 2, (Color.blue(topColor) + Color.blue(bottomColor)) / 2);
		}
	}
}
