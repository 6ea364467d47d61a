// Plain stand-in for an unavailable map library class: only the members this app calls.
package com.google.android.maps;

import android.content.Context;

/** Draws nothing and listens to nothing: the enable methods report that nothing was enabled. */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}
}
