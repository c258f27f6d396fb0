package com.dravodex.pelbenor.lib.images.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dravodex.pelbenor.lib.core.view.viewpager.ViewPagerBaseView;
import com.dravodex.pelbenor.lib.images.model.Image;

// ViewPager for use in the ImageModule to show full screen photos
public class ImageViewPagerView extends ViewPagerBaseView implements ImageViewPagerItemView.ImageViewPagerItemViewListener
{
    // We have a module id, this may or may not be 0
    private int appModuleId = 0;

    // This is the number of images we're paging
    private int imageCount = 0;

    // Constructor
    public ImageViewPagerView(Context context, int _appModuleId, int _imageCount)
    {
        // Call base class first
        super(context);

        // Remember parameters
        appModuleId = _appModuleId;
        // Pages map to image positions imageCount..1, newest first. With 5 images, page 0 asks for
        // position 5 and page 4 asks for position 1.
        imageCount = _imageCount;

        // Configure viewpager
        configureViewPager();

        // Keep up to two pages at each side of the current one
        setOffscreenPageLimit(2);
    }

    // ViewPagerBaseView implementation - returns the current count of list items that can be shown
    protected int getItemCount()
    {
        // The page count must match the number of stored images, or the mapping of page to
        // position (imageCount - page) asks for positions that don't exist. setShownImage maps
        // back the same way: position 5 of 5 is page 0.
        return imageCount;
    }

    // ViewPagerBaseView implementation - returns a view for the specified item
    // (items are the images for this view pager)
    protected View getItemViewInstance(int position)
    {
        // Get a new ImageViewPagerItemView
        ImageViewPagerItemView retVal = new ImageViewPagerItemView(getContext(), this);

        // Fill data - IMPORTANT: Images show newest to oldest
        retVal.fillData(appModuleId, (imageCount - position));

        // This view will request its data and then its images
        return retVal;
    }

    // Sets the image to show, using its position
    // IMPORTANT: Remember photos are shown newest to oldest!
    public void setShownImage(int position)
    {
        // Remember images are shown newest to oldest
        setCurrentItem(imageCount - position);
    }

    // Returns the current shown image
    public Image getShownImage()
    {
        // Try to get current item and return image from it
        ImageViewPagerItemView currentItemView = (ImageViewPagerItemView)getCurrentView();
        // This is null before the pager has created its current page.
        return (currentItemView == null)? null : currentItemView.getCurrentImage();
    }

    // Returns the current shown bitmap
    public Bitmap getShownBitmap()
    {
        // Try to get current item and return bitmap from it
        ImageViewPagerItemView currentItemView = (ImageViewPagerItemView)getCurrentView();
        // This is null until the full image or thumb has loaded, and also after the bitmap was
        // recycled.
        return (currentItemView == null)? null : currentItemView.getCurrentBitmap();
    }

    // ImageViewPagerItemViewListener implementation - called when zoom level changes
    public void onZoomChanged(float level)
    {
        // If zoom is changed, we must enable or disable paging
        if (level > 1.0)
            setPagingEnabled(false);
        else
            setPagingEnabled(true);
    }
}
