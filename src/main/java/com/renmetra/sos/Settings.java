/*
 * Binds the auto-login toggle to SosApplication and routes navigation from the settings screen.
 * onClick switches tabs by starting the target screen and finishing this one. It also opens
 * profile editing and password change for a result. Logout clears the stored session and GCM
 * registration before returning to Login. onActivityResult reads the "flow" extra that the child
 * screens return and jumps to the matching tab.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;
import com.renmetra.CommonUtility.URLCenter;

public class Settings extends BaseActivity implements View.OnClickListener {

	ToggleButton btnAutoLogin;
	Intent mIntent;
	RelativeLayout rlChangePass,rlEditProfile ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommLayout.addView(LayoutInflater.from(this).inflate(
				R.layout.settings, null));
		txtTitle.setText("Settings");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		btnRight.setBackgroundResource(R.drawable.btnlogoutselector);
		btnLeft.setVisibility(View.INVISIBLE);
		btnSett.setBackgroundResource(R.drawable.settings_h);
		rlChangePass = (RelativeLayout) findViewById(R.id.changePass);
		rlChangePass.setOnClickListener(this);
		rlEditProfile = (RelativeLayout) findViewById(R.id.editProfile);
		rlEditProfile.setOnClickListener(this);
		btnAutoLogin = (ToggleButton) findViewById(R.id.btnLogout);
		// The toggle starts from the stored flag, and each change is written back at once, with no
		// separate save step.
		btnAutoLogin.setChecked(SosApplication.getInstance().isAutoLogin());
		btnAutoLogin
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				SosApplication.getInstance().setAutoLogin(isChecked);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:
			mIntent = new Intent(Settings.this, Home.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;
		case R.id.btnNotication:
			mIntent = new Intent(this, Notification.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btnContact:
			mIntent = new Intent(this, Contact.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.editProfile:
			// Both child screens use request code 100; onActivityResult ignores the code and acts
			// only on the returned "flow" extra.
			startActivityForResult(new Intent(Settings.this, EditProfile.class), 100);
			
			break;
		case R.id.changePass:
			startActivityForResult(new Intent(Settings.this, ChangePassword.class), 100);

			break;
		case R.id.btnright:
				
			// Unregister so that the device gets no more push notifications.
			SosApplication.getInstance().setAutoLogin(false);
			// The session ends here, not when auto-login is merely switched off
			SosApplication.getInstance().setUserID("");
			// Clears the stored device ID along with the user ID, then asks GCM to unregister this
			// device, and resets the shared notification counter to zero.
			SosApplication.getInstance().setDeviceID("");
			GCMRegistrar.unregister(this);
			URLCenter.notiCount = 0;
			
			// Resets the "date" flag in the default preferences; commit writes it synchronously
			// before the Login screen is started.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("date", false).commit();
			startActivity(new Intent(this,Login.class));
			finish();
			break;
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only "h", "c" and "n", compared without regard to case, lead anywhere: to Home, Contact
	    // and Notification. A missing result, a missing "flow" extra or any other value leaves
	    // Settings open.
	    if(data != null && data.getExtras().containsKey("flow")){
	    	if(data.getExtras().getString("flow").equalsIgnoreCase("h")){
	    		startActivity(new Intent(Settings.this, Home.class));
	    		finish();
	    		
	    	}else if(data.getExtras().getString("flow").equalsIgnoreCase("c")){
	    		startActivity(new Intent(Settings.this, Contact.class));
	    		finish();
	    	}else if(data.getExtras().getString("flow").equalsIgnoreCase("n")){
	    		startActivity(new Intent(Settings.this, Notification.class));
	    		finish();
	    	}
	    }
	}

}
