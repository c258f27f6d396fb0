/*
 * Builds a screen shell with a top action bar and two containers below it that subclasses fill.
 * The flags reset in onPreCreateActivity are read once by buildUi during onCreateActivity, so a
 * subclass must change them after calling super.onPreCreateActivity and before creation continues.
 * The bar's back button finishes the activity unless the flag hides it.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.view.ActionBar;

public class ActionBarCoreActivity extends CoreActivity {

	private RelativeLayout actionBarContainer = null;
	protected ActionBar actionBar = null;
	protected RelativeLayout actionBarCoreActivityMainContainer = null;
	protected RelativeLayout actionBarCoreActivityFullScreenContainer = null; 
	protected boolean initiallyShowActionBar = true;
	protected boolean initiallyShowBackButton = true;
	
	@Override
	protected void onPreCreateActivity(
			Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);
		// Reset on every creation so a subclass override sees true unless it sets otherwise after
		// this call.
		initiallyShowActionBar = true;
		initiallyShowBackButton = true;
	}
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		// Does not call super because the base method is abstract; subclasses call this first so
		// the containers exist before they add views.
		buildUi();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionBar.setOrientationBasedHeight();
	}
	
	private void buildUi() {
		setContentView(R.layout.action_bar_core_activity);
		LinearLayout fullContainer = (LinearLayout) this.findViewById(R.id.action_bar_core_activity_full_container);
		fullContainer.setBackgroundColor(Color.WHITE);
		actionBarContainer = (RelativeLayout) fullContainer.findViewById(R.id.action_bar_core_activity_action_bar_container);
		actionBar = new ActionBar(this);
		actionBar.showBackButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (!initiallyShowBackButton) {actionBar.hideBackButton();}
		actionBarContainer.addView(actionBar);
		if (!initiallyShowActionBar) {hideActionBar();}
		actionBarCoreActivityMainContainer = (RelativeLayout) fullContainer.findViewById(R.id.action_bar_core_activity_main_container);
		actionBarCoreActivityFullScreenContainer = (RelativeLayout) this.findViewById(R.id.action_bar_core_activity_fullscreen_container);
		actionBarCoreActivityFullScreenContainer.setBackgroundColor(Color.BLACK);
	}
	
	protected void hideActionBar() {
		// Hides the whole container holding the bar, so the bar's own state is left as it was.
		actionBarContainer.setVisibility(View.GONE);
	}
	
	protected void showActionBar() {
		actionBarContainer.setVisibility(View.VISIBLE);
	}
	
	
}
