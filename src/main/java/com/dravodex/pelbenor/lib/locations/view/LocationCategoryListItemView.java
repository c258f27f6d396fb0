/*
 * Renders one row of the category filter list as an inflated layout inside the base item's main
 * container. The row shows the category's marker image, its title and a check image that reflects
 * whether the filter is visible. The constructor builds and themes the views once, and fillItem,
 * which LocationCategoryListView calls for each position, rebinds them to a CategoryFilter.
 */
package com.dravodex.pelbenor.lib.locations.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.locations.model.CategoryFilter;

public class LocationCategoryListItemView extends BaseListItemView {

    private ImageView imageView = null;
    private TextView titleView = null;
    private ImageView checkImageView = null;

    public LocationCategoryListItemView(Context context, String _tableThemePath) {

        super(context, _tableThemePath);

        // Category rows hide the base item's disclosure indicator, while LocationListItemView
        // shows it.
        hideCustomDisclosureIndicator();

        this.buildUi();
    }

    public void buildUi() {

        LinearLayout _outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.location_category_list_item, null);
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each call adds another inflated layout to the main container; the constructor already
        // calls buildUi once, and the view fields are null until it runs.
        baseListItemMainContainer.addView(_outerContainer);

        this.imageView = (ImageView) _outerContainer.findViewById(R.id.location_category_list_item_image);
        this.titleView = (TextView) _outerContainer.findViewById(R.id.location_category_list_item_title);
        this.checkImageView = (ImageView) _outerContainer.findViewById(R.id.location_category_list_item_check);

        applyTheme();

    }

    @SuppressWarnings("deprecation")
    protected void applyTheme() {

        applyListItemTheme();

        // The title's colours come from the theme entry at the table path plus
        // ".cell.colorset.title".
        DynamicTheme.configureTextView(this.titleView, this.tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);

    }

    public void fillItem(CategoryFilter categoryFilter) {

        this.imageView.setImageBitmap(categoryFilter.getCategory().getMarkerBitmap());
        this.titleView.setText(categoryFilter.getCategory().getTitle());

        setCheckImage(categoryFilter);

    }

    public void setCheckImage(CategoryFilter categoryFilter) {

        String drawableResourcePrefix = "cell_checkmark_on";

        // Visible filters use the "cell_checkmark_on" prefix and hidden ones use
        // "cell_checkmark_off"; the prefix goes to DynamicTheme.stateDrawableResource together
        // with the table's state background path to produce the check drawable.
        if (!categoryFilter.isVisible()) {

            drawableResourcePrefix = "cell_checkmark_off";

        }

        this.checkImageView.setImageDrawable(
                DynamicTheme.stateDrawableResource(
                        this.tableThemePath + ".cell.state_background",
                        0, 0,
                        "screen_background.background", Color.WHITE, drawableResourcePrefix));

    }

}
