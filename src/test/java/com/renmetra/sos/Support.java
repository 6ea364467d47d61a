package com.renmetra.sos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import alertservice.AlertService;

import com.google.android.gcm.HandleMediaPlayer;
import com.renmetra.CommonUtility.URLCenter;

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

	/** Serves the handler on a free local port; gives its address. */
	public static String serve(HttpHandler handler) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", handler);
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts a test: server(), and clears the app's static state that outlives a test. */
	public static void begin() {
		server();
		URLCenter.notiCount = URLCenter.contactCount = 0;
		Splash.isStarted = false;
		HandleMediaPlayer.getInsPlayer().player = null;
	}

	/** Posts a form to the alert service as the app does; gives the reply's first object. */
	public static JSONObject post(String path, String... pairs) {
		try {
			MultipartEntity form = new MultipartEntity();
			for (int i = 0; i < pairs.length; i += 2)
				form.addPart(pairs[i], new StringBody(pairs[i + 1]));
			HttpPost post = new HttpPost(System.getProperty("sos.server") + "/mobile/" + path);
			post.setEntity(form);
			return new JSONArray(EntityUtils.toString(new DefaultHttpClient().execute(post)
					.getEntity())).getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user (password "secret1") with a new email and gives its insert_id. */
	public static String user(String mobile) {
		String email = UUID.randomUUID() + "@example.com";
		post("custom/registration?", "first_name", "Ann", "last_name", "Lee", "mobile_number",
				mobile, "email_id", email, "password", "secret1", "device_id", "d", "device_type",
				"Android");
		try {
			return post("custom/login?", "email_id", email, "password", "secret1", "device_id",
					"d", "device_type", "Android").getString("insert_id");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The text of the newest message dialog (AlertCustomDialog); null while there is none or a
	 * progress dialog is the newest.
	 */
	public static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.edtEmail);
		return text == null ? null : text.getText().toString();
	}

	/** A recipient and a sender who has the recipient as a contact: their insert_ids. */
	public static String[] pair() {
		String mobile = String.valueOf(System.nanoTime());
		String recipient = user(mobile), sender = user(mobile + "7");
		post("user/add_contact?", "insert_id", sender, "name", "Bo", "mobile_number", mobile, "email_id", "");
		return new String[] { recipient, sender };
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
