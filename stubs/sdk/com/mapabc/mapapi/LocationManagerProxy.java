/*
 * Stand-in for LocationManagerProxy of the MapABC location SDK (package com.mapabc.mapapi), which
 * cannot be had. Only the members the app calls; each is handed on to Android's LocationManager,
 * so the proxy sees the platform providers (no "MapABCNetwork" one).
 */
package com.mapabc.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {

	private LocationManager mLocationManager;

	public LocationManagerProxy(Context context, String apiKey) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return mLocationManager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public Location getLastKnownLocation(String provider) {
		return mLocationManager.getLastKnownLocation(provider);
	}

	public void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
	}
}
