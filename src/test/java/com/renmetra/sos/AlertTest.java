/*
 * Drives the panic alert end to end under Robolectric against the service named by the sos.server
 * property. A sender presses panic, the recording screen reports a file path that the test fills
 * with SOUND, and Home posts the alert. The recipient then sees it in the Notification list.
 * Further tests cover marking alerts read and the unread badge, delete mode, PlayScreen
 * downloading and reusing the sound, and what happens with no contacts or an empty list.
 * Support.pair() gives each test a fresh pair, with index 0 receiving and index 1 sending. Helpers
 * read rows through the list's adapter and populate the ListView's children so rows can be
 * clicked.
 */
package com.renmetra.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.renmetra.CommonUtility.DateUtils;
import com.renmetra.CommonUtility.URLCenter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	/**
	 * Written as the recorded alert and posted by send(). The server's audio_url and PlayScreen's
	 * saved copy are compared against these bytes one for one.
	 */
	private static final byte[] SOUND = "ID3 ten seconds of help".getBytes();
	private Application app;

	@Before
	public void setUp() {
		Support.begin();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void panicAlertReachesTheRecipientsList() throws Exception {
		String[] rs = Support.pair();
		SosApplication.getInstance().setUserID(rs[1]);
		// A static that the panic button depends on. The last test shows that panic with no
		// contacts starts nothing, and this test never opens the screens that set it.
		URLCenter.contactCount = 1; // as Login or Contact count them
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.13);
		// Gives Home a current fix, so the alert carries 51.5 and -0.13, which are checked against
		// the server's row below.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Home home = (Home) Support.open(new Intent(app, Home.class));
		home.findViewById(R.id.btnPanic).performClick();
		// Home starts recording for a result. The request code is kept so that the result can be
		// routed back to Home further down.
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		Activity recording = Support.open(started.intent);
		// The recording screen finishes on its own; waiting for that makes its result code and
		// intent final.
		Support.waitFor(recording::isFinishing); // about 10 s
		Intent result = shadowOf(recording).getResultIntent();
		// No audio is captured under Robolectric, so the test writes SOUND at the reported path,
		// creating the folder first, before Home reads the file.
		File file = new File(result.getStringExtra("path")); // the device records it
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), SOUND);
		// Passing the recording's result back to Home is what starts the upload.
		shadowOf(home).callOnActivityResult(started.requestCode, shadowOf(recording).getResultCode(), result);
		// The count in the reply has to match the contactCount of 1 set above.
		Support.waitFor(() -> "Your alert was sent to 1 contact.".equals(Support.message()));

		// The recipient's newest row on the server should be this alert.
		JSONObject sent = all(rs[0]);
		assertEquals("51.5", sent.getString("latitude"));
		assertEquals("-0.13", sent.getString("longitude"));
		// Only the date part and the space after it are compared, so the time of sending can be
		// anything.
		assertTrue(sent.getString("sent_datetime").startsWith(DateUtils.getNotiDate() + " "));
		// The uploaded audio, fetched back from the URL the server stored, must match SOUND
		// exactly.
		try (InputStream in = new URL(sent.getString("audio_url")).openStream()) {
			assertArrayEquals(SOUND, in.readAllBytes());
		}

		// Switching the user ID makes the next Home act as the recipient.
		SosApplication.getInstance().setUserID(rs[0]);
		Home theirs = (Home) Support.open(new Intent(app, Home.class));
		// Home loads the unread count in the background, so the test waits until it reaches one.
		Support.waitFor(() -> URLCenter.notiCount == 1);
		theirs.findViewById(R.id.btnNotication).performClick();
		// Support.next opens the activity that Home started, which is the notification list.
		Notification list = (Notification) Support.next(theirs);
		Support.waitFor(() -> count(list) == 1);
		assertEquals("Ann Lee needs help!", text(row(list, 0), R.id.txtDes));
		// A visible newButton marks the row as unread.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.newButton).getVisibility());
		assertEquals(View.VISIBLE, list.notiCount.getVisibility());
		assertEquals("1", list.notiCount.getText().toString());
	}

	@Test
	public void readingAnUnreadAlertMarksItReadAndLowersTheBadge() throws Exception {
		String[] rs = Support.pair();
		send(rs[1]);
		send(rs[1]);
		Notification list = list(rs[0], 2);
		assertEquals("2", list.notiCount.getText().toString());
		// The URL is read before any click, because clicking reloads the list and its adapter.
		Object url = ((Map<?, ?>) list.mConAdapter.getItem(0)).get("audio_url");

		View first = row(list, 0);
		// Two quick presses must lower the unread count by one, not two, so the count drops from 2
		// to 1.
		first.findViewById(R.id.btnLogin).performClick(); // play
		first.findViewById(R.id.btnLogin).performClick(); // again, before the reply: read once
		assertEquals(1, URLCenter.notiCount);
		row(list, 1); // the rows redraw with whole checkbox lists
		// Each press started PlayScreen. The first intent is skipped, and the second is checked
		// for the class and the URL.
		shadowOf(list).getNextStartedActivity();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayScreen.class.getName(), play.getComponent().getClassName());
		assertEquals(url, play.getStringExtra("url"));
		// The badge text changes only after the server replies.
		Support.waitFor(() -> "1".equals(list.notiCount.getText().toString()));

		// Opening the map for the second, unread alert also marks it read.
		row(list, 1).findViewById(R.id.btnregistration).performClick(); // location
		assertEquals(LocationUtitliy.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// When the count reaches zero the badge text is emptied and the badge is hidden.
		Support.waitFor(() -> list.notiCount.getText().length() == 0);
		assertEquals(View.GONE, list.notiCount.getVisibility());
		// Once the row is read, its newButton becomes invisible.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.newButton).getVisibility());
	}

	@Test
	public void deleteModeDeletesOnlyTheCheckedAlerts() throws Exception {
		String[] rs = Support.pair();
		for (int i = 0; i < 3; i++)
			Support.post("user/emergency_message_notification?", "insert_id", rs[1], "notification_date",
					DateUtils.getDate());
		Notification list = list(rs[0], 3);
		// The notification_id of row 1 is kept so that the test can prove later that only this row
		// was deleted.
		String checked = id(list, 1);
		View button = list.findViewById(R.id.btnright);
		// The first press of btnright turns on delete mode, which shows a checkbox in every row.
		button.performClick(); // delete mode
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.checkboxNotificationDelete).getVisibility());
		// Pressing again with nothing checked shows a message instead of deleting anything.
		button.performClick(); // done, nothing checked
		Support.waitFor(() -> "Select element to delete.".equals(Support.message()));
		// With row 1 checked, the next press deletes it and the list reloads from the server.
		row(list, 1).findViewById(R.id.checkboxNotificationDelete).performClick();
		button.performClick();
		Support.waitFor(() -> count(list) == 2);
		assertTrue(!id(list, 0).equals(checked) && !id(list, 1).equals(checked));
		// After the deletion, delete mode is off again and the checkboxes are hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkboxNotificationDelete).getVisibility());
	}

	@Test
	public void playScreenDownloadsTheSoundThenPlaysTheCopy() throws Exception {
		String[] rs = Support.pair();
		send(rs[1]);
		String url = all(rs[0]).getString("audio_url");
		// PlayScreen keeps its copy in external storage under the URL-encoded URL. The test builds
		// the same name so it can watch that file.
		File copy = new File(Environment.getExternalStorageDirectory(), URLEncoder.encode(url, "utf-8"));
		copy.getParentFile().mkdirs();
		// ShadowMediaPlayer needs media info for every data source it prepares, so both the remote
		// URL and the saved copy are registered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new MediaInfo(1000, 0));

		// On a first play there is no copy yet, so the player streams straight from the URL.
		PlayScreen first = play(url).get();
		assertEquals(DataSource.toDataSource(url), shadowOf(first.mediaPlayer).getDataSource());
		// The copy is complete once its length equals SOUND's length.
		Support.waitFor(() -> copy.length() == SOUND.length);
		assertArrayEquals(SOUND, Files.readAllBytes(copy.toPath()));
		first.findViewById(R.id.btnleft).performClick();

		// With the copy present, a second screen plays the file instead of the URL.
		ActivityController<PlayScreen> again = play(url);
		MediaPlayer player = again.get().mediaPlayer;
		assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(player).getDataSource());
		// A lifecycle end forced by the system must still release the player, which leaves it in
		// END.
		again.pause().stop().destroy(); // by the system, without back
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void playScreenKeepsNoPartialCopyAndOutlivesABadUrl() throws Exception {
		// half signals that the first SOUND has been sent. rest holds back the second one until
		// the test has checked the file.
		CountDownLatch half = new CountDownLatch(1), rest = new CountDownLatch(1);
		String url = Support.serve(ex -> {
			// The declared length is twice SOUND, so the client keeps reading until the second
			// write arrives.
			ex.sendResponseHeaders(200, 2 * SOUND.length);
			ex.getResponseBody().write(SOUND);
			ex.getResponseBody().flush();
			half.countDown();
			try {
				rest.await();
			} catch (InterruptedException e) {
				// Rethrown as IOException, which the handler may throw, since its writes already
				// throw it.
				throw new IOException(e);
			}
			ex.getResponseBody().write(SOUND);
			ex.close();
		}) + "/slow.mp3";
		File copy = new File(Environment.getExternalStorageDirectory(), URLEncoder.encode(url, "utf-8"));
		copy.getParentFile().mkdirs();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
		play(url);
		// The first half has reached the client by now, so a copy written straight to its final
		// name would already exist.
		assertTrue(half.await(30, TimeUnit.SECONDS));
		boolean partial = copy.exists(); // a screen opened now would play only half
		rest.countDown();
		// The check runs after rest is released, so a failure cannot leave the server handler
		// blocked forever.
		assertFalse(partial);
		// The copy appears only at full length, 2 × SOUND.length bytes.
		Support.waitFor(() -> copy.length() == 2 * SOUND.length);

		// EMULATE makes calls in the wrong state behave as they would on a device, so a screen
		// that ignores the failure would show it here.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		// setDataSource("nowhere") throws this exception, just as an unreachable URL would.
		ShadowMediaPlayer.addException(DataSource.toDataSource("nowhere"), new IOException("unreachable"));
		PlayScreen bad = (PlayScreen) Support.open(new Intent(app, PlayScreen.class).putExtra("url", "nowhere"));
		// The player stays IDLE and the screen stays open, instead of preparing or crashing.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(bad.mediaPlayer).getState());
	}

	@Test
	public void panicWithoutContactsDoesNothingAndTheListsBranches() throws Exception {
		String[] rs = Support.pair();
		// rs[0] is the pair's recipient and has no contacts of its own.
		SosApplication.getInstance().setUserID(rs[0]); // has no contacts
		Home home = (Home) Support.open(new Intent(app, Home.class));
		home.findViewById(R.id.btnPanic).performClick();
		// With no contacts, panic starts no recording at all.
		assertNull(shadowOf(home).getNextStartedActivity());

		// The date is old and written without padding. It is shown as sent, and Load more is
		// needed to reach it.
		Support.post("user/emergency_message_notification?", "insert_id", rs[1], "notification_date",
				"2000-01-1 9:0:0");
		Notification list = (Notification) Support.open(new Intent(app, Notification.class));
		// Pressing delete before any list has loaded only shows a message.
		list.findViewById(R.id.btnright).performClick(); // delete before any list: nothing
		Support.waitFor(() -> "No notifications found.".equals(Support.message()));
		// The initial load finds nothing, so the left button stays hidden and no adapter is set.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.btnleft).getVisibility());
		assertNull(list.mListView.getAdapter());
		// Load more fetches older alerts, including the one posted in the year 2000.
		list.findViewById(R.id.txtLoadMore).performClick();
		Support.waitFor(() -> count(list) == 1);
		assertEquals("2000-01-1 9:0:0", text(row(list, 0), R.id.txtDate));
		// The Load more link is hidden once there is nothing left to load.
		assertEquals(View.GONE, list.findViewById(R.id.txtLoadMore).getVisibility());
	}

	/** Sends today's alert from London with SOUND, as Home does. */
	private static void send(String sender) throws Exception {
		MultipartEntity form = new MultipartEntity();
		String[] kv = { "insert_id", sender, "notification_date", DateUtils.getDate(), "latitude", "51.5",
				"longitude", "-0.13" };
		for (int i = 0; i < kv.length; i += 2)
			form.addPart(kv[i], new StringBody(kv[i + 1]));
		form.addPart("audio_url", new ByteArrayBody(SOUND, "a.mp3"));
		// Posted with multipart directly, because the audio has to go as a file part next to the
		// text fields.
		HttpPost post = new HttpPost(System.getProperty("sos.server") + "/mobile/user/emergency_message_notification?");
		post.setEntity(form);
		// Consuming the reply releases the connection. The reply itself is not checked.
		EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
	}

	/** The service's first (newest) row of all the user's notifications. */
	private static JSONObject all(String user) {
		return Support.post("user/notifications?", "insert_id", user, "current_date", "");
	}

	/**
	 * Sets the user, opens the list, and waits until the adapter holds exactly the given number of
	 * rows.
	 */
	private Notification list(String user, int rows) {
		SosApplication.getInstance().setUserID(user);
		Notification list = (Notification) Support.open(new Intent(app, Notification.class));
		Support.waitFor(() -> count(list) == rows);
		return list;
	}

	/**
	 * setup() takes the activity through create, start and resume.
	 */
	private ActivityController<PlayScreen> play(String url) {
		ActivityController<PlayScreen> p = Robolectric.buildActivity(PlayScreen.class,
				new Intent(app, PlayScreen.class).putExtra("url", url)).setup();
		// Returns only once the player has started, so callers can read its data source right
		// away.
		Support.waitFor(() -> shadowOf(p.get().mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		return p;
	}

	/**
	 * Returns -1 when no adapter is set yet, which keeps "not loaded" apart from an empty list.
	 */
	private static int count(Notification list) {
		return list.mListView.getAdapter() == null ? -1 : list.mListView.getAdapter().getCount();
	}

	private static View row(Notification list, int i) {
		// Without a layout pass the ListView has no children. populateItems creates them, so
		// getChildAt(i) gives row i.
		shadowOf(list.mListView).populateItems();
		return list.mListView.getChildAt(i);
	}

	/**
	 * The adapter's items are maps, and notification_id identifies the alert on the server.
	 */
	private static String id(Notification list, int i) {
		return ((Map<?, ?>) list.mConAdapter.getItem(i)).get("notification_id").toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
