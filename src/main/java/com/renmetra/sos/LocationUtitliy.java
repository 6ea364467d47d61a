/*
 * Map screen centred on a location passed in the "latitude" and "longitude" extras, built on the
 * Google Maps add-on's MapActivity. onCreate wires the tab bar, shows the unread badge from
 * URLCenter.notiCount, adds a MyLocationOverlay and starts GetAddress with the coordinates, map
 * and overlay. The overlay's compass and location tracking are switched on in onResume and off in
 * onPause. Tab buttons close the screen and return a "flow" letter to the caller.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.mapviewballoons.GetAddress;

public class LocationUtitliy extends MapActivity implements
		View.OnClickListener {

	MapView mMapView;
	MyLocationOverlay myLocationOverlay;

	Button btnRight;
	Button btnLeft;
	Button btnHome;
	Button btnNofi;
	Button btnCon;
	Button btnSett;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplocation);

		((TextView) findViewById(R.id.txtTitle)).setText("Google Map");
		btnLeft = (Button) findViewById(R.id.btnleft);
		btnRight = (Button) findViewById(R.id.btnright);
		btnRight.setVisibility(Button.INVISIBLE);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.btnbackselector);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(this);
		btnNofi = (Button) findViewById(R.id.btnNotication);
		btnNofi.setOnClickListener(this);
		// The Notification tab is highlighted, and pressing it just closes this screen.
		btnNofi.setBackgroundResource(R.drawable.notifications_h);
		btnCon = (Button) findViewById(R.id.btnContact);
		btnCon.setOnClickListener(this);
		btnSett = (Button) findViewById(R.id.btnSettings);
		btnSett.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.middleLayout);
		mMapView.getZoomLevel();
		TextView notiCount = (TextView) findViewById(R.id.txtCountNoti);
		if (URLCenter.notiCount == 0) {
			notiCount.setVisibility(View.GONE);
		} else {
			notiCount.setText(String.valueOf(URLCenter.notiCount));
		}
		notiCount.setGravity(Gravity.CENTER);

		// Both extras must be present as numeric strings; a missing one, or text such as "abc",
		// throws and the screen fails to open.
		double lat = Double.parseDouble(getIntent().getExtras().getString(
				"latitude"));
		double longi = Double.parseDouble(getIntent().getExtras().getString(
				"longitude"));
		// The overlay is added to the map and handed to GetAddress before that task starts.
		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(myLocationOverlay);
		GetAddress mAddress = new GetAddress(this, lat, longi, mMapView);
		mAddress.addMyLocation(myLocationOverlay);
		mAddress.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Stops compass and location use while the screen is hidden; errors are printed and
			// ignored so onPause always completes.
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MapActivity requires this method; no route is drawn.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			myLocationOverlay.enableCompass();
			myLocationOverlay.enableMyLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.btnHome:
			mIntent.putExtra("flow", "h");
			// Result code 100 with a "flow" of h, c or s lets the caller open that tab; back and
			// Notification close the screen without it.
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnNotication:
			finish();
			break;
		case R.id.btnContact:
			mIntent.putExtra("flow", "c");
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnSettings:
			mIntent.putExtra("flow", "s");
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnleft:
			finish();
			break;
		}
	}

}
