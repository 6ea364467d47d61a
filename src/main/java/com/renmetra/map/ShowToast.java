/*
 * Shows a long-duration toast with a custom layout telling the user to long press a row to delete
 * it, with the word DELETE drawn in the red colour resource.
 */
package com.renmetra.map;

import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetra.sos.R;

public class ShowToast {
	public static void showToast(FragmentActivity mFraActivity) {
		LayoutInflater inflater = LayoutInflater.from(mFraActivity);

		View layout = inflater.inflate(R.layout.showtoast, null);

		final TextView txtMessage = (TextView) layout.findViewById(R.id.edtEmail);

		// The toast is built from the inflated view rather than Toast.makeText, so the message
		// goes into that view's edtEmail text view.
		final Toast mToast = new Toast(mFraActivity);
		mToast.setView(layout);

		SpannableStringBuilder str = new SpannableStringBuilder("To DELETE, long press on row.");
		// Characters 3 to 8 are "DELETE".
		str.setSpan(new ForegroundColorSpan(mFraActivity.getResources().getColor(R.color.red)), 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtMessage.setText(str);

		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
}
