/*
 * Binds a list of contact maps to rows of the contact_listrow layout for a ListView. Each map
 * supplies name, phone, email and status by fixed keys. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the four id lookups happen once per inflated row.
 */
package com.renmetra.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetra.sos.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContactAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	/**
	 * Stored by reference, so changes the caller makes to this list show once the list view
	 * refreshes.
	 */
	ArrayList<LinkedHashMap<String, String>> mListElement;

	/**
	 * Caches one row's text views so a recycled row skips findViewById.
	 */
	private class ViewHolder {

		TextView txtName;
		TextView txtPhone;
		TextView txtEmail;
		TextView txtStatus;

	}

	public ContactAdapter(FragmentActivity mActivity,ArrayList<LinkedHashMap<String, String>> mListElement) {

		mInflater = LayoutInflater.from(mActivity);
		this.mListElement = mListElement;
	}

	@Override
	public int getCount() {
		return mListElement.size();
	}

	@Override
	public Object getItem(int position) {
		return mListElement.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.contact_listrow, null);

			mHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			mHolder.txtPhone = (TextView) convertView
					.findViewById(R.id.txtNumber);
			mHolder.txtEmail = (TextView) convertView
					.findViewById(R.id.txtemail);
			mHolder.txtStatus = (TextView) convertView
					.findViewById(R.id.txtStatus);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		LinkedHashMap<String, String> mtemp = mListElement.get(position);
		mHolder.txtName.setText(mtemp.get("contact_name"));
		mHolder.txtPhone.setText(mtemp.get("mobile_number"));
		mHolder.txtEmail.setText(mtemp.get("email_id"));
		// A "NonUser" status, in any letter case, shows "Pending". Any other status hides the
		// label with INVISIBLE, which keeps its space in the row. Both branches set visibility
		// because a recycled row would otherwise keep the previous contact's label.
		if (mtemp.get("contact_status").equalsIgnoreCase("NonUser")) {
			mHolder.txtStatus.setText("Pending");
			mHolder.txtStatus.setVisibility(View.VISIBLE);
		}else{
			mHolder.txtStatus.setVisibility(View.INVISIBLE);
		}

		

		return convertView;
	}

}
