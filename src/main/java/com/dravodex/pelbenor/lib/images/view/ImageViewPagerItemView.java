package com.dravodex.pelbenor.lib.images.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.view.ImageZoomView;
import com.dravodex.pelbenor.lib.images.model.Image;
import com.dravodex.pelbenor.lib.images.storagemanager.ImagesStorageManager;

// View that holds an image, used for the ImageViewPagerView in the
// images module to show full screen images
public class ImageViewPagerItemView extends RelativeLayout implements ImagesStorageManager.GetImageDetailsListener
{
    // Image zoom view
    private ImageZoomView imageZoomView = null;
    // View to show title
    private TextView titleView = null;

    // Images storage manager
    private ImagesStorageManager imagesStorageManager = null;

    // Current image
    private Image currentImage = null;

    // Token for async calls
    private int asyncGetImageDataToken = 0;
    /**
     * Each request keeps its own token, and callbacks compare against it, so replies meant for
     * another view or an earlier request are dropped.
     */
    private int asyncGetImageBitmapThumbToken = 0;
    private int asyncGetImageBitmapFullToken = 0;

    // Internal status
    private static final int STATUS_NOT_INITIALIZED = 0;
    /**
     * Status only moves forward in this order: REQUESTING_DATA when fillData runs,
     * REQUESTING_IMAGES when details arrive, REQUESTING_FULL_IMAGE when the thumb is shown, and
     * SHOWING when the full image is shown.
     */
    private static final int STATUS_REQUESTING_DATA = 1;
    private static final int STATUS_REQUESTING_IMAGES = 2;
    private static final int STATUS_REQUESTING_FULL_IMAGE = 3;
    private static final int STATUS_SHOWING = 4;
    private int status = STATUS_NOT_INITIALIZED;

    // Listener
    private ImageViewPagerItemViewListener imageViewPagerItemViewListener = null;

    // Constructor
    public ImageViewPagerItemView(Context context, ImageViewPagerItemViewListener _imageViewPagerItemViewListener)
    {
        super(context);

        // Fill our layout
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Remember parameters
        imageViewPagerItemViewListener = _imageViewPagerItemViewListener;

        // Get ImagesStorageManager
        imagesStorageManager = ImagesStorageManager.getInstance();

        // Build UI
        buildUi();
    }

    // Creates the UI
    private void buildUi()
    {
        // Create our main UI through inflation

        // Create and add to our ViewGroup
        RelativeLayout _outerContainer = (RelativeLayout)inflate(getContext(), R.layout.image_viewpager_item, null);
        // The inflated layout fills this view, so the zoom view gets the whole page.
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_outerContainer);

        // Get views and keep references as needed
        imageZoomView = (ImageZoomView)_outerContainer.findViewById(R.id.image_viewpager_item_imagezoomview);
        // Zoom changes go to the listener so the pager can turn paging off while the image is
        // zoomed.
        imageZoomView.setZoomListener(new ImageZoomView.ZoomListener()
        {
            public void onZoomChanged(float zoomLevel)
            {
                if (imageViewPagerItemViewListener != null)
                    imageViewPagerItemViewListener.onZoomChanged(zoomLevel);
            }
        });
        titleView = (TextView)_outerContainer.findViewById(R.id.image_viewpager_item_title);

        // Apply theme
        applyTheme();
    }

    // Applies the theme to the UI elements
    private void applyTheme()
    {
        // Title
        titleView.setBackgroundColor(Color.parseColor("#7F000000"));
        titleView.setTextColor(Color.WHITE);
    }

    // Call this to make the view request data, call only once per instance!
    public void fillData(int _appModuleId, int position)
    {
        // Empty data
        emptyData();

        // Show that we're requesting data
        status = STATUS_REQUESTING_DATA;

        // Start asking for image details
        asyncGetImageDataToken = imagesStorageManager.asyncGetImageDetails(_appModuleId, position, this);
    }

    // Returns the current image
    public Image getCurrentImage()
    {
        return currentImage;
    }

    // Returns the current bitmap if possible
    public Bitmap getCurrentBitmap()
    {
        // Try to get and return the bitmap from the imageZoomView
        Bitmap retVal = null;
        // This cast only works if the zoom view holds a BitmapDrawable or nothing at all.
        BitmapDrawable bd = (BitmapDrawable)imageZoomView.getDrawable();

        if (bd != null)
        {
            // We got a drawable, get bitmap and return it
            Bitmap b = bd.getBitmap();

            // A recycled bitmap can't be drawn or copied, so null is returned in its place.
            if ((b != null)&&(!b.isRecycled()))
                retVal = b;
        }

        // We're done
        return retVal;
    }

    // Empties our data
    private void emptyData()
    {
        // No image
        currentImage = null;

        // No title
        setTitle("");

        // Recycle imageZoomView image
        ImageStorageManager.recycleImageView(imageZoomView);
    }

    // Shows the specified title (use "" if no title should be shown)
    private void setTitle(String title)
    {
        // Null and "" both hide the title, so no empty translucent strip is left over the image.
        if ((title == null)||("".equals(title)))
            titleView.setVisibility(View.GONE);
        else
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    // GetImageDetailsListener implementation - called on success
    public void onGetImageDetailsOk(int token, Image image)
    {
        // Check if this is for us
        if (token == asyncGetImageDataToken)
        {
            // A null image is only logged, so the status stays REQUESTING_DATA and neither bitmap
            // is requested.
            if (image == null)
                Log.e("PelbeNor", "image SHOULD exist!");
            else
            {
                // Check status
                if (status != STATUS_REQUESTING_DATA)
                    Log.e("PelbeNor", "Received image data while not expecting. Current status: " + status);
                else
                {
                    // Remember image data
                    currentImage = image;

                    // We got the image, show what we can
                    setTitle(image.getTitle());

                    // Update status
                    status = STATUS_REQUESTING_IMAGES;

                    // Start requesting thumb bitmap
                    asyncGetImageBitmapThumbToken = ImageStorageManager.asyncGetBitmap(image.getThumbUrl(),
                                                                                       ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired,
                                                                                       new ImageStorageManager.GetBitmapListener()
                    {
                        // Returning the zoom view takes the bitmap, and returning null turns it
                        // down.
                        public ImageView onOk(int token, String imgUrl)
                        {
                            // Remember that response could not be for us, so check
                            ImageZoomView retVal = null;

                            // The thumb is taken only while still in REQUESTING_IMAGES, so a thumb
                            // that arrives after the full image (status SHOWING) can't replace it.
                            if ((token == asyncGetImageBitmapThumbToken)&&(status == STATUS_REQUESTING_IMAGES))
                            {
                                // Change status
                                status = STATUS_REQUESTING_FULL_IMAGE;

                                // Recycle imageZoomView
                                ImageStorageManager.recycleImageView(imageZoomView);

                                // Return imageZoomView
                                retVal = imageZoomView;
                            }

                            return retVal;
                        }

                        // If both bitmaps fail, the status stays REQUESTING_IMAGES and the page
                        // shows only the title.
                        public void onError(int token, String imgUrl)
                        {
                            // There was an error requesting the thumb bitmap
                            // We simply ignore this, as we may still show the full size bitmap
                        }
                    });

                    // Start requesting full size image
                    asyncGetImageBitmapFullToken = ImageStorageManager.asyncGetBitmap(image.getUrl(),
                                                                                      ImageStorageManager.ImageStorageManagerPriority.RemoveMeWhenRequired,
                                                                                      new ImageStorageManager.GetBitmapListener()
                    {
                        public ImageView onOk(int token, String imgUrl)
                        {
                            // Check that this is for us (if not, we ignore it)
                            ImageZoomView retVal = null;

                            // The full image is taken whether or not the thumb came first, and
                            // SHOWING then makes both callbacks turn down anything later.
                            if ((token == asyncGetImageBitmapFullToken)&&((status == STATUS_REQUESTING_IMAGES)||(status == STATUS_REQUESTING_FULL_IMAGE)))
                            {
                                // Change status
                                status = STATUS_SHOWING;

                                // Recycle imageZoomView
                                ImageStorageManager.recycleImageView(imageZoomView);

                                // Return imageZoomView
                                retVal = imageZoomView;
                            }

                            return retVal;
                        }

                        public void onError(int token, String imgUrl)
                        {
                            // There was an error requesting the full size bitmap
                            // We simply ignore this, as we may still show the thumb size bitmap
                        }
                    });

                }
            }
        }
    }

    // GetImageDetailsListener implementation - called on error
    public void onGetImageDetailsError(int token)
    {
        // Check if this is for us
        if (token == asyncGetImageDataToken)
            Log.e("PelbeNor", "Error retrieving image details from local storage");
    }

    // Listener interface
    public interface ImageViewPagerItemViewListener
    {
        public void onZoomChanged(float level);
    }
}
