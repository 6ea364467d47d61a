// Plain stand-in for an unavailable map library class: only the members this app calls.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map; MapView draws its overlays in list order and offers taps last to first. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws through draw(Canvas, MapView, boolean); true would ask for another frame. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returns true when the tap is handled. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
