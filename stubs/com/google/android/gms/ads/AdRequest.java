// Stand-in for Google Mobile Ads' ad request: keeps what the caller sets, sends nothing.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private final Location location;

	private AdRequest(Builder builder) {
		location = builder.location;
	}

	public Location getLocation() {
		return location;
	}

	public static final class Builder {
		private Location location;

		/** Test devices matter only to an ad server; none is reached. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
