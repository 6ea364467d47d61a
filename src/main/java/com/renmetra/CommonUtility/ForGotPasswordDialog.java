/*
 * The inner dialog checks the typed email, first for emptiness and then against the email pattern.
 * Either failure shows an alert, and only valid input is posted as email_id to
 * URLCenter.forgotURL. GetResult reads the first of the returned string maps: its message is
 * always shown, and a success value of "1" also closes this dialog.
 */
package com.renmetra.CommonUtility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;
import com.renmetra.sos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Asks for an email and posts it to the forgot-password endpoint. The reply arrives through
 * ResultForwarder.
 */
public class ForGotPasswordDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private class DialogForGot extends Dialog implements View.OnClickListener {
		private EditText edtEmail;
		public DialogForGot(Context context) {
			super(context);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		@Override
		public void setCancelable(boolean flag) {
			super.setCancelable(flag);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.forgotpassword);
			// Fades the main view from transparent to opaque over 300 ms as the dialog is built.
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			(findViewById(R.id.main)).setAnimation(fadeIn);
			fadeIn.setDuration(300);
			fadeIn.start();
			edtEmail = (EditText) findViewById(R.id.edtEmail);
			findViewById(R.id.btnCancel).setOnClickListener(this);
			findViewById(R.id.btnSubmit).setOnClickListener(this);
			edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Clears any error mark on the field once it regains focus.
					if (hasFocus) {
						edtEmail.setError(null);
					}
				}
			});
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnCancel) {
				dismiss();
			} else if (v.getId() == R.id.btnSubmit) {
				// The text is trimmed first, so input made only of spaces counts as empty.
				if (edtEmail.getText().toString().trim().equalsIgnoreCase("")) {
					DialogUtility.showMessage("Please Enter Email Id",getActivity(),"");
				} else if (!DialogUtility.isValidEmail(edtEmail.getText().toString().trim())) {
					DialogUtility.showMessage("Please Enter Valid Email Id",getActivity(),"");
				} else {
					submitEmail();
				}
			}
		}

		private void submitEmail() {
			HashMap<String, String> mParam = new HashMap<String, String>();
			// The same trimmed text that passed validation is what gets sent.
			mParam.put("email_id", edtEmail.getText().toString().trim());
			PostDataAndGetData mPostData = new PostDataAndGetData(getActivity(), null, mParam, "POST", URLCenter.forgotURL, 10, 0, false, true);
			mPostData.setCallingFromActivity(false);
			mPostData.setmOtherClass(new ResultForwarder());
			mPostData.execute();
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DialogForGot(getActivity());
	}
	public void GetResult(Object jsonDataO, int responce) {
		// A null result or an empty list shows nothing and leaves the dialog open.
		if (jsonDataO != null) {
			@SuppressWarnings("unchecked")
			ArrayList<LinkedHashMap<String, String>> mTemp = (ArrayList<LinkedHashMap<String, String>>) jsonDataO;
			if (mTemp.size() != 0) {
				LinkedHashMap<String, String> mdata = mTemp.get(0);
				// The first map must contain a success key; any value other than "1" keeps the
				// dialog open so the user can try another address.
				if (mdata.get("success").equalsIgnoreCase("1")) {
					DialogUtility.showMessage(mdata.get("message"),getActivity(),"");
					dismiss();
				} else {
					DialogUtility.showMessage(mdata.get("message"),getActivity(),"");
				}
			}
		}
	}

	/**
	 * Passes the parseListner callback on to the enclosing fragment, which does not implement that
	 * interface itself.
	 */
	public class ResultForwarder implements parseListner {
		@Override
		public void GetResult(Object jsonDataO, int responce) {
			ForGotPasswordDialog.this.GetResult(jsonDataO, responce);
		}
	}
}
