/*
 * Adapts a list of feed entries to the base list view, building one RssListItemView per row and
 * telling it whether it is row 0 so it can use the highlighted layout. Two API methods replace or
 * extend the list, each telling the base class whether more can follow before refreshing it. Row
 * clicks and scrolls to the end become listener calls carrying entry codes.
 */
package com.dravodex.pelbenor.lib.rss.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;

import java.util.ArrayList;
import java.util.List;

public class RssListView extends BaseListView {
	// Constants
	public static final String THEME_TABLE = "table1";

	// Listener
	public interface RssListViewListener {
		public void onFeedEntryClicked(String _feedEntryCode);

		public void onMoreFeedEntriesRequested(String _oldestShownFeedEntryCode);
	}
	private RssListViewListener rssListViewListener;

	// Data
	private List<FeedEntry> feedEntryList = null;

	// Constructor
	public RssListView(Context context, RssListViewListener _rssListViewListener) {
		super(context, RssListView.THEME_TABLE);

		// The click and scroll callbacks call the listener without checks, so it is required here.
		if (_rssListViewListener == null) {
			throw new RuntimeException("_rssListViewListener CANNOT be null");
		}

		this.feedEntryList = new ArrayList<FeedEntry>();
		this.rssListViewListener = _rssListViewListener;

		setDividerHeight(0);

		configureListView();
	}

	// API
	public void replaceFeedEntries(List<FeedEntry>  _feedEntryList, boolean _mightHaveMore) {
		if (_feedEntryList != null) {
			// The caller's list object is kept, not copied, so later addMoreFeedEntries appends
			// into it. A null list changes nothing.
			this.feedEntryList = _feedEntryList;

			if (_mightHaveMore) {
				notifyThereAreMoreItems();
			}
			else {
				notifyNoMoreItems();
			}

			notifyDataSetChanged();

			// Scroll back to the top
			if (_feedEntryList.size() > 0) {
				// Only when there is a row 0 to move to.
				setSelectionFromTop(0,  0);
			}
		}

	}

	public void addMoreFeedEntries(List<FeedEntry>  _feedEntryList, boolean _mightHaveMore) {
		if (_feedEntryList != null) {
			// A null batch changes nothing and leaves the more-items state as it was.
			this.feedEntryList.addAll(_feedEntryList);

			if (_mightHaveMore) {
				notifyThereAreMoreItems();
			}
			else {
				notifyNoMoreItems();
			}
			notifyDataSetChanged();
		}
	}

	@Override
	protected int getItemCount() {
		return this.feedEntryList.size();
	}

	@Override
	protected Object getItem(int position) {
		return this.feedEntryList.get(position);
	}

	@Override
	protected long getItemId(int position) {
		return 0;
	}

	@Override
	protected View getItemViewInstance() {
		return new RssListItemView(getContext(), RssListView.THEME_TABLE);
	}

	@Override
	protected void fillItem(View itemInstance, int position) {
		RssListItemView rssListItemView = (RssListItemView) itemInstance;

		rssListItemView.fillItem(this.feedEntryList.get(position), (position == 0));
	}

	@Override
	protected boolean onScrollForMoreItems() {
        // Passes the code of the last entry, the oldest one shown, so the listener can fetch
        // entries after it.
        rssListViewListener.onMoreFeedEntriesRequested(this.feedEntryList.get(this.feedEntryList.size() - 1).getCode());

        return true;
    }

	@Override
	protected void onItemClicked(int position, View itemInstance) {
        rssListViewListener.onFeedEntryClicked(this.feedEntryList.get(position).getCode());
    }

}
