/*
 * Shows notification rows from a list of string maps and lets the user play a sent audio clip,
 * open a sent location and tick rows for deletion. Three parallel lists indexed by row position
 * are shared with the caller: the row data, checkbox visibility values and checked flags, and
 * clicks write back into them. Pressing play or location on an unread row marks it read in its map
 * and updates the lists and the static unread count. The same press removes the stored copy and
 * the status-bar entry through removeNotification and sends a read report to the server.
 */
package com.renmetra.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.DataBase;
import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.sos.LocationUtitliy;
import com.renmetra.sos.Notification;
import com.renmetra.sos.PlayScreen;
import com.renmetra.sos.R;
import com.renmetra.sos.SosApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class NotificatioAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	public ArrayList<LinkedHashMap<String, String>> mListElement;
	/**
	 * View visibility constants per row, passed straight to setVisibility. The list needs an entry
	 * for every row of mListElement.
	 */
	public ArrayList<Integer> mVisibility;
	/**
	 * Per-row checked flags, with the same length rule. The checkbox listener writes the user's
	 * choice here so it survives row recycling.
	 */
	public ArrayList<Boolean> isChecked;
	FragmentActivity mActivity;
	Notification mNotification;

	private class ViewHolder {

		TextView txtName;
		TextView txtDes;
		TextView txtDate;
		Button btnPlay;
		Button btnNew;
		Button btnLocation;
		CheckBox mCheckBox;

	}

	/**
	 * The Notification screen serves as inflater context, as the activity for dialogs and
	 * requests, and as the context for the database and notification service.
	 */
	public NotificatioAdapter(Notification mNotification,ArrayList<LinkedHashMap<String, String>> mListElement,ArrayList<Integer> mVisibility,ArrayList<Boolean> isChecked) {
		mInflater = LayoutInflater.from(mNotification);
		this.mActivity=mNotification;
		this.mListElement = mListElement;
		this.mVisibility=mVisibility;
		this.isChecked=isChecked;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			try {
				convertView = mInflater.inflate(R.layout.notification_listrow,
						null);

				mHolder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				mHolder.txtDes = (TextView) convertView
						.findViewById(R.id.txtDes);
				mHolder.txtDate = (TextView) convertView
						.findViewById(R.id.txtDate);
				mHolder.btnPlay = (Button) convertView
						.findViewById(R.id.btnLogin);
				mHolder.btnNew = (Button) convertView
						.findViewById(R.id.newButton);
				mHolder.btnLocation = (Button) convertView
						.findViewById(R.id.btnregistration);
				mHolder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.checkboxNotificationDelete);

				convertView.setTag(mHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both values are restored from the shared lists on every bind, because a recycled row
		// still carries the previous row's checkbox state.
		mHolder.mCheckBox.setVisibility(mVisibility.get(position));
		mHolder.mCheckBox.setChecked(isChecked.get(position));
		// A new listener replaces the old one on each bind, so the captured position always
		// matches the row now shown.
		mHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChecked.set(position, mHolder.mCheckBox.isChecked());
			}
		});
		final LinkedHashMap<String, String> mtemp = mListElement.get(position);

		mHolder.btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mInflater.getContext(),
						PlayScreen.class);
				intent.putExtra("url", mtemp.get("audio_url"));
				// An empty audio_url shows a message instead of opening PlayScreen. The read
				// handling below runs in either case.
				if (mtemp.get("audio_url").equalsIgnoreCase("")) {
					DialogUtility.showMessage("Audio not found.", mActivity, "");
				} else {
					mInflater.getContext().startActivity(intent);
				}
				// For an unread item, this marks it read, clears its checkbox entries (the lists keep
				// their length), lowers the shared unread count, deletes the local copy and
				// status-bar entry, and then reports it as read to the server.
				if (mtemp.get("status").equalsIgnoreCase("Unread")) {
					mtemp.put("status", "Read");
					isChecked.set(position, false);
					mVisibility.set(position, View.GONE);
					URLCenter.notiCount--;
					// notification_id must parse as an int. It serves both as the database key and
					// as the status-bar notification id.
					removeNotification(Integer.parseInt(mtemp.get("notification_id")));
					HashMap<String, String> mParam = new HashMap<String, String>();
					
					// The request uses GET with an empty parameter map, and the user id and
					// notification id go in the query string.
					PostDataAndGetData mDataAndGetData = new PostDataAndGetData(mActivity,
							null, mParam, "GET", URLCenter.userBaseURL
									+ "read_notification?insert_id="
									+ SosApplication.getInstance().getUserID()
									+ "&notification_id="
									+ mtemp.get("notification_id"), position, 0, false, false);
					mDataAndGetData.execute();
				}
			}
		});

		mHolder.btnLocation.setOnClickListener(new View.OnClickListener() {
			private float lat;
			private float lon;

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mInflater.getContext(),
						LocationUtitliy.class);
				intent.putExtra("latitude", mtemp.get("latitude"));
				intent.putExtra("longitude", mtemp.get("longitude"));
				try {
					lat = Float.parseFloat(mtemp.get("latitude"));
					lon = Float.parseFloat(mtemp.get("longitude"));
				} catch (Exception e) {
					e.getMessage();
				}
				// A zero latitude or longitude counts as no location. Otherwise LocationUtitliy
				// opens for a result with request code 100 on the hosting activity.
				if (lat == 0 || lon == 0) {
					DialogUtility.showMessage("Location not received", (FragmentActivity) mInflater.getContext(), "");

				} else {
				((Activity) mInflater.getContext()).startActivityForResult(intent,100);
				}
				// Same read handling as the play button. The status check means only the first
				// press on either button lowers the count for this row.
				if (mtemp.get("status").equalsIgnoreCase("Unread")) {
					mtemp.put("status", "Read");
					isChecked.set(position, false);
					mVisibility.set(position, View.GONE);
					URLCenter.notiCount--;
					removeNotification(Integer.parseInt(mtemp.get("notification_id")));
					HashMap<String, String> mParam = new HashMap<String, String>();
					PostDataAndGetData mDataAndGetData = new PostDataAndGetData(mActivity,
							null, mParam, "GET", URLCenter.userBaseURL
									+ "read_notification?insert_id="
									+ SosApplication.getInstance().getUserID()
									+ "&notification_id="
									+ mtemp.get("notification_id"), position, 0, false, false);
					mDataAndGetData.execute();
				}
			}
		});
		// The "new" badge shows for any status other than "Read", compared ignoring case.
		if (mtemp.get("status").equalsIgnoreCase("Read")) {
			mHolder.btnNew.setVisibility(View.INVISIBLE);
		} else {
			mHolder.btnNew.setVisibility(View.VISIBLE);
		}
		mHolder.txtName.setText(mtemp.get("sender_name"));
		mHolder.txtDes.setText(mtemp.get("notification_received_text"));
		mHolder.txtDate.setText(mtemp.get("sent_datetime"));

		return convertView;
	}
	/**
	 * Deletes the stored row whose noti_id equals the id, cancels the status-bar notification with
	 * that id, then closes the database. Exceptions are caught and dropped, so the in-memory
	 * changes made by the callers stay in place either way.
	 */
	public void removeNotification(int id) {
		try {
			DataBase mBase = new DataBase(mActivity);
			SQLiteDatabase mSqLiteDatabase = mBase.getWritableDatabase();
			long cur = mSqLiteDatabase.delete("noti", "noti_id=?",
					new String[] { String.valueOf(id) });
			NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(id);
			mBase.close();
			Log.i("Delete Notification", String.valueOf(cur));
		} catch (Exception e) {

		}

	}
}
