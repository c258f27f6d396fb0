/*
 * Shows a module's songs in a paged list and plays the tapped song through a single MediaPlayer,
 * with a toolbar for play and pause. After creation it registers with the shared songs storage
 * manager, starts downloading the module's songs and requests the first page. Storage results are
 * applied only when their token, module id and status match the request in flight, and a finished
 * download reloads the first page. Playback is prepared asynchronously, and the preparing flags
 * let a pause arriving before onPrepared stop the song from starting.
 */
package com.dravodex.pelbenor.lib.songs.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleStartBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.songs.model.AppModuleSongs;
import com.dravodex.pelbenor.lib.songs.model.Song;
import com.dravodex.pelbenor.lib.songs.storagemanager.SongsStorageManager;
import com.dravodex.pelbenor.lib.songs.view.SongListView;
import com.dravodex.pelbenor.lib.songs.view.SongsToolbar;

import java.util.List;

public class SongsActivity extends AppModuleStartBaseActivity implements
		SongsStorageManager.SongsStorageManagerListener, SongListView.SongListViewListener,
		SongsToolbar.SongsToolbarListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener  {

	// Constants
	public static int SONGS_PER_PAGE = 50;

	// Internal
	private enum Status {
		/**
		 * Idle allows a new page request; the other two record which kind of page the pending
		 * request will deliver.
		 */
		Idle, RetrievingFirstPage, RetrievingNewPage
	}
	private Status status = Status.Idle;

	// App module
	private AppModuleSongs appModuleSongs;

	// Media player
	private MediaPlayer mediaPlayer;
	// A fresh song is prepared off the UI thread; onPrepared starts it unless it was paused since.
	private boolean preparing = false;
	private boolean startWhenPrepared = false;

	// Data
	private SongsStorageManager songsStorageManager;
	/**
	 * Token of the latest page request; results carrying any other token are dropped.
	 */
	private int storageManagerAsyncToken = 0;

	// UI Components
	private SongListView songListView;
	private SongsToolbar songsToolbar;

	// Currently playing song
	private Song currentlyPlayedSong = null;

	// Activity lifecycle
	@Override
	protected void onPreCreateActivity(Bundle savedInstanceState) {
		super.onPreCreateActivity(savedInstanceState);

		this.appModuleSongs = new AppModuleSongs(appModule);

		initiallyShowAds = false;
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		super.onCreateActivity(savedInstanceState);

		buildUi();
	}

	@Override
	protected void onPostCreateActivity(Bundle savedInstanceState) {
		super.onPostCreateActivity(savedInstanceState);

		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnPreparedListener(this);

		this.songsStorageManager = SongsStorageManager.getInstance();
		this.songsStorageManager.registerListener(this);

		// Shows the spinner at once for a download already under way when the screen opens.
		if (this.songsStorageManager.areSongsDownloading(appModuleId)) {
			onUpdateSongsStarted(appModuleId);
		}

		this.songsStorageManager.startDownloadSongs(appModuleId,
				appModuleSongs.getVersionServiceUrl(),
				appModuleSongs.getDataServiceUrl());

		// Reads the first page from local storage now; onUpdateSongsFinished reads it again once
		// the download ends.
		startRetrievingFirstPage();
	}

	@Override
	protected void onDestroy() {
		// Both are null-checked because they are only set in onPostCreateActivity.
		if (this.songsStorageManager != null) {
			this.songsStorageManager.unregisterListener(this);
		}

		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}

		super.onDestroy();
	}

	// UI
	private void buildUi() {
		// Setup
		LinearLayout toolbarActivityContainer = (LinearLayout) View.inflate(this,
				R.layout.toolbar_activity, null);
		toolbarActivityContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		appModuleBaseActivityMainContainer.addView(toolbarActivityContainer);

		RelativeLayout toolbarActivityMainContainer = (RelativeLayout) toolbarActivityContainer
				.findViewById(R.id.toolbar_activity_main_container);
		RelativeLayout toolbarActivityToolbarContainer = (RelativeLayout) toolbarActivityContainer
				.findViewById(R.id.toolbar_activity_toolbar_container);

		this.songListView = new SongListView(this, this);
		toolbarActivityMainContainer.addView(this.songListView);

		this.songsToolbar = new SongsToolbar(this, this);
		toolbarActivityToolbarContainer.addView(this.songsToolbar);
	}

	// Core
	private void startRetrievingFirstPage() {
		// No Idle check: the new token replaces any pending one. For example, a page at offset 50
		// still loading when a download finishes is ignored on arrival, and the first page
		// replaces the list.
		this.status = Status.RetrievingFirstPage;

		storageManagerAsyncToken = this.songsStorageManager.asyncGetSongs(
				appModuleId, 0, SongsActivity.SONGS_PER_PAGE);
	}

	private void startRetrievingNewPage(int offset) {
		// Just one simultaneous transaction
		if (this.status == Status.Idle) {
			this.status = Status.RetrievingNewPage;

			storageManagerAsyncToken = this.songsStorageManager.asyncGetSongs(
					appModuleId, offset, SongsActivity.SONGS_PER_PAGE);
		}
	}

	private boolean songIsBeingPlayed(Song song) {
		// Songs are compared by id, so another Song object for the same track still counts as
		// current; null never matches.
		return ((song != null) && (this.currentlyPlayedSong != null) && this.currentlyPlayedSong
				.getId().equals(song.getId()));
	}

	private boolean freshStartPlayingSong(Song song) {
		boolean result = false;

		try {
			// Reset returns the player to idle from any state, which setDataSource requires.
			// prepareAsync returns at once, and onPrepared starts the song when it is ready.
			this.mediaPlayer.reset();
			this.mediaPlayer.setDataSource(song.getUrl());
			// Both flags are set before prepareAsync so onPrepared sees that a start is wanted.
			this.preparing = this.startWhenPrepared = true;
			this.mediaPlayer.prepareAsync();

			result = true;
		} catch (Throwable exception) {
			Toast.makeText(this, Configuration.getString(
					R.string.mod_songs_error_playing_song), Toast.LENGTH_SHORT)
					.show();

			Log.e("PelbeNor",
					"SongsActivity.freshStartPlayingSong: Exception while mediaPlayer.setDataSource",
					exception);
		}

		return result;
	}

	private void startPlayingSong(Song song) {
		boolean ok;

		// If the selected song is already playing, a second tap does nothing.
		if (songIsBeingPlayed(song)) {
			// The song now clicked IS the one currently selected
			if (!this.mediaPlayer.isPlaying()) {
				// While still preparing, only the start request is set again and onPrepared starts
				// the song.
				if (this.preparing) {
					this.startWhenPrepared = true;
				} else {
					this.mediaPlayer.start();
				}
				this.songsToolbar.setPlayMode(song.getTitle());
			}
		}
		else {
			// The song now clicked is NOT the one currently selected
			ok = freshStartPlayingSong(song);

			if (ok) {
				this.currentlyPlayedSong = song;
				this.songsToolbar.setPlayMode(song.getTitle());
			}
			else {
				// With no current song, the toolbar's play button does nothing until another song
				// is tapped.
				this.currentlyPlayedSong = null;
				this.songsToolbar.setPauseMode("");
			}
		}
	}

	private void pauseSong() {
		// Also reached from onCompletion after a track ends, when isPlaying is already false and
		// only the toolbar changes.
		if (this.currentlyPlayedSong != null) {
			// Cleared so a pause tapped while the song is still preparing keeps onPrepared from
			// starting it.
			this.startWhenPrepared = false;
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
			}
			this.songsToolbar.setPauseMode();
		}
	}

	// SongsStorageManagerListener
	@Override
	public void onGetSongsOk(int asyncToken, int appModuleId,
			List<Song> songList) {
		if ((asyncToken == this.storageManagerAsyncToken)
				&& (appModuleId == this.appModuleId)
				&& ((this.status == Status.RetrievingFirstPage) || (this.status == Status.RetrievingNewPage))) {
			if (this.status == Status.RetrievingFirstPage) {
				this.songListView.replaceSongs(songList);
			}
			else if (this.status == Status.RetrievingNewPage) {
				this.songListView.addMoreSongs(songList);
			}

			// Back to Idle so the list can request the next page.
			this.status = Status.Idle;
		}
	}

	@Override
	public void onGetSongsError(int asyncToken, int appModuleId) {
		if ((asyncToken == this.storageManagerAsyncToken)
				&& (appModuleId == this.appModuleId)
				&& ((this.status == Status.RetrievingFirstPage) || (this.status == Status.RetrievingNewPage))) {
			// Also returns to Idle, so paging can be tried again.
			this.status = Status.Idle;

			Log.e("PelbeNor",
					"SongsActivity: Error retrieving songs from local storage");
		}
	}

	@Override
	public void onUpdateSongsStarted(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			// The action bar spinning wheel will be started
			actionBar.showSpinningWheel(null);
		}
	}

	@Override
	public void onUpdateSongsFinished(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			// The action bar spinning wheel will be stopped
			actionBar.hideSpinningWheel();

			// The download has changed storage, so the list is reloaded from offset 0.
			startRetrievingFirstPage();
		}
	}

	@Override
	public void onUpdateSongsError(int appModuleId) {
		if (appModuleId == this.appModuleId) {
			// The action bar spinning wheel will be stopped
			actionBar.hideSpinningWheel();

			if ((this.songsStorageManager != null)
					&& !this.songsStorageManager
							.hasDataDownloaded(appModuleId)) {
				Toast.makeText(this, R.string.generic_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// SongListViewListener
	@Override
	public void onSongClicked(Song song) {
		startPlayingSong(song);
	}

	@Override
	public void onMoreSongRequested(int offset) {
		startRetrievingNewPage(offset);
	}

	// SongsToolbarListener
	@Override
	public void onPlayButtonClicked() {
		if (this.currentlyPlayedSong != null) {
			startPlayingSong(this.currentlyPlayedSong);
		}
	}

	@Override
	public void onPauseButtonClicked() {
		if (this.currentlyPlayedSong != null) {
			pauseSong();
		}
	}

	// OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		pauseSong();
	}

	// OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Cleared whether or not playback starts, so a later play of the same song calls start
		// directly.
		this.preparing = false;
		if (this.startWhenPrepared) {
			mp.start();
		}
	}

	// OnErrorListener
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Cleared so a later play of the same song calls start instead of waiting for onPrepared.
		this.preparing = false;
		Toast.makeText(
				this,
				Configuration
						.getString(R.string.mod_songs_error_playing_song),
				Toast.LENGTH_SHORT).show();

		Log.e("PelbeNor", "SongsActivity.MediaPlayer.onError");

		return false;// False makes MediaPlayer to call onCompletion()
	}

}
