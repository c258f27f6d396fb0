/*
 * Resolves theme values for views from one shared singleton that holds the current theme and
 * resource wrappers. Callers build each lookup path by joining an ancestor prefix with a member
 * name such as ".top_color". Each primitive getter returns the caller's default when no theme is
 * set or the path yields nothing. Composite getters build backgrounds, labels and state drawables
 * from several such lookups, and the configure methods apply them to TextView, EditText and
 * CustomButton instances. Until setCurrentAppDescription or setCurrentAppTheme has run, every
 * result comes from the defaults.
 */
package com.dravodex.pelbenor.lib.core.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.core.drawable.CustomGradientDrawable;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.ColorHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.FontHelper;
import com.dravodex.pelbenor.lib.core.model.AppDescription;
import com.dravodex.pelbenor.lib.core.view.CustomButton;

public class DynamicTheme {

	/**
	 * Created lazily by getInstance; every static method reads and writes state through this one
	 * object.
	 */
	private static DynamicTheme _instance = null;

	/**
	 * Only stored here; the getters read the theme and resource wrappers taken from it instead.
	 */
	private AppDescription currentAppDescription = null;
	/**
	 * Read by every primitive getter; while it is null, all lookups fall back to the caller's
	 * defaults.
	 */
	private ThemeJSONObjectWrapper currentAppTheme = null;
	/**
	 * Maps resource labels to URLs; only getResourceUrl reads it, and only
	 * setCurrentAppDescription sets it.
	 */
	private ThemeJSONObjectWrapper currentAppResources = null;

	// ---

	private DynamicTheme() {

	}

	/**
	 * Returns only instance of this class.
	 *
	 * @return Only instance of this class.
	 */
	private static DynamicTheme getInstance() {
		if (_instance == null) {
			_instance = new DynamicTheme();
		}
		return _instance;
	}

	// ---

	public static void setCurrentAppDescription(AppDescription appDescription) {
		DynamicTheme instance = DynamicTheme.getInstance();
		instance.currentAppDescription = appDescription;
		// The description must be non-null because getTheme is called on it, and theme and
		// resources are replaced together so both come from the same description.
		instance.currentAppTheme = instance.currentAppDescription.getTheme();
		instance.currentAppResources = instance.currentAppDescription.getResources();
	}

	public static void setCurrentAppTheme(ThemeJSONObjectWrapper _currentAppTheme) {
		DynamicTheme instance = DynamicTheme.getInstance();
		// Replaces only the theme; resources from an earlier setCurrentAppDescription stay in
		// place, so getResourceUrl keeps resolving labels against them.
		instance.currentAppTheme = _currentAppTheme;
	}

	// ---

	/**
	 * The theme stores a font name under the given path; the name is resolved through FontHelper.
	 * Falls back to defaultFontName when no theme is set or the path has no value.
	 */
	public static Typeface getFont(String ancestor, String objectName, String defaultFontName) {
		String fontName = null;
		Typeface font = null;

		// Null parts count as empty, so a null ancestor with objectName ".font" looks up just
		// ".font"; every method below normalises its path parts the same way.
		ancestor = ancestor == null ? "" : ancestor;
		objectName = objectName == null ? "" : objectName;
		String path = ancestor + objectName;

		DynamicTheme instance = DynamicTheme.getInstance();
		if (instance.currentAppTheme == null) {
			font = FontHelper.getFont(defaultFontName);
		} else {
			fontName = instance.currentAppTheme.getString(path);
			if (fontName == null) {
				font = FontHelper.getFont(defaultFontName);
			} else {
				font = FontHelper.getFont(fontName);
			}
		}

		return font;
	}

	/**
	 * Returns the font family name stored in the theme under the given path, as is,
	 * or defaultFontFamily when no theme is set or the path has no value.
	 */
	public static String getFontFamily(String ancestor, String objectName, String defaultFontFamily) {
		String fontFamilyName = null;
		String fontFamily = defaultFontFamily;

		ancestor = ancestor == null ? "" : ancestor;
		objectName = objectName == null ? "" : objectName;
		String path = ancestor + objectName;

		DynamicTheme instance = DynamicTheme.getInstance();
		if (instance.currentAppTheme != null) {
			fontFamilyName = instance.currentAppTheme.getString(path);
			if (fontFamilyName != null) {
				fontFamily = fontFamilyName;
			}
		}

		return fontFamily;
	}

	// ---

	public static int getColor(String ancestor, String objectName, int defaultColor) {
		Integer color = null;
		int result = defaultColor;

		ancestor = ancestor == null ? "" : ancestor;
		objectName = objectName == null ? "" : objectName;
		String path = ancestor + objectName;

		DynamicTheme instance = DynamicTheme.getInstance();
		if (instance.currentAppTheme != null) {
			// ThemeJSONObjectWrapper.getColor yields null for a missing or unparsable value, for
			// example a stored "blue-ish" string, so the caller's default is returned instead.
			color = instance.currentAppTheme.getColor(path);
			if (color != null) {
				result = color.intValue();
			}
		}

		return result;
	}

	public static double getDouble(String ancestor, String objectName, double defaultDouble) {
		Double value = null;
		double result = defaultDouble;

		ancestor = ancestor == null ? "" : ancestor;
		objectName = objectName == null ? "" : objectName;
		String path = ancestor + objectName;

		DynamicTheme instance = DynamicTheme.getInstance();
		if (instance.currentAppTheme != null) {
			value = instance.currentAppTheme.getDouble(path);
			if (value != null) {
				result = value.doubleValue();
			}
		}

		return result;
	}

	// ---

	public static String getResourceUrl(String ancestor, String objectName, String defaultResourceUrl) {
		String resourceLabel = null;
		String resourceUrl = defaultResourceUrl;

		ancestor = ancestor == null ? "" : ancestor;
		objectName = objectName == null ? "" : objectName;
		String path = ancestor + objectName;

		DynamicTheme instance = DynamicTheme.getInstance();
		// This is a two-step lookup: the theme value at the path is a label, and that label is a
		// key in the resources wrapper. If the theme stores "logo_main" under the path and the
		// resources store a URL under "logo_main", that URL is returned; a miss at either step
		// returns the default.
		if (instance.currentAppTheme != null && instance.currentAppResources != null) {
			resourceLabel = instance.currentAppTheme.getString(path);
			if (resourceLabel != null) {
				resourceUrl = instance.currentAppResources.getString(resourceLabel);
				if (resourceUrl == null) {
					resourceUrl = defaultResourceUrl;
				}
			}
		}

		return resourceUrl;
	}

	// ---

	public static ThemeBackground getBackground(String ancestor, String backgroundName, int defaultColor) {
		ancestor = ancestor == null ? "" : ancestor;
		backgroundName = backgroundName == null ? "" : backgroundName;
		String path = ancestor + backgroundName;

		// Reads three keys under the path. For example, path "main.background" reads
		// "main.background.top_color", "main.background.bottom_color" and
		// "main.background.gradient_point". Both colours share defaultColor, and the gradient
		// point defaults to 0.5.
		return new ThemeBackground(getColor(path, ".top_color", defaultColor), getColor(path, ".bottom_color",
				defaultColor), getDouble(path, ".gradient_point", 0.5));
	}

	public static ThemeLabel getLabel(String ancestor, String labelName, int defaultNormalColor, int defaultHighlightedColor) {
		ancestor = ancestor == null ? "" : ancestor;
		labelName = labelName == null ? "" : labelName;
		String path = ancestor + labelName;

		// Label keys are ".normal_color", ".highlighted_color" and ".font"; when the theme has no
		// font, an empty default font name goes to FontHelper.
		return new ThemeLabel(getColor(path, ".normal_color", defaultNormalColor), getColor(path, ".highlighted_color",
				defaultHighlightedColor), getFont(path, ".font", ""));
	}

	public static CustomGradientDrawable getGradientBackground(String ancestor, String backgroundName, int defaultColor, double cornerRadiusDip) {
		ancestor = ancestor == null ? "" : ancestor;
		backgroundName = backgroundName == null ? "" : backgroundName;

		// The joined path is passed as the ancestor with an empty name, so the keys read are
		// ancestor + backgroundName + ".top_color" and so on.
		ThemeBackground background = DynamicTheme.getBackground(ancestor + backgroundName, "", defaultColor);
		return new CustomGradientDrawable(background, cornerRadiusDip);
	}

	public static StateListDrawable stateBackground(String ancestor, String backgroundName, int defaultNormalColor, int defaultHighlightedColor, double cornerRadiusDip) {
		ancestor = ancestor == null ? "" : ancestor;
		backgroundName = backgroundName == null ? "" : backgroundName;
		String path = ancestor + backgroundName;

		// Each state has its own gradient under ".normal_background" or ".highlighted_background",
		// with its own default colour but the same corner radius.
		CustomGradientDrawable normalBackgroundDrawable = DynamicTheme.getGradientBackground(path, ".normal_background", defaultNormalColor,
				cornerRadiusDip);
		CustomGradientDrawable highlightedBackgroundDrawable = DynamicTheme.getGradientBackground(path, ".highlighted_background", defaultHighlightedColor, cornerRadiusDip);

		return DrawableUtils.stateListDrawable(normalBackgroundDrawable, highlightedBackgroundDrawable);
	}

	public static StateListDrawable stateBackgroundWithSingleBackground(String ancestor, String backgroundName, int defaultColor, double cornerRadiusDip) {
		CustomGradientDrawable singleBackgroundDrawable = DynamicTheme.getGradientBackground(ancestor, backgroundName, defaultColor, cornerRadiusDip);
		// One drawable instance serves both states, so the view looks the same when highlighted.
		return DrawableUtils.stateListDrawable(singleBackgroundDrawable, singleBackgroundDrawable);
	}

	// ---

	public static Object contrastingObject(String firstBackgroundPath, int defaultFirstBackgroundColor, String secondBackgroundPath, int defaultSecondBackgroundColor, Object objectIfColorIsLight, Object objectIfColorIsDark) {
		ThemeBackground referenceBackground = DynamicTheme.getBackground(firstBackgroundPath, "", defaultFirstBackgroundColor);
		// A mostly transparent first background falls back to the second one
		if (ColorHelper.alpha(referenceBackground.getRelevantColor()) < 0.6f) {
			referenceBackground = DynamicTheme.getBackground(secondBackgroundPath, "", defaultSecondBackgroundColor);
		}

		// Uses whichever background remains after the transparency check; ColorHelper decides from
		// that colour whether the light or the dark object is returned.
		int referenceColor = referenceBackground.getRelevantColor();
		return ColorHelper.contrastingObject(referenceColor, objectIfColorIsLight, objectIfColorIsDark);
	}

	public static Drawable contrastingDrawableResource(String firstBackgroundPath, int defaultFirstBackgroundColor, String secondBackgroundPath, int defaultSecondBackgroundColor, String drawableResourcePrefix) {
		// Both drawables are loaded before the choice is made. Prefix "icon" yields resource names
		// "icon_black" for light backgrounds and "icon_white" for dark ones.
		Drawable drawableIfColorIsLight = Configuration.getDrawable(drawableResourcePrefix + "_black");
		Drawable drawableIfColorIsDark = Configuration.getDrawable(drawableResourcePrefix + "_white");
		return (Drawable) contrastingObject(firstBackgroundPath, defaultFirstBackgroundColor, secondBackgroundPath, defaultSecondBackgroundColor, drawableIfColorIsLight, drawableIfColorIsDark);
	}

	public static StateListDrawable stateDrawableResource(String firstStateBackgroundPath, int defaultFirstNormalBackgroundColor, int defaultFirstHighlightedBackgroundColor, String secondBackgroundPath, int defaultSecondBackgroundColor, String drawableResourcePrefix) {
		// Each state's icon is matched against the background of that same state, read from the
		// ".normal_background" and ".highlighted_background" keys that stateBackground uses. The
		// prefix gains "_normal" or "_highlighted" before the colour suffix, giving for example
		// "icon_normal_black".
		Drawable normalDrawable = DynamicTheme.contrastingDrawableResource(firstStateBackgroundPath + ".normal_background", defaultFirstNormalBackgroundColor, secondBackgroundPath, defaultSecondBackgroundColor, drawableResourcePrefix + "_normal");
		Drawable highlightedDrawable = DynamicTheme.contrastingDrawableResource(firstStateBackgroundPath + ".highlighted_background", defaultFirstHighlightedBackgroundColor, secondBackgroundPath, defaultSecondBackgroundColor, drawableResourcePrefix + "_highlighted");
		return DrawableUtils.stateListDrawable(normalDrawable, highlightedDrawable);
	}

	// ---

	public static void configureTextView(TextView textView, String labelPath, String labelName, int defaultNormalColor, int defaultHighlightedColor) {
		labelPath = labelPath == null ? "" : labelPath;
		labelName = labelName == null ? "" : labelName;

		ThemeLabel themeLabel = DynamicTheme.getLabel(labelPath + labelName, "", defaultNormalColor, defaultHighlightedColor);
		// Text and link colours share one state list built from the label's normal and highlighted
		// colours.
		textView.setTextColor(DrawableUtils.colorStateList(themeLabel.getNormalColor(), themeLabel.getHighlightedColor()));
		textView.setLinkTextColor(DrawableUtils.colorStateList(themeLabel.getNormalColor(), themeLabel.getHighlightedColor()));
		textView.setTypeface(themeLabel.getFont());
	}

	/**
	 * Same as configureTextView(); defaultFrameColor is not used.
	 */
	public static void configureEditText(EditText editText, String labelPath, String labelName, int defaultNormalColor, int defaultHighlightedColor, int defaultFrameColor) {
		DynamicTheme.configureTextView(editText, labelPath, labelName, defaultNormalColor, defaultHighlightedColor);
	}

	// ---

	public static void configureCustomButton(int buttonWidthDip, int buttonHeightDip, CustomButton customButton, String buttonPath, double defaultCornerRadius, int defaultNormalColor, int defaultHighlightedColor, String secondBackgroundPath, int defaultSecondBackgroundColor, int imageWidthDip, int imageHeightDip, String drawableResourcePrefix, String buttonText, int defaultTextNormalColor, int defaultTextHighlightedColor, int textSizeDip) {
		// A null button is logged and ignored rather than causing an exception.
		if (customButton == null) {
			Log.e("AppsLib", "Trying to configure NULL CustomButton");
			return;
		}

		// A 0 by 0 size leaves the button's current size untouched; any nonzero dimension passes
		// both values on.
		if (buttonWidthDip != 0 || buttonHeightDip != 0) {
			customButton.setCustomButtonSize(buttonWidthDip, buttonHeightDip);
		}

		// Corner radius comes from buttonPath + ".corner_radius". The background and the icon
		// below both read under buttonPath + ".state_background", so the icon is matched against
		// the actual state colours.
		double cornerRadius = DynamicTheme.getDouble(buttonPath, ".corner_radius", defaultCornerRadius);
		StateListDrawable buttonBackground = stateBackground(buttonPath, ".state_background", defaultNormalColor, defaultHighlightedColor, cornerRadius);
		customButton.setCustomButtonBackground(buttonBackground);

		// Without a prefix no icon is set, and secondBackgroundPath is never read.
		if (drawableResourcePrefix != null) {
			StateListDrawable buttonImageDrawable = stateDrawableResource(buttonPath + ".state_background", defaultNormalColor, defaultHighlightedColor, secondBackgroundPath, defaultSecondBackgroundColor, drawableResourcePrefix);
			customButton.setCustomButtonImage(imageWidthDip, imageHeightDip, buttonImageDrawable);
		}

		if (buttonText != null) {
			// Text colours and font are read under buttonPath + ".text".
			DynamicTheme.configureTextView(customButton.getCustomButtonTextView(), buttonPath, ".text", defaultTextNormalColor, defaultTextHighlightedColor);
			customButton.setCustomButtonText(buttonText);

			// Text size is limited by the button height and by the width per character
			float textSizeLimitByHeight = buttonHeightDip / 2.0f;
			// A height of zero or less gives no height limit, and the width check below works the
			// same way. Example: width 120, height 40, text "Submit" (6 characters) and
			// textSizeDip 18 give limits of 20 and 20, so the size is 18. With width 0, only the
			// height limit and textSizeDip apply.
			if (textSizeLimitByHeight <= 0.01f) {
				textSizeLimitByHeight = Float.MAX_VALUE;
			}
			// Empty text divides by 1 instead of 0, so the width limit then equals the full width.
			float textSizeLimitByWidth = (float) buttonWidthDip / (buttonText.length() == 0 ? 1.0f : buttonText.length());
			if (textSizeLimitByWidth <= 0.01f) {
				textSizeLimitByWidth = Float.MAX_VALUE;
			}
			// The smallest of the three limits is floored to a whole dip before being applied.
			int finalTextSizeDip = (int) Math.floor(Math.min(Math.min(textSizeLimitByHeight, textSizeLimitByWidth), textSizeDip));
			customButton.getCustomButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalTextSizeDip);
		}
	}

	public static void configureImageNavBarButton(CustomButton customButton, String buttonPath, int defaultNormalColor, int defaultHighlightedColor, String secondBackgroundPath, int defaultSecondBackgroundColor, String drawableResourcePrefix) {
		// Uses a fixed 30 by 30 dip button with a 20 by 20 dip icon, a default corner radius of 0
		// and no text.
		DynamicTheme.configureCustomButton(30, 30, customButton, buttonPath, 0.0, defaultNormalColor, defaultHighlightedColor, secondBackgroundPath, defaultSecondBackgroundColor, 20, 20, drawableResourcePrefix, null, 0, 0, 0);
	}

	public static void configureTextButton(int buttonWidthDip, int buttonHeightDip, CustomButton customButton, String buttonPath, int defaultNormalColor, int defaultHighlightedColor, String buttonText, int defaultTextNormalColor, int defaultTextHighlightedColor, int textSizeDip) {
		// No icon prefix is passed, so the "" second background path and the -1 colour are never
		// used.
		DynamicTheme.configureCustomButton(buttonWidthDip, buttonHeightDip, customButton, buttonPath, 0.0, defaultNormalColor, defaultHighlightedColor, "", -1, 0, 0, null, buttonText, defaultTextNormalColor, defaultTextHighlightedColor, textSizeDip);
	}

}
