/*
 * Static helpers only; the private constructor keeps the class from being instantiated, and
 * getMemoryClass asks the ActivityManager.
 */
package com.vallator;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	private Utils() {
	}

	/** The memory class of the device, in megabytes, as the ActivityManager gives it. */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
	}
}
