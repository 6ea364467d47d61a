package com.google.android.gcm;

/*
 * Stand-in for the GCM client library's base service, which is not served. It hands the
 * registration intents of GCMRegistrar and push message intents
 * ("com.google.android.c2dm.intent.RECEIVE") to onRegistered, onUnregistered and onMessage.
 */

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** Public so that a test can run it on the calling thread. */
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// A registration intent carrying an error extra is ignored here; the GCM library hands it
		// to onError.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if (regId != null) {
				onRegistered(this, regId);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);

	protected abstract void onMessage(Context context, Intent intent);
}
