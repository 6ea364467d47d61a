/*
 * Signs a user in: the login button validates the email and password fields, and only then posts
 * them with the device id to the login URL through PostDataAndGetData. The reply comes back in
 * GetResult, which stores the user id. It saves the credentials when the remember box is ticked,
 * then opens Contact or Home depending on the contact count. onCreate starts GCM registration when
 * no device id is known and pre-fills the fields from the remember-me state.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.ForGotPasswordDialog;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Login extends FragmentActivity implements OnClickListener,
		parseListner {
	Button btnLeft, btnRight;
	EditText mEdEmail, mEdPass;
	CheckedTextView mCheckTextView;
	SosApplication mApplication = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Registration is only requested while the application holds no device id. Its outcome is
		// not read here; preAuthenticationValidation checks the GCM registration id again before
		// any login request is sent.
		if (SosApplication.getInstance().getDeviceID().equalsIgnoreCase("")) {

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}

		mApplication = SosApplication.getInstance();
		((TextView) findViewById(R.id.txtTitle)).setText("Login");
		btnLeft = (Button) findViewById(R.id.btnleft);
		btnRight = (Button) findViewById(R.id.btnright);

		// The shared title bar's side buttons have no action on this screen, so both are hidden.
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight.setVisibility(View.INVISIBLE);

		mEdEmail = (EditText) findViewById(R.id.edtEmailAddress);
		mEdPass = (EditText) findViewById(R.id.edtPassword);
		TextView mForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		mForgotPassword.setOnClickListener(this);
		mCheckTextView = (CheckedTextView) findViewById(R.id.txtRemver);
		mCheckTextView.setCompoundDrawablePadding(10);
		// The remember box only flips its own checked state here; it is read once a login succeeds
		// in GetResult.
		mCheckTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckedTextView) v).toggle();
			}
		});
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnregistration).setOnClickListener(this);

		// Restores the credentials and ticked box saved by an earlier successful login with the
		// box checked.
		if (mApplication.isRemember()) {
			mEdEmail.setText(mApplication.getUserName());
			mEdPass.setText(mApplication.getUserPassword());
			mCheckTextView.setChecked(true);

		}
		

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtForgotPassword) {
			new ForGotPasswordDialog().show(getSupportFragmentManager(), "");
		} else if (v.getId() == R.id.btnLogin) {
			preAuthenticationValidation();
		} else if (v.getId() == R.id.btnregistration) {
			startActivity(new Intent(this, Registration.class));
		}
	}

	/**
	 * The checks run in a fixed order: empty email, email format, empty password, missing GCM
	 * registration id. The first one that fails shows its message and nothing is sent. Emails are
	 * trimmed for checking, but authenticateUser receives the untrimmed field text.
	 */
	private void preAuthenticationValidation() {
		if (mEdEmail.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Email Id", Login.this, "");
		} else if (!DialogUtility.isValidEmail(mEdEmail.getText().toString()
				.trim())) {
			DialogUtility
					.showMessage("Please Enter Valid Email Id", Login.this, "");
		} else if (mEdPass.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Password", Login.this, "");
		}

		else if (GCMRegistrar.getRegistrationId(this).equalsIgnoreCase("")) {
			DialogUtility
					.showMessage(
							"First Configure your phone with Gmail to get Notification.",
							Login.this, "");
		} else {
			authenticateUser(mEdEmail.getText().toString(), mEdPass.getText()
					.toString());
		}
	}

	private void authenticateUser(String email, String password) {
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("email_id", email);
		mParam.put("password", password);
		mParam.put("device_type", "Android");
		// Without a device id from the application, a fixed device_id value is sent instead.
		if (SosApplication.getInstance().getDeviceID().equalsIgnoreCase("")) {
			mParam.put("device_id", "3215");
		} else {
			mParam.put("device_id", SosApplication.getInstance().getDeviceID());
		}
		// The parsed server response is delivered to this activity's GetResult.
		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, mParam, "POST",
				URLCenter.loginURL, 0, 0, false, true);
		postDataAndGetData.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void GetResult(Object jsonDataO, int responce) {
		// A null or empty result is ignored without any message; any non-null result clears
		// Splash.isStarted.
		if (jsonDataO != null) {
			Splash.isStarted = false;
			ArrayList<Object> mAllData = (ArrayList<Object>) jsonDataO;
			if (mAllData.size() != 0) {
				LinkedHashMap<String, String> mTemp = (LinkedHashMap<String, String>) mAllData
						.get(0);
				// Only the first map of the result is read, and "success" must equal "1"; any
				// other value shows the server's "message" text.
				if (mTemp.get("success").equalsIgnoreCase("1")) {

					mApplication.setUserID(mTemp.get("insert_id"));
					// Credentials and the auto-login flag are stored only when the box is ticked;
					// an unticked box leaves earlier stored values untouched.
					if (mCheckTextView.isChecked()) {
						mApplication.setRemember(true);
						mApplication.setAutoLogin(true);
						mApplication.setUserName(mEdEmail.getText().toString());
						mApplication.setUserPassword(mEdPass.getText()
								.toString());
					}
					// contact_count must be an integer string. For example, "0" opens Contact so
					// the user can add contacts first, while "3" opens Home.
					URLCenter.contactCount = Integer.parseInt(mTemp
							.get("contact_count"));
					if (URLCenter.contactCount <= 0) {
						startActivity(new Intent(this, Contact.class));

					} else {

						startActivity(new Intent(this, Home.class));

					}
					// Login is finished so that back from the next screen does not return to it.
					finish();
				} else {
					DialogUtility.showMessage(mTemp.get("message"), Login.this,
							"");
				}

			}
		}
	}

}
