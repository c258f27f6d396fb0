/*
 * Shows a paged list of videos backed by an in-memory list; the base list view asks for counts,
 * items and row views through the overrides, and each row is a YoutubeVideoListItemView filled
 * from that list. Paging is cooperative: a scroll for more reports the current count to the
 * listener, which must answer with addMoreVideos, appending videos and saying whether more pages
 * exist. Clicks reach the listener as the video's id.
 */
package com.dravodex.pelbenor.lib.youtube.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;
import com.dravodex.pelbenor.lib.core.view.list.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of YoutubeVideos.
 *
 */
public class YoutubeVideoListView extends BaseListView {
    
    //Constants //////////////////////////////////////////////
    
	public static final String YoutubeVideoListView_THEME_TABLE = "table1";
	
	//Attributes /////////////////////////////////////////////
	
	private List<YoutubeVideo> youtubeVideoList = null;
	private YoutubeVideoListViewListener youtubeVideoListViewListener;
	/**
	 * Starts true so the first scroll for more may ask the listener.
	 */
	private boolean thereAreMore = true;
	
	//Constructors ///////////////////////////////////////////
	
	/**
	 * Creates a new instance.
	 * @param context
	 */
	public YoutubeVideoListView(Context context, YoutubeVideoListViewListener _youtubeVideoListViewListener) {
		super(context, YoutubeVideoListView_THEME_TABLE);
		
		// The listener is required because paging and clicks are forwarded to it without null
		// checks.
		if (_youtubeVideoListViewListener == null) {
			throw new RuntimeException("_youtubeVideoListViewListener CANNOT be null");
		}
		
		this.youtubeVideoList = new ArrayList<YoutubeVideo>();			
		this.youtubeVideoListViewListener = _youtubeVideoListViewListener;
		this.configureListView();

	}
	
	//Overridden Methods /////////////////////////////////////
	
	@Override
	protected int getItemCount() {
		return this.youtubeVideoList.size();
	}

	@Override
	protected Object getItem(int position) {
		return this.youtubeVideoList.get(position);
	}

	@Override
	protected long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	protected View getItemViewInstance() {
		return new YoutubeVideoListItemView(this.getContext(), YoutubeVideoListView_THEME_TABLE);
	}

	@Override
	protected void fillItem(View view, int position) {
		YoutubeVideoListItemView listItemView = (YoutubeVideoListItemView)view;
		// Safe to cast because every row view comes from getItemViewInstance.
		listItemView.fillItem(this.youtubeVideoList.get(position));
	}
	
	@Override
	protected boolean onScrollForMoreItems() {
		
		boolean result = true;
		
		// An empty list returns true without asking the listener; with 20 videos and more
		// available, onMoreVideosRequested(20) is called and true returned; with no more, false is
		// returned.
		if (this.youtubeVideoList != null && this.youtubeVideoList.size() != 0) {

			if (this.thereAreMore) {
				youtubeVideoListViewListener.onMoreVideosRequested(this.youtubeVideoList.size());
			} else {
				result = false;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onItemClicked(int position, View view) {
		youtubeVideoListViewListener.onYoutubeVideoClicked(this.youtubeVideoList.get(position).getYoutubeId());
	}
		
	//Methods //////////////////////////////////////////////////
	
	/**
	 * Add more youtubeVideos to this view.
	 * This must be called back after onMoreVideosRequested.
	 * The new videos are appended to the current ones; a null or empty newVideoList adds nothing.
	 * @param newVideoList
	 * @param _thereAreMore
	 */
	public void addMoreVideos(List<YoutubeVideo> newVideoList, boolean _thereAreMore) {

		// Updated even when no videos arrive, so an empty last page with false stops further
		// requests.
		this.thereAreMore = _thereAreMore;
		if (newVideoList != null && newVideoList.size() != 0) {
			this.youtubeVideoList.addAll(newVideoList);
			// Redraw only when something was actually appended.
			this.notifyDataSetChanged();
		}
	}
		
	//Interface //////////////////////////////////////////////

	public interface YoutubeVideoListViewListener {
		public void onYoutubeVideoClicked(String youtubeId);
		public void onMoreVideosRequested(int currentCount);
	}

}
