/*
 * Renders one feed entry as a list row inside the base list item's container, using one of two
 * layouts. fillItem picks the layout from whether the row is first and has an image URL, and
 * setImage starts or skips the thumbnail download. applyCellLayout then switches the theme path,
 * indicator, divider, description and background, and reapplies the theme before the texts are
 * set. Thumbnail results are matched to the latest request by a token kept in the view.
 */
package com.dravodex.pelbenor.lib.rss.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.DateUtil;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.rss.model.FeedEntry;

public class RssListItemView extends BaseListItemView {
	// Constants
	private static final int IMAGE_HIGHLIGHTED_MIN_HEIGHT = 210;

	// Layout
	private static enum Layout {
		/**
		 * Regular shows thumbnail, description and disclosure indicator; ImageHighlighted shows
		 * the entry's image as background instead, with no description, indicator or divider.
		 */
		Regular, ImageHighlighted
	}

	private Layout cellLayout = Layout.Regular;

	// UI Elements
	private LinearLayout outerContainer;
	private ImageView imageView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView timestampView;

	// Image
	private String currentImageUrl = null;
	/**
	 * Token of the pending thumbnail request; 0 means none is wanted, so callbacks carrying an
	 * older token are turned away.
	 */
	private int asyncGetBitmapToken = 0;

	// Constructor
	public RssListItemView(Context context, String _tableThemePath) {
		super(context, _tableThemePath);

		this.showCustomDisclosureIndicator();

		// UI
		buildUi();
	}

	// Build
	public void buildUi() {
		// Setup
		outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.rss_list_item, null);
		outerContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		baseListItemMainContainer.addView(outerContainer);

		this.imageView = (ImageView) outerContainer.findViewById(R.id.rss_list_item_image);
		this.titleView = (TextView) outerContainer.findViewById(R.id.rss_list_item_title);
		this.descriptionView = (TextView) outerContainer.findViewById(R.id.rss_list_item_description);
		this.timestampView = (TextView) outerContainer.findViewById(R.id.rss_list_item_timestamp);

		// Colors are first set here with the constructor's theme path; applyCellLayout repeats
		// this after changing the path.
		applyTheme();
	}

	// Theme
	protected void applyTheme() {
		applyListItemTheme();

        DynamicTheme.configureTextView(titleView, tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
        DynamicTheme.configureTextView(descriptionView, tableThemePath, ".cell.colorset.text", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextView(timestampView, tableThemePath, ".cell.colorset.bright_text", Color.GRAY, Color.WHITE);
	}

	// Layout
	private void applyCellLayout(FeedEntry _feedEntry) {
		// Each branch sets every property the other branch changes, so a row filled earlier in the
		// other layout keeps nothing from it.
		if (this.cellLayout == Layout.Regular) {
			this.tableThemePath = RssListView.THEME_TABLE;

			showCustomDisclosureIndicator();
			showCustomDivider();

			this.descriptionView.setVisibility(View.VISIBLE);
			hideBackgroundImage();
			this.outerContainer.setMinimumHeight(0);
		}
		else {
			// tableThemePath changes before applyTheme below, so the text colors follow this
			// layout's table theme.
			this.tableThemePath = "table2";

			hideCustomDisclosureIndicator();
			hideCustomDivider();

			this.descriptionView.setVisibility(View.GONE);
			showBackgroundImage(_feedEntry.getImageUrl());
			// The 210 dip height is converted to pixels, so the highlighted row keeps the same
			// size on any screen density.
			this.outerContainer.setMinimumHeight(Configuration.fromDipToPixels(IMAGE_HIGHLIGHTED_MIN_HEIGHT));
		}

		applyTheme();
	}

	// API
	public void fillItem(FeedEntry _feedEntry, boolean _isFirstItem) {
		if (_isFirstItem) {
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		else {
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}

		// A first entry with a null or empty URL stays Regular. setImage(null) clears and hides
		// the thumbnail because applyCellLayout draws the image as background.
		if (_isFirstItem && !StringHelper.isNullOrEmpty(_feedEntry.getImageUrl())) {
			this.cellLayout = Layout.ImageHighlighted;
			setImage(null);
		}
		else {
			this.cellLayout = Layout.Regular;
			setImage(_feedEntry.getImageUrl());
		}

		applyCellLayout(_feedEntry);

		this.titleView.setText(_feedEntry.getTitle());
		this.descriptionView.setText(_feedEntry.getSummary());
		this.timestampView.setText(DateUtil.stringRelativeToNow(_feedEntry.getDate()));
	}

	private void setImage(String _imageUrl) {
		// Reset even when the URL is unchanged, so a callback from any earlier request no longer
		// matches.
		asyncGetBitmapToken = 0;

		// currentImageUrl is set only once a load succeeds, so the same URL is skipped only after
		// it has loaded; a URL still loading is requested again.
		if ((this.currentImageUrl == null) || !this.currentImageUrl.equals(_imageUrl)) {
			// Image request
			this.currentImageUrl = null;

			ImageStorageManager.recycleImageView(this.imageView);

			this.imageView.setVisibility(View.INVISIBLE);

			if (StringHelper.isNullOrEmpty(_imageUrl)) {
				// Hide ImageView
				this.imageView.setVisibility(View.GONE);
			}
			else {
				asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(_imageUrl, ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired, new ImageStorageManager.GetBitmapListener() {
					@Override
					public ImageView onOk(int token, String url) {
						ImageView result = null;
						// Only the latest request may claim the ImageView and record its URL;
						// stale callbacks get null.
						if (token == asyncGetBitmapToken) {
							RssListItemView.this.currentImageUrl = url;
							result = RssListItemView.this.imageView;
						}

						return result;
					}

					@Override
					public void onError(int token, String url) {
					}
				});
			}
		}
	}

}
