package standin.start;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's reverse geocoder (the platform Geocoder, which needs a phone's location
 * service): it names the place a point lies in, the town whose centre is nearest in a small table
 * of the Kansas City area, when that centre is within 12 km; elsewhere it knows no address, as a
 * geocoder without coverage answers. No street addresses: the table only holds towns.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	private static final double REACH_METRES = 12000;

	/** Town, state, country, latitude and longitude of the town's centre. */
	private static final Object[][] PLACES = {
			{"Kansas City", "MO", "United States", 39.0997, -94.5786},
			{"Kansas City", "KS", "United States", 39.1142, -94.6275},
			{"North Kansas City", "MO", "United States", 39.1300, -94.5622},
			{"Gladstone", "MO", "United States", 39.2039, -94.5547},
			{"Independence", "MO", "United States", 39.0911, -94.4155},
			{"Lee's Summit", "MO", "United States", 38.9108, -94.3822},
			{"Overland Park", "KS", "United States", 38.9822, -94.6708},
			{"Olathe", "KS", "United States", 38.8814, -94.8191},
	};

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("latitude or longitude out of range: " + latitude + ", " + longitude);
		}
		List<Address> found = new ArrayList<>();
		Object[] nearest = null;
		double nearestMetres = REACH_METRES;
		for (Object[] place : PLACES) {
			double metres = metres(latitude, longitude, (Double) place[3], (Double) place[4]);
			if (metres <= nearestMetres) {
				nearest = place;
				nearestMetres = metres;
			}
		}
		if (nearest != null && maxResults > 0) {
			Address address = new Address(Locale.US);
			address.setLocality((String) nearest[0]);
			address.setAdminArea((String) nearest[1]);
			address.setCountryName((String) nearest[2]);
			address.setCountryCode("US");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			address.setAddressLine(0, nearest[0] + ", " + nearest[1]);
			address.setAddressLine(1, (String) nearest[2]);
			found.add(address);
		}
		return found;
	}

	/** Great-circle distance on a sphere of the Earth's mean radius. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
