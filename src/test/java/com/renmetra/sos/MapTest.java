/*
 * Tests the map screen LocationUtitliy, opened from the notification list's location button,
 * together with the list's check for alerts that have no place. FixedGeocoder replaces Geocoder
 * and returns whatever list the test puts in addresses. setUp resets that list to empty, so a test
 * that sets nothing gets coordinates in the balloon. list() posts one alert per latitude and
 * longitude pair and opens the recipient's list.
 */
package com.renmetra.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.renmetra.CommonUtility.DateUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.FixedGeocoder.class)
public class MapTest {

	/** The device's geocoding service: gives the addresses set here. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * Static, because the shadow and the tests share it. setUp resets it before each test.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return addresses;
		}
	}

	@Before
	public void setUp() {
		Support.begin();
		// With no addresses, the balloon falls back to the coordinates.
		FixedGeocoder.addresses = Collections.emptyList();
	}

	@Test
	public void locationButtonOpensTheMapCentredOnTheAlertWithItsAddress() {
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "10 Downing Street");
		address.setAddressLine(1, "London");
		FixedGeocoder.addresses = Collections.singletonList(address);
		Notification list = list("51.5", "-0.13"); // within a degree of Greenwich
		list.mListView.getChildAt(0).findViewById(R.id.btnregistration).performClick();
		LocationUtitliy map = (LocationUtitliy) Support.next(list);
		MapView view = (MapView) map.findViewById(R.id.middleLayout);
		assertEquals("10 Downing Street, London", balloon(view));
		// MapView works in microdegrees: 51.5 × 1,000,000 = 51500000 and -0.13 × 1,000,000 =
		// -130000.
		assertEquals(51500000, view.getMapCenter().getLatitudeE6());
		assertEquals(-130000, view.getMapCenter().getLongitudeE6());
	}

	@Test
	public void onlyAnAlertWithoutAPlaceGetsLocationNotReceived() {
		// The rows come back newest first. Row 0 has empty coordinates, row 1 has 0 and 0, and row
		// 2 has a real place.
		Notification list = list("-0.18", "-78.47", "0", "0", "", ""); // rows: newest first
		// Empty coordinates start no map.
		place(list, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		place(list, 1);
		assertNull(shadowOf(list).getNextStartedActivity());
		// Coordinates of 0 and 0 count as no place as well, so two notices have been shown.
		assertEquals(2, told("Location not received"));
		place(list, 2); // within a degree of the equator
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(LocationUtitliy.class.getName(), map.getComponent().getClassName());
		assertEquals("-0.18", map.getStringExtra("latitude"));
		// A real place adds no notice.
		assertEquals(2, told("Location not received"));
	}

	@Test
	public void withoutAnAddressTheBalloonShowsTheCoordinates() {
		LocationUtitliy map = (LocationUtitliy) Support.open(new Intent(RuntimeEnvironment.getApplication(),
				LocationUtitliy.class).putExtra("latitude", "-0.18").putExtra("longitude", "-78.47"));
		// The coordinates are joined with a comma and a space.
		assertEquals("-0.18, -78.47", balloon((MapView) map.findViewById(R.id.middleLayout)));
	}

	/** The recipient's list of today's alerts sent from the given places (latitude, longitude, ...). */
	private static Notification list(String... places) {
		String[] rs = Support.pair();
		String recipient = rs[0], sender = rs[1];
		// Each pair of places becomes one alert, so six strings give three rows.
		for (int i = 0; i < places.length; i += 2)
			Support.post("user/emergency_message_notification?", "insert_id", sender, "notification_date",
					DateUtils.getDate(), "latitude", places[i], "longitude", places[i + 1]);
		SosApplication.getInstance().setUserID(recipient);
		Notification list = (Notification) Support.open(new Intent(RuntimeEnvironment.getApplication(),
				Notification.class));
		Support.waitFor(() -> list.mListView.getAdapter() != null
				&& list.mListView.getAdapter().getCount() == places.length / 2);
		// Creates the row views, so callers can use getChildAt.
		shadowOf(list.mListView).populateItems();
		return list;
	}

	/** Taps the location button of the unread row i and waits for the list to reload as read. */
	private static void place(Notification list, int i) {
		// A reload sets a new adapter, so comparing references shows that the list has reloaded.
		Object before = list.mConAdapter;
		shadowOf(list.mListView).populateItems();
		list.mListView.getChildAt(i).findViewById(R.id.btnregistration).performClick();
		Support.waitFor(() -> list.mConAdapter != before);
	}

	private static long told(String message) {
		// Counts every dialog shown so far whose edtEmail text matches. The instanceof check skips
		// dialogs that lack that view.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.edtEmail) instanceof TextView
				&& message.equals(((TextView) d.findViewById(R.id.edtEmail)).getText().toString())).count();
	}

	private static String balloon(MapView view) {
		// The balloon is added after the address lookup, so the test waits for it.
		Support.waitFor(() -> view.findViewById(R.id.balloon_item_title) != null);
		return ((TextView) view.findViewById(R.id.balloon_item_title)).getText().toString();
	}
}
