// Plain stand-in for an unavailable map library class: only the members this app calls.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A blank map: no tiles, only its overlays drawn in list order, then its child views. A child with
 * MapView.LayoutParams stands with its bottom centre on its point. Points are projected flat around
 * the centre, 256 << zoom level pixels to 360 degrees. A tap is offered to the overlays, last first,
 * until one handles it.
 */
public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setMapCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	int setZoomLevel(int level) {
		zoomLevel = Math.max(1, Math.min(21, level));
		requestLayout();
		invalidate();
		return zoomLevel;
	}

	private double pixelsPerMicrodegree() {
		return (256 << zoomLevel) / 360E6;
	}

	int toPixelX(GeoPoint point) {
		return getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerMicrodegree());
	}

	int toPixelY(GeoPoint point) {
		// Latitude maps linearly here, unlike the Mercator projection of the maps library, so
		// points far from the centre sit apart from where that library would place them.
		return getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerMicrodegree());
	}

	private GeoPoint fromPixels(float x, float y) {
		return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / pixelsPerMicrodegree()),
				center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / pixelsPerMicrodegree()));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				GeoPoint point = ((LayoutParams) child.getLayoutParams()).point;
				int x = toPixelX(point) - child.getMeasuredWidth() / 2;
				int y = toPixelY(point) - child.getMeasuredHeight();
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Each overlay is drawn once, with shadow false; the maps library draws every overlay
			// twice, first with shadow true.
			overlay.draw(canvas, this, false, getDrawingTime());
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag never pans the map here, unlike the maps library's MapView, and every event is
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint point = fromPixels(event.getX(), event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	/** Places a child with its bottom centre on point. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point) {
			super(width, height);
			this.point = point;
		}
	}
}
