/*
 * Lays out one pager page as a bottom-aligned grid of MenuHorizontalPagesItemView cells for a
 * given slice of modules. The constructor picks the column count from the display width and
 * derives shared cell properties. It shrinks the cell height when titles are hidden, then buildUi
 * fills the rows left to right. The static column and row helpers are also used by the pager to
 * decide how many modules each page receives, so the pager and the page work from the same
 * geometry. Clicking a cell reports its module id to the menu listener.
 */
package com.dravodex.pelbenor.lib.menu.view.horizontalpages;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

import java.util.List;

public class MenuHorizontalPagesPageView extends LinearLayout {
    private String menuThemePath;
    private List<AppModule> pageChildModules;
    private AppModuleMenu menuModuleParameters;
    private MenuBaseView.MenuBaseViewListener menuBaseViewListener;
    private int numberOfColumns = 1;
    private int numberOfRows = 1;
    private MenuHorizontalPagesItemProperties cellProperties = new MenuHorizontalPagesItemProperties();

    public MenuHorizontalPagesPageView(Context context, String _menuThemePath, List<AppModule> _pageChildModules, AppModuleMenu _menuModuleParameters, MenuBaseView.MenuBaseViewListener _menuBaseViewListener) {
        super(context);
        pageChildModules = _pageChildModules;
        menuModuleParameters = _menuModuleParameters;
        menuBaseViewListener = _menuBaseViewListener;
        menuThemePath = _menuThemePath;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClickable(true);

        Point screenSizePx = new Point();
        Configuration.getDisplaySize(screenSizePx);
        numberOfColumns = getColumnsForPageSizePx(screenSizePx);

        // Cell width is the display width divided by the column count, rounded; buildUi gives any
        // rounding leftover to the last column.
        int cellWidthPx = Math.round((float)screenSizePx.x/numberOfColumns);
        cellProperties = MenuHorizontalPagesItemView.getCellPropertiesForWidthPx(cellWidthPx);
        if(!menuModuleParameters.getShowMenuItemTitles()) {
            // without titles the text area is dropped, keeping the cell at least as tall as its smaller side
            int minHeightWithoutTextPx = Math.min(cellProperties.getCellSizePx().x, cellProperties.getCellSizePx().y);
            // Drops the text area and its top margin, leaving two spacings plus the image.
            // Example: width 360 gives 36 + 180 = 216, but the minimum of 360 wins when the full
            // cell is taller than it is wide, so the cell becomes 360 tall.
            int cellHeightWithoutTextPx = cellProperties.getCellSizePx().y - cellProperties.getTextHeightPx() - cellProperties.getVerticalSpacingPx();
            int newCellHeightPx = Math.max(minHeightWithoutTextPx, cellHeightWithoutTextPx);
            cellProperties.setCellHeightPx(newCellHeightPx);
        }

        buildUi();
    }

    private void buildUi() {
        // UI Elements
        LinearLayout _outerContainer;
        _outerContainer = new LinearLayout(getContext());
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _outerContainer.setOrientation(LinearLayout.VERTICAL);
        addView(_outerContainer);

        LinearLayout pushDownRow;
        pushDownRow = new LinearLayout(getContext());
        // Zero height with weight 1 takes all leftover vertical space above the rows, pushing the
        // grid to the bottom of the container.
        pushDownRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pushDownRow.setOrientation(LinearLayout.HORIZONTAL);
        _outerContainer.addView(pushDownRow);

        // Rows needed for this page's modules, rounded up. Example: 7 modules over 3 columns give
        // 3 rows.
        numberOfRows = (int)Math.ceil((float)pageChildModules.size()/numberOfColumns);

        for (int rowLine = 0; rowLine < numberOfRows; rowLine++) {
            LinearLayout row;
            row = new LinearLayout(getContext());
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            _outerContainer.addView(row);

            // Modules left from this row onward, capped at one full row. With 7 modules and 3
            // columns, row 2 gets 7 - 6 = 1, so subList(6, 7).
            int maxIndex = pageChildModules.size() - (numberOfColumns*rowLine);
            if (maxIndex > numberOfColumns) {
                maxIndex = numberOfColumns;
            }
            int startAt = numberOfColumns*rowLine;
            int endAt = startAt+maxIndex;
            int columnNumber = 1;
            for (final AppModule appModule : pageChildModules.subList(startAt, endAt)) {
                Point cellSizePx = new Point();
                cellSizePx.x = cellProperties.getCellSizePx().x;
                cellSizePx.y = cellProperties.getCellSizePx().y;
                //in case this is the last column, it takes any extra space left
                if(columnNumber == numberOfColumns) {
                    Point screenSizePx = new Point();
                    Configuration.getDisplaySize(screenSizePx);
                    cellSizePx.x = screenSizePx.x - ((numberOfColumns-1)*cellProperties.getCellSizePx().x);
                }
                columnNumber++;
                // Every cell gets the same cellProperties instance but its own size Point, so
                // widening the last cell leaves the others unchanged.
                MenuHorizontalPagesItemView menuHorizontalPagesItemView = new MenuHorizontalPagesItemView(getContext(), menuThemePath, menuModuleParameters, cellSizePx, cellProperties);
                menuHorizontalPagesItemView.fillItem(appModule);
                menuHorizontalPagesItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // appModule is final for each iteration, so each listener reports its own
                        // cell's module.
                        menuBaseViewListener.onMenuItemClicked(appModule.getId());
                    }
                });
                row.addView(menuHorizontalPagesItemView);
            }
        }
    }

    public static int getColumnsForPageSizePx(Point pageSizePx) {
        int numberOfColumns;
        // Pages narrower than 500 dip get 3 columns and all others get 4; only the width affects
        // the count.
        float maxIconSizeDipForColumns = 500; // 3 columns
        if(Configuration.fromPixelsToDip(pageSizePx.x) < maxIconSizeDipForColumns) {
            numberOfColumns = 3;
        } else {
            numberOfColumns = 4;
        }
        return numberOfColumns;
    }

    public static int getRowsForPageSizePx(Point pageSizePx) {
        int numberOfColumns = getColumnsForPageSizePx(pageSizePx);
        int cellWidthPx = Math.round((float)pageSizePx.x/numberOfColumns);
        MenuHorizontalPagesItemProperties cellProperties = MenuHorizontalPagesItemView.getCellPropertiesForWidthPx(cellWidthPx);
        int cellHeightPx = cellProperties.getCellSizePx().y;

        // at most 2 rows
        float numberOfRows = Math.min((float) Math.floor((float) pageSizePx.y / cellHeightPx), 2);

        // at least 1 row
        if(numberOfRows < 1) {
            numberOfRows = 1;
        }
        return (int) numberOfRows;
    }
}
