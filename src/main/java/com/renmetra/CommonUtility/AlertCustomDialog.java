/*
 * Shows a message in a dialog with a transparent background and one button. DialogUtility passes
 * the text and an action word through setArguments, which caches them in fields that the inner
 * dialog reads when it builds its view and when the button is clicked. When the action is
 * "finish", the button returns the whole argument bundle to the host activity with result code 100
 * and finishes that activity; otherwise it only closes the dialog.
 */
package com.renmetra.CommonUtility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.renmetra.sos.R;

public class AlertCustomDialog extends DialogFragment {

	String message;
	Bundle arguments = new Bundle();
	String actionOK;
	/**
	 * Reads msg and actionOK at once, so args must not be null.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		arguments = args;
		message = args.getString("msg");
		actionOK = args.getString("actionOK");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private class MessageDialog extends Dialog implements View.OnClickListener {

		public MessageDialog(Context context) {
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
			setContentView(R.layout.alert);
			findViewById(R.id.btnCancel).setOnClickListener(this);
			((TextView)findViewById(R.id.edtEmail)).setText(message);
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnCancel) {
				// actionOK must be non-null here; callers pass "" to get a plain close.
				if(actionOK.equalsIgnoreCase("finish")){
					dismiss();
					Intent mIntent = new Intent();
					mIntent.putExtras(arguments);
					getActivity().setResult(100, mIntent);
					getActivity().finish();
				}else{
					dismiss();
				}
			}
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The layout and message text are applied later, in MessageDialog.onCreate.
		return new MessageDialog(getActivity());
	}
}
