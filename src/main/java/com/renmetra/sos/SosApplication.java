/*
 * Holds the signed-in user's ID, name, password, device ID and the remember and auto-login flags,
 * mirrored in the default shared preferences so they survive restarts. The framework calls
 * onCreate, which publishes this object as the singleton and loads every value once. Each setter
 * updates its field and then commits the matching key synchronously, so the getters never reread
 * storage.
 */
package com.renmetra.sos;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SosApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static SosApplication singleton;

	public static SosApplication getInstance() {
		return singleton;
	}

	private String mUserID = "";
	private String mdeviceId = "";
	private String mUserName = "";
	private String mUserPassword = "";
	private boolean isRemember = false;
	private boolean isAutoLogin = false;

	private SharedPreferences mShare;

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		mShare = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys fall back to an empty string or false, which Splash reads as no user or no
		// registered device.
		mUserID = mShare.getString("userId", "");
		mUserName = mShare.getString("name", "");
		mUserPassword = mShare.getString("pass", "");
		isRemember = mShare.getBoolean("remember", false);
		mdeviceId = mShare.getString("deviceId", "");
		isAutoLogin = mShare.getBoolean("isAutologin", false);

	}

	public String getDeviceID() {
		return mdeviceId;
	}

	public void setDeviceID(String userId) {
		this.mdeviceId = userId;
		mShare.edit().putString("deviceId", userId).commit();
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userId) {
		this.mUserID = userId;
		mShare.edit().putString("userId", userId).commit();
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
		mShare.edit().putString("name", userName).commit();
	}

	public String getUserPassword() {
		return mUserPassword;
	}

	public void setUserPassword(String userPass) {
		this.mUserPassword = userPass;
		mShare.edit().putString("pass", userPass).commit();
	}

	public boolean isRemember() {
		return isRemember;
	}

	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
		mShare.edit().putBoolean("remember", isRemember).commit();
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
		mShare.edit().putBoolean("isAutologin", isAutoLogin).commit();
		// Copies the current user ID under a separate "id" key, so setUserID must come before
		// setAutoLogin(true) for that copy to match; turning auto-login off deletes the key.
		if (isAutoLogin)
			mShare.edit().putString("id", mUserID).commit();
		else {
			mShare.edit().remove("id").commit();
		}
	}
}
