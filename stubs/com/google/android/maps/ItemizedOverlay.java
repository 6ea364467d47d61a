// Plain stand-in for an unavailable map library class: only the members this app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of items drawn with one marker. The items are those read by the last populate(); a tap
 * on an item's marker goes to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its centre lies on the item's point, and returns it. */
	protected static Drawable boundCenter(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rereads the items through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is ignored, so the marker is drawn the same way in both passes, while
		// the maps library draws a skewed shadow marker when the flag is true.
		for (Item item : items) {
			canvas.save();
			canvas.translate(mapView.toPixelX(item.getPoint()), mapView.toPixelY(item.getPoint()));
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Hands a tap on an item's marker to onTap(index), the topmost item first. */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		int x = mapView.toPixelX(point);
		int y = mapView.toPixelY(point);
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect bounds = new Rect(defaultMarker.getBounds());
			bounds.offset(mapView.toPixelX(items.get(i).getPoint()), mapView.toPixelY(items.get(i).getPoint()));
			if (bounds.contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** Called when the item at index is tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
