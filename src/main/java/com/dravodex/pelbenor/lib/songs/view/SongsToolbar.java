/*
 * Builds a toolbar with a play/pause toggle on the left and a now-playing message and title in the
 * middle, and forwards button taps to a listener that cannot be null. Only one of the two buttons
 * sits in the left slot at a time: setPauseMode shows play and setPlayMode shows pause. The
 * constructor starts in pause mode. The toolbar never switches mode by itself on a tap; the mode
 * changes only when a caller invokes these setters.
 */
package com.dravodex.pelbenor.lib.songs.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.core.view.GenericToolbar;

public class SongsToolbar extends GenericToolbar {

	public interface SongsToolbarListener {
		void onPlayButtonClicked();
		void onPauseButtonClicked();
	}
	
	private SongsToolbarListener songsToolbarListener;
		
	private CustomButton playButton;
	private CustomButton pauseButton;
	private TextView nowPlayingView;
	private TextView titleView;
	
	public SongsToolbar(Context context, SongsToolbarListener _songsToolbarListener) {
		super(context);
		if (_songsToolbarListener == null) {
			throw new RuntimeException("_songsToolbarListener CANNOT be null");
		}
		songsToolbarListener = _songsToolbarListener;		
		buildUi();
		// buildUi adds neither button to the left slot, so this call is what puts the play button
		// in place.
		setPauseMode();
	}
	
	private void buildUi() {
		playButton = new CustomButton(this.getContext());
		DynamicTheme.configureImageNavBarButton(playButton, "toolbar.button1", 0, Color.WHITE, "toolbar.background", Color.BLACK, "play");
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				songsToolbarListener.onPlayButtonClicked();
			}
		});

		pauseButton = new CustomButton(this.getContext());
		DynamicTheme.configureImageNavBarButton(pauseButton, "toolbar.button1", 0, Color.WHITE, "toolbar.background", Color.BLACK, "pause");
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				songsToolbarListener.onPauseButtonClicked();
			}
		});

		// The center layout fills the space between the toolbar buttons and supplies both text
		// views that applyTheme then styles.
		RelativeLayout toolbarCenter = (RelativeLayout) View.inflate(this.getContext(), R.layout.songs_toolbar_center, null);
		toolbarCenter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		containerBetweenButtons.addView(toolbarCenter);
		nowPlayingView = (TextView)toolbarCenter.findViewById(R.id.songs_toolbar_center_now_playing_message);
		titleView = (TextView)toolbarCenter.findViewById(R.id.songs_toolbar_center_title);
		applyTheme();
	}
	
	private void applyTheme() {
		DynamicTheme.configureTextView(nowPlayingView, "toolbar", ".text", Color.WHITE, Color.WHITE);
		DynamicTheme.configureTextView(titleView, "toolbar", ".text", Color.WHITE, Color.WHITE);		
	}
	
	public void setPauseMode() {
		setPauseMode(null);
	}
	
	public void setPauseMode(String title) {
		// Swapping pause for play leaves a single button in the left slot.
		removeLeftView(pauseButton);
		addLeftView(playButton);
		// A null title keeps whatever title is already shown, which lets the constructor set the
		// mode without any text.
		if (title != null) {
			titleView.setText(title);
		}
	}
	
	public void setPlayMode(String title) {
		removeLeftView(playButton);
		addLeftView(pauseButton);
		// Unlike setPauseMode, the title is always written here, and a null title leaves the view
		// empty.
		titleView.setText(title);
	}
	
}
