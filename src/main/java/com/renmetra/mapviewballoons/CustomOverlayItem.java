/*
 * A plain OverlayItem with a point, title and snippet; it adds no state or behaviour of its own.
 */
package com.renmetra.mapviewballoons;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/** The item that CustomItemizedOverlay carries and CustomBalloonOverlayView shows. */
public class CustomOverlayItem extends OverlayItem {

	public CustomOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
