/*
 * Loads the user's profile into the registration form and saves edits back to the server. onCreate
 * reuses the registration layout with the password fields hidden and the button relabelled Save,
 * then requests the profile with tag 1. Save runs validation, which posts the update with tag 2
 * only when every check passes. Both replies arrive in GetResult, which fills the form for tag 1
 * and shows the server message for tag 2. Tab buttons close the screen and hand a "flow" letter
 * back to the caller so it can open that tab.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EditProfile extends BaseActivity implements View.OnClickListener,
		parseListner {

	private EditText edtFname;
	private EditText edtLname;
	private EditText edtPhone;
	private EditText edtEmail;
	private EditText edtPass;
	private EditText edtConfirmPass;
	Button btnSave;
	View view;
	String mContactID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.registration, null);
		mCommLayout.addView(view);
		txtTitle.setText("My Profile");
		btnRight.setVisibility(View.INVISIBLE);
		btnSett.setBackgroundResource(R.drawable.settings_h);
		btnLeft.setBackgroundResource(R.drawable.btnbackselector);
		btnLeft.setOnClickListener(this);
		edtFname = (EditText) findViewById(R.id.edtFname);
		edtLname = (EditText) findViewById(R.id.edtLname);
		edtPhone = (EditText) findViewById(R.id.edtPhoneNumber);
		edtEmail = (EditText) findViewById(R.id.edtEmailAddress);
		edtPass = (EditText) findViewById(R.id.edtPassword);
		edtConfirmPass = (EditText) findViewById(R.id.edtConfirmPass);
		// The registration layout's login button serves as Save.
		btnSave = (Button) findViewById(R.id.btnLogin);
		btnSave.setOnClickListener(this);
		edtPass.setVisibility(View.GONE);
		edtConfirmPass.setVisibility(View.GONE);
		btnSave.setText("Save");
		loadProfile();
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.btnHome:
			mIntent.putExtra("flow", "h");
			// Result code 100 carries a "flow" letter: h, n or c for Home, Notification or
			// Contact.
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnNotication:
			mIntent.putExtra("flow", "n");
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnContact:
			mIntent.putExtra("flow", "c");
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnSettings:
			// Settings closes the screen without a flow extra, returning to the caller unchanged.
			finish();
			break;
		case R.id.btnLogin:
			validation();
			break;
		case R.id.btnleft:
			finish();
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure shows its message and stops; the update is posted
	 * only when all of them pass. Fields are trimmed first, so input made only of spaces counts as
	 * empty.
	 */
	public void validation() {
		if (edtFname.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter First Name.", this,
					"");
		} else if (edtLname.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Last Name.", this,
					"");
		} else if (edtPhone.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Mobile Number.",
					this, "");
		} else if (edtPhone.getText().toString().trim().length() > 14) {
			DialogUtility.showMessage("Please Enter Valid Mobile Number",
					this, "");
		} else if (edtEmail.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Email Id", this, "");
		} else if (!DialogUtility.isValidEmail(edtEmail.getText().toString()
				.trim())) {
			DialogUtility.showMessage("Please Enter Valid Email Id", this,
					"");
		} else {
			saveProfile();
		}

	}

	public void saveProfile() {
		HashMap<String, String> mParam = new HashMap<String, String>();
		// Identifies the user whose profile is updated; the same id keys loadProfile.
		mParam.put("insert_id", SosApplication.getInstance().getUserID());
		mParam.put("first_name", edtFname.getText().toString().trim());
		mParam.put("last_name", edtLname.getText().toString().trim());
		mParam.put("mobile_number", edtPhone.getText().toString().trim());
		mParam.put("email_id", edtEmail.getText().toString().trim());
		PostDataAndGetData mPostData = new PostDataAndGetData(this, null,
				mParam, "POST", URLCenter.updateProfileURL,
				2, 0, false, true);
		mPostData.execute();
	}

	public void loadProfile() {
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("insert_id", SosApplication.getInstance().getUserID());
		PostDataAndGetData mPostData = new PostDataAndGetData(this, null,
				mParam, "POST", URLCenter.viewProfileURL,
				1, 0, false, true);
		mPostData.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void GetResult(Object jsonDataO, int responce) {
		if (jsonDataO != null) {
			ArrayList<LinkedHashMap<String, String>> mTemp = (ArrayList<LinkedHashMap<String, String>>) jsonDataO;
			if (mTemp.size() != 0) {
				LinkedHashMap<String, String> mdata = mTemp.get(0);
				if (mdata.get("success").equalsIgnoreCase("1")) {
					if (responce == 2) {
						// The "finish" argument is passed to DialogUtility only on a successful
						// save; errors pass "".
						DialogUtility.showMessage(mdata.get("message"), this,
								"finish");
					} else {
						// Any other successful tag, here the load reply, fills the form.
						getAndSetValues(mdata);
					}
				} else {
					DialogUtility.showMessage(mdata.get("message"), this, "");
				}
			}
		}
	}

	/**
	 * Copies the four profile fields into the form; the hidden password fields are not touched.
	 */
	private void getAndSetValues(LinkedHashMap<String, String> mTemp) {
		edtFname.setText(mTemp.get("first_name"));
		edtLname.setText(mTemp.get("last_name"));
		edtPhone.setText(mTemp.get("mobile_number"));
		edtEmail.setText(mTemp.get("email_id"));
	}

}
