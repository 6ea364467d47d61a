/*
 * Collects sign-up details, checks them in a fixed order and posts them to the registration
 * endpoint. onCreate inflates the form into the shared BaseActivity layout and routes the submit
 * and back buttons to onClick. Submit runs registrationValidation, which shows the first failing
 * rule as a dialog and calls postDetailsToServer only when every rule passes. The request goes
 * through PostDataAndGetData, and GetResult shows the server's message from the parsed reply.
 */
package com.renmetra.sos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Registration extends BaseActivity implements View.OnClickListener, parseListner {

	private EditText edtFname, edtLname, edtPhone, edtEmail, edtPass,
	edtConfirmPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommLayout.addView(LayoutInflater.from(this).inflate(R.layout.registration, null));
		txtTitle.setText("Registration");
		notiCount.setVisibility(View.GONE);
		findViewById(R.id.bottom).setVisibility(View.GONE);
		btnRight.setVisibility(View.INVISIBLE);
		btnLeft.setBackgroundResource(R.drawable.btnbackselector);
		btnLeft.setOnClickListener(this);
		edtFname = (EditText) findViewById(R.id.edtFname);
		edtLname = (EditText) findViewById(R.id.edtLname);
		edtPhone = (EditText) findViewById(R.id.edtPhoneNumber);
		edtEmail = (EditText) findViewById(R.id.edtEmailAddress);
		edtPass = (EditText) findViewById(R.id.edtPassword);
		edtConfirmPass = (EditText) findViewById(R.id.edtConfirmPass);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			registrationValidation();
			break;
		case R.id.btnleft:
			finish();
			break;
		}
	}

	/**
	 * Checks run top to bottom and stop at the first failure, so each tap shows at most one
	 * message. A missing GCM registration ID blocks sign-up before any field is read. Names, phone
	 * and email are trimmed before checking. The phone is rejected only when empty or longer than
	 * 14 characters, so "12345" passes. The password is not trimmed, must be at least five
	 * characters long, and must equal the confirmation exactly, including case.
	 */
	public void registrationValidation() {
		String deviceKey = GCMRegistrar.getRegistrationId(this);
		if (deviceKey.equalsIgnoreCase("")) {
			DialogUtility.showMessage("First Configure your phone with Gmail to get Notification.", this, "");
		}else if (edtFname.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter First Name.", this, "");
		} else if (edtLname.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Last Name.", this, "");
		} else if (edtPhone.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Mobile Number.", this, "");
		}else if (edtPhone.getText().toString().trim().length()>14) {
			DialogUtility.showMessage("Please Enter Valid Mobile Number", this, "");
		} else if (edtEmail.getText().toString().trim().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Email Id", this, "");
		}else if (!DialogUtility.isValidEmail(edtEmail.getText().toString()
				.trim())) {
			DialogUtility.showMessage("Please Enter Valid Email Id", this, "");
		}else if (edtPass.getText().toString().equalsIgnoreCase("")) {
			DialogUtility.showMessage("Please Enter Password.", this, "");
		}else if (edtPass.getText().toString().length() < 5) {
			DialogUtility.showMessage("Password length should be of five Characters", this, "");
		}else if (!edtPass.getText().toString().equals(edtConfirmPass.getText().toString())) {
			DialogUtility.showMessage("Password and Confirm password must be same", this, "");
		} else {
			postDetailsToServer();
		}
	}

	public void postDetailsToServer() {
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("first_name", edtFname.getText().toString().trim());
		mParam.put("last_name", edtLname.getText().toString().trim());
		mParam.put("mobile_number", edtPhone.getText().toString().trim());
		mParam.put("email_id", edtEmail.getText().toString().trim());
		// When SosApplication holds no device ID, a fixed literal is sent in its place so the
		// field is never empty.
		if(SosApplication.getInstance().getDeviceID().equalsIgnoreCase("")){
			mParam.put("device_id", "3215");
		}else{
			mParam.put("device_id", SosApplication.getInstance().getDeviceID());
		}
	// The password is sent as typed, untrimmed, which matches the value the validation checked.
	mParam.put("password", edtPass.getText().toString());
	mParam.put("device_type", "Android");
	PostDataAndGetData mPostData = new PostDataAndGetData(this, null, mParam,
	"POST", URLCenter.registrationURL, 1, 0, false, true);
	mPostData.execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void GetResult(Object jsonDataO, int responce) {
		// Expects a list of string maps and reads only the first one; a null or empty response
		// shows nothing. A "success" value of "1" shows the server message with the "finish" tag,
		// and any other value shows it with an empty tag.
		if (jsonDataO != null) {
		ArrayList<LinkedHashMap<String, String>> mTemp = (ArrayList<LinkedHashMap<String, String>>) jsonDataO;
		if (mTemp.size() != 0) {
		LinkedHashMap<String, String> mdata = mTemp.get(0);
		if (mdata.get("success").equalsIgnoreCase("1")) {
			DialogUtility.showMessage(mdata.get("message"), this, "finish");

			} else {
			DialogUtility.showMessage(mdata.get("message"), this, "");
			}
		}
		}
	}
}
