/*
 * Builds a themed bar with left, center and right rows of views, and sizes it by orientation at 44
 * or 32 dp. The constructor sets the height, then inflates generic_toolbar, looks up the row
 * containers and paints the background from the toolbar theme group. Callers then add or remove
 * views in any of the three rows. Each add skips a view that is already in that row, so repeated
 * adds neither duplicate it nor change its position.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.CustomGradientDrawable;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.theme.ThemeBackground;

public class GenericToolbar extends RelativeLayout {
	
	/* ============== Constants ============== */
	protected static final String GenericToolbar_THEME_TOOLBAR = "toolbar";

	/* ============== UI ============== */
	protected RelativeLayout outerContainer;
	protected LinearLayout leftButtons;
	protected LinearLayout rightButtons;
	protected LinearLayout centerButtons;
	protected RelativeLayout containerBetweenButtons;

	/* ============== Lifecycle ============== */
	public GenericToolbar(Context context) {
		super(context);
		setOrientationBasedHeight();
		buildUi();
	}

	/* ============== Auxiliary methods ============== */
	private void buildUi() {
		outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.generic_toolbar, null);
		addView(outerContainer);
		
		leftButtons = (LinearLayout) outerContainer.findViewById(R.id.generic_toolbar_left_buttons);
		containerBetweenButtons = (RelativeLayout) outerContainer.findViewById(R.id.generic_toolbar_container_between_buttons);
		rightButtons = (LinearLayout) outerContainer.findViewById(R.id.generic_toolbar_right_buttons);
		centerButtons = (LinearLayout) outerContainer.findViewById(R.id.generic_toolbar_center_buttons);
		
		applyTheme();
	}
	
	public void setOrientationBasedHeight() {
		int heightDp = 44; // portrait height
		if (Configuration.isOrientationLandscape()) { heightDp = 32; } //landscape height 
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		// At construction no params exist yet, so new ones are made; on a later call the existing
		// params are reused and only their width and height change.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Configuration.fromDipToPixels(heightDp));
		}
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = Configuration.fromDipToPixels(heightDp);
		setLayoutParams(lp);
	}
	
	/**
	 * Only the bar background is themed here; views added later keep their own styling.
	 */
	private void applyTheme() {
		ThemeBackground normalBackground = DynamicTheme.getBackground(GenericToolbar_THEME_TOOLBAR, ".background", Color.BLACK);
		CustomGradientDrawable normalBackgroundDrawable = new CustomGradientDrawable(normalBackground, 0d);
		DrawableUtils.setViewBackgroundDrawable(outerContainer, normalBackgroundDrawable);
	}
	
	public void addLeftView(View newView) {
		// Re-adding a view that is already a child of leftButtons does nothing, so its position
		// and margins stay as they were; the same guard is used for the right and center rows.
		if (newView.getParent() != leftButtons) {
			LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewLP.setMargins(Configuration.fromDipToPixels(5), 0, 0, 0);
			leftButtons.addView(newView, viewLP);
		}
	}
	
	public void removeLeftView(View viewToRemove) {
		leftButtons.removeView(viewToRemove);
	}
	
	public void addRightView(View newView) {
		if (newView.getParent() != rightButtons) {
			LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Right-row views get a 5 dp right margin, mirroring the left margin used in the left
			// row.
			viewLP.setMargins(0, 0, Configuration.fromDipToPixels(5), 0);
			rightButtons.addView(newView, viewLP);
		}
	}
	
	public void removeRightView(View viewToRemove) {
		rightButtons.removeView(viewToRemove);
	}
	
	public void addCenterView(View newView) {
		if (newView.getParent() != centerButtons) {
			int leftMargin = 0;
			// Only views added after the first get a 5 dp left margin, so spacing appears between
			// views and not before the first: adding A, B and C gives margins of 0, 5 and 5 dp.
			if (centerButtons.getChildCount() > 0) {
				leftMargin = Configuration.fromDipToPixels(5);
			}
			LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewLP.setMargins(leftMargin, 0, 0, 0);
			centerButtons.addView(newView, viewLP);
		}
	}
	
	public void removeCenterView(View viewToRemove) {
		centerButtons.removeView(viewToRemove);
	}

}
