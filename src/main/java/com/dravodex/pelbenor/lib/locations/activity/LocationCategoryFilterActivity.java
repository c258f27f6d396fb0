/*
 * Presents every location category as a toggleable filter and hands back the ones left visible. A
 * caller opens it with start, passing the full category list and the currently selected subset. On
 * creation the two lists are read from the intent and merged into one filter entry per category,
 * and those entries drive the list view. Each click toggles one entry, and on finish the visible
 * entries become the activity result, which the caller reads back with
 * extractValidCategoriesFromResult.
 */
package com.dravodex.pelbenor.lib.locations.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.activity.AppModuleBaseActivity;
import com.dravodex.pelbenor.lib.core.activity.ErrorCoreActivity;
import com.dravodex.pelbenor.lib.locations.model.Category;
import com.dravodex.pelbenor.lib.locations.model.CategoryFilter;
import com.dravodex.pelbenor.lib.locations.view.LocationCategoryListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user decide which location categories to see.<br>
 * 
 * Please note: the result is returned as the list of categories whose filter is marked as visible
 * ("current_valid_categories").
 */
public class LocationCategoryFilterActivity extends AppModuleBaseActivity implements LocationCategoryListView.CategoryListViewListener {

    // input params
    private ArrayList<Category> allCategories;
    private ArrayList<Category> currentValidCategories;

    // other vars
    private List<CategoryFilter> categoryFilterList;
    private LocationCategoryListView locationCategoryListView;

    /**
     * Both lists are cast to ArrayList so they can travel as Serializable extras, so passing
     * another List implementation fails with a ClassCastException. A null or empty extras bundle
     * is replaced, so the caller's keys and these four keys share one bundle.
     */
    public static void start(Activity sourceActivity, int requestCode, int appCode, int appModuleId, List<Category> allCategories, List<Category> currentValidCategories, Bundle extras) {
        if (extras == null || Bundle.EMPTY.equals(extras)) {
            extras = new Bundle();
        }

        extras.putSerializable("all_categories", (ArrayList<Category>) allCategories);
        extras.putSerializable("current_valid_categories", (ArrayList<Category>) currentValidCategories);

        extras.putInt("app_module_id", appModuleId);
        extras.putInt("app_code", appCode);

        try {
            Intent intent = new Intent(sourceActivity, LocationCategoryFilterActivity.class);
            intent.putExtras(extras);
            sourceActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("PelbeNor", "Activity " + LocationCategoryFilterActivity.class.getName() + " could NOT be started. Perhaps is not defined in AndroidManifest.xml", e);
            ErrorCoreActivity.start(sourceActivity, e);
        }

        sourceActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reads the valid categories returned by this activity.
     * 
     * @param data result intent
     * @return the valid categories, or null if the result is missing
     */
    public static List<Category> extractValidCategoriesFromResult(Intent data) {
        // Returns null, after logging, in three cases: no result intent, no extras, or no
        // "current_valid_categories" key; callers must check for null before using the list.
        List<Category> validCategoryList = null;
        if (data == null) {
            Log.e("PelbeNor", "LocationCategoryFilterActivity: onActivityResult after LocationCategoryFilterActivity should have an intent-result");
        } else {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                Log.e("PelbeNor", "LocationCategoryFilterActivity: onActivityResult after LocationCategoryFilterActivity should have extras (bundle)");
            } else {
                validCategoryList = (ArrayList<Category>) bundle.getSerializable("current_valid_categories");
                if (validCategoryList == null) {
                    Log.e("PelbeNor", "LocationCategoryFilterActivity: bundle after LocationCategoryFilterActivity should have 'current_valid_categories' key");                    
                }
            }
        }

        return validCategoryList;
    }

    @Override
    protected void onPreCreateActivity(Bundle savedInstanceState) {
        super.onPreCreateActivity(savedInstanceState);
        // Input must be loaded before the filter list is built, and both happen before
        // onCreateActivity, so buildUi finds the list ready.
        loadInputParams();
        populateCategoryFilterList();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        this.buildUi();
    }

    @Override
    public void finish() {
        // The result is set here rather than on a button, so every way of closing the screen, back
        // navigation included, returns the current selection.
        setValidCategoriesResult();
        super.finish();
    }

    private void loadInputParams() {
        Bundle bundle = getIntent().getExtras();
        // containsKey only checks presence, so a key stored with a null list passes; the null
        // checks in populateCategoryFilterList cover that case.
        if (bundle == null || !bundle.containsKey("all_categories") || !bundle.containsKey("current_valid_categories")) {
            throw new RuntimeException("LocationCategoryFilterActivity: all_categories and current_valid_categories are MANDATORY");
        } else {
            allCategories = (ArrayList<Category>) bundle.getSerializable("all_categories");
            currentValidCategories = (ArrayList<Category>) bundle.getSerializable("current_valid_categories");
        }
    }

    private void populateCategoryFilterList() {
        categoryFilterList = new ArrayList<CategoryFilter>();
        // One filter per category in allCategories, in the same order, matched by id with equals,
        // so distinct objects with the same id count as one category. Example: all = [1, 2, 3] and
        // valid = [2] gives 1 hidden, 2 visible, 3 hidden; an empty or null valid list leaves
        // every filter hidden.
        if (allCategories != null && allCategories.size() != 0) {
            for (int i = 0; i < allCategories.size(); i++) {
                CategoryFilter newCategoryFilter = new CategoryFilter(allCategories.get(i));

                // initially hide category filter. If is present on valid-categories then will change the visibility.
                newCategoryFilter.setVisible(false);

                if (currentValidCategories != null && currentValidCategories.size() != 0) {
                    for (int j = 0; j < currentValidCategories.size(); j++) {
                        Category validCategory = currentValidCategories.get(j);
                        // Stops at the first match, so duplicates in the valid list have no extra
                        // effect.
                        if (validCategory.getId().equals(newCategoryFilter.getCategory().getId())) {
                            newCategoryFilter.setVisible(true);
                            break;
                        }
                    }
                } else {
                    newCategoryFilter.setVisible(false);
                }

                categoryFilterList.add(newCategoryFilter);
            }
        }
    }

    private void buildUi() {
        locationCategoryListView = new LocationCategoryListView(this, this);
        locationCategoryListView.replaceCategories(categoryFilterList);
        appModuleBaseActivityMainContainer.addView(locationCategoryListView);
    }

    /**
     * In this case we are equating 'current valid category' with 'visible category': a valid category is visible to the user...
     */
    private void setValidCategoriesResult() {
        // The result follows the order of allCategories, not of the input selection; a null filter
        // list yields an empty list, never null.
        ArrayList<Category> currentValidCategories = new ArrayList<Category>();
        if (categoryFilterList != null) {
            for (int i = 0; i < categoryFilterList.size(); i++) {
                CategoryFilter categoryFilter = categoryFilterList.get(i);
                if (categoryFilter.isVisible()) {
                    currentValidCategories.add(categoryFilter.getCategory());
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("current_valid_categories", currentValidCategories);
        setResult(Activity.RESULT_OK, data);
    }

    // ============================================================
    // LocationCategoryListView.CategoryListViewListener
    // ============================================================
    @Override
    public void onCategoryClicked(CategoryFilter categoryFilter) {
        if (categoryFilterList != null) {
            for (int i = 0; i < categoryFilterList.size(); i++) {
                CategoryFilter currentCategoryFilter = categoryFilterList.get(i);
                // Only the first filter with a matching id is toggled; the whole list is then
                // pushed to the view again so the shown state follows the toggle.
                if (currentCategoryFilter.getCategory().getId().equals(categoryFilter.getCategory().getId())) {
                    currentCategoryFilter.changeVisible();
                    break;
                }
            }

            locationCategoryListView.replaceCategories(categoryFilterList);
        }
    }

}
