/*
 * Plain mutable holder for one menu cell's pixel geometry: the cell size, the spacing used as
 * padding and title margin, and the heights of the image and title areas. A page fills one
 * instance and passes it to every cell it builds.
 */
package com.dravodex.pelbenor.lib.menu.view.horizontalpages;

import android.graphics.Point;

public class MenuHorizontalPagesItemProperties {
    private Point cellSizePx = new Point();
    private int verticalSpacingPx = 0;
    private int imageHeightPx = 0;
    private int textHeightPx = 0;

    /**
     * Returns the stored Point itself, not a copy, so a caller that changes its x or y changes
     * this object's cell size.
     */
    public Point getCellSizePx() {
        return cellSizePx;
    }

    public void setCellSizePx(Point cellSizePx) {
        this.cellSizePx = cellSizePx;
    }

    /**
     * Writes into the existing Point, so anyone already holding it from getCellSizePx sees the new
     * width; the height setter below works the same way.
     */
    public void setCellWidthPx(int cellWidthPx) {
        this.cellSizePx.x = cellWidthPx;
    }

    public void setCellHeightPx(int cellHeightPx) {
        this.cellSizePx.y = cellHeightPx;
    }

    public int getVerticalSpacingPx() {
        return verticalSpacingPx;
    }

    public void setVerticalSpacingPx(int verticalSpacingPx) {
        this.verticalSpacingPx = verticalSpacingPx;
    }

    public int getImageHeightPx() {
        return imageHeightPx;
    }

    public void setImageHeightPx(int imageHeightPx) {
        this.imageHeightPx = imageHeightPx;
    }

    public int getTextHeightPx() {
        return textHeightPx;
    }

    public void setTextHeightPx(int textHeightPx) {
        this.textHeightPx = textHeightPx;
    }
}
