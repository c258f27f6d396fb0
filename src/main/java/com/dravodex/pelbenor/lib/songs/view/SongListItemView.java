/*
 * Builds one themed song row. The constructor sets base-row options, inflates the song_list_item
 * layout into the base class's main container, finds its title TextView and themes it. After that,
 * fillItem only swaps the title text for each song.
 */
package com.dravodex.pelbenor.lib.songs.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.songs.model.Song;

public class SongListItemView extends BaseListItemView {

	private TextView titleView;
	
	public SongListItemView(Context context, String _tableThemePath) {
		super(context, _tableThemePath);
		this.hideCustomDisclosureIndicator();
		this.setMainContainerPadding(10);		
		buildUi();
	}

	public void buildUi() {
		// The layout is inflated with a null parent, so its layout params are set by hand before
		// it is added to the container.
		LinearLayout _outerContainer = (LinearLayout) View.inflate(this.getContext(), R.layout.song_list_item, null);
		_outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		baseListItemMainContainer.addView(_outerContainer);
		titleView = (TextView)_outerContainer.findViewById(R.id.song_list_item_title);
		// applyTheme styles titleView, so it must run only after findViewById has assigned it.
		applyTheme();
	}
	
	protected void applyTheme() {
		super.applyListItemTheme();
		DynamicTheme.configureTextView(titleView, this.tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
	}
	
	public void fillItem(Song song) {
		titleView.setText(song.getTitle());
	}
	
}
