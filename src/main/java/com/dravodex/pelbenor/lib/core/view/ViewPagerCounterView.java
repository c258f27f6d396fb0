/*
 * Shows a centered, white, 20-dip "current / total" label that fills a row of the given height,
 * rewritten by each setCurrentViewPagerItem call.
 */
package com.dravodex.pelbenor.lib.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A simple "current / total" counter view used with ViewPagers.
 *
 */
public class ViewPagerCounterView extends RelativeLayout {
	
	private TextView counterTextView =null;
	
	public ViewPagerCounterView(Context context,int _height) {
		super(context);
		
		// The height is taken in pixels from the caller, and the width fills the parent.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,_height));
		
		buildUi();
	}
	
	private void buildUi() {
		counterTextView =new TextView(getContext());
		counterTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		counterTextView.setGravity(Gravity.CENTER);
		counterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		counterTextView.setTextColor(Color.WHITE);
		
		addView(counterTextView);
	}
	
	/**
	 * Clamps current down to total, so (7, 5) shows "5 / 5"; a total of zero or less clears the
	 * text instead.
	 */
	public void setCurrentViewPagerItem(int current,int total) {
		if (current >total) current =total;
		
		if (total >0) counterTextView.setText(current+" / "+total);
		else counterTextView.setText("");
	}
}
