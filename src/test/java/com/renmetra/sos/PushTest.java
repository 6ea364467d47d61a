/*
 * Tests push registration, how pushes are handled, and logout. Tests call GCMIntentService's
 * onHandleIntent directly through handle(), on the test thread. Each push carries a
 * notification_id and a message. rows() reads the saved ids back from the noti table of DataBase.
 * Splash, Login and Settings start the registration services that handle() then runs.
 */
package com.renmetra.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gcm.DataBase;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.HandleMediaPlayer;
import com.renmetra.CommonUtility.DateUtils;
import com.renmetra.CommonUtility.URLCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void setUp() {
		Support.begin();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void splashRegistersTheDeviceIdThatLoginSends() {
		String email = UUID.randomUUID() + "@example.com";
		// The user registers with an empty device_id, so any id on the server must come from the
		// login.
		String user = Support.post("custom/registration?", "first_name", "Ann", "last_name", "Lee", "mobile_number",
				String.valueOf(System.nanoTime()), "email_id", email, "password", "secret1", "device_id", "",
				"device_type", "Android").optString("insert_id");
		Activity splash = Support.open(new Intent(app, Splash.class));
		// Splash starts the registration service, and running it stores the registration id.
		handle(shadowOf(app).getNextStartedService());
		String id = GCMRegistrar.getRegistrationId(app);
		assertFalse(id.isEmpty());
		// The app keeps the same id that the registrar holds.
		assertEquals(id, SosApplication.getInstance().getDeviceID());

		Login login = (Login) Support.next(splash); // after 3 s
		assertNull(shadowOf(app).getNextStartedService()); // registered already
		((EditText) login.findViewById(R.id.edtEmailAddress)).setText(email);
		((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Support.waitFor(login::isFinishing);
		assertEquals(Contact.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(user, SosApplication.getInstance().getUserID()); // from the server's reply
	}

	@Test
	public void aPushKeepsItsRowNotificationAndAlarmUntilItsAlertIsRead() throws Exception {
		String[] rs = Support.pair();
		String recipient = rs[0], sender = rs[1];
		int a = alert(sender, recipient), b = alert(sender, recipient);
		SosApplication.getInstance().setUserID(recipient);
		// The alarm plays a raw resource, which needs media info to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("android.resource://com.renmetra.sos/" + R.raw.alert)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// The first push starts the alarm.
		push(a);
		MediaPlayer alarm = HandleMediaPlayer.getInsPlayer().player;
		assertTrue(alarm.isPlaying());
		push(b);
		assertSame(alarm, HandleMediaPlayer.getInsPlayer().player); // still the first alarm
		// Each push stores its id in the order it arrived.
		assertEquals(List.of(a, b), rows());
		// There is one status-bar notification per alert, keyed by the alert's id.
		assertEquals(2, bar.size());
		android.app.Notification shown = bar.getNotification(a);
		assertEquals(R.drawable.icon_notification, shown.getSmallIcon().getResId());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent(); // the launcher's, which brings a running app forward
		// The launch intent names the package but the saved one does not, so the package is
		// cleared before filterEquals compares them.
		assertTrue(opens.filterEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setPackage(null)));
		// Masking with the flag checks only that the new-task flag is set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opens.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification list = (Notification) Support.open(new Intent(app, Notification.class));
		// Opening the list stops the alarm and drops the player.
		assertNull(HandleMediaPlayer.getInsPlayer().player);
		assertFalse(alarm.isPlaying());
		assertEquals("2", list.notiCount.getText().toString());
		Support.waitFor(() -> list.mListView.getAdapter() != null && list.mListView.getAdapter().getCount() == 2);
		shadowOf(list.mListView).populateItems();
		list.mListView.getChildAt(1).findViewById(R.id.btnLogin).performClick(); // a, the older; its sound is missing
		// Reading alert a removes only a's stored row and its status-bar notification.
		assertEquals(List.of(b), rows());
		assertNull(bar.getNotification(a));
		assertEquals(1, bar.size());
	}

	@Test
	public void logoutUnregistersAndTheNextLoginRegistersAnew() {
		SosApplication.getInstance().setUserID(Support.user(String.valueOf(System.nanoTime())));
		// Registers the device so that logout has something to unregister.
		GCMRegistrar.register(app, "sender");
		handle(shadowOf(app).getNextStartedService());
		String old = SosApplication.getInstance().getDeviceID();
		Settings settings = (Settings) Support.open(new Intent(app, Settings.class));
		settings.findViewById(R.id.btnright).performClick(); // log out
		// Logging out starts the unregistration service.
		handle(shadowOf(app).getNextStartedService());
		// The stored deviceId becomes empty instead of being removed, so the null default never
		// comes back.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("deviceId", null));

		Support.next(settings); // Login
		// The next Login registers again and gets a new id.
		handle(shadowOf(app).getNextStartedService());
		assertNotEquals(old, SosApplication.getInstance().getDeviceID());
		assertEquals(GCMRegistrar.getRegistrationId(app), SosApplication.getInstance().getDeviceID());
	}

	/** Sends an alert from sender and gives its id, the newest of the recipient's. */
	private static int alert(String sender, String recipient) throws Exception {
		Support.post("user/emergency_message_notification?", "insert_id", sender, "notification_date",
				DateUtils.getDate());
		// The newest notification of the recipient is the alert just sent.
		return Integer.parseInt(Support.post("user/notifications?", "insert_id", recipient, "current_date", "")
				.getString("notification_id"));
	}

	private void push(int id) {
		// The intent looks like a received push, with the alert's id given as a string.
		handle(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("notification_id", String.valueOf(id))
				.putExtra("message", "Ann Lee needs help!"));
	}

	private void handle(Intent intent) {
		// create() attaches the service, and onHandleIntent then runs on the test thread, so its
		// effects are done when this returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private List<Integer> rows() {
		List<Integer> ids = new ArrayList<>();
		// The cursor is closed after reading, and the ids come back in the table's order.
		try (Cursor c = new DataBase(app).getReadableDatabase().rawQuery("select noti_id from noti", null)) {
			while (c.moveToNext())
				ids.add(c.getInt(0));
		}
		return ids;
	}
}
