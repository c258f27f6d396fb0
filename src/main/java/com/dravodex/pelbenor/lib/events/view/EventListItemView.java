/*
 * Renders one event row: an optional year header above a block inflated from event_list_item,
 * holding a day and month badge, a title, an address and a time. The constructor sets up the base
 * item, then buildUi finds each child view by id and applies theme styling. fillItem is then
 * called each time the view is bound, to set texts and visibilities from an Event. The year header
 * sits in the inherited header container, and showing or hiding that container is what toggles it.
 */
package com.dravodex.pelbenor.lib.events.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.events.model.Event;

import java.util.Date;

public class EventListItemView extends BaseListItemView {

	// ====================================================================
	// member variables
	// ====================================================================
	private LinearLayout dateBackgroundView;
	private TextView dayView;
	private TextView monthView;
	private TextView titleView;
	private TextView addressView;
	private TextView timeView;
	/**
	 * Added to baseListItemHeaderContainer rather than the main container, so fillItem hides the
	 * heading by hiding that container.
	 */
	private TextView yearHeaderView;

	
	// ====================================================================
	// constructor
	// ====================================================================
	public EventListItemView(final Context context, final String _tableThemePath) {
		// buildUi runs after the base constructor and the padding change, because it adds children
		// to the inherited header and main containers.
		super(context, _tableThemePath);
		
		showCustomDisclosureIndicator();
		setMainContainerPadding(0);
		
		buildUi();
	}
	
	// ====================================================================
	// buildUi
	// ====================================================================
	public void buildUi() {
		//------------------------------
		// yearHeaderView
		//------------------------------
		yearHeaderView = new TextView(getContext());
		yearHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		yearHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		yearHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		baseListItemHeaderContainer.addView(yearHeaderView);
		
		//------------------------------
		// outerContainer
		//------------------------------
		LinearLayout _outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.event_list_item, null);
		// The inflated root is cast to LinearLayout, so the layout's root element must be one; it
		// is inflated without a parent, so its layout params are set here before it is added.
		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		baseListItemMainContainer.addView(_outerContainer);

		//------------------------------
		// dateBackgroundView
		//------------------------------
		dateBackgroundView = (LinearLayout) _outerContainer.findViewById(R.id.event_list_item_date_background);
		
		//------------------------------
		// dayView
		//------------------------------
		dayView = (TextView) _outerContainer.findViewById(R.id.event_list_item_day);
		
		//------------------------------
		// monthView
		//------------------------------
		monthView = (TextView) _outerContainer.findViewById(R.id.event_list_item_month);
		
		//------------------------------
		// titleView
		//------------------------------
		titleView = (TextView) _outerContainer.findViewById(R.id.event_list_item_title);
		
		//------------------------------
		// addressView
		//------------------------------
		addressView = (TextView) _outerContainer.findViewById(R.id.event_list_item_address);
		
		//------------------------------
		// timeView
		//------------------------------
		timeView = (TextView) _outerContainer.findViewById(R.id.event_list_item_time);
		
		// applyTheme comes last because it styles the fields assigned above; run earlier, those
		// fields would still be null.
		applyTheme();		
	}
	
	/**
	 * Title, address, time and header use the table theme path given to the constructor, while the
	 * date badge always uses the "events" theme.
	 */
	protected void applyTheme() {		
		applyListItemTheme();
		
		DrawableUtils.setViewBackgroundDrawable(
			yearHeaderView,
			DynamicTheme.stateBackgroundWithSingleBackground(
				tableThemePath, ".section_header_background", 	Color.GRAY, 0.0));
		DynamicTheme.configureTextView(
			yearHeaderView, 
			tableThemePath, ".section_header_label", Color.WHITE, Color.WHITE);
		
		DrawableUtils.setViewBackgroundDrawable(
			dateBackgroundView,
			DynamicTheme.stateBackground("events", ".cell_date_state_background", Color.GRAY, Color.BLACK, 0.0));
		DynamicTheme.configureTextView(
			dayView, 
			"events", ".cell_date_day_label", Color.WHITE, Color.WHITE);
		DynamicTheme.configureTextView(
			monthView, 
			"events", ".cell_date_month_label", Color.WHITE, Color.WHITE);
		DynamicTheme.configureTextView(
			titleView, 
			tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
		DynamicTheme.configureTextView(
			addressView, 
			tableThemePath, ".cell.colorset.subtitle", Color.GRAY, Color.WHITE);
		DynamicTheme.configureTextView(
			timeView, 
			tableThemePath, ".cell.colorset.bright_text", Color.GRAY, Color.WHITE);
	}
	
	// ====================================================================
	// fillItem
	// ====================================================================
	public void fillItem(Event event, boolean mustShowYearHeader) {		
		Date eventDatetime = event.getEventDatetime();
		// An event without a date falls back to the current time, so the year, day, month and time
		// all show the present moment instead of failing.
		if(eventDatetime == null) {
			eventDatetime = new Date();
		}
		
		// The flag comes from EventListView, which sets it only for the first event of each year
		// in its list order.
		if(mustShowYearHeader) {
			yearHeaderView.setText("" + DateUtil.yearInt(eventDatetime));
			baseListItemHeaderContainer.setVisibility(View.VISIBLE);
		} else {
			baseListItemHeaderContainer.setVisibility(View.GONE);			
		}

		dayView.setText(DateUtil.dayOfMonth(eventDatetime));
		
		monthView.setText(DateUtil.threeLetterMonth(eventDatetime));
		
		titleView.setText(event.getTitle());
		
		// Visibility is set on both branches because the same view may be filled again for a
		// different event, and the address is shown only when non-empty, after passing through
		// removeCarryReturn.
		if(!StringHelper.isNullOrEmpty(event.getAddress())) {
			addressView.setText(StringHelper.removeCarryReturn(event.getAddress()));
			addressView.setVisibility(View.VISIBLE);
		} else {
			addressView.setVisibility(View.GONE);
		}
		
		timeView.setText(DateUtil.time(eventDatetime));
	}	
}
