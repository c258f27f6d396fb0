// Stand-in for Google Play Services (maps, com.google.android.gms.maps.SupportMapFragment): not
// served by any registry here. Only the members the map fragments call.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a map. Its GoogleMap is made with the view in onCreateView, so getMap()
 * answers from then until the view is destroyed, and null otherwise.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map = null;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map != null) {
			map.release();
		}
		map = new GoogleMap(getActivity());
		return map.getView();
	}

	@Override
	public void onDestroyView() {
		if (map != null) {
			map.release();
			map = null;
		}
		super.onDestroyView();
	}

	public GoogleMap getMap() {
		return map;
	}
}
