/*
 * Top-level horizontal-pages menu: it inflates a layout with two containers, puts a
 * MenuHorizontalPagesViewPagerView in one and a page counter in the other, and links them with a
 * page change listener. The pager receives the modules, menu settings and listener inherited from
 * MenuBaseView. It also gets a fixed theme path that each cell extends with its own style keys.
 * Everything is built in the constructor, and applyTheme has nothing of its own to restyle.
 */
package com.dravodex.pelbenor.lib.menu.view.horizontalpages;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.view.ViewPagerCounterView;
import com.dravodex.pelbenor.lib.menu.model.AppModuleMenu;
import com.dravodex.pelbenor.lib.menu.view.MenuBaseView;

/**
 * A MenuView implementation, that shows its items in an horizontally swipeable ViewPager
 */
public class MenuHorizontalPagesView extends MenuBaseView {
    // constants
    public static final String MenuHorizontalPagesView_THEME_MENU = "table1.cell";

    // instances
    private MenuHorizontalPagesViewPagerView menuViewPager;
    /**
     * Shows the current page number and total; updated only through the page change listener
     * below.
     */
    private ViewPagerCounterView viewPagerCounter;

    public MenuHorizontalPagesView(Context context, AppModuleMenu _appModuleMenu, MenuBaseViewListener _menuBaseViewListener) {
        super(context, _appModuleMenu, _menuBaseViewListener);
        buildUi();
    }

    private void buildUi() {
        // Inflate layout
        RelativeLayout _outerContainer;
        // Inflated without a parent, so its layout params are set by hand before it is added.
        _outerContainer = (RelativeLayout) View.inflate(getContext(), R.layout.menu_horizontal_pages, null);
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_outerContainer);

        // set ViewPager dynamic content
        RelativeLayout viewpagerContainer = (RelativeLayout) _outerContainer.findViewById(R.id.menu_horizontal_pages_viewpager_container);
        menuViewPager = new MenuHorizontalPagesViewPagerView(this.getContext(), validChildModules, MenuHorizontalPagesView_THEME_MENU, appModuleMenu, menuBaseViewListener);
        viewpagerContainer.addView(menuViewPager);

        // ViewPager counter
        RelativeLayout viewpagerCounterContainer = (RelativeLayout) _outerContainer.findViewById(R.id.menu_horizontal_pages_viewpager_counter_container);
        // The counter is 40 dip in size, on a mostly opaque black background (alpha 200 of 255).
        viewPagerCounter = new ViewPagerCounterView(this.getContext(), Configuration.fromDipToPixels(40));
        viewPagerCounter.setBackgroundColor(Color.argb(200, 0, 0, 0));
        viewpagerCounterContainer.addView(viewPagerCounter);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0; the counter shows them from 1, along with the total
                // page count.
                viewPagerCounter.setCurrentViewPagerItem(position + 1, menuViewPager.getNumberOfPages());
            }
        };

        menuViewPager.setOnPageChangeListener(pageChangeListener);
        // Called once by hand so the counter shows the first page before any swipe triggers the
        // listener.
        pageChangeListener.onPageSelected(0);

        applyTheme();
    }

    /**
     * Called to update all the elements styles once the theme change
     */
    protected void applyTheme()
    {
        // nothing to apply
    }

}
