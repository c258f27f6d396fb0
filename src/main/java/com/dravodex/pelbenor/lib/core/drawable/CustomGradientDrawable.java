/*
 * Draws a rectangle with rounded corners filled by a two-colour linear gradient, and builds
 * pressed-state lists from pairs of such drawables. The constructors store the gradient endpoints
 * as fractions of the drawable's bounds and work out the colour stops once from a clamped gradient
 * point. Pixel coordinates and the corner radius are only known at draw time, so draw scales the
 * fractions to the current bounds, converts the radius from dip to pixels, and rebuilds the shader
 * and shape only when one of those values has changed since the last draw.
 */
package com.dravodex.pelbenor.lib.core.drawable;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.theme.ThemeBackground;

public class CustomGradientDrawable extends ShapeDrawable {

/**
 * Clamped to the range 0 to 1; it sets where along the gradient line the colour change is centred.
 */
private double gradientPoint;
private float startX;
private float startY;
private int startColor;
private float endX;
private float endY;
private int endColor;
private double cornerRadiusDip;

/**
 * These fields cache the values the shader and shape were last built with, so draw can skip
 * rebuilding them when they are unchanged.
 */
private LinearGradient linearGradient = null;
private float gradientStartX;
private float gradientStartY;
private float gradientEndX;
private float gradientEndY;
private int cornerRadiusPixels;
private int[] colorArray;
private float[] positionArray;

/**
 * Makes the normal and highlighted drawables with explicit endpoints and gives both the same
 * corner radius, then hands them to DrawableUtils to combine into a state list.
 */
public static StateListDrawable customGradientStateList(float normalStartX, float normalStartY, int normalStartColor, float normalEndX, float normalEndY, int normalEndColor, float normalGradientPoint,
        float highlightedStartX, float highlightedStartY, int highlightedStartColor, float highlightedEndX, float highlightedEndY, int highlightedEndColor, float highlightedGradientPoint,
        double cornerRadiusDip) {
    CustomGradientDrawable normalCustomGradient = new CustomGradientDrawable(normalStartX, normalStartY, normalStartColor, normalEndX, normalEndY, normalEndColor, normalGradientPoint, cornerRadiusDip);
    CustomGradientDrawable highlightedCustomGradient = new CustomGradientDrawable(highlightedStartX, highlightedStartY, highlightedStartColor, highlightedEndX, highlightedEndY, highlightedEndColor,
            highlightedGradientPoint, cornerRadiusDip);
    return DrawableUtils.stateListDrawable(normalCustomGradient, highlightedCustomGradient);
}

/**
 * Vertical variant: each state gets a top-to-bottom gradient through the four-argument
 * constructor.
 */
public static StateListDrawable customGradientStateList(int normalTopColor, int normalBottomColor, float normalGradientPoint, int highlightedTopColor, int highlightedBottomColor,
        float highlightedGradientPoint, double cornerRadiusDip) {
    CustomGradientDrawable normalCustomGradient = new CustomGradientDrawable(normalTopColor, normalBottomColor, normalGradientPoint, cornerRadiusDip);
    CustomGradientDrawable highlightedCustomGradient = new CustomGradientDrawable(highlightedTopColor, highlightedBottomColor, highlightedGradientPoint, cornerRadiusDip);
    return DrawableUtils.stateListDrawable(normalCustomGradient, highlightedCustomGradient);
}

public CustomGradientDrawable(float _startX, float _startY, int _startColor, float _endX, float _endY, int _endColor, double _gradientPoint, double _cornerRadiusDip) {
    // The plain rectangle is only a starting shape; the first draw replaces it with a rounded
    // rectangle.
    super(new RectShape());

    this.startX = _startX;
    this.startY = _startY;
    this.startColor = _startColor;
    this.endX = _endX;
    this.endY = _endY;
    this.endColor = _endColor;
    this.gradientPoint = _gradientPoint;

    if (this.gradientPoint < 0) {
        this.gradientPoint = 0;
    }

    if (this.gradientPoint > 1) {
        this.gradientPoint = 1;
    }

    // A point below 0.5 finishes the blend early: 0.25 gives stops 0, 0.5, 1 with colours start,
    // end, end, so the blend is complete halfway and the rest is solid end colour. A point above
    // 0.5 holds the start colour first: 0.75 gives stops 0, 0.5, 1 with start, start, end. Exactly
    // 0.5 is a plain even two-stop blend.
    if (this.gradientPoint < 0.5) {
        this.colorArray = new int[] { startColor, endColor, endColor };
        this.positionArray = new float[] { 0, (float) (gradientPoint * 2), 1 };
    } else if (this.gradientPoint > 0.5) {
        this.colorArray = new int[] { startColor, startColor, endColor };
        this.positionArray = new float[] { 0, (float) (gradientPoint * 2 - 1), 1 };
    } else {
        this.colorArray = new int[] { startColor, endColor };
        this.positionArray = new float[] { 0, 1 };
    }

    this.cornerRadiusDip = _cornerRadiusDip;

    // Zeroed placeholders only; the null linearGradient is what forces the first draw to build the
    // shader.
    this.gradientStartX = 0;
    this.gradientStartY = 0;
    this.gradientEndX = 0;
    this.gradientEndY = 0;
    this.cornerRadiusPixels = 0;
}

public CustomGradientDrawable(ThemeBackground themeBackground, double _cornerRadiusDip) {
    this(themeBackground.getTopColor(), themeBackground.getBottomColor(), themeBackground.getGradientPoint(), _cornerRadiusDip);
}

/**
 * An x of 0.5 at both ends keeps the line vertical through the horizontal centre, from the top
 * edge (y 0) to the bottom edge (y 1).
 */
public CustomGradientDrawable(int topColor, int bottomColor, double gradientPoint, double _cornerRadiusDip) {
    this(0.5f, 0f, topColor, 0.5f, 1f, bottomColor, gradientPoint, _cornerRadiusDip);
}

@Override
public void draw(Canvas canvas) {
    // Fractions become pixels: with 200 by 100 bounds, the vertical defaults (0.5, 0) and (0.5, 1)
    // become (100, 0) and (100, 100).
    float newGradientStartX = startX * getBounds().width();
    float newGradientStartY = startY * getBounds().height();
    float newGradientEndX = endX * getBounds().width();
    float newGradientEndY = endY * getBounds().height();
    int newCornerRadiusPixels = Configuration.fromDipToPixels((int) Math.round(cornerRadiusDip));

    // Rebuilding only on change avoids allocating a new shader and shape on every frame, while
    // still following bounds changes such as a resize.
    if (linearGradient == null || newGradientStartX != gradientStartX || newGradientStartY != gradientStartY || newGradientEndX != gradientEndX || newGradientEndY != gradientEndY
            || newCornerRadiusPixels != cornerRadiusPixels) {
        gradientStartX = newGradientStartX;
        gradientStartY = newGradientStartY;
        gradientEndX = newGradientEndX;
        gradientEndY = newGradientEndY;
        cornerRadiusPixels = newCornerRadiusPixels;

        linearGradient = new LinearGradient(gradientStartX, gradientStartY, gradientEndX, gradientEndY, colorArray, positionArray, Shader.TileMode.CLAMP);

        // Set the new linear gradient
        getPaint().setShader(linearGradient);

        // Create a round rect
        setShape(new RoundRectShape(new float[] { cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels, cornerRadiusPixels,
                cornerRadiusPixels }, null, null));
    }

    super.draw(canvas);
}
}
