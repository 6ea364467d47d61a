/*
 * Subclasses supply the balloon view and may react to taps on it. onTap builds that view lazily
 * once, reuses it for every item, and moves it by detaching it from the map and adding it again
 * with layout parameters anchored at the new item's point. currentIndex ties the single click
 * listener to whichever item was shown last.
 */
package com.renmetra.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a balloon over a tapped item. The balloon is a child of the MapView,
 * standing on the item's point; one balloon at a time.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	/**
	 * Handed to the balloon as bottom padding, e.g. marker bounds with top -40 give 40, and bounds
	 * starting at or below the point give 0.
	 */
	private final int balloonBottomOffset;
	private BalloonOverlayView<Item> balloonView;
	/**
	 * Index of the item the balloon now shows; the click listener reads it at click time.
	 */
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		// The distance from the item's point up to the top of its marker.
		balloonBottomOffset = Math.max(0, -defaultMarker.getBounds().top);
	}

	public MapView getMapView() {
		return mapView;
	}

	public int getBalloonBottomOffset() {
		return balloonBottomOffset;
	}

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	/** Called when the balloon of the item at index is tapped; true when handled. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/** Shows the balloon of the item at index; public so that the balloon can be opened without a tap. */
	@Override
	public boolean onTap(int index) {
		// Set first so that the click listener, which is made only once, always reports the item
		// now shown.
		currentIndex = index;
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(currentIndex, getItem(currentIndex));
				}
			});
		}
		// The balloon must leave the map before addView, since a view that still has a parent
		// can't be added again.
		hideBalloon();
		Item item = getItem(index);
		balloonView.setData(item);
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint()));
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null && balloonView.getParent() == mapView) {
			mapView.removeView(balloonView);
		}
	}
}
