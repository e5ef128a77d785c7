/*
 * Reads the last known position once, in the constructor, trying GPS first and then the network
 * provider. The getters return the stored values, which stay 0.0 when neither provider has a fix
 * or the lookup throws, for example without location permission.
 */
package com.ralrinia.epic411.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/***************************************
 * Name: Epic411_GetLocation
 * Purpose: last known position from GPS, else network; 0.0 without a fix.
 ***************************************
*/

public class Epic411_GetLocation {
	/**
	 * Left at the default 0.0 unless a fix is found.
	 */
	private double latitude, longitude;

	public Epic411_GetLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is asked only when GPS has no cached fix.
			if (location == null)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (Exception e) {
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
