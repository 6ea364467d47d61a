/*
 * Base screen that sets the common layout, with a title, left and right buttons, four footer tab
 * buttons and a notification badge. It exposes these, and the middle FrameLayout that subclasses
 * fill with their own content, as package fields. Subclasses must call super.onCreate before
 * touching these fields. Its own onClick ignores every tab, so subclasses override it to act.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetra.CommonUtility.URLCenter;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	Button btnLeft, btnRight, btnHome, btnNofi,btnCon,btnSett;
	TextView txtTitle,notiCount;
	Intent intent;
	FrameLayout mCommLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception during lookup is caught, so onCreate still goes on to look up the middle
		// frame.
		try {
			
			setContentView(R.layout.commonlayout);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			btnLeft = (Button) findViewById(R.id.btnleft);
			btnRight = (Button) findViewById(R.id.btnright);
			// No click listener is set on btnLeft here; subclasses register their own.
			btnLeft.setBackgroundResource(R.drawable.btnbackselector);

			btnHome = (Button) findViewById(R.id.btnHome);
			btnHome.setOnClickListener(this);

			btnNofi = (Button) findViewById(R.id.btnNotication);
			
			btnNofi.setOnClickListener(this);

			btnCon = (Button) findViewById(R.id.btnContact);
			
			btnCon.setOnClickListener(this);

			btnSett = (Button) findViewById(R.id.btnSettings);
			btnSett.setOnClickListener(this);

			notiCount=(TextView)findViewById(R.id.txtCountNoti);
			// A notiCount of 0 hides the badge; any other value is shown as text, e.g. 3 shows
			// "3".
			if(URLCenter.notiCount==0)
			{
				notiCount.setVisibility(View.GONE);
			}
			else
			{
				notiCount.setText(String.valueOf(URLCenter.notiCount));
			}
			notiCount.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			e.getMessage();
		}
		mCommLayout = (FrameLayout) findViewById(R.id.middleLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnHome:
			break;
		case R.id.btnNotication:
			break;
		case R.id.btnContact:
			break;
		case R.id.btnSettings:
			break;
		
		}
	}
}
