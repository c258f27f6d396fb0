/*
 * A toolbar with three themed buttons, take picture, new picture and share picture, whose clicks
 * go to a required listener. Two modes switch which buttons are placed. Take-picture mode shows
 * only the take button in the center. New-picture/share mode puts the new button on the left and
 * the share button in the center. An optional forced color replaces the themed background and
 * theme paths for all three buttons.
 */
package com.dravodex.pelbenor.lib.instapic.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dravodex.pelbenor.lib.core.drawable.CustomGradientDrawable;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.theme.ThemeBackground;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.GenericToolbar;

public class InstapicToolbar extends GenericToolbar {
	
	// Interfaces
	public interface InstapicToolbarListener {
		public void onTakePictureButtonClicked();
		public void onNewPictureButtonClicked();
        public void onSharePictureButtonClicked();
	}
	
	 // class variables
    private CustomButton takePictureButton = null;
    private CustomButton newPictureButton = null;
    private CustomButton sharePictureButton = null;
    private InstapicToolbarListener instapicToolbarListener = null;
    /**
     * When null, the toolbar and buttons take their look from the theme paths set up in buildUi.
     */
    private Integer forcedBackgroundColor = null;
    
	/**
	 * The buttons must exist before any mode is set, so buildUi runs before setTakePictureMode.
	 * The toolbar therefore starts in take-picture mode.
	 */
	public InstapicToolbar(Context context,
			InstapicToolbarListener _instapicToolbarListener,
			Integer _forcedBackgroundColor ) {
		super(context);
		
		if ( _instapicToolbarListener == null ) {
			throw new RuntimeException("_instapicToolbarListener CANNOT be null");
		}
		
		instapicToolbarListener = _instapicToolbarListener;
		forcedBackgroundColor = _forcedBackgroundColor;
		
		buildUi();
		
		setTakePictureMode();
	}
	
	/**
	 * Starts from the theme paths and black as the buttons' second background color. The
	 * forced-color branch below overrides all three values before any button is configured.
	 */
	private void buildUi() {
		String buttonThemePath = "toolbar.button1";
    	String secondBackgroundPath = "toolbar.background";
    	int secondBackgroundDefaultColor = Color.BLACK;
    	
    	if ( forcedBackgroundColor != null ) {
    		// Both colors of the gradient are the forced color, so outerContainer gets a single
    		// solid shade.
    		ThemeBackground normalBackground = new ThemeBackground( forcedBackgroundColor, forcedBackgroundColor, 0.5f );
    		CustomGradientDrawable normalBackgroundDrawable = new CustomGradientDrawable( normalBackground, 0f );
    		DrawableUtils.setViewBackgroundDrawable( outerContainer, normalBackgroundDrawable );
    		// With a forced color, the theme paths are cleared, and the forced color becomes each
    		// button's second background color.
    		buttonThemePath = "";
    		secondBackgroundPath = "";
    		secondBackgroundDefaultColor = forcedBackgroundColor;
    	}
		
		// take picture button
        takePictureButton = new CustomButton( getContext() );
        // The take and share buttons get the same arguments apart from the image name. The
        // new-picture button uses 40 instead of 100 as its first argument.
        DynamicTheme.configureCustomButton(  100, 30, takePictureButton, buttonThemePath, 0f, 0, 0, secondBackgroundPath, secondBackgroundDefaultColor, 100, 30, "take_picture", null, 0, 0, 0 );
        takePictureButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each button only forwards its click to the listener. Switching modes after a
				// click is left to the caller.
				instapicToolbarListener.onTakePictureButtonClicked();
			}
		});
        
        // new picture button
        newPictureButton = new CustomButton( getContext() );
        DynamicTheme.configureCustomButton(  40, 30, newPictureButton, buttonThemePath, 0f, 0, 0, secondBackgroundPath, secondBackgroundDefaultColor, 100, 30, "new_picture", null, 0, 0, 0 );
        newPictureButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				instapicToolbarListener.onNewPictureButtonClicked();
			}
		});
        
        // share picture button
        sharePictureButton = new CustomButton( getContext() );
        DynamicTheme.configureCustomButton(  100, 30, sharePictureButton, buttonThemePath, 0f, 0, 0, secondBackgroundPath, secondBackgroundDefaultColor, 100, 30, "share_big", null, 0, 0, 0 );
        sharePictureButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				instapicToolbarListener.onSharePictureButtonClicked();
			}
		});
	}
	
	/**
	 * Removes the other mode's buttons before adding the take button. The same method serves both
	 * the initial state and returning from share mode.
	 */
	public void setTakePictureMode() {
		removeLeftView( newPictureButton );
		removeCenterView( sharePictureButton );
		
		addCenterView( takePictureButton );
	}
	
	/**
	 * Meant to follow take-picture mode. It removes the take button from the center, where the
	 * share button then goes.
	 */
	public void setNewPictureShareMode() {
		removeCenterView( takePictureButton );
		
		addLeftView( newPictureButton );
		addCenterView( sharePictureButton );
	}
}
