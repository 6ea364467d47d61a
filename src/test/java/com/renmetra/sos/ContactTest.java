/*
 * Covers the contact list, the add and edit form, tab navigation between sections, field checks on
 * the form, and the five-contact limit. Each user gets a fresh number from mobile(), and signIn
 * makes that user the app's user. Child screens are opened from the intents their parents started,
 * and their results are handed back with receiveResult, as the system would do. After each test,
 * settle() waits for background requests and main-looper work to finish, so they cannot leak into
 * the next test.
 */
package com.renmetra.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetra.CommonUtility.DateUtils;
import com.renmetra.CommonUtility.URLCenter;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Before
	public void setUp() {
		Support.begin();
	}

	/** Lets the requests still running end here, not in the next test. */
	@After
	public void settle() {
		// The cast holds because the platform's shared AsyncTask executor is a ThreadPoolExecutor.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// All three must be true at once. Nothing is running, nothing is queued, and the callbacks
		// that finished tasks posted to the main looper have run.
		Support.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void listMarksNonUsersAndLongPressDeletes() throws JSONException {
		String me = signIn(mobile()), user = mobile();
		// Registering this number as a user makes Uma a user. Nia's number is never registered.
		Support.user(user);
		contact(me, "Uma", user);
		contact(me, "Nia", mobile());
		Contact c = open(Contact.class);
		rows(c, 2);
		// Loading the list sets the static count that the panic button reads elsewhere.
		assertEquals(2, URLCenter.contactCount);
		// The hint is a toast with a custom view, whose text is in edtEmail.
		assertEquals("To DELETE, long press on row.", text(ShadowToast.getLatestToast().getView(), R.id.edtEmail));
		// The status is hidden on a user's row and shown on a non-user's row.
		assertEquals(View.INVISIBLE, status(c, 0).getVisibility());
		assertEquals(View.VISIBLE, status(c, 1).getVisibility());
		// A long press on a row asks for confirmation, and delete() confirms it.
		delete(c, 0);
		rows(c, 1);
		// The server now holds only Nia.
		assertEquals("Nia", Support.post("custom/my_contacts?", "insert_id", me).getString("contact_name"));
		// the row that showed the user now shows the non-user
		assertEquals("Nia", text(c.mListView.getChildAt(0), R.id.txtName));
		// Rows are reused, so the status text and visibility must be reset for the non-user.
		assertEquals("Pending", status(c, 0).getText().toString());
		assertEquals(View.VISIBLE, status(c, 0).getVisibility());
		assertEquals(1, URLCenter.contactCount);
		delete(c, 0);
		// Deleting the last contact swaps the list for the noText view and sets the count to 0.
		Support.waitFor(() -> c.findViewById(R.id.noText).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, c.mListView.getVisibility());
		assertEquals(0, URLCenter.contactCount);
	}

	@Test
	public void addAndEditReloadTheList() {
		signIn(mobile());
		Contact c = open(Contact.class);
		// With no contacts, the list shows noText.
		Support.waitFor(() -> c.findViewById(R.id.noText).getVisibility() == View.VISIBLE);
		// btnRight opens the add form.
		c.btnRight.performClick();
		String m = mobile();
		// The email address is built from the number, so it differs from run to run as well.
		save(c, "Add", "Bo", m, m + "@mail.test", "Contact added successfully.");
		assertEquals(View.GONE, c.findViewById(R.id.noText).getVisibility());
		rows(c, 1);
		assertEquals("Bo", text(c.mListView.getChildAt(0), R.id.txtName));
		// Clicking a row opens the same form in edit mode.
		c.mListView.performItemClick(c.mListView.getChildAt(0), 0, 0);
		// Passing nulls keeps the number and email the form filled in, which the next check
		// confirms.
		Activity edit = save(c, "Update", "Bob", null, null, "Contact updated successfully.");
		assertEquals(m, text(edit, R.id.edtPhoneNumber));
		// The list reloads in the background, so the test waits for the adapter to show the new
		// name.
		Support.waitFor(() -> "Bob".equals(((Map<?, ?>) c.mListView.getAdapter().getItem(0)).get("contact_name")));
		rows(c, 1);
		assertEquals("Bob " + m, text(c.mListView.getChildAt(0), R.id.txtName) + " " + text(c.mListView.getChildAt(0), R.id.txtNumber));
	}

	@Test
	public void tabsSwitchSectionsAndChildrenHandBackTheirFlow() {
		// A separate sender lists m as a contact and alerts it from Paris coordinates, so m's list
		// has one row with a place.
		String m = mobile(), sender = Support.user(mobile());
		signIn(m);
		contact(sender, "Me", m);
		Support.post("user/emergency_message_notification?", "insert_id", sender, "latitude", "48.85", "longitude", "2.35", "notification_date", DateUtils.getDate());
		// Each tab on Home finishes Home and starts its section. Short class names start with a
		// dot because the classes are in the app's package.
		assertEquals(" .Notification .Contact .Settings", tabs(open(Home.class), R.id.btnNotication, R.id.btnContact, R.id.btnSettings));

		Contact c = open(Contact.class);
		c.btnRight.performClick();
		// In a child screen, the tab of its own section hands back a result that starts nothing
		// (shown as "-"). Every other tab makes Contact open that section.
		assertEquals(" - .Home .Notification .Settings", flows(c, R.id.btnContact, R.id.btnHome, R.id.btnNotication, R.id.btnSettings));
		assertEquals(" .Home .Notification .Settings", tabs(c, R.id.btnHome, R.id.btnNotication, R.id.btnSettings));

		Settings s = open(Settings.class);
		// Both of Settings' children hand back their flow in the same way.
		for (int child : new int[] { R.id.editProfile, R.id.changePass }) {
			s.findViewById(child).performClick();
			assertEquals(" - .Home .Notification .Contact", flows(s, R.id.btnSettings, R.id.btnHome, R.id.btnNotication, R.id.btnContact));
		}
		assertEquals(" .Home .Notification .Contact", tabs(s, R.id.btnHome, R.id.btnNotication, R.id.btnContact));

		Notification n = open(Notification.class);
		Support.waitFor(() -> n.mListView.getAdapter() != null);
		// Lets the list lay out its rows so that row 0 can be clicked.
		layout();
		// The location button opens the map as Notification's child.
		n.mListView.getChildAt(0).findViewById(R.id.btnregistration).performClick();
		assertEquals(" - .Home .Contact .Settings", flows(n, R.id.btnNotication, R.id.btnHome, R.id.btnContact, R.id.btnSettings));
		assertEquals(" .Home .Contact .Settings", tabs(n, R.id.btnHome, R.id.btnContact, R.id.btnSettings));
	}

	@Test
	public void addChecksEachFieldInTurnAndKeepsARefusedForm() {
		String me = signIn(mobile()), taken = mobile();
		contact(me, "Al", taken);
		Contact c = open(Contact.class);
		rows(c, 1);
		c.btnRight.performClick();
		Activity a = Support.open(shadowOf(c).getNextStartedActivity());
		// Pressing save on an empty form reports the first field.
		assertEquals("Please Enter First Name", press(a));
		set(a, R.id.edtFname, "Cy");
		set(a, R.id.edtPhoneNumber, "   ");
		// A number made only of spaces counts as missing.
		assertEquals("Please Enter Mobile Number", press(a));
		set(a, R.id.edtPhoneNumber, "1234567890123456");
		// Sixteen digits are rejected as invalid.
		assertEquals("Please Enter Valid Mobile Number", press(a));
		set(a, R.id.edtPhoneNumber, "123456789012345");
		// Fifteen digits pass, so the check moves on to the email.
		assertEquals("Please Enter Email Id", press(a));
		set(a, R.id.edtEmailAddress, "cy@mail");
		// An address with no dot after the @ is rejected.
		assertEquals("Please Enter Valid Email Id", press(a));
		set(a, R.id.edtEmailAddress, "cy@mail.test");
		set(a, R.id.edtPhoneNumber, taken);
		// A number already in the owner's contacts is refused by the server after the form has
		// passed every check.
		a.findViewById(R.id.btnLogin).performClick();
		Support.waitFor(() -> "This mobile number is already in your contacts.".equals(Support.message()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		// Closing the refusal keeps the form open with what was typed.
		assertFalse(a.isFinishing());
	}

	@Test
	public void fiveContactsHideTheAddButtonUntilOneIsDeleted() {
		String me = signIn(mobile());
		for (int i = 0; i < 5; i++)
			contact(me, "C" + i, mobile());
		Contact c = open(Contact.class);
		rows(c, 5);
		// At five contacts, the add button is hidden and a message is shown.
		assertEquals(View.INVISIBLE, c.btnRight.getVisibility());
		assertEquals("You have reached the limit of five contacts.", Support.message());
		// Deleting one contact brings the add button back.
		delete(c, 4);
		rows(c, 4);
		assertEquals(View.VISIBLE, c.btnRight.getVisibility());
	}

	private static String mobile() {
		// The number is "7" followed by nanoTime mod 10^11 with no padding, so a remainder of 123
		// gives "7123". Numbers differ between calls as the clock moves.
		return "7" + System.nanoTime() % 100000000000L;
	}

	private static String signIn(String mobile) {
		// Registers a user with this number and makes it the app's user.
		String id = Support.user(mobile);
		SosApplication.getInstance().setUserID(id);
		return id;
	}

	private static void contact(String owner, String name, String mobile) {
		// The contact is added on the server for the owner, with an empty email.
		Support.post("user/add_contact?", "insert_id", owner, "name", name, "mobile_number", mobile, "email_id", "");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Class<T> type) {
		return (T) Support.open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static void layout() {
		// Runs the main looper for 100 ms, so posted layout and short delays complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the list to hold this many contacts and lays it out. */
	private static void rows(Contact c, int count) {
		Support.waitFor(() -> c.mListView.getAdapter() != null && c.mListView.getAdapter().getCount() == count);
		layout();
	}

	private static TextView status(Contact c, int row) {
		// The status view of a visible row.
		return c.mListView.getChildAt(row).findViewById(R.id.txtStatus);
	}

	private static void delete(Contact c, int position) {
		ListView list = c.mListView;
		// The long-click listener is called directly with the row's view and position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		// Confirms the deletion with the latest alert dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String text(Object in, int id) {
		// Activity and View both have findViewById but share no type for it, so each case is cast
		// separately.
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static void set(Activity a, int id, String value) {
		// A null value leaves the field as it is.
		if (value != null)
			((TextView) a.findViewById(id)).setText(value);
	}

	private static String press(Activity a) {
		a.findViewById(R.id.btnLogin).performClick();
		// The message is read only after the looper has run, so the dialog that the press posted
		// is shown by then.
		layout();
		return Support.message();
	}

	/** Fills the form the list opened (null keeps a field), saves, and hands the OK's result to the list. */
	private static Activity save(Contact c, String button, String name, String mobile, String email, String reply) {
		Intent in = shadowOf(c).getNextStartedActivity();
		Activity a = Support.open(in);
		// The button reads "Add" for a new contact and "Update" for an edit, which tells the two
		// modes apart.
		assertEquals(button, text(a, R.id.btnLogin));
		set(a, R.id.edtFname, name);
		set(a, R.id.edtPhoneNumber, mobile);
		set(a, R.id.edtEmailAddress, email);
		a.findViewById(R.id.btnLogin).performClick();
		Support.waitFor(() -> reply.equals(Support.message()));
		// Closing the reply dialog is what finishes the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertTrue(a.isFinishing());
		// The form's result is passed back to the list, which reloads from it.
		shadowOf(c).receiveResult(in, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	/** Presses each tab of a section; gives the screens it starts. */
	private static String tabs(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			a.findViewById(id).performClick();
			// Every tab press finishes the current section.
			assertTrue(a.isFinishing());
			b.append(' ').append(shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
		}
		return b.toString();
	}

	/** Opens the child the parent started, presses each tab and hands its result back; gives what the parent opens ("-": nothing). */
	private static String flows(Activity parent, int... ids) {
		Intent in = shadowOf(parent).getNextStartedActivity();
		Activity child = Support.open(in);
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			child.findViewById(id).performClick();
			// The child's result is delivered after each press, as if the child had closed. The
			// parent then either starts a screen or starts nothing.
			shadowOf(parent).receiveResult(in, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			Intent next = shadowOf(parent).getNextStartedActivity();
			// null means the parent started nothing.
			b.append(' ').append(next == null ? "-" : next.getComponent().getShortClassName());
		}
		return b.toString();
	}
}
