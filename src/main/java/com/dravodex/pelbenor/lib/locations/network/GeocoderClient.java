/*
 * Looks up a street address for a coordinate pair without blocking the caller and reports the
 * outcome through a listener. asyncGetAddress packs the coordinates into a task input and starts a
 * GetAddressTask through CustomAsyncTask. The task's background step asks the Android Geocoder for
 * one address and joins its lines into a single string. onOk and onError then pass the text or the
 * failure to the listener, along with an int token.
 */
package com.dravodex.pelbenor.lib.locations.network;

import android.location.Address;
import android.location.Geocoder;

import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;

import java.util.List;

public class GeocoderClient {

	public static interface GeocoderClientListener {
		void onGetAddressOk(int token, String address);
		void onGetAddressError(int token);
	}

	private GeocoderClientListener listener = null;

	/**
	 * The listener is required, and a null one throws here, so the task callbacks can call it
	 * without a null check.
	 */
	public GeocoderClient(GeocoderClientListener listener) {
		if (listener == null) {
			throw new RuntimeException("GeocoderClientListener cannot be null");
		}
		this.listener = listener;
	}

	/**
	 * Returns whatever int executeAsync gives back; the listener callbacks receive an int token
	 * for the request.
	 */
	public int asyncGetAddress(double lat, double lng) {
        GetAddressTaskInput getAddressTaskInput = new GetAddressTaskInput();
        getAddressTaskInput.lat = lat;
        getAddressTaskInput.lng = lng;
		return new GetAddressTask().executeAsync(getAddressTaskInput);
	}

    private class GetAddressTaskInput {
        double lat;
        double lng;
    }

    private class GetAddressTaskOutput {
        String address;
    }

    private class GetAddressTask extends CustomAsyncTask<GetAddressTaskInput, GetAddressTaskOutput> {
		@Override
        protected GetAddressTaskOutput executeInBackground(GetAddressTaskInput getAddressTaskInput) throws Throwable {
            GetAddressTaskOutput getAddressTaskOutput = new GetAddressTaskOutput();
            // Starts as an empty string, so a null list, an empty list or an address with no lines
            // all reach onOk with "" rather than onError.
            getAddressTaskOutput.address = "";
			Geocoder geocoder = new Geocoder(Configuration.getContext());
			// A max result count of 1 means only the first match is ever used.
			List<Address> addressList = geocoder.getFromLocation(getAddressTaskInput.lat, getAddressTaskInput.lng, 1);
			if (addressList != null) {
				if (addressList.size() != 0) {
					Address address = addressList.get(0);
					// getMaxAddressLineIndex() is the last index (-1 when there are no lines)
					int addressLineCount = address.getMaxAddressLineIndex() + 1;
					if (addressLineCount >= 1) {
						String addressString = "";
						// Joins lines with ", ", e.g. lines "10 Main St" and "Springfield" give
						// "10 Main St, Springfield".
						for (int i=0; i<addressLineCount; i++) {
							if (i>0) {addressString+=", ";}
							addressString+=address.getAddressLine(i);
						}
						getAddressTaskOutput.address = addressString;
					}
				}
			}
			return getAddressTaskOutput;
		}
		
		@Override
		protected void onOk(int token, GetAddressTaskInput getAddressTaskInput, GetAddressTaskOutput getAddressTaskOutput) {
			listener.onGetAddressOk(token, getAddressTaskOutput.address);
		}
		
		@Override
		protected void onError(int token, GetAddressTaskInput getAddressTaskInput, Throwable throwable) {
			// Only the token reaches the listener; the throwable is not passed on.
			listener.onGetAddressError(token);
		}
	}
	
}
