// Plain stand-in for an unavailable map library class: only the members this app calls.
package com.google.android.maps;

/** Moves its MapView; animateTo jumps at once, as there is nothing to animate. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** Returns the zoom level set, kept within 1 to 21. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}
}
