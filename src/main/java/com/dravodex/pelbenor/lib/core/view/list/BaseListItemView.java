package com.dravodex.pelbenor.lib.core.view.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;

/**
 * List row built from base_list_item. The header, main container, disclosure image, divider and
 * optional background image are looked up once in buildUi.
 */
public class BaseListItemView extends RelativeLayout {

	// Members
	protected String tableThemePath = null;

	protected RelativeLayout baseListItemHeaderContainer = null;

	private LinearLayout baseListItemFullContainer = null;

	private boolean showBackgroundImage = false;

	private ImageView backgroundImageView = null;

	private String currentBackgroundImageUrl = null;

	/**
	 * Id of the latest background image request. 0 means none is wanted, so any callback with
	 * another token is ignored.
	 */
	private int asyncGetBitmapToken = 0;

	protected RelativeLayout baseListItemMainContainer = null;

	private ImageView greaterThanImage = null;

	private RelativeLayout customDivider = null;

	// Constructors
	public BaseListItemView(Context context, String _tableThemePath) {
		super(context);
		// Uses AbsListView params because the row is placed in a list: full width, height wraps
		// content.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		// Set theme path
		tableThemePath = _tableThemePath;
		// A null or empty theme path both become "", so the theme key concatenations never see
		// null.
		if (StringHelper.isNullOrEmpty(_tableThemePath)) {
			tableThemePath = "";
		}

		buildUi();
	}

	public BaseListItemView(Context context, String _tableThemePath,
			ViewGroup.LayoutParams customLayoutParams) {
		super(context);
		setLayoutParams(customLayoutParams);

		// Set theme path
		tableThemePath = _tableThemePath;
		if (StringHelper.isNullOrEmpty(_tableThemePath)) {
			tableThemePath = "";
		}

		buildUi();
	}

	// Public/protected/private methods
	private void buildUi() {
		// Get the base layout
		RelativeLayout _outerContainer = (RelativeLayout) View.inflate(
				getContext(), R.layout.base_list_item, null);

		// Set layout params
		_outerContainer
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Add the base container
		addView(_outerContainer);

		// Get the header container
		baseListItemHeaderContainer = (RelativeLayout) _outerContainer
				.findViewById(R.id.base_list_item_header_container);

		// Get the full container
		baseListItemFullContainer = (LinearLayout) _outerContainer
				.findViewById(R.id.base_list_item_full_container);

		// Get the background image view
		backgroundImageView = (ImageView) _outerContainer
				.findViewById(R.id.base_list_item_background_image);

		// Get the main container
		baseListItemMainContainer = (RelativeLayout) _outerContainer
				.findViewById(R.id.base_list_item_main_container);

		// Get the greater than image
		greaterThanImage = (ImageView) _outerContainer
				.findViewById(R.id.base_list_item_greater_than_image);

		// Get the custom divider
		customDivider = (RelativeLayout) _outerContainer
				.findViewById(R.id.base_list_item_custom_divider);

		// Set initial padding
		setMainContainerPadding(5);

		// Apply theme to the list item
		applyListItemTheme();
	}

	/**
	 * Theme keys are appended to tableThemePath, so subclasses calling this again get the same
	 * lookups.
	 */
	protected void applyListItemTheme() {
		// Apply the background colors
		DrawableUtils.setViewBackgroundDrawable(
				baseListItemFullContainer,
				DynamicTheme.stateBackground(tableThemePath,
						".cell.state_background", 0, Color.BLACK, 0.0));

		// Apply >
		greaterThanImage.setImageDrawable(DynamicTheme.stateDrawableResource(
				tableThemePath + ".cell.state_background",
				0,
				0, "screen_background.background",
				Color.WHITE, "cell_greater_than"));

	}

	protected void showCustomDisclosureIndicator() {
		greaterThanImage.setVisibility(ImageView.VISIBLE);
	}

	protected void hideCustomDisclosureIndicator() {
		greaterThanImage.setVisibility(ImageView.GONE);
	}

	protected void setMainContainerPadding(int paddingDp) {
		if (baseListItemMainContainer != null) {
			int paddingPx = Configuration.fromDipToPixels(paddingDp);

			// Apply the padding
			baseListItemMainContainer.setPadding(paddingPx, paddingPx,
					paddingPx, paddingPx);
		}
	}

	// ASYNC BACKGROUND GET IMAGE!
	protected void showBackgroundImage(String url) {
		showBackgroundImage = true;
		// Cleared first so a callback from an earlier request for a different url cannot set the
		// image.
		asyncGetBitmapToken = 0;

		// Check if the current image url is the same...
		if (currentBackgroundImageUrl == null
				|| !currentBackgroundImageUrl.equals(url)) {
			// Stays null until a load succeeds. Calling again with the same url before completion
			// therefore starts a new request instead of being skipped.
			currentBackgroundImageUrl = null;

			// Recycle the image
			ImageStorageManager.recycleImageView(backgroundImageView);

			// Hide the image
			backgroundImageView.setVisibility(ImageView.INVISIBLE);

			// For a null or empty url the image stays invisible and no request is made.
			if (!StringHelper.isNullOrEmpty(url)) {
				asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url,
						ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired,
						new ImageStorageManager.GetBitmapListener() {

							// Only the latest request gets the image view; any other token gets
							// null. The url is recorded only on success, so errors leave it null
							// and the next call retries.
							public ImageView onOk(int token, String _url) {
								// Check if we are the last request
								if (token == asyncGetBitmapToken) {

									// Save the current image url
									currentBackgroundImageUrl = _url;

									return backgroundImageView;
								}

								return null;
							}

							public void onError(int token, String url) {
								// Errors are ignored
							}

						});
			}

		}

	}

	/**
	 * Zeroing the token makes any pending callback miss, so a hidden image cannot reappear.
	 */
	protected void hideBackgroundImage() {
		asyncGetBitmapToken = 0;
		currentBackgroundImageUrl = null;
		ImageStorageManager.recycleImageView(backgroundImageView);
		showBackgroundImage = false;
		backgroundImageView.setVisibility(ImageView.GONE);
	}

	protected void showCustomDivider() {
		int dividerColor = DynamicTheme.getColor(tableThemePath,
				".separator_color", Color.GRAY);
		customDivider.setBackgroundColor(dividerColor);
		customDivider.setVisibility(RelativeLayout.VISIBLE);
	}

	protected void hideCustomDivider() {
		customDivider.setVisibility(RelativeLayout.GONE);
	}

	// Overridden
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The background image is sized to the row only after the row itself is measured, and only
		// when both sizes are above zero.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Check if we show the background image
		if (showBackgroundImage) {
			// Check if we have a valid measured with / height
			if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
				// Get image view layout params
				ViewGroup.LayoutParams backgroundImageViewLP = backgroundImageView
						.getLayoutParams();
				// Rows without params get new ones, which the next lines then size.
				if (backgroundImageViewLP == null) {
					backgroundImageViewLP = new ViewGroup.LayoutParams(0, 0);
				}
				// Set the width and height of the image view
				backgroundImageViewLP.width = getMeasuredWidth();
				backgroundImageViewLP.height = getMeasuredHeight();

				// Set the new layout params
				backgroundImageView.setLayoutParams(backgroundImageViewLP);

				// Force the image view to update
				backgroundImageView.invalidate();
				backgroundImageView.requestLayout();
			}
		}
	}

}
