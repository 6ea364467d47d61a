package com.renmetra.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.renmetra.mapviewballoons.GetAddress;

import java.util.Vector;

/**
 * Items come from the vector given to setPoints. size and createItem read it, so setPoints must run
 * before the overlay is drawn or tapped.
 */
public class ShowPing extends ItemizedOverlay<OverlayItem> {
	GetAddress mAddress;
	Vector<OverlayItem> mOverLay;

	public ShowPing(Drawable marker, GetAddress address) {
		// boundCenter anchors each marker at its centre instead of its bottom edge.
		super(boundCenter(marker));
		mAddress = address;
	}

	// Intentionally draws nothing, so the markers stay hidden.
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public void setPoints(Vector<OverlayItem> mOverLay) {
		this.mOverLay = mOverLay;
		// populate rebuilds the items through size and createItem, so it must follow every vector
		// change.
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return mOverLay.get(index);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		return super.onTap(point, mapView);
	}

	@Override
	public int size() {
		return mOverLay.size();
	}
}
