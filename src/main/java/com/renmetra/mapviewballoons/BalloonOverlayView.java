/*
 * The outer frame only holds the bottom padding and the inner container, and setData passes each
 * item to the subclass together with that same container. The constructor calls setupView at its
 * end, so a subclass's setupView runs before that subclass's own field initializers and
 * constructor body.
 */
package com.renmetra.mapviewballoons;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

/**
 * The balloon shown over an item. Its content goes into an inner container: a subclass builds it
 * in setupView and fills it from an item in setBalloonData. The bottom padding of
 * balloonBottomOffset lifts the balloon above the item's marker.
 */
public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private final FrameLayout container;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		container = new FrameLayout(context);
		addView(container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setupView(context, container);
	}

	protected abstract void setupView(Context context, ViewGroup parent);

	protected abstract void setBalloonData(Item item, ViewGroup parent);

	/**
	 * Called by the overlay each time an item's balloon is shown; setBalloonData updates the views
	 * that setupView put in the container.
	 */
	public void setData(Item item) {
		setBalloonData(item, container);
	}
}
