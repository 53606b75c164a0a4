/*
 * Keeps one process-wide location client and reads the device's last cached location from it. The
 * static accessor creates the instance on first use, and its constructor starts connecting at
 * once. Later calls reuse that instance, so every caller shares the same client.
 */
package com.melrilin.lib.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class LastKnownLocation implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	private static LastKnownLocation mLastKnownLocation = null;
	private LocationClient mLocationClient;
	
	public LastKnownLocation(Context context) {
		mLocationClient = new LocationClient(context, this, this);
		mLocationClient.connect();
	}
	
	/**
	 * The client may throw, for example when it is not yet connected. Any exception is swallowed
	 * here and null is returned, so callers must handle a null location.
	 */
	public Location getLastKnownLocation() {
		Location ret = null;
		try {
			ret = mLocationClient.getLastLocation();
		} catch (Exception e) {
		}
		return ret;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnected(Bundle arg0) {
	}

	@Override
	public void onDisconnected() {
	}

	//
	// Static
	//
	
	public static LastKnownLocation getGoogleApiClient(Context context) {
		if (mLastKnownLocation == null) {
			// The application context is stored rather than the caller's, because the instance
			// outlives any single screen in the static field.
			mLastKnownLocation = new LastKnownLocation(context.getApplicationContext());
		}
		return mLastKnownLocation;
	}
	
	public static Location getLocation(Context context) {
		return getGoogleApiClient(context).getLastKnownLocation();
	}
}
