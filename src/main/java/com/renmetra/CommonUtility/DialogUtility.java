/*
 * Two static helpers. One packs a message and an action word into a bundle and shows them as an
 * AlertCustomDialog on the given activity. The other checks text against Android's email pattern.
 */
package com.renmetra.CommonUtility;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;

public class DialogUtility {
	
	public static void showMessage(String msg, FragmentActivity mFraActivity, String actionOK) {
		AlertCustomDialog mDia = new AlertCustomDialog();
		Bundle mBundle = new Bundle();
		mBundle.putString("msg", msg);
		mBundle.putString("actionOK", actionOK);
		mDia.setArguments(mBundle);
		mDia.show(mFraActivity.getSupportFragmentManager(), "");
	}
	public final static boolean isValidEmail(CharSequence target) {
		// Null is rejected here because matcher needs non-null input.
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
