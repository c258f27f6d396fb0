/*
 * Provides a clickable compound button made of an inflated container that holds an image and a
 * text label. Construction inflates custom_button into this view and applies a default text-button
 * theme. Later setter calls resize the button, swap its state-list background or image, or set its
 * label. Each of these setters overrides the defaults. The size and image setters work on layout
 * params that the inflated children already carry.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;

public class CustomButton extends RelativeLayout {
	
	/* ============== UI ============== */
	private RelativeLayout outerContainer;
	private ImageView imageView;
	private TextView labelView;
	
	/* ============== Lifecycle ============== */
	public CustomButton(Context context) {
		// Delegates so that both constructors build the same UI.
		this(context, null);
	}
	
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildUi();
	}
	
	private void buildUi() {
		// Making the view clickable lets it take pressed states on touch, so a StateListDrawable
		// background can react, and lets click listeners fire.
		setClickable(true);
		outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.custom_button, null);
		imageView = (ImageView) outerContainer.findViewById(R.id.custom_button_image);
		
		labelView = (TextView) outerContainer.findViewById(R.id.custom_button_text);
		
		addView(outerContainer);

		// The default theme is applied at construction; later setter calls override it.
		DynamicTheme.configureTextButton(0, 0, this, "", Color.GRAY, Color.BLACK, "", Color.WHITE, Color.WHITE, 0);
	}
	
	public void setCustomButtonSize(int widthDip, int heightDip) {
		ViewGroup.LayoutParams thisLP = getLayoutParams();
		if (thisLP == null) {
			// When the view is not attached yet, fresh params are created; width and height are
			// set right after, so the zero values never persist.
			thisLP = new ViewGroup.LayoutParams(0,0);
		}
		thisLP.width = Configuration.fromDipToPixels(widthDip);
		thisLP.height = Configuration.fromDipToPixels(heightDip);
		setLayoutParams(thisLP);
		
		// outerContainer and labelView already carry params from addView and inflation, so there
		// is no null check. All three views get the same pixel size, so the label fills the
		// button.
		ViewGroup.LayoutParams outerLP = outerContainer.getLayoutParams();
		outerLP.width = Configuration.fromDipToPixels(widthDip);
		outerLP.height = Configuration.fromDipToPixels(heightDip);
		outerContainer.setLayoutParams(outerLP);
		
		ViewGroup.LayoutParams labelLP = labelView.getLayoutParams();
		labelLP.width = Configuration.fromDipToPixels(widthDip);
		labelLP.height = Configuration.fromDipToPixels(heightDip);
		labelView.setLayoutParams(labelLP);
	}
	
	public void setCustomButtonBackground(StateListDrawable backgroundDrawable) {
		DrawableUtils.setViewBackgroundDrawable(this, backgroundDrawable);
	}
	
	public void setCustomButtonImage(int imageWidthDip, int imageHeightDip, StateListDrawable imageDrawable) {
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = Configuration.fromDipToPixels(imageWidthDip);
		layoutParams.height = Configuration.fromDipToPixels(imageHeightDip);
		// The cast requires the image's parent in custom_button to be a RelativeLayout; the added
		// rule centers the image whatever its size.
		LayoutParams relLP = (LayoutParams)layoutParams;
		relLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(relLP);
		imageView.setImageDrawable(imageDrawable);
        // Each setter also forces its own view visible.
        imageView.setVisibility(View.VISIBLE);
	}
	
	public void setCustomButtonText(String text) {
		labelView.setText(text);
		labelView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Gives callers the label itself for direct styling.
	 */
	public TextView getCustomButtonTextView() {
		return labelView;
	}

}
