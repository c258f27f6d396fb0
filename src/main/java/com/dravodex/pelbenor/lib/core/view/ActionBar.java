/*
 * Builds a themed top bar by inflating the action_bar layout into this view and keeping references
 * to its left and right button rows, back button, title and progress wheel. The constructor sizes
 * the bar first, then inflates the layout, looks up the child views and themes them from the
 * navigation_bar theme group. Every other method relies on those references being set.
 * forceCustomColor can later overwrite that theme with fixed colors, and the remaining public
 * methods toggle visibility or add and remove views in the two button rows.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.CustomGradientDrawable;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.ColorHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.theme.ThemeBackground;

public class ActionBar extends RelativeLayout {

	/* ============== Constants ============== */
	private static final String ActionBar_THEME_NAVBAR = "navigation_bar";
	
	/* ============== UI ============== */
	protected RelativeLayout outerContainer;
	protected LinearLayout leftButtons;
	protected LinearLayout rightButtons;
	protected CustomButton backButton;
	protected TextView title;
	protected ProgressBar spinningWheel;
	
	/* ============== Lifecycle ============== */
	public ActionBar(Context context) {
		super(context);
		// No layout params are attached yet at construction, so this call creates fresh ones; it
		// does not depend on the views built next.
		setOrientationBasedHeight();
		buildUi();
	}

	private void buildUi() {
		outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.action_bar, null);
		addView(outerContainer);
		
		leftButtons = (LinearLayout) outerContainer.findViewById(R.id.action_bar_left_buttons);
		backButton = (CustomButton) outerContainer.findViewById(R.id.action_bar_back_button);
		title = (TextView) outerContainer.findViewById(R.id.action_bar_title);
		spinningWheel = (ProgressBar) outerContainer.findViewById(R.id.action_bar_spinning_wheel);
		rightButtons = (LinearLayout) outerContainer.findViewById(R.id.action_bar_right_buttons);
		
		// Theming has to run after the lookups above, since applyTheme writes to outerContainer,
		// backButton, title and spinningWheel.
		applyTheme();
		// The title starts empty until showTitle supplies text.
		title.setText("");
	}
	
	public void setOrientationBasedHeight() {
		// The height is 44 dp in portrait and 32 dp in landscape, read from the orientation at the
		// time of the call, so a later call resizes the bar for the current orientation.
		int heightDp = 44; // portrait height
		if (Configuration.isOrientationLandscape()) { heightDp = 32; } //landscape height 
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Existing params are reused so that only width and height change and any other fields,
		// such as margins from the parent, are kept.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Configuration.fromDipToPixels(heightDp));
		}
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = Configuration.fromDipToPixels(heightDp);
		setLayoutParams(lp);
	}
	
	private void applyTheme() {
		ThemeBackground normalBackground = DynamicTheme.getBackground(ActionBar_THEME_NAVBAR, ".background", Color.BLACK);
		CustomGradientDrawable normalBackgroundDrawable = new CustomGradientDrawable(normalBackground, 0d);
		DrawableUtils.setViewBackgroundDrawable(outerContainer, normalBackgroundDrawable);
		
		DynamicTheme.configureCustomButton(40, 30, backButton, "", 0, 0, 0, ActionBar_THEME_NAVBAR+".background", Color.BLACK, 30, 30, "navbar_back", null, 0, 0, 0);
		
		DynamicTheme.configureTextView(title, ActionBar_THEME_NAVBAR, ".text", Color.WHITE, Color.WHITE);
		
		try {
			// The result is cast to Integer; a failed cast, a theme error or a missing
			// indeterminate drawable falls into the catch, which leaves the wheel with its default
			// coloring.
			Integer spinningWheelColorInt = (Integer) DynamicTheme.contrastingObject(ActionBar_THEME_NAVBAR+".background", 0, "", Color.BLACK, Color.LTGRAY, Color.WHITE);
			// MULTIPLY tints the wheel's pixels by the chosen color.
			spinningWheel.getIndeterminateDrawable().setColorFilter(spinningWheelColorInt, PorterDuff.Mode.MULTIPLY);
		} catch (Throwable t) {
			// do nothing
		}
	}
	
	public void forceCustomColor(int backgroundColor, int titleColor) {
		// Overwrites the look that applyTheme set on the same four views with caller colors; the
		// background gets backgroundColor for both of its color arguments.
		ThemeBackground normalBackground = new ThemeBackground(backgroundColor, backgroundColor, 0.5d);
		CustomGradientDrawable normalBackgroundDrawable = new CustomGradientDrawable(normalBackground, 0d);
		DrawableUtils.setViewBackgroundDrawable(outerContainer, normalBackgroundDrawable);
		
		DynamicTheme.configureCustomButton(40, 30, backButton, "", 0, 0, 0, "", backgroundColor, 30, 30, "navbar_back", null, 0, 0, 0);
		
		DynamicTheme.configureTextView(title, "", "", titleColor, titleColor);
		
		try {
			// The contrast color is picked from the given background color instead of a theme
			// path, and a failure is ignored as in applyTheme.
			Integer spinningWheelColorInt = (Integer) ColorHelper.contrastingObject(backgroundColor, Color.LTGRAY, Color.WHITE);
			spinningWheel.getIndeterminateDrawable().setColorFilter(spinningWheelColorInt, PorterDuff.Mode.MULTIPLY);
		} catch (Throwable t) {
			// do nothing
		}
	}
	
	/* ============== Control methods ============== */
	
	public void showBackButton(View.OnClickListener onClickUpButton) {
		// Replaces any previously set click listener before showing the button.
		backButton.setOnClickListener(onClickUpButton);
		backButton.setVisibility(View.VISIBLE);
	}
	
	public void showBackButton() {
		// Shows the button with whichever click listener was set earlier, or with none.
		backButton.setVisibility(View.VISIBLE);
	}
	
	public void hideBackButton() {
		backButton.setVisibility(View.GONE);
	}
	
	public void showTitle(String title) {
		this.title.setText(title);
		this.title.setVisibility(View.VISIBLE);
	}
	
	public void hideTitle() {
		// INVISIBLE keeps the title's space in the layout, unlike the back button and wheel, which
		// use GONE and collapse.
		title.setVisibility(View.INVISIBLE);
	}
	
	public void showSpinningWheel(View.OnClickListener onClickSpinningWheel) {
		spinningWheel.setOnClickListener(onClickSpinningWheel);
		spinningWheel.setVisibility(View.VISIBLE);
	}
	
	public void hideSpinningWheel() {
		spinningWheel.setVisibility(View.GONE);
	}
	
	public void addLeftView(View newView) {
		LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each left view gets a 5 dp left margin, separating it from the previous view or the
		// edge; right views get a 5 dp right margin instead.
		viewLP.setMargins(Configuration.fromDipToPixels(5), 0, 0, 0);
		leftButtons.addView(newView, viewLP);
	}
	
	public void removeLeftView(View viewToRemove) {
		leftButtons.removeView(viewToRemove);
	}
	
	public void addRightView(View newView) {
		LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewLP.setMargins(0, 0, Configuration.fromDipToPixels(5), 0);
		rightButtons.addView(newView, viewLP);
	}
	
	public void removeRightView(View viewToRemove) {
		rightButtons.removeView(viewToRemove);
	}
	
}
