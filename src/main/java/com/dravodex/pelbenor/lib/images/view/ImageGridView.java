/*
 * Shows images in a grid whose column count is chosen once from the orientation at construction,
 * with square thumbnails sized to fill the display width. Callers supply data through
 * replaceImages or addMoreImages, and each call also sets the base grid's more-items state. Clicks
 * and requests for more items are passed to the required listener.
 */
package com.dravodex.pelbenor.lib.images.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.view.grid.BaseGridView;
import com.dravodex.pelbenor.lib.images.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends BaseGridView {

    public static final String ImageGridView_THEME_TABLE = "table2";
    public static final int ImageGridView_PORTRAIT_COLUMN_COUNT = 4;
    public static final int ImageGridView_LANDSCAPE_COLUMN_COUNT = 6;

    public interface ImageGridViewListener {
        void onImageClicked(Image image);
        void onMoreImagesRequested(int resultsCount);
    }

    private ImageGridViewListener imageGridViewListener;
    private List<Image> imageList = new ArrayList<Image>();
    private int columnCount = ImageGridView_PORTRAIT_COLUMN_COUNT;
    /**
     * Placeholder only; adjustItemThumbSize replaces it in the constructor before any cell is
     * created.
     */
    private int gridItemThumbSizePx = 10;

    public ImageGridView(Context context, ImageGridViewListener _imageGridViewListener) {
        super(context, ImageGridView_THEME_TABLE);

        if (_imageGridViewListener == null) {
            throw new RuntimeException("_imageGridViewListener CANNOT be null");
        }
        imageGridViewListener = _imageGridViewListener;
        configureGridView();

        // Orientation is checked only here, so the column count and thumbnail size stay fixed for
        // the life of this view.
        if (!Configuration.isOrientationLandscape()) {
            columnCount = ImageGridView_PORTRAIT_COLUMN_COUNT;
        } else {
            columnCount = ImageGridView_LANDSCAPE_COLUMN_COUNT;
        }
        this.setNumColumns(columnCount);

        // Must run after columnCount is set, because the thumbnail size is divided among the
        // columns.
        adjustItemThumbSize();
    }

    /**
     * Subtracts one 5 dp gap per column plus one, then splits the rest evenly; for example, if the
     * width is 1080 px and 5 dp comes to 15 px, 4 columns give (1080 - 75) / 4 = 251 px after
     * flooring.
     */
    private void adjustItemThumbSize() {
        Point point = new Point();
        Configuration.getDisplaySize(point);
        int currentWidth = point.x;

        int spaceWidth = Configuration.fromDipToPixels(5);
        int minSpacingWidth = (columnCount + 1) * spaceWidth;

        float partialSize = currentWidth - minSpacingWidth;
        gridItemThumbSizePx = (int)(Math.floor(partialSize / columnCount));
    }

    public void replaceImages(List<Image> newImageList, boolean thereAreMore) {
        // The caller's list is stored without copying and must be non-null, since getItemCount
        // calls size() on it.
        imageList = newImageList;
        if (thereAreMore) {
            notifyThereAreMoreItems();
       } else {
            notifyNoMoreItems();
       }
       notifyDataSetChanged();
    }

    public void addMoreImages(List<Image> newImageList, boolean thereAreMore) {
        // Returning early for a null or empty page also leaves the more-items state as it was,
        // whatever thereAreMore says.
        if (newImageList == null || newImageList.size() == 0) {
            return;
        }

        List<Image> mergedImageList = new ArrayList<Image>();
        mergedImageList.addAll(imageList);
        // Appends new images whose id is not already present, keeping the existing order; for
        // example, [a, b] plus [b, c, c] gives [a, b, c], since duplicates within the new page are
        // dropped too.
        for (Image addedImage : newImageList) {
            boolean found = false;
            for (Image existingImage : mergedImageList) {
                if (addedImage.getId().equals(existingImage.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                mergedImageList.add(addedImage);
            }
        }
        imageList = mergedImageList;
        if (thereAreMore) {
            notifyThereAreMoreItems();
         } else {
            notifyNoMoreItems();
         }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemCount() {
        return imageList.size();
    }

    @Override
    protected Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    protected long getItemId(int position) {
        return 0;
    }

    @Override
    protected View getItemViewInstance() {
        return new ImageGridItemView(getContext(), gridItemThumbSizePx);
    }

    @Override
    protected void fillItem(View view, int position) {
        ImageGridItemView gridItem = (ImageGridItemView)view;
        gridItem.fillItem(imageList.get(position));
    }

    @Override
    protected void onScrollForMoreItems() {
        // Passes the number of images currently held, counted after duplicates were removed.
        imageGridViewListener.onMoreImagesRequested(imageList.size());
    }

    @Override
    protected void onItemClicked(int position, View view) {
        imageGridViewListener.onImageClicked(imageList.get(position));
    }

}
