// Stand-in for Google Play Services (maps, com.google.android.gms.maps.model.CameraPosition): not
// served by any registry here. Only the members the map fragments and activities use.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the map looks: the target at the centre and the zoom level. The stand-in map is never
 * tilted or rotated. Parcelable so activities can save it across recreation.
 */
public final class CameraPosition implements Parcelable {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		if (target == null) {
			throw new NullPointerException("null camera target");
		}
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		target.writeToParcel(out, flags);
		out.writeFloat(zoom);
	}

	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
		@Override
		public CameraPosition createFromParcel(Parcel in) {
			LatLng target = LatLng.CREATOR.createFromParcel(in);
			return new CameraPosition(target, in.readFloat());
		}

		@Override
		public CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};
}
