/*
 * Renders one square thumbnail cell of the image grid. The constructor inflates a layout and sizes
 * its background, image and overlay to the thumbnail edge length. fillItem asks
 * ImageStorageManager for the thumbnail bitmap asynchronously. A token, together with the URL last
 * confirmed as shown, lets a recycled cell ignore callbacks from requests that are out of date and
 * skip reloading a URL it already shows.
 */
package com.dravodex.pelbenor.lib.images.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.images.model.Image;

public class ImageGridItemView extends RelativeLayout {

    private int thumbSizePx;

    private RelativeLayout imageBackgroundView;
    private ImageView imageView;
    private RelativeLayout overlayView;

    private String currentImageUrl = null;
    /**
     * Token of the latest bitmap request; a callback is honored only while its token equals this
     * value.
     */
    private int asyncGetBitmapToken = 0;

    public ImageGridItemView(Context context, int _thumbSizePx) {
        super(context);
        // Uses AbsListView layout params, with full width and content height, since the cell is
        // placed in a grid adapter view.
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        thumbSizePx = _thumbSizePx;

        buildUi();
    }

    private void buildUi() {
        RelativeLayout _outerContainer = (RelativeLayout)View.inflate(getContext(), R.layout.image_grid_item, null);
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(_outerContainer);

        // configure background
        imageBackgroundView = (RelativeLayout)_outerContainer.findViewById(R.id.image_grid_item_image_background);
        ViewGroup.LayoutParams imageBackgroundViewLP = imageBackgroundView.getLayoutParams();
        // The background, image and overlay are each forced to thumbSizePx square; if the inflated
        // view has no params yet, new RelativeLayout params are created before the size is set.
        if (imageBackgroundViewLP == null) { imageBackgroundViewLP = new LayoutParams(0, 0); }
        imageBackgroundViewLP.width = thumbSizePx;
        imageBackgroundViewLP.height = thumbSizePx;
        imageBackgroundView.setLayoutParams(imageBackgroundViewLP);

        // configure image
        imageView = (ImageView)_outerContainer.findViewById(R.id.image_grid_item_image);
        ViewGroup.LayoutParams imageViewLP = imageView.getLayoutParams();
        if (imageViewLP == null) { imageViewLP = new LayoutParams(0, 0); }
        imageViewLP.width = thumbSizePx;
        imageViewLP.height = thumbSizePx;
        imageView.setLayoutParams(imageViewLP);

        // configure overlay
        overlayView = (RelativeLayout)_outerContainer.findViewById(R.id.image_grid_item_overlay);
        ViewGroup.LayoutParams overlayViewLP = overlayView.getLayoutParams();
        if (overlayViewLP == null) { overlayViewLP = new LayoutParams(0, 0); }
        overlayViewLP.width = thumbSizePx;
        overlayViewLP.height = thumbSizePx;
        overlayView.setLayoutParams(overlayViewLP);

        // apply current theme
        applyTheme();
    }

    private void applyTheme() {
        imageBackgroundView.setBackgroundColor(Color.parseColor("#66000000"));
        DrawableUtils.setViewBackgroundDrawable(overlayView, DrawableUtils.colorStateListDrawable(Color.TRANSPARENT, Color.parseColor("#66000000")));
    }

    public void fillItem(Image image) {
        String url = image.getThumbUrl();

        // Clearing the token first means a callback that still carries an earlier, nonzero token
        // no longer matches once the cell is rebound.
        asyncGetBitmapToken = 0;

        // Reloading is skipped only when a callback has already confirmed this exact URL for the
        // cell.
        if (currentImageUrl == null || !currentImageUrl.equals(url)) {
            // currentImageUrl stays null until onOk confirms the new URL, so a rebind that comes
            // before the bitmap arrives issues a fresh request.
            currentImageUrl = null;

            // image
            ImageStorageManager.recycleImageView(imageView);
            imageView.setVisibility(View.INVISIBLE);
            // An empty or null thumbnail URL leaves the cell cleared and invisible, with no
            // request made.
            if (!StringHelper.isNullOrEmpty(url)) {
                asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url, ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired, new ImageStorageManager.GetBitmapListener() {
                    @Override
                    public ImageView onOk(int token, String url) {
                        ImageView result = null;
                        // Hands the ImageView back only for the current request; a stale token
                        // gets null and leaves currentImageUrl unchanged.
                        if (token == asyncGetBitmapToken) {
                            currentImageUrl = url;
                            result = imageView;
                        }
                        return result;
                    }

                    // On error currentImageUrl stays null, so the next fillItem with the same URL
                    // tries again.
                    @Override
                    public void onError(int token, String url) {
                    }
                });
            }
        }

    }

}
