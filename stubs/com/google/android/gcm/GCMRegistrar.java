package com.google.android.gcm;

/*
 * Stand-in for the GCM client library, which is not served. It is not the library: it talks to no
 * server. register() makes a random registration id on the device, keeps it, and hands it to the
 * app's GCMIntentService the way GCM would; unregister() forgets it and tells the service.
 */

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFS = "gcm_stand_in";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Keeps a registration id (the kept one, or a new one) and hands it to the app's service. */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		// A kept id is reused, so repeated calls hand the same id to the service; the GCM library
		// sends a fresh request each time.
		if (regId.equals("")) {
			regId = UUID.randomUUID().toString();
			prefs(context).edit().putString(KEY_REG_ID, regId).commit();
		}
		context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	/** The kept registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Forgets the registration id and tells the app's service. */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(KEY_REG_ID).commit();
		context.startService(serviceIntent(context).putExtra(EXTRA_UNREGISTERED, regId));
	}

	private static Intent serviceIntent(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService"));
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
