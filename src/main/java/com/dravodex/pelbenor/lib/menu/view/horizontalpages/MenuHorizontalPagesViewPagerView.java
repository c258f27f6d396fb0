/*
 * Splits the menu's modules into pages and supplies a MenuHorizontalPagesPageView for each
 * position to ViewPagerBaseView. Page capacity comes from the page view's column and row helpers,
 * applied to the display size minus a reserved strip. Each page gets a contiguous subList of that
 * size. The page count is computed once in the constructor and cached, because getItemCount
 * returns the stored value.
 */
package com.dravodex.pelbenor.lib.menu.view.horizontalpages;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.model.AppModule;
import com.dravodex.pelbenor.lib.core.view.viewpager.ViewPagerBaseView;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

import java.util.List;

/**
 * A ViewPager that scrolls horizontally among pages of MenuHorizontalPagesPageViews
 */
public class MenuHorizontalPagesViewPagerView extends ViewPagerBaseView {
    private int numberOfPages;
    protected List<AppModule> validChildModules = null;

    private String menuThemePath;
    private AppModuleMenu menuModuleParameters;
    private MenuBaseView.MenuBaseViewListener menuBaseViewListener;

    /**
     * A Constructor method for MenuHorizontalPagesViewPagerView
     * @param context
     * @param _validChildModules  modules to spread over the pages
     */
    public MenuHorizontalPagesViewPagerView(Context context, List<AppModule> _validChildModules, String _menuThemePath, AppModuleMenu _menuModuleParameters, MenuBaseView.MenuBaseViewListener _menuBaseViewListener) {
        super(context);
        validChildModules = _validChildModules;
        menuModuleParameters = _menuModuleParameters;
        menuBaseViewListener = _menuBaseViewListener;
        menuThemePath = _menuThemePath;

        // Cached here because getItemCount returns this field; it is set before configureViewPager
        // runs.
        numberOfPages = getNumberOfPages();
        configureViewPager();
        this.setOffscreenPageLimit(2);
    }

    @Override
    protected int getItemCount() {
        return numberOfPages;
    }

    @Override
    protected View getItemViewInstance(int position) {
        // Builds a new page each time it is asked, holding only that position's slice of modules.
        return new MenuHorizontalPagesPageView(getContext(), menuThemePath, filterPageItemsForPage(position), menuModuleParameters, menuBaseViewListener);
    }

    /**
     * Builds and returns the children list for position (page number)
     *
     * @param pageNumber
     * @return matching children
     */
    private List<AppModule> filterPageItemsForPage(int pageNumber) {
        int appModulesPerPage = getElementsPerPage();
        // Modules remaining from this page onward, capped at one page. Example: 14 modules at 6
        // per page give page 2 the count 14 - 12 = 2, so subList(12, 14).
        int maxIndex = validChildModules.size() - (pageNumber*appModulesPerPage);
        if(maxIndex > appModulesPerPage) {
            maxIndex = appModulesPerPage;
        }
        int startAt = appModulesPerPage*pageNumber;
        int endAt = startAt+maxIndex;

        return validChildModules.subList(startAt, endAt);
    }

    private int getElementsPerPage() {
        // 122 dip of display height is subtracted. Only the height changes, so the column count
        // matches what each page computes from the full display.
        int reservedSpacePx = Configuration.fromDipToPixels(122); // screen height not available for the pages
        Point availableScreenSizePx = new Point();
        Configuration.getDisplaySize(availableScreenSizePx);
        availableScreenSizePx.y = availableScreenSizePx.y - reservedSpacePx;
        return MenuHorizontalPagesPageView.getColumnsForPageSizePx(availableScreenSizePx)*MenuHorizontalPagesPageView.getRowsForPageSizePx(availableScreenSizePx);
    }

    public int getNumberOfPages() {
        // Rounded up so a partial last page still counts, and an empty list gives 0 pages.
        // Capacity is at least 3 columns times 1 row, so the divisor is never zero.
        float numberOfPages = (float)validChildModules.size()/ getElementsPerPage();
        return (int)Math.ceil(numberOfPages);
    }
}
