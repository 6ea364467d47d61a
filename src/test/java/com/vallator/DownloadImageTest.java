package com.vallator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renmetra.sos.Support;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageTest {

	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();
	private String at;
	private FragmentActivity act;

	@Before
	public void serve() throws Exception {
		Map<String, byte[]> files = Map.of("/wide.png", png(40, 20), "/tall.png", png(20, 40));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.incrementAndGet();
			byte[] body = files.get(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		at = "http://127.0.0.1:" + server.getAddress().getPort();
		act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void loadsOneByUrlAndOneByPositionAndHidesTheirBars() {
		DownloadImage loader = new DownloadImage(act, 10, 10);
		ImageView one = view(), two = view();
		loader.loadSingleImage(at + "/wide.png", one);
		loader.setArrayFromLoadImage(new ArrayList<>(List.of(at + "/none.png", at + "/tall.png")));
		loader.loadImage(1, two);
		Support.waitFor(() -> bar(one) == View.GONE && bar(two) == View.GONE);
		// sampled down by halves while both sides stay at least 10
		assertEquals("20x10 10x20", size(one) + " " + size(two));
	}

	@Test
	public void aUrlLoadedBeforeIsNotDownloadedAgainAndStillHidesTheBar() {
		ImageView first = view(), again = view();
		new DownloadImage(act, 10, 10).loadSingleImage(at + "/wide.png", first);
		Support.waitFor(() -> bar(first) == View.GONE);
		// a new loader of the same screen: its callback is set only after loadImage returns
		new DownloadImage(act, 10, 10).loadSingleImage(at + "/wide.png", again);
		Support.waitFor(() -> bar(again) == View.GONE);
		assertEquals("20x10 1", size(again) + " " + requests.get());
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private ImageView view() {
		ImageView view = new ImageView(act);
		view.setTag(new ProgressBar(act));
		return view;
	}

	private static int bar(ImageView view) {
		return ((View) view.getTag()).getVisibility();
	}

	private static String size(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}
}
