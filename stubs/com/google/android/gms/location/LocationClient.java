// Stand-in for Google Play services' location client: hands on to Android's LocationManager once
// connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	/** Connects at once: the device's location service is always there. */
	public void connect() {
		connected = true;
		connectionCallbacks.onConnected(null);
	}

	/**
	 * The newest last known fix of the device's providers, or null. Throws IllegalStateException before
	 * connect, SecurityException without the location permission.
	 */
	public Location getLastLocation() {
		if (!connected)
			throw new IllegalStateException("The location client is not connected");
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (manager != null) {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		}
		return best;
	}
}
