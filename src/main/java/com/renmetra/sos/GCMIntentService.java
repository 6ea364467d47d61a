/*
 * Stores or clears the device id on the SosApplication instance as GCM registers or unregisters.
 * onMessage works in a fixed order: it checks both extras, records the id in the noti table, posts
 * a notification keyed by that id, raises URLCenter.notiCount, then plays the alert. The same id
 * is also the PendingIntent's request code, so pushes with different ids keep separate intents.
 */
package com.renmetra.sos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gcm.DataBase;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.HandleMediaPlayer;
import com.renmetra.CommonUtility.URLCenter;

/**
 * Receives the GCM registration and the pushed alerts. A push carries "notification_id" and
 * "message"; its id is kept in the noti table and names the status-bar notification, so that
 * NotificatioAdapter.removeNotification can remove both once the alert is read.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * On Android 8 and later every notification needs a channel; onMessage creates this one before
	 * building.
	 */
	private static final String CHANNEL_ID = "alerts";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		SosApplication.getInstance().setDeviceID(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		SosApplication.getInstance().setDeviceID("");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// GCM hands the pushed data as string extras.
		String notificationId = intent.getStringExtra("notification_id");
		String message = intent.getStringExtra("message");
		// A push missing either extra is dropped before anything is stored or shown.
		if (notificationId == null || message == null) {
			return;
		}
		// The id is read as a decimal integer after trimming spaces, e.g. " 42" gives 42.
		int id = Integer.parseInt(notificationId.trim());

		// Keep the id, so that reading the alert can remove its status-bar notification.
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("noti_id", id);
		db.insert("noti", null, values);
		db.close();

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The launcher's intent: brings a running app forward, starts Splash only when it is not.
		Intent open = new Intent(context, Splash.class).setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With a shared request code, FLAG_UPDATE_CURRENT would make pushes reuse one intent;
		// FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
		PendingIntent pending = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		android.app.Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists doesn't add a second one, so doing it on
			// every push is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			builder = new android.app.Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new android.app.Notification.Builder(context);
		}
		// Auto-cancel removes the notification when it is tapped; notify with an id already shown
		// replaces that notification.
		builder.setSmallIcon(R.drawable.icon_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message).setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(id, builder.build());

		URLCenter.notiCount++;

		// The alarm: raw/alert at the music stream's full volume.
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The sound is addressed by an android.resource URI made of this package's name and the
		// raw resource's numeric id.
		HandleMediaPlayer.getInsPlayer().beep(context,
				audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert));
	}
}
