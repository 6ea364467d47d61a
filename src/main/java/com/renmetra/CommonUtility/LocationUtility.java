/*
 * Keeps the newest location fix and gives its coordinates as text. The constructor runs once: it
 * seeds the fix from each enabled provider's last known location and registers one shared listener
 * with every such provider. From then on the listener overwrites the shared fix on each update, so
 * the getters read whatever arrived last until removeUpdates detaches that listener from all
 * providers at once.
 */
package com.renmetra.CommonUtility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to all enabled location providers from its construction until removeUpdates(). The
 * newest fix is the last update received, or before any update the latest of the providers' last
 * known locations. A missing location permission leaves the fix unknown.
 */
public class LocationUtility {
	private final LocationManager mManager;
	/**
	 * Written only on the main thread, first by the constructor's seeding and then by the
	 * listener; null until some provider has a fix.
	 */
	private Location mLocation;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationUtility(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled at construction are listened to; one enabled later is never asked
		// for updates.
		for (String provider : mManager.getProviders(true)) {
			try {
				Location last = mManager.getLastKnownLocation(provider);
				// Keeps the latest of the last known fixes by their time, e.g. a fix at 1000 ms
				// and one at 2000 ms leaves the second.
				if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
					mLocation = last;
				}
				// Zero minimum time and distance ask for every update, and the main looper
				// delivers them on the main thread whichever thread constructs this.
				mManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// No location permission: this provider gives nothing.
			}
		}
	}

	/** The newest fix's latitude, or "" while none is known. */
	public String getCurrentLatitude() {
		return mLocation == null ? "" : String.valueOf(mLocation.getLatitude());
	}

	/** The newest fix's longitude, or "" while none is known. */
	public String getCurrentLongitude() {
		return mLocation == null ? "" : String.valueOf(mLocation.getLongitude());
	}

	public void removeUpdates() {
		mManager.removeUpdates(mListener);
	}
}
