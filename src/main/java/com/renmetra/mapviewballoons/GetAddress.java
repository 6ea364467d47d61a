/*
 * The geocoder runs in doInBackground, and its text reaches onPostExecute on the UI thread, which
 * alone touches the map. Each run adds new overlays: a CustomItemizedOverlay whose balloon is
 * opened at once, a ShowPing over the same item, and the MyLocationOverlay if one was given and is
 * not already present. The overlay from addMyLocation is read only in onPostExecute.
 */
package com.renmetra.mapviewballoons;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.renmetra.map.ShowPing;
import com.renmetra.sos.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Looks up the address of a point with the Geocoder in the background, then centres the map on the
 * point and shows the address in a balloon over its marker. Without an address the balloon shows
 * the coordinates.
 */
public class GetAddress extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final double latitude;
	private final double longitude;
	private final MapView mapView;
	private MyLocationOverlay myLocationOverlay;

	public GetAddress(Context context, double latitude, double longitude, MapView mapView) {
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.mapView = mapView;
	}

	/** The overlay is kept on the map with the point's overlays. */
	public void addMyLocation(MyLocationOverlay overlay) {
		myLocationOverlay = overlay;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// Asks for at most one address.
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder text = new StringBuilder();
				// getMaxAddressLineIndex is -1 when the address has no lines, so the loop then
				// adds nothing and the coordinates are used; lines are joined with ", ".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (text.length() > 0) {
						text.append(", ");
					}
					text.append(address.getAddressLine(i));
				}
				if (text.length() > 0) {
					return text.toString();
				}
			}
		} catch (IOException e) {
			// No geocoding service: the coordinates are shown instead.
		} catch (IllegalArgumentException e) {
			// A latitude or longitude out of range: the coordinates are shown instead.
		}
		// The fallback text, e.g. 12.5 and 77.25 give "12.5, 77.25".
		return latitude + ", " + longitude;
	}

	@Override
	protected void onPostExecute(String address) {
		// GeoPoint takes microdegrees, and the cast truncates, e.g. 12.3456789 gives 12345678.
		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mapView.getController().setZoom(16);
		mapView.getController().animateTo(point);

		CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(
				context.getResources().getDrawable(R.drawable.marker), mapView);
		CustomOverlayItem item = new CustomOverlayItem(point, address, "");
		itemizedOverlay.addOverlay(item);
		mapView.getOverlays().add(itemizedOverlay);
		// Opens the balloon of the one item just added, so the address shows without a tap.
		itemizedOverlay.onTap(0);

		ShowPing ping = new ShowPing(context.getResources().getDrawable(R.drawable.marker), this);
		Vector<OverlayItem> points = new Vector<OverlayItem>();
		points.add(item);
		ping.setPoints(points);
		mapView.getOverlays().add(ping);

		// The contains check keeps repeated runs from adding the same location overlay twice.
		if (myLocationOverlay != null && !mapView.getOverlays().contains(myLocationOverlay)) {
			mapView.getOverlays().add(myLocationOverlay);
		}
		mapView.invalidate();
	}
}
