/*
 * Changes the user's password by reusing the registration layout. The first, second and fifth
 * fields become masked old, new and retype inputs, and the rest are hidden. Update runs
 * validation, then changePassword posts the user id and both passwords; GetResult shows the server
 * message and, on success, stores the new password in SosApplication. The home, notification and
 * contacts tabs finish with code 100 and flow "h", "n" or "c".
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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

public class ChangePassword extends BaseActivity implements View.OnClickListener,parseListner {
     
	 private EditText edtOldPass,edtNewPass,edtPhone,edtEmail,edtRetypePass,edtConfirmPass;
     Button btnSave;
     String mContactID = "";
     View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(ChangePassword.this).inflate(R.layout.registration, null);
		mCommLayout.addView(view);
	    txtTitle.setText("Change Password");
	    btnRight.setVisibility(View.INVISIBLE);
	    btnLeft.setBackgroundResource(R.drawable.btnbackselector);
	    btnLeft.setOnClickListener(this);
		// Fields keep the registration ids: edtFname holds the old password, edtLname the new one
		// and edtPassword the retyped one.
		edtOldPass = (EditText) findViewById(R.id.edtFname);
		edtNewPass=(EditText)findViewById(R.id.edtLname);
		edtPhone=(EditText)findViewById(R.id.edtPhoneNumber);
		edtEmail=(EditText)findViewById(R.id.edtEmailAddress);
		edtRetypePass=(EditText)findViewById(R.id.edtPassword);
		edtConfirmPass=(EditText)findViewById(R.id.edtConfirmPass);
		// Masks the three password inputs, which the layout does not mask for these ids.
		edtOldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edtNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edtRetypePass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edtOldPass.setHint("Old Password");
		edtNewPass.setHint("New Password");
		edtRetypePass.setHint("Retype new Password");
		btnSave=(Button)findViewById(R.id.btnLogin);
		btnSave.setOnClickListener(this);
		
		edtEmail.setVisibility(View.GONE);
		edtPhone.setVisibility(View.GONE);
		edtConfirmPass.setVisibility(View.GONE);
		btnSave.setText("Update");
		btnSett.setBackgroundResource(R.drawable.settings_h);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent=new Intent();
		switch (v.getId()) {
		case R.id.btnHome:
			mIntent.putExtra("flow", "h");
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
		// Settings and back finish without setting a result.
		case R.id.btnSettings:
			finish();
			break;
		case R.id.btnLogin:
			validation();
			break;
		case R.id.btnleft:
			finish();
			break;
		default:
			break;
		}
	}
	
	public void validation()
	{
		 // Checks run in order and only the first failure is shown. The length check uses raw
		 // text, so "abcd" (4) fails and "abcd " (5) passes. The match check is case-sensitive on
		 // the raw text.
		 if(edtOldPass.getText().toString().trim().equalsIgnoreCase(""))
		 {
			 DialogUtility.showMessage("Please Enter Old Password",this,"");
		 }
		 else if(edtNewPass.getText().toString().trim().equalsIgnoreCase(""))
		 {
			 DialogUtility.showMessage("Please Enter new Password",this,"");
		 }
		 else if(edtNewPass.getText().toString().length()<5)
		 {
			 DialogUtility.showMessage("Password length should be of five Characters",this,"");
		 }
		 else if(edtRetypePass.getText().toString().trim().equalsIgnoreCase(""))
		 {
			 DialogUtility.showMessage("Please retype new password.",this,"");
		 }
		 else if(!edtRetypePass.getText().toString().equals(edtNewPass.getText().toString()))
		 {
			 DialogUtility.showMessage("New and Retype password should match.",this,"");
		 }
		 else
		 {
			changePassword();
			
		 }
	}
	 public void changePassword()
	 {
		HashMap<String, String> mParam=new HashMap<String, String>();
		mParam.put("insert_id",SosApplication.getInstance().getUserID());
		// Passwords are sent untrimmed, the same text the match check compared.
		mParam.put("old_password",edtOldPass.getText().toString());
		mParam.put("new_password",edtNewPass.getText().toString());
		PostDataAndGetData mPostData=new PostDataAndGetData(this, null, mParam, "POST",URLCenter.changePassURL,2,0,false,true);
		mPostData.execute();
	 }
	 @Override
	 public void GetResult(Object jsonDataO,int responce) {
             if(jsonDataO!=null)
             {
            	 ArrayList<LinkedHashMap<String, String>> mTemp=(ArrayList<LinkedHashMap<String, String>>)jsonDataO;
            	if(mTemp.size() != 0)
            	 {
            		 LinkedHashMap<String,String>mdata=mTemp.get(0);
            		 // A "success" of "1" stores the retyped text, which validation made equal to
            		 // the new password; any other value only shows the message. A null or empty
            		 // reply shows nothing.
            		 if(mdata.get("success").equalsIgnoreCase("1"))
            		 {
            			 DialogUtility.showMessage(mdata.get("message"), this, "finish");
            			 SosApplication.getInstance().setUserPassword(edtRetypePass.getText().toString());
            		 }
            		 else
            		 {
            			 DialogUtility.showMessage(mdata.get("message"), this, "");
            		 }
            	}
             }
	}
}
