/*
 * Renders one row of the location list as an inflated layout holding the location's marker image,
 * title, readable distance to the user and address, plus the base item's disclosure indicator. The
 * constructor builds and themes the views once. fillItem, which LocationListView calls for each
 * position, then rebinds them to a Location.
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
import com.dravodex.pelbenor.lib.core.helper.StringHelper;
import com.dravodex.pelbenor.lib.core.theme.DynamicTheme;
import com.dravodex.pelbenor.lib.core.view.list.BaseListItemView;
import com.dravodex.pelbenor.lib.locations.model.Location;

public class LocationListItemView extends BaseListItemView {

    private ImageView imageView = null;
    private TextView titleView = null;
    private TextView distanceFromUserView = null;
    private TextView addressView = null;

    public LocationListItemView(Context context, String _tableThemePath) {

        super(context, _tableThemePath);

        this.showCustomDisclosureIndicator();
        this.buildUi();
    }

    public void buildUi() {

        LinearLayout _outerContainer = (LinearLayout) View.inflate(getContext(), R.layout.location_list_item, null);
        _outerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each call to buildUi adds another inflated layout, and the constructor already calls it
        // once; the view fields stay null until it runs.
        baseListItemMainContainer.addView(_outerContainer);

        this.imageView = (ImageView) _outerContainer.findViewById(R.id.location_list_item_image);
        this.titleView = (TextView) _outerContainer.findViewById(R.id.location_list_item_title);
        this.distanceFromUserView = (TextView) _outerContainer.findViewById(R.id.location_list_item_distance_from_user);
        this.addressView = (TextView) _outerContainer.findViewById(R.id.location_list_item_address);

        applyTheme();

    }

    @SuppressWarnings("deprecation")
    protected void applyTheme() {

        applyListItemTheme();

        // Each text view takes its colours from its own entry of the table theme: title for the
        // title, bright_text for the distance and subtitle for the address.
        DynamicTheme.configureTextView(this.titleView, this.tableThemePath, ".cell.colorset.title", Color.BLACK, Color.WHITE);
        DynamicTheme.configureTextView(this.distanceFromUserView, this.tableThemePath, ".cell.colorset.bright_text", Color.GRAY, Color.WHITE);
        DynamicTheme.configureTextView(this.addressView, this.tableThemePath, ".cell.colorset.subtitle", Color.GRAY, Color.WHITE);

    }

    public void fillItem(Location location) {

        setImage(location);
        this.titleView.setText(location.getTitle());
        this.distanceFromUserView.setText(location.getReadableDistanceToUser());
        this.addressView.setText(StringHelper.removeCarryReturn(location.getAddress()));

    }

    public void setImage(Location location) {

        // A location has no category here when, for example, its category id was null when
        // LocationListExtendedStorage attached categories, because that code sets a category only
        // when the id is present.
        if (location.getCategory() == null) {

            // INVISIBLE rather than GONE keeps the image's space in the layout, so the text stays
            // aligned with rows that show a marker.
            this.imageView.setVisibility(View.INVISIBLE);

        } else {

            this.imageView.setVisibility(View.VISIBLE);
            // The bitmap is read from the Location itself, not from its Category.
            this.imageView.setImageBitmap(location.getMarkerBitmap());

        }

    }

}
