/*
 * Renders one video row: its layout is built once in the constructor, then fillItem is called for
 * each video the row shows to set the duration, title, author and publishing date text and to
 * start loading the thumbnail. The thumbnail arrives asynchronously, so the row keeps the URL it
 * last showed and the token of its pending request. A load callback may fill the image only while
 * its token is still current, which lets a reused row ignore results meant for a video it no
 * longer shows.
 */
package com.dravodex.pelbenor.lib.youtube.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.YoutubeVideo;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;

/**
 * An Youtube video item that can be added to a YoutubeVideoListView to represent an YoutubeVideo.
 *
 */
public class YoutubeVideoListItemView extends BaseListItemView {
	
	private ImageView imageView;
	private TextView durationView;
	private TextView titleView;
	private TextView authorView;
	private TextView timestampView;
	/**
	 * Set only once a load completes for this row, so it names the thumbnail actually displayed,
	 * not one merely requested.
	 */
	private String currentImageUrl = null;
	private int asyncGetBitmapToken = 0;
	
	//Constructors ///////////////////////////////////////////
	
	public YoutubeVideoListItemView(Context context, String _tableThemePath) {
		super(context, _tableThemePath);
		this.showCustomDisclosureIndicator();
		this.buildUi();
	}
	
	//Overriden Methods //////////////////////////////////////
	
	/**
	 * Creates this view UI.
	 */
	public void buildUi() {
		
        // Inflated with no parent, so layout params are set explicitly before the layout is added
        // to the container supplied by the base class.
        final LinearLayout _outerContainer = (LinearLayout) View.inflate(this.getContext(), R.layout.youtube_video_list_item, null);
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.baseListItemMainContainer.addView(_outerContainer);
        
        this.imageView = (ImageView)_outerContainer.findViewById(R.id.youtube_video_list_item_image);        
        this.durationView = (TextView)_outerContainer.findViewById(R.id.youtube_video_list_item_duration);
        this.titleView = (TextView)_outerContainer.findViewById(R.id.youtube_video_list_item_title);
        this.authorView = (TextView)_outerContainer.findViewById(R.id.youtube_video_list_item_author);
        this.timestampView = (TextView)_outerContainer.findViewById(R.id.youtube_video_list_item_timestamp);

        // Runs after the lookups above because the theme is applied to those text views.
        this.applyTheme();
	}

	/**
	 * Applies a dynamic theme to this view.
	 */
	protected void applyTheme() {
		this.applyListItemTheme();
		DynamicTheme.configureTextView(this.durationView, this.tableThemePath, ".cell.colorset.bright_text", Color.GRAY, Color.WHITE);
		DynamicTheme.configureTextView(this.titleView, this.tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
		DynamicTheme.configureTextView(this.authorView, this.tableThemePath, ".cell.colorset.subtitle", Color.BLACK, Color.WHITE);
		DynamicTheme.configureTextView(this.timestampView, this.tableThemePath, ".cell.colorset.bright_text", Color.GRAY, Color.WHITE);
	}
	
	//Methods ////////////////////////////////////////////////
	

	/**
	 * Fills this view UI using the source also filling the cached (static) image.
	 */
	public void fillItem(final YoutubeVideo youtubeVideo) {
		
		// Rows are reused, so the duration label is hidden (taking no space) when missing and
		// explicitly made visible again when another video has one.
		if (StringHelper.isNullOrEmpty(youtubeVideo.getFormattedDuration())) {
			this.durationView.setVisibility(View.GONE);
		} else {
			this.durationView.setText(youtubeVideo.getFormattedDuration());
			this.durationView.setVisibility(View.VISIBLE);
		}
		
		this.titleView.setText(youtubeVideo.getTitle());
		this.authorView.setText(youtubeVideo.getAuthor());
		this.timestampView.setText(youtubeVideo.getFormattedPublishingDate());
		this.fillImage(youtubeVideo.getThumbnailUrl());
		
	}
	
	private void fillImage(final String url) {
		
		// Forgets the previous request's token, so a late callback from it compares against 0 or
		// the new token rather than its own.
		this.asyncGetBitmapToken = 0;
		
		// The same URL as the one already shown leaves the image untouched and starts no request.
		if (this.currentImageUrl == null || !this.currentImageUrl.equals(url)) {
			
			// Cleared until the new load succeeds; refilling with the same URL before then counts
			// as a change and requests it again.
			this.currentImageUrl = null;
			ImageStorageManager.recycleImageView(this.imageView);
			this.imageView.setVisibility(View.INVISIBLE);
			
			// A null or empty URL leaves the image recycled and invisible.
			if (!StringHelper.isNullOrEmpty(url)) {
				
				this.asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(
					url,
					ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired,
					new ImageStorageManager.GetBitmapListener() {

						@Override
						public ImageView onOk(int token, String url) {
							
							// Returning null tells the storage manager this request is stale and
							// no view should be filled.
							ImageView result = null;
							
						    // Only the latest request may fill the image view
						    if (token == YoutubeVideoListItemView.this.asyncGetBitmapToken) {
						    	YoutubeVideoListItemView.this.currentImageUrl = url;
						    	result = YoutubeVideoListItemView.this.imageView;
						    } 
						
							return result;
						}

						// Failures leave the image invisible and currentImageUrl null, so the next
						// fill with this URL retries.
						@Override
						public void onError(int token, String url) {
							//TODO Not sure what to do on a getBitmap error.
						}
						
					}
				);
			}
		}
	}
	

}
