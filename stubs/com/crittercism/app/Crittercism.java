package com.crittercism.app;

/*
 * Stand-in for the Crittercism crash reporter: the served 5.x has no init(Context, String), which
 * Splash calls. It reports nothing; it only keeps the app id.
 */

import android.content.Context;

public final class Crittercism {

	private static String sAppId;

	private Crittercism() {
	}

	public static void init(Context context, String appId) {
		sAppId = appId;
	}
}
