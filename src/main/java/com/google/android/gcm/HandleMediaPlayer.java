/*
 * Plays a chosen sound on a loop through one shared instance and stops it after six seconds. beep
 * does nothing while a player is live; otherwise it sets the music stream volume, starts a looping
 * player and schedules a timer task that stops, releases and clears it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.Timer;
import java.util.TimerTask;

public class HandleMediaPlayer {

	public MediaPlayer player = null;
	Timer timer ;
	TimerTask mTask;
	private static HandleMediaPlayer mPlayerIns;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static HandleMediaPlayer getInsPlayer() {
		if(mPlayerIns != null){
			return mPlayerIns;
		}else{
			mPlayerIns = new HandleMediaPlayer();
			return mPlayerIns;
		}
	}

	public void beep(Context context, int volume, Uri ringtoneChoosed) {
		// A non-null player means an earlier beep is still inside its six-second window, so the
		// call is ignored.
		if (player == null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					volume,
					0);

			player = MediaPlayer.create(context, ringtoneChoosed);
			player.setLooping(true); // Set looping
			// The previous beep's timer has nothing left to do
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			// Stops the looping sound after six seconds
			mTask = new TimerTask() {

				@Override
				public void run() {
					mTask.cancel();
					if (player != null) {
						player.stop();
						player.release();
						// Clearing the field is what lets the next beep play again.
						player = null;
					}
				}
			};
			timer.schedule(mTask, 6000);
			player.start();
		}
	}

}
