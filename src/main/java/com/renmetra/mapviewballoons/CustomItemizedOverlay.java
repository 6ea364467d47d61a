/*
 * Keeps map markers in a list and feeds them to the balloon-capable itemized overlay base class.
 * addOverlay appends an item and calls populate, so the base class reads the items again through
 * size and createItem. Both draw overloads pass false as the shadow flag. Balloon taps are logged
 * and consumed, and each balloon is a CustomBalloonOverlayView built from the map's context and
 * the base bottom offset.
 */
package com.renmetra.mapviewballoons;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class  CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {

    /**
     * Index i in createItem is position i here, so items keep the order in which addOverlay was
     * called.
     */
    private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();

    public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        // boundCenter sets the marker's bounds so the drawable is centred on its map point.
        super(boundCenter(defaultMarker), mapView);
    }

    public void addOverlay(CustomOverlayItem overlay) {
        this.m_overlays.add(overlay);
        // populate must follow each add so the base class picks up the new size and item.
        populate();
    }

    @Override
    protected CustomOverlayItem createItem(int i) {
        return m_overlays.get(i);
    }

    @Override
    public int size() {
        return m_overlays.size();
    }

    /*
     * Hide balloon.
     */
    @Override
    public void hideBalloon() {
        super.hideBalloon();
    }

    // Markers are always drawn without shadow.
    @Override
    public boolean draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow, long when) {
        // Whatever shadow flag the map passes, the base class receives false.
        return super.draw(canvas, mapView, false, when);
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    	super.draw(canvas, mapView, false);
    }
    

    /**
     * Logs the tap on the balloon and consumes it.
     */
    @Override
    protected boolean onBalloonTap(int index, CustomOverlayItem item) {
        Log.i("CustomItemizedOverlay", "Overlay ballon is tapped.");
        // Returning true marks the tap as handled.
        return true;
    }

    /**
     * Override this method to use a custom BalloonOverlayView for this Item
     */
    @Override
    protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
        return new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
    }    
}
