/*
 * Shows a paged list of Location rows on top of BaseListView, using LocationListItemView rows
 * themed from the "table1" table. replaceLocations installs a fresh first page and scrolls to the
 * top, while addMoreLocations appends a later page and skips ids already present. Both tell the
 * base view whether more items exist. When the base view asks for more on scroll, the listener is
 * told how many locations are loaded, and taps go to the same listener.
 */
package com.dravodex.pelbenor.lib.locations.view;

import android.content.Context;
import android.view.View;

import com.dravodex.pelbenor.lib.core.view.list.BaseListView;
import com.dravodex.pelbenor.lib.locations.model.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationListView extends BaseListView {

    /*************************************************************************************
     * INNER CLASS
     *************************************************************************************/

    public interface LocationListViewListener {

        /**
         * loadedCount is the number of locations currently held, which after de-duplication in
         * addMoreLocations can be smaller than the total of the pages received.
         */
        public void onMoreLocationsRequested(int loadedCount);

        public void onLocationClicked(Location location);

    }

    /*************************************************************************************
     * CONSTANTS
     *************************************************************************************/

    public static final String LocationListView_THEME_TABLE = "table1";

    /*************************************************************************************
     * MEMBERS
     *************************************************************************************/

    private List<Location> locationList = null;
    private LocationListViewListener locationListViewListener = null;

    /*************************************************************************************
     * CONSTRUCTOR
     *************************************************************************************/

    public LocationListView(Context context, LocationListViewListener _locationListViewListener) {

        super(context, LocationListView_THEME_TABLE);

        if (_locationListViewListener == null) {

            // Checked here because the scroll and click callbacks call the listener without a null
            // check.
            throw new RuntimeException("_locationListViewListener CANNOT be null");

        }

        this.locationList = new ArrayList<Location>();
        this.locationListViewListener = _locationListViewListener;

        this.configureListView();

    }

    public void replaceLocations(List<Location> newLocationList, boolean thereAreMore) {

        // The list is kept by reference, and it must not be null because size() is called on it
        // below.
        this.locationList = newLocationList;

        if (thereAreMore) {

            this.notifyThereAreMoreItems();

        } else {

            this.notifyNoMoreItems();

        }

        this.notifyDataSetChanged();

        // Scrolls back to the first row only when there is one, so a new result set is shown from
        // its top.
        if (newLocationList.size() > 0) {

            this.setSelectionFromTop(0, 0);

        }

    }

    public void addMoreLocations(List<Location> newLocationList, boolean thereAreMore) {

        // A null or empty page changes nothing, including the there-are-more state, so the
        // previous notification stays in effect.
        if ((newLocationList != null) && (newLocationList.size() != 0)) {

            // Builds a new list instead of appending in place, so the list handed to
            // replaceLocations is never modified.
            List<Location> mergedLocationList = new ArrayList<Location>();
            mergedLocationList.addAll(this.locationList);

            for (int i = 0; i < newLocationList.size(); i++) {

                Location addedLocation = newLocationList.get(i);
                boolean found = false;

                for (int j = 0; j < mergedLocationList.size(); j++) {

                    Location existingLocation = mergedLocationList.get(j);
                    // Ids are compared with equals on the new location's id, so that id must not
                    // be null. Each new item is checked against the growing merged list, so
                    // duplicates within the same page are dropped too. Example: held [A, B] plus
                    // page [B, C, C] gives [A, B, C].
                    if (addedLocation.getId().equals(existingLocation.getId())) {

                        found = true;
                        break;

                    }

                }

                if (!found) {

                    mergedLocationList.add(addedLocation);

                }

            }

            this.locationList = mergedLocationList;

            if (thereAreMore) {

                this.notifyThereAreMoreItems();

            } else {

                this.notifyNoMoreItems();

            }

            this.notifyDataSetChanged();

        }

    }

    /*************************************************************************************
     * BaseListView required methods implementation
     *************************************************************************************/

    @Override
    protected int getItemCount() {

        return this.locationList.size();

    }

    @Override
    protected Object getItem(int position) {

        return this.locationList.get(position);

    }

    @Override
    protected long getItemId(int position) {

        // Every row reports id 0.
        return 0;

    }

    @Override
    protected View getItemViewInstance() {

        return new LocationListItemView(this.getContext(), LocationListView_THEME_TABLE);

    }

    @Override
    protected void fillItem(View view, int position) {

        LocationListItemView listItemView = (LocationListItemView) view;
        listItemView.fillItem(this.locationList.get(position));

    }

    @Override
    protected boolean onScrollForMoreItems() {

        // The current count is handed over so the next page can start after the loaded rows; this
        // view returns true here, unlike LocationCategoryListView, which returns false.
        this.locationListViewListener.onMoreLocationsRequested(this.locationList.size());

        return true;

    }

    @Override
    protected void onItemClicked(int position, View view) {

        // position indexes locationList directly, so it has to refer to the list currently
        // installed.
        this.locationListViewListener.onLocationClicked(this.locationList.get(position));

    }

}
