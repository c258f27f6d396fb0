/*
 * Shows a list of CategoryFilter entries on top of BaseListView, with LocationCategoryListItemView
 * rows themed from the "table1" table. replaceCategories swaps in the backing list and refreshes
 * the view, and the overridden item methods size, create and bind rows from that list. Taps are
 * forwarded to the CategoryListViewListener passed to the constructor. The list is not paged:
 * onScrollForMoreItems loads nothing and returns false.
 */
package com.dravodex.pelbenor.lib.locations.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.locations.model.CategoryFilter;

import java.util.ArrayList;
import java.util.List;

public class LocationCategoryListView extends BaseListView {

    /*************************************************************************************
     * INNER CLASS
     *************************************************************************************/

    public interface CategoryListViewListener {

        /**
         * Receives the same CategoryFilter object held in the list, not a copy of it.
         */
        public void onCategoryClicked(CategoryFilter category);

    }

    /*************************************************************************************
     * CONSTANTS
     *************************************************************************************/

    public static final String CategoryListView_THEME_TABLE = "table1";

    /*************************************************************************************
     * MEMBERS
     *************************************************************************************/

    private List<CategoryFilter> categoryList = null;
    private CategoryListViewListener categoryListViewListener = null;

    /*************************************************************************************
     * CONSTRUCTOR
     *************************************************************************************/

    public LocationCategoryListView(Context context, CategoryListViewListener _categoryListViewListener) {

        super(context, CategoryListView_THEME_TABLE);

        // Checked up front because onItemClicked calls the listener without a null check.
        if (_categoryListViewListener == null) {

            throw new RuntimeException("_categoryListViewListener CANNOT be null");

        }

        // Starts empty, so getItemCount returns 0 until the first non-empty replaceCategories.
        this.categoryList = new ArrayList<CategoryFilter>();
        this.categoryListViewListener = _categoryListViewListener;

        this.configureListView();

    }

    public void replaceCategories(List<CategoryFilter> newCategoryList) {

        // A null or empty list is ignored and the previous categories stay shown; a non-empty list
        // is kept by reference, not copied.
        if ((newCategoryList != null) && (newCategoryList.size() != 0)) {

            this.categoryList = newCategoryList;

            // There is no paging here, so the list is marked as having no more items before the
            // refresh.
            this.notifyNoMoreItems();
            this.notifyDataSetChanged();

        }

    }

    /*************************************************************************************
     * BaseListView required methods implementation
     *************************************************************************************/

    @Override
    protected int getItemCount() {

        return this.categoryList.size();

    }

    @Override
    protected Object getItem(int position) {

        return this.categoryList.get(position);

    }

    @Override
    protected long getItemId(int position) {

        // Every row reports id 0.
        return 0;

    }

    @Override
    protected View getItemViewInstance() {

        return new LocationCategoryListItemView(this.getContext(), CategoryListView_THEME_TABLE);

    }

    @Override
    protected void fillItem(View view, int position) {

        LocationCategoryListItemView listItemView = (LocationCategoryListItemView) view;
        listItemView.fillItem(this.categoryList.get(position));

    }

    @Override
    protected boolean onScrollForMoreItems() {

        return false;

    }

    @Override
    protected void onItemClicked(int position, View view) {

        // position indexes categoryList directly, so it has to refer to the list currently
        // installed.
        this.categoryListViewListener.onCategoryClicked(this.categoryList.get(position));

    }

}
