/*
 * Decides where the app goes at launch and registers with GCM when no device ID is saved. With a
 * stored user ID it fires two background requests, the unread notification count and the contact
 * list. Whichever reply reaches GetResult first opens Home or Login, depending on auto-login. The
 * static isStarted flag stops the second reply from navigating again. With no stored user, a
 * thread waits three seconds and then opens Login.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.crittercism.app.Crittercism;
import com.google.android.gcm.GCMRegistrar;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/*
 * 
 * Acitivty which shows initial loading Screen
 * 
 */

public class Splash extends FragmentActivity implements parseListner {

	public static boolean isStarted = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Each start moves on once, whatever an earlier start in this process did
		isStarted = false;

		try {
			// Crittercism setup
			Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Register with GCM in case subscrber is not registered with Google
		// server.
		if (SosApplication.getInstance().getDeviceID()
				.equalsIgnoreCase(""))
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		// If User is Logged in ,then fetch his contacts list and also fetch
		// unread notification count.
		// else after splash load login screen.
		if (!SosApplication.getInstance().getUserID()
				.equalsIgnoreCase("")) {
			// Request code 100 marks this reply in GetResult; the user ID is appended to the URL
			// and the parameter map stays empty.
			PostDataAndGetData mDataAndGetData = new PostDataAndGetData(this,
					null, new HashMap<String, String>(), "GET", URLCenter.unreadNotiCountURL
							+ SosApplication.getInstance()
									.getUserID(), 100, 0, false, false);
			mDataAndGetData.execute();
			loadUserContact();
		} else {
			// Sleeping on a separate thread keeps the UI thread free while the splash layout shows
			// for three seconds.
			Thread background = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000L);
					} catch (Exception e) {
						e.getMessage();
					}
					startActivity(new Intent(Splash.this, Login.class));
					finish();
				}
			});
			background.start();
		}

	}

	/**
	 * Left empty so the back key cannot leave the splash before it navigates.
	 */
	@Override
	public void onBackPressed() {

	}

	// Rest call to load contact list
	private void loadUserContact() {
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("insert_id", SosApplication.getInstance()
				.getUserID());
		// Request code 10 lets GetResult tell this contact-list reply apart from the unread count
		// reply.
		PostDataAndGetData mdata = new PostDataAndGetData(this, null, mParam,
				"POST", URLCenter.loadContact, 10, 0, false, false);
		mdata.execute();

	}

	@Override
	public void GetResult(Object jsonData, int responce) {
		// A null or empty reply skips the counts but still falls through to the navigation below,
		// so launch never waits on a failed request.
		if (jsonData != null) {
			ArrayList<LinkedHashMap<String, String>> mAllData = (ArrayList<LinkedHashMap<String, String>>) jsonData;
			if (mAllData.size() != 0) {

				// Response for contact list.
				if (responce == 10) {
					// The count arrives as text, so a reply with count "7" sets contactCount to 7.
					URLCenter.contactCount = Integer.parseInt(mAllData.get(0)
							.get("count"));

				}

				// Response to fetch unread notification count,for every user
				else {
					LinkedHashMap<String, String> mTemp = mAllData.get(0);
					if (mTemp.get("success").equalsIgnoreCase("1")) {
						URLCenter.notiCount = Integer.parseInt(mTemp
								.get("count"));

					}
				}
			}
		}
		// after Interval load Home page or Login page
		if (!isStarted) {
			if (SosApplication.getInstance().isAutoLogin())
				startActivity(new Intent(Splash.this, Home.class));
			else
				startActivity(new Intent(Splash.this, Login.class));

			finish();
			// Set after the first reply, so the later reply still records its count but cannot
			// start a second activity.
			isStarted = true;
		}
	}

}
