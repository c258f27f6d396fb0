package com.dravodex.pelbenor.lib.core.view.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Abstract grid whose items come from the subclass through the abstract methods. Nothing is listed
 * until configureGridView creates and sets the adapter.
 */
public abstract class BaseGridView extends GridView {

	// Members
	protected String themePath = null;

	protected GridViewBaseAdapter adapter;

	/**
	 * Starts false, unlike the list view, so load-more never fires until notifyThereAreMoreItems
	 * or notifyIfHasMoreItems(true) is called.
	 */
	protected boolean hasMoreItems = false;

	// Constructors
	public BaseGridView(Context context, String _themePath) {
		super(context);

		// Set the layout
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Set theme path
		this.themePath = _themePath;
		// After construction themePath is never null.
		if (this.themePath == null) {
			this.themePath = "";
		}

		setVerticalFadingEdgeEnabled(false);
		setCacheColorHint(Color.TRANSPARENT);
		setScrollingCacheEnabled(false);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// Apply Theme
		applyTheme();
	}

	// Private methods
	private void applyTheme() {
	}

	// Public/protected methods
	@SuppressWarnings("deprecation")
	protected void configureGridView() {
		// Set the id
		setId(8888888);

		// Set scroll listener
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Skipped while the first row is showing (firstVisibleItem 0), so a grid that fits on
			// one screen never asks for more.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Check for more items
				if (hasMoreItems) {

					// Check if we are scrolling down
					if (firstVisibleItem != 0) {

						// Check if we are at the bottom / item scroll limit
						if (firstVisibleItem + visibleItemCount <= totalItemCount &&
								firstVisibleItem + visibleItemCount >= (totalItemCount - getItemScrollLimit())) {
							// Fires on every scroll callback inside the range, because
							// hasMoreItems is not cleared here. With limit 0, first=10, visible=5
							// and total=15 fires; with limit 3 it already fires at
							// first+visible=12.
							onScrollForMoreItems();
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
		adapter = new GridViewBaseAdapter();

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
				adapter = new GridViewBaseAdapter();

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

	protected void notifyIfHasMoreItems(boolean newHasMoreItems) {
		this.hasMoreItems = newHasMoreItems;
	}

	/**
	 * How many items before the end the load-more callback starts firing. 0 means only at the very
	 * end.
	 */
	protected int getItemScrollLimit() {
		return 0;
	}

	protected int getViewTypeCount() {
		return 1;
	}

	/**
	 * Must return a value from 0 to getViewTypeCount() - 1.
	 */
	protected int getItemViewType(int position) {
		return 0;
	}

	// Abstract methods
	protected abstract int getItemCount();

	protected abstract Object getItem(int position);

	protected abstract long getItemId(int position);

	protected abstract View getItemViewInstance();

	protected abstract void fillItem(View itemView, int position);

	protected abstract void onItemClicked(int position, View item);

	protected abstract void onScrollForMoreItems();

	public class GridViewBaseAdapter extends BaseAdapter {

		public int getCount() {
			return getItemCount();
		}

		public Object getItem(int position) {
			if (position >= getCount()) {
				// Not more items
				return null;
			}

			return BaseGridView.this.getItem(position);
		}

		public long getItemId(int position) {
			if (position >= getCount()) {
				// Not more items
				return 0;
			}

			return BaseGridView.this.getItemId(position);
		}

		/**
		 * A recycled convertView is reused as is. For a position past getItemCount() the view is
		 * returned unfilled.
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

		@Override
		public int getViewTypeCount() {
			return BaseGridView.this.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Positions past the count report type 0 so they still map to a valid type.
			if (position >= getCount()) {
				return 0;
			}

			return BaseGridView.this.getItemViewType(position);
		}

	}

}
