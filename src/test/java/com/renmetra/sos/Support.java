package com.renmetra.sos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import alertservice.AlertService;

/**
 * Test helper: points the app at the alert service replacement (started once for the test JVM
 * unless the setting sos.server names one) and runs the main looper while the app waits on the
 * network or its timers.
 */
public final class Support {

	public static void server() {
		try {
			if (System.getProperty("sos.server") == null)
				System.setProperty("sos.server", AlertService.start(0).url());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitFor(BooleanSupplier done) {
		// counted in rounds: the clock of code under Robolectric may be its paused one
		for (int round = 0; !done.getAsBoolean(); round++) {
			if (round == 1500)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another, then creates and shows that one. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(started[0]);
	}

	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			assertNotNull(activity);
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
