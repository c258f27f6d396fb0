/*
 * Shows one module's images full screen in a pager that opens at a given position, with a share
 * button in the action bar. The static start method puts the position into a bundle,
 * onPreCreateActivity reads it back from the intent extras, onCreateActivity builds the pager, and
 * onPostCreateActivity selects the page. onSaveInstanceState writes the shown image's position
 * under the same key, so a recreated activity reopens on the image last viewed rather than the one
 * it was launched with. Sharing inserts the shown bitmap into the media store and passes the
 * returned URI string to the share helper.
 */
package com.dravodex.pelbenor.lib.images.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleBaseActivity;
import com.dravodex.pelbenor.lib.core.helper.ActivityLauncherHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.CustomButton;
import com.dravodex.pelbenor.lib.images.model.Image;
import com.dravodex.pelbenor.lib.images.storagemanager.ImagesStorageManager;
import com.dravodex.pelbenor.lib.images.view.ImageViewPagerView;

public class ImageFullScreenActivity extends AppModuleBaseActivity {

    /**
     * Key shared by the launch extra and the saved instance state entry, so one restore path reads
     * either source.
     */
    private static final String IMAGE_GALLERY_START_POSITION = "image_gallery_start_position";

    /**
     * Set from the intent in loadInputParams, then possibly replaced by a restored value before
     * the pager is positioned.
     */
    private int imageGalleryStartPosition = 0;
    private ImageViewPagerView imageViewPagerView;

    public static void start(final Activity activity,
                             final int appCode,
                             final int appModuleId,
                             final int imageGalleryStartPosition,
                             Bundle bundle) {

        // A null bundle, or one equal to the shared Bundle.EMPTY, is swapped for a new bundle so
        // the position is written into one created by this call.
        if ((bundle == null) || Bundle.EMPTY.equals(bundle)) {
            bundle = new Bundle();
        }

        bundle.putInt(IMAGE_GALLERY_START_POSITION, imageGalleryStartPosition);
        start(activity, ImageFullScreenActivity.class, appCode, appModuleId, bundle);
    }

    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);
        // Throws at once when the start position extra is absent, before any UI is built.
        loadInputParams();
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


        // A saved position overrides the launch one: launched at 3, swiped to 7, then rotated, the
        // pager reopens at 7.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IMAGE_GALLERY_START_POSITION)) {
                this.imageGalleryStartPosition =
                        savedInstanceState.getInt(IMAGE_GALLERY_START_POSITION);
            }
        }

        // Must follow buildUi in onCreateActivity, which is where imageViewPagerView is created.
        imageViewPagerView.setShownImage(imageGalleryStartPosition);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // When the pager or its shown image is null nothing is written, and restoration falls back
        // to the position from the intent.
        if (imageViewPagerView != null) {
            Image image = imageViewPagerView.getShownImage();
            if (image != null) {
                outState.putInt(IMAGE_GALLERY_START_POSITION, image.getPosition());
            }
        }

        super.onSaveInstanceState(outState);
    }

    private void loadInputParams() {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // Because a missing key throws here, the default of 0 passed on the next line is never
        // used for an absent key.
        if ((extras == null) || !extras.containsKey(IMAGE_GALLERY_START_POSITION)) {
            throw new RuntimeException("image_gallery_start_position is MANDATORY");
        }

        imageGalleryStartPosition = extras.getInt(IMAGE_GALLERY_START_POSITION, 0);
    }

    private void buildUi() {
        CustomButton shareButton = new CustomButton(this);

        DynamicTheme.configureImageNavBarButton(shareButton,
                "navigation_bar.button1",
                0,
                Color.WHITE,
                "navigation_bar.background",
                Color.BLACK,
                "share"
        );
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        actionBar.addRightView(shareButton);

        // The pager is sized from the storage manager's image count for this module at the moment
        // the UI is built.
        imageViewPagerView = new ImageViewPagerView(this, appModuleId,
                ImagesStorageManager.getInstance().getImagesCount(appModuleId));
        imageViewPagerView.setBackgroundColor(Color.BLACK);
        appModuleBaseActivityMainContainer.addView(imageViewPagerView);
    }

    private void share() {
        // A null bitmap and a failed media store insert both end in the same sharing-error toast.
        Bitmap bitmap = imageViewPagerView.getShownBitmap();
        if (bitmap == null) {
            Toast.makeText(this,
                    R.string.mod_images_image_error_sharing,
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // insertImage stores the bitmap with an empty title and description and returns the
            // new item's URI as a string, or null when the insert fails.
            final String storedPhotoUri = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    bitmap,
                    "",
                    ""
            );
            if (storedPhotoUri == null) {
                Toast.makeText(this,
                        R.string.mod_images_image_error_sharing,
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                ActivityLauncherHelper.shareImage(this, storedPhotoUri);
            }
        }
    }
}
