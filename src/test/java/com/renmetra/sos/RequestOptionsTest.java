package com.renmetra.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** PostDataAndGetData's options: the response cache and the key filter. */
@RunWith(RobolectricTestRunner.class)
public class RequestOptionsTest {

	/** Receives the result as a screen would (PostDataAndGetData calls it by reflection). */
	public static class Receiver {
		volatile Object result;

		public void GetResult(Object result, int code) {
			this.result = result;
		}
	}

	private FragmentActivity host;
	private String id;

	@Before
	public void setUp() {
		Support.server();
		host = Robolectric.buildActivity(Login.class).setup().get();
		id = Support.user("44" + System.nanoTime() % 100000000);
	}

	/** Asks for the user's profile and gives the first object that reached GetResult. */
	private Map<String, String> profile(ArrayList<String> tags, int lifetime, boolean cache) {
		HashMap<String, String> params = new HashMap<>();
		params.put("insert_id", id);
		return first(new PostDataAndGetData(host, tags, params, "POST", URLCenter.viewProfileURL, 1, lifetime,
				cache, false));
	}

	/** Runs the task and gives the first object that reached GetResult. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> first(PostDataAndGetData task) {
		Receiver receiver = new Receiver();
		task.setCallingFromActivity(false);
		task.setmOtherClass(receiver);
		task.execute();
		Support.waitFor(() -> receiver.result != null);
		return (Map<String, String>) ((List<Object>) receiver.result).get(0);
	}

	@Test
	public void cachedReplyAnswersWithinItsLifetimeOnly() throws InterruptedException {
		// the cache's age is measured on the real clock (app code here isn't given Robolectric's)
		assertEquals("Ann", profile(null, 4000, true).get("first_name"));
		long saved = System.currentTimeMillis();
		JSONObject me = Support.post("custom/my_profile_view?", "insert_id", id);
		Support.post("custom/my_profile_update?", "insert_id", id, "first_name", "Bo", "last_name", "Lee",
				"mobile_number", me.optString("mobile_number"), "email_id", me.optString("email_id"));
		assertEquals("Ann", profile(null, 4000, true).get("first_name"));
		Thread.sleep(Math.max(0, saved + 4100 - System.currentTimeMillis()));
		assertEquals("Bo", profile(null, 4000, true).get("first_name"));
	}

	@Test
	public void getValuesArriveWholeAndCancelReleasesTheWakeLock() throws Exception {
		String echo = Support.serve(ex -> {
			String q = URLDecoder.decode(ex.getRequestURI().getRawQuery().split("&")[0].substring(2), "UTF-8");
			byte[] body = ("[{\"success\":\"1\",\"q\":\"" + q + "\"}]").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		HashMap<String, String> params = new HashMap<>();
		params.put("q", "Tom & Jerry #1 + a=b");
		assertEquals("Tom & Jerry #1 + a=b",
				first(new PostDataAndGetData(host, null, params, "GET", echo + "/?", 1, 0, false, false)).get("q"));

		PostDataAndGetData cancelled = new PostDataAndGetData(host, null, params, "GET", echo + "/?", 1, 0, false, false);
		cancelled.execute();
		cancelled.cancel(true);
		Support.waitFor(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void tagNamesKeepOnlyThoseKeys() {
		Map<String, String> reply = profile(new ArrayList<>(Arrays.asList("first_name", "success")), 0, false);
		assertEquals(Map.of("success", "1", "first_name", "Ann"), reply);
	}
}
