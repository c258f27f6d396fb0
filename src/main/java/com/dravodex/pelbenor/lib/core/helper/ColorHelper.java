/*
 * Colour helpers that split a packed ARGB int into 0-to-1 channel values, estimate its brightness
 * to pick a contrasting object, and format it as hex. The luminance and contrast methods build on
 * the channel getters.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.graphics.Color;

public class ColorHelper {

    /**
     * Each channel getter divides the 0 to 255 component by 255, so 128 becomes about 0.502.
     */
    public static float alpha(int color) {
        return (float) Color.alpha(color) / (float) 255.0;
    }

    public static float red(int color) {
        return (float) Color.red(color) / (float) 255.0;
    }

    public static float green(int color) {
        return (float) Color.green(color) / (float) 255.0;
    }

    public static float blue(int color) {
        return (float) Color.blue(color) / (float) 255.0;
    }

    public static float luminance(int color) {
        float redLuminance = red(color);
        float greenLuminance = green(color);
        float blueLuminance = blue(color);
        // The weights are the Rec. 709 luma coefficients, applied to the channel values as stored,
        // without linearizing them first.
        return 0.2126f * redLuminance + 0.7152f * greenLuminance + 0.0722f * blueLuminance;
    }

    public static boolean luminanceIsDark(int color) {
        float luminanceThreshold = (float) 0.85;
        // Example: red 0.5, green 1.0, blue 0 gives luminance 0.8215, which would count as dark
        // under 0.85 but counts as light under the stricter 0.75.
        if (green(color) > (float) 0.95) {
            //
            // very green colors use a stricter threshold
            //
            luminanceThreshold = (float) 0.75;
        }
        return luminance(color) < luminanceThreshold;
    }

    /**
     * Returns whichever object should pair with the colour, for example light text when the colour
     * is dark.
     */
    public static Object contrastingObject(int color, Object objectIfColorIsLight, Object objectIfColorIsDark) {
        if (luminanceIsDark(color)) {
            return objectIfColorIsDark;
        }
        else {
            return objectIfColorIsLight;
        }
    }

    public static String to6HexString(int color) {
        // Masking drops the alpha byte and %06X pads with zeros in upper case, so 0x80FF0000
        // becomes FF0000 and 0xFF0000AB becomes 0000AB.
        return String.format("%06X", 0xFFFFFF & color);
    }
}
