package com.dravodex.pelbenor.lib.core.helper;

import android.location.Location;

import com.dravodex.pelbenor.lib.R;

/**
 * Esta clase es una utilidad para tratamiento de las localizaciones geográficas.
 *
 */
public class LocationUtil {
	
	/**
	 * 
	 * @param origLocation Locacion desde donde se quiere calcular la distancia
	 * @param latitude Latitud del destino
	 * @param longitude Longitud del destino
	 * @return una cadena que representa la distancia, ya sea en la unidad correspondiente al país o la que mejor muestre la distancia.
	 */
	public static String getReadableDistance(Location origLocation, double latitude, double longitude)
	{
		if (origLocation==null)
		{
			// With no origin the distance cannot be computed, so a dash is shown.
			return "-";
		}
		
		Location eventLocation = new Location("");
		eventLocation.setLatitude(latitude);
		eventLocation.setLongitude(longitude);
			
		// Use android native methods.
		float distanceInMeters = origLocation.distanceTo(eventLocation);
		
		return getReadableDistance(distanceInMeters);
	}
	
	/**
	 * Values are truncated, not rounded. String.format uses the default locale, so the decimal
	 * separator may be a comma.
	 */
	public static String getReadableDistance(float distanceInMeters)
	{
		boolean countryUsesImperialSystem = Configuration.countryUsesImperialSystem();
		String display_value;
		if (!countryUsesImperialSystem) { // metric
			// Menos a 1 km -> metros, cuánto menores
			// entre 1km y 100km -> 1 decimal
			// 100km-1000km -> kms
			// 1000km - infinito
			if(distanceInMeters < 1000)
			{
				// For example 999.9 m shows "999m", while 1234.5 m falls to the next branch as
				// "1.2km".
				int distanceInMetersInt = (int) distanceInMeters;
				display_value = Integer.toString(distanceInMetersInt) + "m";
			}
			else if (distanceInMeters < 100000)
			{
				float distanceInKmFloat = distanceInMeters/1000;
				display_value = String.format("%.01f", distanceInKmFloat) + "km";
			}
			else if (distanceInMeters < 1000000)
			{
				int distanceInKmInt = (int) (distanceInMeters/1000);
				display_value = Integer.toString(distanceInKmInt) + "km";
			}
			else
			{
				display_value = Configuration.getString(R.string.distance_far);
			}
		} else { // imperial
			// MENOS A 0.1 milla -> pies, cuánto menores 
			// entre 0.1millas y 100 millas -> muestro cuántas millas con un decimal
			// 100 millas-999 millas -> cantidad entera de millas
			// 1000millas - infinito
			float distanceInMiles = distanceInMeters/1609.344f; // 1 milla -> 1609 m
			// 0.1 mile is about 161 m. Below that, 100 m shows "328ft".
			if(distanceInMiles < 0.1f)
			{
				int distanceInFeet = (int) (distanceInMeters/0.3048f); // 1 pie -> 0.3048 m 
				display_value = Integer.toString(distanceInFeet) + "ft";
			}
			else if (distanceInMiles < 100)
			{
				display_value = String.format("%.01f", distanceInMiles) + "mi";
			}
			else if (distanceInMiles < 1000)
			{
				int distanceInMilesInt = (int) (distanceInMiles);
				display_value = Integer.toString(distanceInMilesInt) +"mi";
			}
			else
			{
				display_value = Configuration.getString(R.string.distance_far);
			}
		}
		return display_value;
	}
}
