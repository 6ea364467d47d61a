/*
 * Adds or edits a contact, showing the shared registration layout inside the base activity's
 * middle frame. The "type" extra picks the mode: "add" gives an empty form, and any other value
 * prefills the form from extras and keeps the contact id. Save runs validation, which shows the
 * first failing message or calls addContact to post the fields; GetResult turns the reply into a
 * dialog. Screens close with result code 100, carrying either a "flow" letter for another tab or
 * an "isUpdate" string.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renmetra.CommonUtility.AlertCustomDialog;
import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AddAndUpdateContact extends BaseActivity implements View.OnClickListener,parseListner {
      
       private EditText edtFname,edtLname,edtPhone,edtEmail,edtPass,edtConfirmPass;
       Button btnSave;
       /**
        * Stays "" in add mode and is only sent when the button reads "Update".
        */
       String mContactID = "";
       /**
        * Becomes true as soon as a request is sent, whatever the server answers.
        */
       private boolean isUpdate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCommLayout.addView(LayoutInflater.from(AddAndUpdateContact.this).inflate(R.layout.registration, null));
	    btnRight.setVisibility(View.INVISIBLE);
	    btnCon.setBackgroundResource(R.drawable.my_contacts_h);
	    btnLeft.setBackgroundResource(R.drawable.btnbackselector);
	    btnLeft.setOnClickListener(this);
		edtFname = (EditText) findViewById(R.id.edtFname);
		edtLname=(EditText)findViewById(R.id.edtLname);
		edtPhone=(EditText)findViewById(R.id.edtPhoneNumber);
		edtEmail=(EditText)findViewById(R.id.edtEmailAddress);
		edtPass=(EditText)findViewById(R.id.edtPassword);
		edtConfirmPass=(EditText)findViewById(R.id.edtConfirmPass);
		
		btnSave=(Button)findViewById(R.id.btnLogin);
		btnSave.setOnClickListener(this);
		
		// The shared layout also has last-name and password fields, which a contact does not use.
		edtLname.setVisibility(View.GONE);
		edtPass.setVisibility(View.GONE);
		edtConfirmPass.setVisibility(View.GONE);
		       // Without a "type" key neither branch runs, so the button text and title are not
		       // set here.
		       if(getIntent().getExtras().containsKey("type"))
		    	{
		    	       if(getIntent().getExtras().getString("type").equalsIgnoreCase("add"))
		    	       {
		    	    	   btnSave.setText("Add");
		    	    	   txtTitle.setText("Add Contact");
		    	       }
		    	       else
		    	       {
		    	    	   btnSave.setText("Update");
		    	    	   Bundle bundle = getIntent().getExtras();
		    	    	  
		    	    	   edtFname.setText(bundle.getString("contact_name"));
		    	    	   edtPhone.setText(bundle.getString("mobile_number"));
		    	    	   edtEmail.setText(bundle.getString("email_id"));
		    	    	   mContactID=bundle.getString("contact_id");
		    	    	   txtTitle.setText("Edit Contact");
		    	       }
		    	}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent=new Intent();
		// The home, notification and settings tabs return code 100 with flow "h", "n" or "s". The
		// contacts tab just finishes without setting a result.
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
			finish();
			break;
		case R.id.btnSettings:
			mIntent.putExtra("flow", "s");
			setResult(100, mIntent);
			finish();
			break;
		case R.id.btnLogin:
			validation();
			break;
		// Returns isUpdate as the string "true" or "false", as onBackPressed does.
		case R.id.btnleft:
		    Bundle mBundle = new Bundle();
		    mBundle.putString("isUpdate", String.valueOf(isUpdate));
	    	mIntent.putExtras(mBundle);
			setResult(100, mIntent);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		Intent mIntent=new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("isUpdate", String.valueOf(isUpdate));
		mIntent.putExtras(mBundle);
		setResult(100, mIntent);
		// the result has to be set before the default handling finishes the activity
		super.onBackPressed();
		finish();
	}
	 public void validation()
     {
		
		 // Checks run in order and only the first failure is shown. The length check reads
		 // untrimmed text: " 12345678901234 " is 16 characters and is rejected, though its trimmed
		 // form has 14.
		 if(edtFname.getText().toString().trim().equalsIgnoreCase(""))
		 {
			 DialogUtility.showMessage("Please Enter First Name",AddAndUpdateContact.this,"");
		 }
		 else if(edtPhone.getText().toString().trim().equalsIgnoreCase(""))
		 {
			 DialogUtility.showMessage("Please Enter Mobile Number",AddAndUpdateContact.this,"");
		 }
		 else if(edtPhone.getText().toString().length()>15)
		 {
			 DialogUtility.showMessage("Please Enter Valid Mobile Number",AddAndUpdateContact.this,"");
		 }
		 else if(edtEmail.getText().toString().trim().length()<=0)
		 {
			 DialogUtility.showMessage("Please Enter Email Id",AddAndUpdateContact.this,"");
		 }
		 else if(!DialogUtility.isValidEmail(edtEmail.getText().toString().trim()))
		 {
			 DialogUtility.showMessage("Please Enter Valid Email Id",AddAndUpdateContact.this,"");
		 }
		 else
		 {
			addContact();
			
		 }
     }
	 public void addContact()
	 {
		
		isUpdate=true; 
		HashMap<String, String> mParam=new HashMap<String, String>();
		mParam.put("insert_id",SosApplication.getInstance().getUserID());
		mParam.put("name",edtFname.getText().toString().trim());
		mParam.put("mobile_number",edtPhone.getText().toString().trim());
		// Edit mode is recognised by the button text that onCreate set to "Update".
		if(btnSave.getText().toString().equalsIgnoreCase("Update"))
		{
		  mParam.put("contact_id",mContactID);
		}
		mParam.put("email_id",edtEmail.getText().toString().trim());
		
		PostDataAndGetData mPostData=new PostDataAndGetData(this, null, mParam, "POST",URLCenter.addContact,1,0,false,true);
		mPostData.execute();
	 }
	 @Override
	 public void GetResult(Object jsonDataO,int responce) {
             // The reply is cast to a list of string maps and only the first row is read. A
             // "success" of "1" passes the action "finish" to the dialog; anything else passes "".
             // A null or empty reply shows nothing.
             if(jsonDataO!=null)
             {
            	 ArrayList<LinkedHashMap<String, String>> mTemp=(ArrayList<LinkedHashMap<String, String>>)jsonDataO;
            	if(mTemp.size() != 0)
            	 {
            		 LinkedHashMap<String,String>mdata=mTemp.get(0);
            		 if(mdata.get("success").equalsIgnoreCase("1"))
            		 {
            			 showMessage(mdata.get("message"), this, "finish");
            			 
            		 }
            		 else
            		 {
            			 showMessage(mdata.get("message"), this, "");
            		 }
            	}
             }
	}
	 /**
	  * Unlike DialogUtility.showMessage, puts isUpdate into the dialog arguments along with the
	  * message and action.
	  */
	 public void showMessage(String msg,FragmentActivity mFraActivity,String actionOK)
		{
				AlertCustomDialog mDia = new AlertCustomDialog();
				Bundle mBundle = new Bundle();
				mBundle.putString("isUpdate", String.valueOf(isUpdate));
				mBundle.putString("msg", msg);
				mBundle.putString("actionOK", actionOK);
				mDia.setArguments(mBundle);
				mDia.show(mFraActivity.getSupportFragmentManager(), "");
		}
}
