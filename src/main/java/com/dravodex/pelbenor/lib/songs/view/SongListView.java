/*
 * Shows a scrolling list of songs held in songList and reports taps and requests for further pages
 * to a listener that cannot be null. replaceSongs swaps the whole list and turns paging back on.
 * addMoreSongs appends a page with no repeated ids and turns paging off once a page comes back
 * empty. The base list calls getItemCount, getItem and fillItem to draw rows in SongListItemView
 * instances themed from the same table.
 */
package com.dravodex.pelbenor.lib.songs.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.songs.model.Song;

import java.util.ArrayList;
import java.util.List;

public class SongListView extends BaseListView {

	public static final String SongListView_THEME_TABLE = "table1";
	
	// BEGIN listener definition
	public interface SongListViewListener {
		void onSongClicked(Song song);
		void onMoreSongRequested(int alreadyRetrievedCount);
	}
	private SongListViewListener songListViewListener;
	// END listener definition

	private List<Song> songList = null;
		
	public SongListView(Context context, SongListViewListener _songListViewListener) {
		super(context, SongListView_THEME_TABLE);
		if (_songListViewListener == null) {
			throw new RuntimeException("_songListViewListener CANNOT be null");
		}
		songList = new ArrayList<Song>();
		songListViewListener = _songListViewListener;
		configureListView();
	}
	
	/**
	 * Resets the more-items flag so scrolling can ask for pages again, and jumps to the first row
	 * only when the new list has rows.
	 */
	public void replaceSongs(List<Song> newSongList) {
		songList = newSongList;
		notifyThereAreMoreItems();
		notifyDataSetChanged();
		if (newSongList.size() > 0) {
			setSelectionFromTop(0, 0);
		}
	}
	
	public void addMoreSongs(List<Song> newSongList) {
		if (newSongList == null) {
			return;
		}
		// An empty page ends paging. A null page changes nothing at all.
		if (newSongList.size() == 0) {
			notifyNoMoreItems();
			return;
		}
		
		// make sure that there are no repeated Songs
		List<Song> mergedSongList = new ArrayList<Song>();
		mergedSongList.addAll(songList);
		// Each new song is checked against the growing merged list, so ids already shown and ids
		// repeated inside the page are both dropped: existing [1,2] plus page [2,3,3] gives
		// [1,2,3].
		for (Song addedSong: newSongList) {
			boolean found = false;
			for (Song existingSong: mergedSongList) {
				if (addedSong.getId().equals(existingSong.getId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				mergedSongList.add(addedSong);
			}
		}		
		songList = mergedSongList;
		notifyDataSetChanged();
	}
	
	@Override
	protected int getItemCount() {
		return songList.size();
	}

	@Override
	protected Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	protected long getItemId(int position) {
		return 0;
	}

	@Override
	protected View getItemViewInstance() {
		return new SongListItemView(this.getContext(), SongListView_THEME_TABLE);
	}

	@Override
	protected void fillItem(View view, int position) {
		SongListItemView listItemView = (SongListItemView)view;
		listItemView.fillItem(songList.get(position));
	}

	@Override
	protected boolean onScrollForMoreItems() {
		// The current song count is passed as the number already retrieved, so the listener can
		// ask for the next page.
		songListViewListener.onMoreSongRequested(songList.size());
		return true;		
	}
	
	@Override
	protected void onItemClicked(int position, View view) {
		songListViewListener.onSongClicked(songList.get(position));
	}
		
}
