/*
 * Drives the account screens under Robolectric, with server calls made through Support.post and
 * fresh users with unique mobiles and random emails, so the tests don't collide. The helpers type
 * into fields, press the submit view and wait for the AlertCustomDialog message it brings, or wait
 * for the next started activity. Each test then checks what the screen shows and what the server
 * or the stored settings hold afterwards, e.g. by logging in again with the new password.
 */
package com.renmetra.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renmetra.CommonUtility.AlertCustomDialog;
import com.renmetra.CommonUtility.URLCenter;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs through the screens, against the alert service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Seeded from the clock's nanoseconds mod 10,000,000, so each run starts at a different number
	 * below ten million; mobile() prefixes "55" and increments it, e.g. 1234567 gives "551234567".
	 */
	private static int numbers = (int) (System.nanoTime() % 10000000);
	private SosApplication app;

	@Before
	public void setUp() {
		Support.begin();
		app = SosApplication.getInstance();
	}

	private static String mobile() {
		return "55" + numbers++;
	}

	private static String email(String id) {
		// Reads a user's email from the profile service by insert id; the tests use it to log in
		// as users made by Support.user.
		return Support.post("custom/my_profile_view?", "insert_id", id).optString("email_id");
	}

	private static Activity open(Class<? extends Activity> type) {
		// Starts the activity by its class name in the app's package with ACTION_MAIN.
		return Support.open(new Intent(Intent.ACTION_MAIN).setClassName("com.renmetra.sos", type.getName()));
	}

	private static TextView view(Object in, int id) {
		// Looks in a dialog or an activity; the cast holds for EditText, Button and
		// CheckedTextView, which all extend TextView.
		return (TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id));
	}

	/** Clicks and gives the text of the message dialog that it brings (at once or after a reply). */
	private static String click(Object in, int id) {
		// The dialog open before the click is remembered, so the wait ends only on a new dialog
		// whose class is nested in AlertCustomDialog.
		Dialog before = ShadowDialog.getLatestDialog();
		view(in, id).performClick();
		Support.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d != null && d.getClass().getEnclosingClass() == AlertCustomDialog.class;
		});
		return Support.message();
	}

	/** Steps: a view id and its text to type, or a message that the submit button must bring. */
	private static void walk(Activity a, Object... steps) {
		// Steps come as an Integer id followed by its text, taken with ++i, or as an expected
		// message checked after clicking btnLogin, the submit view on every screen here; e.g.
		// (R.id.edtFname, "Ann", "Done") types Ann, then expects Done.
		for (int i = 0; i < steps.length; i++)
			if (steps[i] instanceof Integer)
				view(a, (Integer) steps[i]).setText((String) steps[++i]);
			else
				assertEquals(steps[i], click(a, R.id.btnLogin));
	}

	private static void ok() {
		// Dismisses the message dialog through its btnCancel view, then runs the main looper's
		// pending tasks so that what the dismissal starts is done before the asserts.
		view(ShadowDialog.getLatestDialog(), R.id.btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another and gives that one's class name. */
	private static String started(Activity from) {
		// A one-element array lets the lambda store the intent, since a lambda may only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent it returns off the queue, so the wait ends at
		// the first start after the last call.
		Support.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	private static String login(String email, String password) {
		// success is "1" for a good login and "0" otherwise, as the tests assert.
		return Support.post("custom/login?", "email_id", email, "password", password).optString("success");
	}

	@Test
	public void signUpFromLogin() {
		Activity login = open(Login.class);
		login.findViewById(R.id.btnregistration).performClick();
		Activity r = Support.next(login);
		String email = UUID.randomUUID() + "@example.com";
		walk(r, R.id.edtFname, "Ann", R.id.edtLname, "Lee", R.id.edtPhoneNumber, mobile(), R.id.edtEmailAddress,
				email, R.id.edtPassword, "secret1", R.id.edtConfirmPass, "secret1",
				"Registration successful. Please log in.");
		ok();
		assertTrue(r.isFinishing());
		// Logs in again on the server to prove the account exists with the password typed.
		assertEquals("1", login(email, "secret1"));
	}

	@Test
	public void logInRoutesByContactsAndRemembers() {
		// Two fresh users; only withContact gets a contact, and that decides the screen after
		// login.
		String bare = Support.user(mobile()), withContact = Support.user(mobile());
		Support.post("user/add_contact?", "insert_id", withContact, "name", "Bo", "mobile_number", mobile());
		Activity l = open(Login.class);
		walk(l, R.id.edtEmailAddress, email(bare), R.id.edtPassword, "secret1");
		l.findViewById(R.id.btnLogin).performClick();
		// A user with no contacts goes to Contact, and without the remember box nothing is kept
		// for auto-login.
		assertEquals(Contact.class.getName(), started(l));
		assertEquals(bare, app.getUserID());
		assertFalse(app.isRemember() || app.isAutoLogin());

		l = open(Login.class);
		walk(l, R.id.edtEmailAddress, email(withContact), R.id.edtPassword, "secret1");
		// Ticking txtRemver is expected to turn on both remember and auto-login, which the
		// preference check below reads.
		l.findViewById(R.id.txtRemver).performClick();
		l.findViewById(R.id.btnLogin).performClick();
		assertEquals(Home.class.getName(), started(l));
		assertTrue(l.isFinishing());
		assertEquals(withContact, app.getUserID());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAutologin", false));
		// remembered: the next Login is filled in
		l = open(Login.class);
		assertEquals(email(withContact), view(l, R.id.edtEmailAddress).getText().toString());
		assertEquals("secret1", view(l, R.id.edtPassword).getText().toString());
		assertTrue(((CheckedTextView) l.findViewById(R.id.txtRemver)).isChecked());
	}

	@Test
	public void forgotPasswordDialogClosesOnSuccess() {
		// The email of a new user, so the reset request is for a registered address.
		String email = email(Support.user(mobile()));
		Activity l = open(Login.class);
		l.findViewById(R.id.txtForgotPassword).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog forgot = ShadowDialog.getLatestDialog();
		view(forgot, R.id.edtEmail).setText(email);
		assertEquals("Your password has been sent to your email address.", click(forgot, R.id.btnSubmit));
		// The forgot-password dialog is expected to close after its success message.
		assertFalse(forgot.isShowing());
	}

	@Test
	public void splashFetchesCountsThenHomeWithAutoLoginElseLogin() {
		// other lists me as a contact and then sends an emergency notification, which must count
		// as one notification for me; my own two contacts give a contact count of 2.
		String me = Support.user(mobile()), myMobile = Support.post("custom/my_profile_view?", "insert_id", me)
				.optString("mobile_number"), other = Support.user(mobile());
		Support.post("user/add_contact?", "insert_id", other, "name", "Me", "mobile_number", myMobile);
		Support.post("user/emergency_message_notification?", "insert_id", other, "notification_date", "2024-1-1 9:00:00");
		Support.post("user/add_contact?", "insert_id", me, "name", "A", "mobile_number", mobile());
		Support.post("user/add_contact?", "insert_id", me, "name", "B", "mobile_number", mobile());
		app.setUserID(me);
		app.setAutoLogin(true);
		Activity splash = open(Splash.class);
		assertEquals(Home.class.getName(), started(splash));
		// The counts are polled after Home starts, since they may still be arriving.
		Support.waitFor(() -> URLCenter.notiCount == 1 && URLCenter.contactCount == 2);

		// With auto-login off, Splash goes to Login even though a user id is set.
		app.setAutoLogin(false);
		app.setUserID(me);
		assertEquals(Login.class.getName(), started(open(Splash.class)));
	}

	@Test
	public void settingsTogglesAutoLoginAndLogsOut() {
		String id = Support.user(mobile());
		app.setUserID(id);
		app.setAutoLogin(true);
		Activity s = open(Settings.class);
		// btnLogout only toggles auto-login on this screen; logging out is done through btnright.
		TextView toggle = view(s, R.id.btnLogout);
		toggle.performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAutologin", true));
		assertEquals(id, app.getUserID()); // still signed in
		toggle.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAutologin", false));
		// A nonzero count shows that logging out resets it to 0.
		URLCenter.notiCount = 3;
		s.findViewById(R.id.btnright).performClick();
		assertEquals(Login.class.getName(), started(s));
		assertTrue(s.isFinishing());
		assertFalse(app.isAutoLogin());
		assertEquals("", app.getUserID());
		assertEquals(0, URLCenter.notiCount);
		// Logging out is expected to clear the GCM registration as well.
		assertEquals("", GCMRegistrar.getRegistrationId(s));
	}

	@Test
	public void editProfileLoadsAndSaves() {
		String m = mobile(), id = Support.user(m);
		app.setUserID(id);
		Activity s = open(Settings.class);
		s.findViewById(R.id.editProfile).performClick();
		Activity e = Support.next(s);
		// The profile loads after the screen opens, so the first name field is polled until it
		// shows Ann.
		Support.waitFor(() -> view(e, R.id.edtFname).getText().toString().equals("Ann"));
		assertEquals(m, view(e, R.id.edtPhoneNumber).getText().toString());
		assertEquals(email(id), view(e, R.id.edtEmailAddress).getText().toString());
		walk(e, R.id.edtFname, "Bo", "Profile updated successfully.");
		ok();
		assertTrue(e.isFinishing());
		assertEquals("Bo", Support.post("custom/my_profile_view?", "insert_id", id).optString("first_name"));
	}

	@Test
	public void changePasswordSavesAndStoredPasswordFollows() {
		String id = Support.user(mobile());
		app.setUserID(id);
		app.setUserPassword("secret1");
		Activity s = open(Settings.class);
		s.findViewById(R.id.changePass).performClick();
		Activity c = Support.next(s);
		// On this screen edtFname, edtLname and edtPassword hold the old, new and retyped
		// passwords.
		walk(c, R.id.edtFname, "secret1", R.id.edtLname, "newpass", R.id.edtPassword, "newpass",
				"Password changed successfully.");
		// The stored password is already changed when the success message shows, before the dialog
		// is dismissed.
		assertEquals("newpass", app.getUserPassword());
		ok();
		assertTrue(c.isFinishing());
		assertEquals("1", login(email(id), "newpass"));
	}

	@Test
	public void loginAndForgotPasswordValidateInOrder() {
		app.setDeviceID("device"); // Login then doesn't register with GCM
		Activity l = open(Login.class);
		// Each message is what submit gives at that state: an empty email, then "ann@", then a
		// padded valid address, which is accepted so the password check is reached, then a
		// one-letter password, which passes on to the Gmail check.
		walk(l, "Please Enter Email Id", R.id.edtEmailAddress, "ann@", "Please Enter Valid Email Id",
				R.id.edtEmailAddress, " ann@example.com ", "Please Enter Password", R.id.edtPassword, "x",
				"First Configure your phone with Gmail to get Notification.");
		l.findViewById(R.id.txtForgotPassword).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog forgot = ShadowDialog.getLatestDialog();
		assertEquals("Please Enter Email Id", click(forgot, R.id.btnSubmit));
		view(forgot, R.id.edtEmail).setText("ann.example.com");
		assertEquals("Please Enter Valid Email Id", click(forgot, R.id.btnSubmit));
		// None of the failed attempts started another screen.
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void registrationValidatesInOrder() {
		Activity r = Robolectric.buildActivity(Registration.class).setup().get();
		// Before GCM registration the form gives the Gmail message ahead of any field check;
		// registering lets the field checks run in order.
		walk(r, "First Configure your phone with Gmail to get Notification.");
		GCMRegistrar.register(r, "YOUR_GCM_SENDER_ID");
		// A blank first name counts as empty, a 15-digit mobile is refused and a 14-digit one
		// accepted, and a 4-letter password is too short while 5 letters is enough.
		walk(r, R.id.edtFname, " ", "Please Enter First Name.", R.id.edtFname, "Ann", "Please Enter Last Name.",
				R.id.edtLname, "Lee", "Please Enter Mobile Number.", R.id.edtPhoneNumber, "123456789012345",
				"Please Enter Valid Mobile Number", R.id.edtPhoneNumber, "12345678901234", "Please Enter Email Id",
				R.id.edtEmailAddress, "ann", "Please Enter Valid Email Id", R.id.edtEmailAddress, "a@example.com",
				"Please Enter Password.", R.id.edtPassword, "abcd", "Password length should be of five Characters",
				R.id.edtPassword, "abcde", R.id.edtConfirmPass, "abcdf", "Password and Confirm password must be same");
	}

	@Test
	public void editProfileValidatesInOrder() {
		app.setUserID(Support.user(mobile()));
		Activity e = open(EditProfile.class);
		// Waits for the loaded profile so that it doesn't overwrite the values typed next.
		Support.waitFor(() -> view(e, R.id.edtFname).getText().length() > 0);
		// Each field is emptied in turn, since the loaded profile has filled all of them.
		walk(e, R.id.edtFname, " ", "Please Enter First Name.", R.id.edtFname, "Bo", R.id.edtLname, "",
				"Please Enter Last Name.", R.id.edtLname, "Lee", R.id.edtPhoneNumber, "",
				"Please Enter Mobile Number.", R.id.edtPhoneNumber, "123456789012345", "Please Enter Valid Mobile Number",
				R.id.edtPhoneNumber, "12345678901234", R.id.edtEmailAddress, "", "Please Enter Email Id",
				R.id.edtEmailAddress, "bo@", "Please Enter Valid Email Id");
	}

	@Test
	public void changePasswordValidatesInOrder() {
		Activity c = open(ChangePassword.class);
		// Pressing submit with no old password gives the first message; the fields then follow the
		// same old, new, retyped order as in the save test.
		walk(c, "Please Enter Old Password", R.id.edtFname, "secret1", "Please Enter new Password",
				R.id.edtLname, "abcd", "Password length should be of five Characters", R.id.edtLname, "abcde",
				"Please retype new password.", R.id.edtPassword, "abcdf", "New and Retype password should match.");
	}

	@Test
	public void serverRefusalsShowItsMessageAndKeepTheScreen() {
		String id = Support.user(mobile()), email = email(id);
		Activity l = open(Login.class);
		// A wrong password shows the server's message, starts nothing and stores no user id.
		walk(l, R.id.edtEmailAddress, email, R.id.edtPassword, "wrong1", "Invalid email address or password.");
		assertNull(shadowOf(l).getNextStartedActivity());
		assertEquals("", app.getUserID());
		l.findViewById(R.id.txtForgotPassword).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog forgot = ShadowDialog.getLatestDialog();
		// Prefixing "nobody" keeps the address well formed but unregistered, so the server's
		// refusal is shown and the dialog stays open.
		view(forgot, R.id.edtEmail).setText("nobody" + email);
		assertEquals("This email address is not registered.", click(forgot, R.id.btnSubmit));
		assertTrue(forgot.isShowing());

		Activity r = Robolectric.buildActivity(Registration.class).setup().get();
		// Registering an existing email is refused, the screen stays open, and the new password
		// does not log in, so the account is unchanged.
		walk(r, R.id.edtFname, "Cy", R.id.edtLname, "Lee", R.id.edtPhoneNumber, mobile(), R.id.edtEmailAddress, email,
				R.id.edtPassword, "secret2", R.id.edtConfirmPass, "secret2", "This email address is already registered.");
		ok();
		assertFalse(r.isFinishing());
		assertEquals("0", login(email, "secret2"));

		app.setUserID(id);
		app.setUserPassword("secret1");
		Activity c = open(ChangePassword.class);
		walk(c, R.id.edtFname, "wrong1", R.id.edtLname, "newpass", R.id.edtPassword, "newpass",
				"Old password is incorrect.");
		// A refused change leaves the stored password as it was, and the screen stays open after
		// the dialog.
		assertEquals("secret1", app.getUserPassword());
		ok();
		assertFalse(c.isFinishing());
	}
}
