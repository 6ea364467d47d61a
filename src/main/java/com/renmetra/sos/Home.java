/*
 * Home tab with the panic button. onCreate colours part of the message red and requests the
 * unread-notification count (tag 100). Panic opens Recording only when at least one contact is
 * known. A result carrying a "path" extra triggers sendNotifications, which uploads the file at
 * that path with the current location, date and time zone. GetResult updates the badge for tag 100
 * and shows the server message for the send reply, and onDestroy stops location updates and resets
 * Splash.isStarted.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renmetra.CommonUtility.DateUtils;
import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.LocationUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Home extends BaseActivity implements parseListner {

	Intent mIntent;
	LocationUtility mLUtility = null;
	TextView msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTitle.setText("Home");
		View lView = LayoutInflater.from(this).inflate(R.layout.home, null);
		mCommLayout.addView(lView);
		btnRight.setVisibility(View.INVISIBLE);
		btnLeft.setVisibility(View.INVISIBLE);
		btnHome.setBackgroundResource(R.drawable.home_h);
		findViewById(R.id.btnPanic).setOnClickListener(this);
		findViewById(R.id.topBarStrip).bringToFront();
		msg = (TextView) findViewById(R.id.txtMessage);
		
		SpannableStringBuilder str = new SpannableStringBuilder(msg.getText().toString());
		// Characters 10 to 15 of the message are coloured (the end index 16 is exclusive); setSpan
		// throws if the text is shorter than 16 characters.
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setText(str);
		
		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, new HashMap<String, String>(), "GET",
				URLCenter.unreadNotiCountURL
						+ SosApplication.getInstance().getUserID(),
				100, 0, false, false);
		postDataAndGetData.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNotication:
			mIntent = new Intent(Home.this, Notification.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btnContact:
			mIntent = new Intent(Home.this, Contact.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btnSettings:
			mIntent = new Intent(Home.this, Settings.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btnPanic:
			// contactCount is set from Contact's list replies; at 0 the panic press does nothing.
			if (URLCenter.contactCount != 0) {
				Intent intent = new Intent(Home.this, Recording.class);
				// The request code is not checked in onActivityResult; only the "path" extra
				// matters.
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.btnleft:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null
				&& data.getExtras().containsKey("path")) {
			sendNotifications(data.getExtras().getString("path"));
		}
	}

	private void sendNotifications(String path) {
		// Kept in a field so onDestroy can stop its location updates; a later alert reuses it.
		if (mLUtility == null)
			mLUtility = new LocationUtility(Home.this);
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("insert_id", SosApplication.getInstance().getUserID());
		// Coordinates are whatever LocationUtility reports at the moment of sending.
		mParam.put("latitude", mLUtility.getCurrentLatitude());
		mParam.put("longitude", mLUtility.getCurrentLongitude());
		mParam.put("device_type", "Android");
		mParam.put("notification_date", DateUtils.getDate());
		mParam.put("timezone", DateUtils.getTimeZone());
		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, mParam, "POST", URLCenter.sendNotificationURL,
				0, 0, false, true);
		// The recorded file at path is sent with the form fields in one upload.
		postDataAndGetData.setFileUpload(true, path);
		postDataAndGetData.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Splash.isStarted = false;
		if (mLUtility != null)
			mLUtility.removeUpdates();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void GetResult(Object jsonDataO, int responce) {
		if (jsonDataO != null) {
			ArrayList<Object> mAllData = (ArrayList<Object>) jsonDataO;
			if (mAllData.size() != 0) {
				// Any tag other than 100, here the alert reply tagged 0, goes to the message
				// branch.
				if (responce == 100) {
					LinkedHashMap<String, String> mTemp = (LinkedHashMap<String, String>) mAllData
							.get(0);
					if (mTemp.get("success").equalsIgnoreCase("1")) {
						URLCenter.notiCount = Integer.parseInt(mTemp
								.get("count"));
						// A zero count hides the badge; any other value is written into it.
						if (URLCenter.notiCount == 0) {
							notiCount.setVisibility(View.GONE);
						} else {
							notiCount.setText(String
									.valueOf(URLCenter.notiCount));
						}
					}
				} else {
					LinkedHashMap<String, String> mTemp = (LinkedHashMap<String, String>) mAllData
							.get(0);
					// Whether the send succeeded or failed, the server's message is shown the same
					// way.
					if (mTemp.get("success").equalsIgnoreCase("1")) {
						DialogUtility.showMessage(mTemp.get("message"), this,
								"");
					} else {
						DialogUtility.showMessage(mTemp.get("message"), this,
								"");
					}
				}

			}
		}
	}
}
