/*
 * Builds one menu cell as a vertical LinearLayout with an icon on top and an optional title below,
 * sized from a shared MenuHorizontalPagesItemProperties. The static getCellPropertiesForWidthPx
 * derives every height and spacing from a cell width. The constructor applies those values as
 * padding and child sizes, then buildUi creates the children and applyTheme styles them. fillItem
 * runs after construction: it shows or hides the title and starts an asynchronous icon load, whose
 * token keeps stale results out of the view.
 */
package com.dravodex.pelbenor.lib.menu.view.horizontalpages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.storagemanager.ImageStorageManager;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;

/**
 * MenuHorizontalPagesItemView that holds one cell for the menu
 * At the top there is an image and below the title
 */
public class MenuHorizontalPagesItemView extends LinearLayout {
    public static final float DEFAULT_TITLE_FONT_SIZE_DIP = 14;
    public static final int DEFAULT_TITLE_NUMBER_OF_LINES = 3;
    /**
     * Fractions of the cell width: a quarter on each side of the image, so the image is half as
     * tall as the cell is wide, and 5% for vertical spacing.
     */
    public static final float DEFAULT_HORIZONTAL_MARGIN_PERCENTAGE = (float)0.25;
    public static final float DEFAULT_VERTICAL_MARGIN_PERCENTAGE = (float)0.05;

    private ImageView imageView;
    private TextView titleView;

    private AppModuleMenu menuModuleParameters;
    private String menuThemePath;
    private Point cellSizePx;
    private MenuHorizontalPagesItemProperties cellProperties;
    /**
     * Token of the latest icon request, or 0 when none was started. Callbacks compare against it
     * to decide whether they may fill imageView.
     */
    private int asyncGetBitmapToken = 0;

    public MenuHorizontalPagesItemView(Context context, String _menuThemePath, AppModuleMenu _menuModuleParameters, Point _cellSizePx, MenuHorizontalPagesItemProperties _cellProperties) {
        super(context);
        menuModuleParameters = _menuModuleParameters;
        cellSizePx = _cellSizePx;
        cellProperties = _cellProperties;
        setLayoutParams(new ViewGroup.LayoutParams(cellSizePx.x, cellSizePx.y));
        setOrientation(LinearLayout.VERTICAL);
        int extraVPaddingPx = 0;
        if(!menuModuleParameters.getShowMenuItemTitles()) {
            // Without titles, this centers the image vertically by putting half of the height left
            // over after the image and the top and bottom spacing on top. Example: a cell 360
            // tall, image 180 and spacing 18 give floor((360 - 180 - 36) / 2) = 72 extra pixels.
            extraVPaddingPx = (int)Math.floor(((float)cellSizePx.y - (float)cellProperties.getImageHeightPx() - (float)(2*cellProperties.getVerticalSpacingPx()))/2);
        }
        // Vertical spacing is used on all four sides, including left and right.
        setPadding(cellProperties.getVerticalSpacingPx(), cellProperties.getVerticalSpacingPx()+extraVPaddingPx, cellProperties.getVerticalSpacingPx(), cellProperties.getVerticalSpacingPx());
        setClickable(true);
        menuThemePath = _menuThemePath;
        // A null or empty theme path becomes a non-null empty string, which applyTheme then
        // prefixes to its style keys.
        if (StringHelper.isNullOrEmpty(_menuThemePath)) {
            menuThemePath = ""; //empty string (not null)
        }
        buildUi();
    }

    private void buildUi() {
        // UI Elements
        imageView = new ImageView(getContext());
        // The image spans the cell width but is fixed to the computed image height; FIT_CENTER
        // keeps the icon's aspect ratio inside that box.
        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, cellProperties.getImageHeightPx());
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        titleView = new TextView(getContext());
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, cellProperties.getTextHeightPx());
        // The top margin equals the vertical spacing, matching the spacing counted between image
        // and text in getCellPropertiesForWidthPx.
        titleLayoutParams.topMargin = cellProperties.getVerticalSpacingPx();
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setText("");
        titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        titleView.setMaxLines(DEFAULT_TITLE_NUMBER_OF_LINES);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TITLE_FONT_SIZE_DIP);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        addView(imageView);
        addView(titleView);

        // Runs last because it styles titleView, which must exist by then.
        applyTheme();
    }

    /**
     * Called to update all the elements styles once the theme change
     */
    protected void  applyTheme()
    {
        // update state_background
        DrawableUtils.setViewBackgroundDrawable(this, DynamicTheme.stateBackground(menuThemePath, ".state_background", Color.WHITE, Color.BLACK, 0.0));
        //update title
        DynamicTheme.configureTextView(titleView, menuThemePath, ".colorset.title", Color.BLACK, Color.WHITE);
    }

    /**
     * Title visibility follows the menu setting; GONE removes the text area from layout, so the
     * extra top padding from the constructor can center the image.
     */
    public void fillItem(final AppModule appModule)
    {
        if(menuModuleParameters.getShowMenuItemTitles()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(appModule.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }
        fillImage(appModule.getIconUrl());
    }

    private void fillImage(String url)
    {
        // ImageStorageManager
        asyncGetBitmapToken = 0;
        ImageStorageManager.recycleImageView(imageView);
        // INVISIBLE rather than GONE keeps the image's space while it loads, so the cell layout
        // does not shift.
        imageView.setVisibility(View.INVISIBLE);
        if(!StringHelper.isNullOrEmpty(url)) {
            asyncGetBitmapToken = ImageStorageManager.asyncGetBitmap(url, ImageStorageManager.ImageStorageManagerPriority.DontDareRemoveMe, new ImageStorageManager.GetBitmapListener() {
                @Override
                public ImageView onOk(int token, String url) {
                    // only the latest request may fill the image
                    if (token == asyncGetBitmapToken) {
                        // The returned view is where the loaded bitmap goes; null for an outdated
                        // token keeps an older result out of this cell.
                        return imageView;
                    } else {
                        return null;
                    }
                }
                @Override
                public void onError(int token, String url){
                }
            });
        }
    }

    private static float getTitleHeightDip() {
        return 52;
    }

    public static MenuHorizontalPagesItemProperties getCellPropertiesForWidthPx(int cellWidthPx) {
        MenuHorizontalPagesItemProperties cellProperties = new MenuHorizontalPagesItemProperties();

        // Example for a 360 px wide cell: horizontal spacing 90, image height 360 - 180 = 180,
        // vertical spacing 18; with text height T the cell is 54 + 180 + T tall.
        int horizontalSpacing = Math.round((float)cellWidthPx * DEFAULT_HORIZONTAL_MARGIN_PERCENTAGE);
        int imageHeightPx = cellWidthPx - 2*horizontalSpacing;
        int verticalSpacing = Math.round((float)cellWidthPx * DEFAULT_VERTICAL_MARGIN_PERCENTAGE);
        int textHeightPx = Configuration.fromDipToPixels(Math.round(getTitleHeightDip()));

        // Three spacings: the top padding, the gap above the title and the bottom padding.
        int cellHeightPx = (3*verticalSpacing) + imageHeightPx + textHeightPx;

        cellProperties.setCellWidthPx(cellWidthPx);
        cellProperties.setCellHeightPx(cellHeightPx);
        cellProperties.setImageHeightPx(imageHeightPx);
        cellProperties.setTextHeightPx(textHeightPx);
        cellProperties.setVerticalSpacingPx(verticalSpacing);
        return cellProperties;
    }
}
