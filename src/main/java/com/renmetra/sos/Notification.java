/*
 * Shows the signed-in user's notifications inside the BaseActivity frame. The first load fetches
 * today's notifications, and "load more" fetches everything with an empty date. The right button
 * switches the list into a checkbox edit mode, and a second press deletes the checked rows on the
 * server. Every server reply arrives in GetResult, which branches on the request code the call was
 * made with. The adapter's mVisibility and isChecked lists run parallel to the rows and hold each
 * row's checkbox visibility and checked state; changeListView and deleteCheckedItems both depend
 * on those lists matching the row count.
 */
package com.renmetra.sos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.HandleMediaPlayer;
import com.renmetra.CommonUtility.DateUtils;
import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;
import com.renmetra.adapter.NotificatioAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Notification extends BaseActivity implements parseListner,
		OnItemClickListener {
	ListView mListView;
	/**
	 * Request codes handed to PostDataAndGetData and returned as responce in GetResult, so each
	 * reply can be matched to the request that caused it.
	 */
	private final int mDelete = 102, mTodays = 103, mLoadMoreRes = 104;
	TextView mTxtLoadMore;
	/**
	 * Set once load more is pressed; a failed reply then also hides the load-more link.
	 */
	boolean mLoadMore = false;
	Intent mIntent;
	/**
	 * True while the checkboxes are shown; in that state the right button acts as Done and
	 * deletes.
	 */
	private boolean isDeleting = false;
	int count = 0;
	NotificatioAdapter mConAdapter = null;
	/**
	 * Rows of the last successful reply; row 0 also carries the "success" and "unread_count"
	 * fields.
	 */
	ArrayList<LinkedHashMap<String, String>> mAlLocalData;
	/**
	 * Every request first writes the "date" flag as true into the default preferences.
	 */
	SharedPreferences mShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommLayout
				.addView(LayoutInflater.from(this).inflate(
						R.layout.notification, null));
		// Stops any sound held by the shared HandleMediaPlayer and clears its reference, so
		// opening this screen silences it.
		if (HandleMediaPlayer.getInsPlayer().player != null) {
			HandleMediaPlayer.getInsPlayer().player.stop();
			HandleMediaPlayer.getInsPlayer().player = null;
		}
		txtTitle.setText("Notifications");
		TextView txtCountNoti = (TextView) findViewById(R.id.txtCountNoti);
		txtCountNoti.bringToFront();
		mListView = (ListView) findViewById(R.id.mListView);

		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.deleteselector);
		btnLeft.setBackgroundResource(R.drawable.cancelselector);
		// The cancel button stays hidden until edit mode is entered.
		btnLeft.setVisibility(View.INVISIBLE);
		btnNofi.setBackgroundResource(R.drawable.notifications_h);
		mTxtLoadMore = (TextView) findViewById(R.id.txtLoadMore);
		mTxtLoadMore.setOnClickListener(this);
		mShare = PreferenceManager.getDefaultSharedPreferences(this);

		// The current date from DateUtils selects the today request (mTodays).
		loadnotification(DateUtils.getDate());
	}

	/**
	 * Loading notification list. An empty date loads all notifications (load
	 * more), otherwise only those of the given date.
	 */
	private void loadnotification(String date) {
		mShare.edit().putBoolean("date", true).commit();
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("insert_id", SosApplication.getInstance().getUserID());
		mParam.put("current_date", date);
		mParam.put("timezone", DateUtils.getTimeZone());

		PostDataAndGetData postDataAndGetData = null;
		// Both branches hit the same URL; only current_date and the request code differ, and the
		// code decides how GetResult rebuilds the selection state.
		if (date.equalsIgnoreCase("")) {
			postDataAndGetData = new PostDataAndGetData(
					this,
					null,
					mParam,
					"POST",
					URLCenter.notificationListing, mLoadMoreRes, 0, false, true);
		} else {
			postDataAndGetData = new PostDataAndGetData(
					this,
					null,
					mParam,
					"POST",
					URLCenter.notificationListing, mTodays, 0, false, true);
		}
		postDataAndGetData.execute();

	}

	/**
	 * Deleting notifications on the server. The given string holds the
	 * selected notification ids, comma separated if there are several.
	 */
	private void deleteNotification(String deleted) {
		mShare.edit().putBoolean("date", true).commit();
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("user_id", SosApplication.getInstance().getUserID());
		mParam.put("notification_id", deleted);

		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, mParam,
				"POST",
				URLCenter.deleteNotification, mDelete, 0, false, true);
		postDataAndGetData.execute();

	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first; the cases below only cover this screen's own views.
		super.onClick(v);
		switch (v.getId()) {
		// Each tab button opens its screen without animation and finishes this one, so tab screens
		// do not pile up on the back stack.
		case R.id.btnHome:

			mIntent = new Intent(this, Home.class);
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
		case R.id.btnSettings:
			mIntent = new Intent(this, Settings.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;
		case R.id.txtLoadMore:
			mLoadMore = true;
			// A failed reply hides the delete button, so load more shows it again.
			btnRight.setVisibility(View.VISIBLE);
			loadnotification("");
			break;
		case R.id.btnleft:
			// Cancel leaves edit mode, restores the delete icon, and hides and unticks every
			// checkbox.
			if (isDeleting) {
				isDeleting = false;
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setBackgroundResource(R.drawable.deleteselector);
				changeListView(true);

			}
			break;
		case R.id.btnright:
			// Nothing to delete until a list has arrived
			if (mConAdapter == null)
				break;
			// The first press enters edit mode with all boxes unticked; the next press, now shown
			// as Done, deletes the ticked rows.
			if (!isDeleting) {
				isDeleting = true;
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setBackgroundResource(R.drawable.doneselector);
				changeListView(false);
			} else {
				deleteCheckedItems();
			}
			break;
		}

	}

	/**
	 * On Done button click, collects the ids of all checked notifications
	 * into a comma separated string and deletes them.
	 */
	private void deleteCheckedItems() {
		// Ticked rows are joined with trailing commas and the last comma is cut off. For example,
		// rows 0 and 2 with ids "5" and "9" build "5,9," and send "5,9".
		String deletedIds = "";

		for (int i = 0; i < mConAdapter.mVisibility.size(); i++) {
			if (mConAdapter.isChecked.get(i)) {
				String id = ((LinkedHashMap<String, String>) mConAdapter
						.getItem(i)).get("notification_id");
				deletedIds += id + ",";

			}
		}

		// When nothing is ticked, a message is shown and edit mode stays on.
		if (deletedIds.equals("")) {

			DialogUtility.showMessage("Select element to delete.",
					Notification.this, "");

		} else {
			deletedIds = deletedIds.substring(0, deletedIds.length() - 1);
			deleteNotification(deletedIds);
		}

	}

	/** Change ui of ListView 1.Hide 2.Unhide CheckBox View. */
	private void changeListView(boolean isCancel) {
		// True hides the checkboxes and false shows them; both untick every row. The adapter
		// refresh and fade run on each pass of the loop.
		if (isCancel) {
			for (int i = 0; i < mConAdapter.mVisibility.size(); i++) {
				mConAdapter.mVisibility.set(i, View.GONE);
				mConAdapter.isChecked.set(i, false);
				mConAdapter.notifyDataSetChanged();
				setAlphaAnimation(mListView);

			}
		} else {
			for (int i = 0; i < mConAdapter.mVisibility.size(); i++) {
				mConAdapter.mVisibility.set(i, View.VISIBLE);
				mConAdapter.isChecked.set(i, false);
				mConAdapter.notifyDataSetChanged();
				setAlphaAnimation(mListView);
			}
		}
	}

	private void setAlphaAnimation(ListView mListView) {
		// A 100 ms fade from transparent to opaque over the list softens the checkbox switch.
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(100);
		mListView.setAnimation(fadeIn);
		fadeIn.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void GetResult(Object jsonDataO, int responce) {

		// Fresh per-row lists; the load-more branch may swap them for the current adapter's lists.
		ArrayList<Integer> mVisibility = new ArrayList<Integer>();
		ArrayList<Boolean> mCheck = new ArrayList<Boolean>();

		if (jsonDataO != null) {
			ArrayList<LinkedHashMap<String, String>> mAllData = (ArrayList<LinkedHashMap<String, String>>) jsonDataO;
			// An empty reply list changes nothing.
			if (mAllData.size() != 0) {
				LinkedHashMap<String, String> mTemp = mAllData.get(0);
				// Only a successful reply replaces mAlLocalData; a failure leaves the old rows
				// stored but clears the list view below.
				if (mTemp.get("success").equalsIgnoreCase("1")) {
					this.mAlLocalData = mAllData;
					switch (responce) {
					case mTodays: {
						try {
							// A non-numeric unread_count keeps the previous notiCount. A count of
							// 0 or less hides the badge, and "4" shows it as "4".
							URLCenter.notiCount = Integer
									.parseInt(mAlLocalData.get(0).get(
											"unread_count"));

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (URLCenter.notiCount <= 0) {
							notiCount.setText("");
							notiCount.setVisibility(View.GONE);
						} else {
							notiCount.setText(URLCenter.notiCount + "");
							notiCount.setVisibility(View.VISIBLE);
						}
						// After a today load, every row starts with a hidden, unticked checkbox
						// and edit mode is left.
						int size = mAlLocalData.size();

						for (int i = 0; i < size; i++) {

							mVisibility.add(View.GONE);
							mCheck.add(false);
							isDeleting = false;
						}
						btnLeft.setVisibility(View.INVISIBLE);
						btnRight.setBackgroundResource(R.drawable.deleteselector);

						mConAdapter = new NotificatioAdapter(this,
								mAlLocalData, mVisibility, mCheck);

						mListView.setAdapter(mConAdapter);
						mListView.setOnItemClickListener(this);

					}
						break;
					case mLoadMoreRes: {
						try {
							URLCenter.notiCount = Integer
									.parseInt(mAlLocalData.get(0).get(
											"unread_count"));

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (URLCenter.notiCount <= 0) {
							notiCount.setText("");
							notiCount.setVisibility(View.GONE);
						} else {
							notiCount.setText(URLCenter.notiCount + "");
							notiCount.setVisibility(View.VISIBLE);
						}
						int size2 = mAlLocalData.size();
						// The old visibility and tick lists are reused only when the new reply has
						// as many rows as the current adapter, which keeps an edit-mode selection.
						// For example, with 5 rows before and 5 now they are kept; with 8 now, 8
						// fresh hidden and unticked entries are built.
						if (mConAdapter != null
								&& mConAdapter.mVisibility.size() == size2) {
							mVisibility = mConAdapter.mVisibility;
							mCheck = mConAdapter.isChecked;
						} else {
							for (int i = 0; i < size2; i++) {

								mVisibility.add(View.GONE);
								mCheck.add(false);
							}
						}

						mConAdapter = new NotificatioAdapter(this,
								mAlLocalData, mVisibility, mCheck);

						mListView.setAdapter(mConAdapter);
						mListView.setOnItemClickListener(this);
						// Everything is loaded now, so the link is hidden.
						mTxtLoadMore.setVisibility(View.GONE);

					}
						break;
					// After a successful delete, edit mode is left and the full list is reloaded
					// through the load-more path.
					case mDelete: {
						isDeleting = false;
						btnLeft.setVisibility(View.INVISIBLE);
						btnRight.setBackgroundResource(R.drawable.deleteselector);
						loadnotification("");

					}
						break;
					// Any other code also hides the checkboxes through changeListView before
					// reloading the full list.
					default: {
						isDeleting = false;
						btnLeft.setVisibility(View.INVISIBLE);
						btnRight.setBackgroundResource(R.drawable.deleteselector);
						changeListView(true);
						loadnotification("");

					}
					}

				} else {
					// A failed reply empties the list, hides the delete button and shows the
					// server's message.
					if (mLoadMore) {
						mTxtLoadMore.setVisibility(View.GONE);
					}
					btnRight.setVisibility(View.INVISIBLE);
					mListView.setAdapter(null);
					DialogUtility
							.showMessage(mTemp.get("message"), this, "");
				}
			}
		}
	}

	/**
	 * Rows are registered for clicks, but a tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "flow" extra picks the next screen: "h" opens Home, "s" Settings and "c" Contact,
		// while any other value just finishes. Without the extra this screen stays open.
		if (data != null && data.getExtras().containsKey("flow")) {
			if (data.getExtras().getString("flow").equalsIgnoreCase("h")) {
				startActivity(new Intent(this, Home.class));
				finish();
			} else if (data.getExtras().getString("flow").equalsIgnoreCase("s")) {
				startActivity(new Intent(this, Settings.class));
				finish();
			} else if (data.getExtras().getString("flow").equalsIgnoreCase("c")) {
				startActivity(new Intent(this, Contact.class));
				finish();
			} else {
				finish();
			}
		}
	}
}
