package com.dravodex.pelbenor.lib.core.view.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dravodex.pelbenor.lib.core.helper.ColorHelper;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;

/**
 * Abstract list whose items come from the subclass through the abstract methods. configureListView
 * must run before anything is shown.
 */
public abstract class BaseListView extends ListView {

	// Members
	protected String themePath = null;

	private ListViewBaseAdapter adapter;

	/**
	 * Starts true, unlike the grid, so the first scroll near the end already asks for more.
	 */
	private boolean hasMoreItems = true;

	// Constructors
	public BaseListView(Context context, String _themePath) {
		super(context);

		// Set the layout
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Set theme path
		this.themePath = _themePath;
		if (this.themePath == null) {
			this.themePath = "";
		}

		setVerticalFadingEdgeEnabled(false);
		setCacheColorHint(Color.TRANSPARENT);
		setScrollingCacheEnabled(false);
		setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Apply Theme
		applyTheme();
	}

	// Private methods
	private void applyTheme() {
		// List View Separator
		int separatorColor = DynamicTheme.getColor(themePath,
				".separator_color", Color.GRAY);

		// A separator with near-zero alpha hides the divider instead of drawing an invisible one.
		if (ColorHelper.alpha(separatorColor) < 0.001) {
			// Hide divider
			setDividerHeight(0);
		} else {
			// Show divider
			setDivider(new ColorDrawable(separatorColor));
			// Kept at least 1 px in case the dp conversion rounds down to 0 on low-density
			// screens.
			int dividerHeight = Configuration.fromDipToPixels(1);
			if (dividerHeight < 1) {
				dividerHeight = 1;
			}

			setDividerHeight(dividerHeight);
		}

	}

	// Public/protected methods
	@SuppressWarnings("deprecation")
	protected void configureListView() {
		// Set the id
		setId(888888);

		// Set scroll listener
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// The return value of onScrollForMoreItems replaces hasMoreItems. Returning false
			// stops further calls until notifyThereAreMoreItems.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Check for more items
				if (hasMoreItems) {

					// Check if we are scrolling down, or the whole list fits and cannot scroll
					if (firstVisibleItem != 0 || (totalItemCount > 0 && visibleItemCount == totalItemCount)) {

						// Check if we are at the bottom / item scroll limit
						if (firstVisibleItem + visibleItemCount <= totalItemCount &&
								firstVisibleItem + visibleItemCount >= (totalItemCount - getItemScrollLimit())) {
							// Call the callback
							hasMoreItems = onScrollForMoreItems();
						}

					}

				}

			}

		});

		// Set item click listener
		setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Check if there is an item at the index
				if (position < getItemCount()) {
					// Call the callback
					onItemClicked(position, view);
				}

			}

		});

		// Before this point adapter is null and notifyDataSetChanged does nothing.
		adapter = new ListViewBaseAdapter();

		setAdapter(adapter);
	}

	protected void notifyDataSetChanged() {
		// If there an adapter...
		if (adapter != null) {
			// This is the view's own count, not getItemCount(). When it is zero, a new adapter is
			// set before the notification.
			int totalItems = getCount();
			// There are no items?
			if (totalItems == 0) {
				// Reset the adapter
				adapter = new ListViewBaseAdapter();

				setAdapter(adapter);
			}

			// Notify the data set change
			adapter.notifyDataSetChanged();
		}
	}

	protected void notifyThereAreMoreItems() {
		hasMoreItems = true;
	}

	protected void notifyNoMoreItems() {
		hasMoreItems = false;
	}

	/**
	 * How many rows before the end loading starts. 0 means only when the last row is visible.
	 */
	protected int getItemScrollLimit() {
		return 0;
	}

	// Abstract methods
	protected abstract int getItemCount();

	protected abstract Object getItem(int position);

	protected abstract long getItemId(int position);

	protected abstract View getItemViewInstance();

	protected abstract void fillItem(View itemView, int position);

	protected abstract void onItemClicked(int position, View item);

	protected abstract boolean onScrollForMoreItems();

	public class ListViewBaseAdapter extends BaseAdapter {

		public int getCount() {
			return getItemCount();
		}

		public Object getItem(int position) {
			if (position >= getCount()) {
				// Not more items
				return null;
			}

			return BaseListView.this.getItem(position);
		}

		public long getItemId(int position) {
			if (position >= getCount()) {
				// Not more items
				return 0;
			}

			return BaseListView.this.getItemId(position);
		}

		/**
		 * A recycled convertView is reused as is, so one view type serves every row. Positions
		 * past the count get an unfilled view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View retval = convertView;

			// There is no current instance
			if (retval == null) {
				retval = getItemViewInstance();
			}

			// If there is an item for the position
			if (position < getCount()) {
				// Fill the item
				fillItem(retval, position);
			}

			return retval;
		}

	}

}
