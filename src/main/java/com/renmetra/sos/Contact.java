/*
 * Shows the signed-in user's emergency contacts and lets them add, edit or delete entries.
 * onCreate fires two requests: the unread-notification count (tag 100) and the contact list (tag
 * 0). Their replies, and delete replies (tag 1000), all come back through GetResult, which tells
 * them apart by that tag. The loaded list is kept in mLocalData and shown through mConAdapter, and
 * a delete removes the row at position, which is set only when the user confirms. Adding and
 * editing happen in AddAndUpdateContact, whose result either reloads the list or sends the user to
 * another tab.
 */
package com.renmetra.sos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.CommonUtility.URLCenter;
import com.renmetra.Parsing.PostDataAndGetData;
import com.renmetra.Parsing.parseListner;
import com.renmetra.adapter.ContactAdapter;
import com.renmetra.map.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Contact extends BaseActivity implements parseListner,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	Intent mIntent;
	ListView mListView;
	/**
	 * The list from the last list reply; delete replies remove rows from this same list, so the
	 * adapter sees the change.
	 */
	ArrayList<LinkedHashMap<String, String>> mLocalData;
	ContactAdapter mConAdapter;
	/**
	 * Contact count reported by the last list reply; a value of 5 hides the add button.
	 */
	int count = 0;
	/**
	 * Row chosen for deletion, stored only when the user confirms; it stays -1 until the first
	 * confirmation.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTitle.setText("My Contacts");
		View view = LayoutInflater.from(this).inflate(R.layout.notification,
				null);
		mCommLayout.addView(view);
		findViewById(R.id.txtLoadMore).setVisibility(View.GONE);
		btnRight.setBackgroundResource(R.drawable.btncontactaddselector);
		btnCon.setBackgroundResource(R.drawable.my_contacts_h);
		mListView = (ListView) findViewById(R.id.mListView);
		btnLeft.setVisibility(View.INVISIBLE);
		btnRight.setOnClickListener(this);
		// Tag 100 routes this reply to the badge branch of GetResult.
		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, new HashMap<String, String>(), "GET",
				URLCenter.unreadNotiCountURL
						+ SosApplication.getInstance().getUserID(),
				100, 0, false, false);
		postDataAndGetData.execute();
		// The list request uses tag 0, so its reply falls to the default branch in GetResult.
		loadUserContact();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnHome:
			mIntent = new Intent(Contact.this, Home.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;
		case R.id.btnNotication:
			mIntent = new Intent(Contact.this, Notification.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btnSettings:
			mIntent = new Intent(Contact.this, Settings.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btnleft:
			finish();

			break;

		case R.id.btnright:
			mIntent = new Intent(Contact.this, AddAndUpdateContact.class);
			mIntent.putExtra("type", "add");
			// Request code 1 is shared with edits in onItemClick; onActivityResult reacts to the
			// returned extras, not to the code.
			startActivityForResult(mIntent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned "isUpdate" of "true" means a contact was saved: the empty message is hidden
		// and the whole list is fetched again rather than patched.
		if (data != null && data.getExtras().containsKey("isUpdate")
				&& data.getExtras().getString("isUpdate").equalsIgnoreCase("true")) {
			findViewById(R.id.noText).setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			loadUserContact();

		} else if (data != null && data.getExtras().containsKey("flow")) {
			// The "flow" letters h, s and n open Home, Settings or Notification and close this
			// screen; any other letter leaves it open.
			if (data.getExtras().getString("flow").equalsIgnoreCase("h")) {
				startActivity(new Intent(Contact.this, Home.class));
				finish();
			} else if (data.getExtras().getString("flow").equalsIgnoreCase("s")) {
				startActivity(new Intent(Contact.this, Settings.class));
				finish();
			} else if (data.getExtras().getString("flow").equalsIgnoreCase("n")) {
				startActivity(new Intent(Contact.this, Notification.class));
				finish();
			}
		}
	}

	private void loadUserContact() {
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("insert_id", SosApplication.getInstance().getUserID());
		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, mParam, "POST", URLCenter.loadContact,
				0, 0, false, true);
		postDataAndGetData.execute();
	}

	private void deleteUserContact(String mobile) {
		HashMap<String, String> mParam = new HashMap<String, String>();
		mParam.put("insert_id", SosApplication.getInstance().getUserID());
		mParam.put("mobile_number", mobile);
		PostDataAndGetData postDataAndGetData = new PostDataAndGetData(this,
				null, mParam, "POST", URLCenter.deleteContact,
				1000, 0, false, true);
		postDataAndGetData.execute();
	}

	@Override
	public void GetResult(Object jsonDataO, int responce) {
		if (jsonDataO != null) {
			@SuppressWarnings("unchecked")
			ArrayList<LinkedHashMap<String, String>> mAllData = (ArrayList<LinkedHashMap<String, String>>) jsonDataO;
			// An empty reply list changes nothing. A list reply (code 0) without success "1" shows
			// the empty-list message.
			if (mAllData.size() != 0) {
				LinkedHashMap<String, String> mTemp = mAllData.get(0);
				if (mTemp.get("success").equalsIgnoreCase("1")) {
					ShowToast.showToast(Contact.this);
					switch (responce) {
					case 100:
						if (mTemp.get("success").equalsIgnoreCase("1")) {
							URLCenter.notiCount = Integer.parseInt(mTemp
									.get("count"));
							if (URLCenter.notiCount == 0) {
								notiCount.setVisibility(View.GONE);
							} else {
								notiCount.setText(String
										.valueOf(URLCenter.notiCount));
							}
						}
						break;
					case 1000:
						// After a delete the user is below the five-contact limit again, so the
						// add button comes back.
						btnRight.setVisibility(View.VISIBLE);
						// The size is checked before the removal. With one row left the list
						// becomes empty, so the empty message shows and contactCount is zeroed,
						// which also makes the decrement below skip. Example: 3 rows with
						// contactCount 3 become 2 rows and 2.
						if (mLocalData.size() == 1) {
							findViewById(R.id.noText).setVisibility(View.VISIBLE);
							URLCenter.contactCount = 0;
							mListView.setVisibility(View.GONE);
						}
						mLocalData.remove(position);
						mConAdapter.notifyDataSetChanged();
						if (URLCenter.contactCount > 0) {
							URLCenter.contactCount--;
						}
						break;
					default:
						// Example: a "count" of 5 sets contactCount to 5, hides the add button and
						// shows the limit message, yet the list is still shown. The whole reply,
						// first row included, becomes the adapter data.
						count = Integer.parseInt(mTemp.get("count"));
						URLCenter.contactCount = count;
						if (count == 5) {
							btnRight.setVisibility(View.INVISIBLE);
							DialogUtility
									.showMessage(
											getResources()
													.getString(
															R.string.contactlimitlart),
											this, "");
						}
						mLocalData = mAllData;
						// A fresh adapter is built for each list reply, and the click listeners
						// are attached again each time.
						mConAdapter = new ContactAdapter(this, mLocalData);
						mListView.setAdapter(mConAdapter);
						mListView.setOnItemClickListener(this);
						mListView.setOnItemLongClickListener(this);
						break;
					}
				} else if (responce == 0) {
					findViewById(R.id.noText).setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		LinkedHashMap<String, String> mTemp = (LinkedHashMap<String, String>) mConAdapter
				.getItem(pos);
		Intent mIntent = new Intent(Contact.this, AddAndUpdateContact.class);
		mIntent.putExtra("type", "update");
		// The contact's fields go to the edit screen as extras, and any missing key passes null.
		mIntent.putExtra("contact_id", mTemp.get("contact_id"));
		mIntent.putExtra("mobile_number", mTemp.get("mobile_number"));
		mIntent.putExtra("contact_name", mTemp.get("contact_name"));
		mIntent.putExtra("email_id", mTemp.get("email_id"));
		startActivityForResult(mIntent, 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		LinkedHashMap<String, String> mTemp = (LinkedHashMap<String, String>) mConAdapter
				.getItem(pos);
		deleteContact(mTemp, pos);
		// Returning true consumes the long press so it does not also trigger onItemClick.
		return true;
	}

	/**
	 * Asks for confirmation before deleting, and Cancel only closes the dialog. The server
	 * identifies the contact by mobile number, and pos is remembered so the row can be removed
	 * once the reply succeeds.
	 */
	public void deleteContact(final LinkedHashMap<String, String> mTemp, final int pos) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setIcon(R.drawable.ic_launcher);
		mBuilder.setTitle("Alert Message !!");
		mBuilder.setNegativeButton("Cancel", null);
		mBuilder.setMessage("Do you want to delete this contact ?");
		mBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set here rather than before the dialog, so a cancelled dialog leaves the earlier
				// value untouched.
				position = pos;
				deleteUserContact(mTemp.get("mobile_number"));
			}

		});
		mBuilder.create().show();
	}

}
