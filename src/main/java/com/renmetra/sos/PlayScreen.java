/*
 * Plays the audio at the "url" extra. It prefers a copy cached on external storage under the
 * URL-encoded address; otherwise it streams the URL while AsyncDownload saves it to that cache
 * file. A Timer ticks every 100 ms and raises the seek bar by one step, so the bar reaches 100
 * after about 10 seconds whatever the track length. The toggle pauses and resumes the player, and
 * restarts the ticks once the bar is full. Back and the left button cancel the timer, release the
 * player and finish.
 */
package com.renmetra.sos;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class PlayScreen extends FragmentActivity implements
		OnCheckedChangeListener, OnClickListener {
	MediaPlayer mediaPlayer;
	ToggleButton mButton;
	ImageView mImageView;
	SeekBar mBar;
	Chronometer mtime;
	ProgressDialog mdiaDialog;
	String path = "";
	/**
	 * Step counter mirrored in the seek bar, from 0 to 100; reaching 100 stops the timer and the
	 * chronometer.
	 */
	int progress = 0;
	/**
	 * While true, ticks keep firing but leave the bar unchanged.
	 */
	boolean isPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playvideo);
		mtime = (Chronometer) findViewById(R.id.time);
		mImageView = (ImageView) findViewById(R.id.mImagBgTone);
		mButton = (ToggleButton) findViewById(R.id.icon);
		mBar = (SeekBar) findViewById(R.id.mSeekBar);
		// Disabled, so only the timer moves the bar.
		mBar.setEnabled(false);
		findViewById(R.id.btnleft).setOnClickListener(this);
		findViewById(R.id.btnleft).setVisibility(View.VISIBLE);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		findViewById(R.id.btnright).setVisibility(View.INVISIBLE);
		mButton.setOnCheckedChangeListener(this);

		// Without a "url" extra, no player or dialog is created.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("url")) {
			txtTitle.setText("");

			// Stays up until onPrepared or onError dismisses it.
			mdiaDialog = new ProgressDialog(this);
			mdiaDialog.setTitle("Please wait");
			mdiaDialog.setMessage("Buffering...");
			mdiaDialog.setIcon(R.drawable.ic_launcher);
			mdiaDialog.show();
			// Create Media player
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				String url = getIntent().getExtras().getString("url");

				File SDCardRoot = Environment.getExternalStorageDirectory();

				// Play the cached copy if it was downloaded before
				File file = new File(SDCardRoot, URLEncoder.encode(url, "utf-8"));

				if (file.exists()) {
					mediaPlayer.setDataSource(file.getAbsolutePath());
				} else {
					mediaPlayer.setDataSource(url);
					AsyncDownload download = new AsyncDownload();
					download.execute(url);
				}
				// Returns at once; playback and the timer start in onPrepared. The listeners below
				// are set afterwards, but still in time, because the player's callbacks are posted
				// to this thread's looper and run only after onCreate returns.
				mediaPlayer.prepareAsync();

			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {

							mdiaDialog.dismiss();
							// A new Timer is used here, and ticks start after 100 ms and repeat
							// every 100 ms.
							timer = new Timer();
							timer.schedule(mTask, 100, 100);
							mp.start();
						}
					});
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							timer.cancel();
							// A cancelled TimerTask cannot be scheduled again
							mTask = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											if (!isPause) {
												if (progress == 100) {
													timer.cancel();
													mtime.stop();
												} else {
													mBar.setProgress(++progress);
												}
											}
										}

									});
								}
							};

							// The listener is detached while the toggle is flipped so that
							// onCheckedChanged does not pause or start the finished player; the
							// toggle then shows the stopped state.
							mButton.setOnCheckedChangeListener(null);
							mButton.setChecked(!mButton.isChecked());
							mButton.setOnCheckedChangeListener(PlayScreen.this);
						}
					});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mdiaDialog.dismiss();
					// Returning true marks the error as handled, so the completion listener is not
					// called for it.
					return true;
				}
			});
		}

	}

	/**
	 * Replaced whenever ticking restarts, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	private TimerTask mTask = new TimerTask() {

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isPause) {
						// The full bar stops the ticks; onCheckedChanged detects the value 100 to
						// restart from zero.
						if (progress == 100) {
							timer.cancel();
							mtime.stop();
						} else {
							mBar.setProgress(++progress);
						}
					}
				}

			});
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			isPause = false;

			// With a full bar, the counter and bar go back to 0 and the ticks restart on a new
			// Timer before playback. A partly filled bar just resumes the player.
			if (mBar.getProgress() == 100) {
				mBar.setProgress(0);
				timer = new Timer();
				progress = 0;
				timer.schedule(mTask, 100, 100);
				mediaPlayer.start();
			}

			else {
				mediaPlayer.start();

			}
		} else {
			// Pausing freezes the bar through isPause while the timer keeps running.
			isPause = true;

			mediaPlayer.pause();

		}

	}

	/**
	 * Downloads the URL into a ".part" file beside the cache file and renames it when complete. It
	 * always returns false, and the result is not read.
	 */
	private class AsyncDownload extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);

				// connect
				urlConnection.connect();
				// set the path where we want to save the file
				File SDCardRoot = Environment.getExternalStorageDirectory();
				// create a new file, to save the downloaded file

				File file = new File(SDCardRoot, URLEncoder.encode(params[0],
						"utf-8"));
				// written under another name until whole, so that a broken download is not played
				File part = new File(file.getPath() + ".part");

				FileOutputStream fileOutput = new FileOutputStream(part);
				// Stream used for reading the data from the internet
				InputStream inputStream = urlConnection.getInputStream();
				// create a buffer...
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}

				fileOutput.close();
				part.renameTo(file);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (final Exception e) {

			}

			return false;
		}

	}

	@Override
	public void onBackPressed() {
		// Exceptions, for example from a player that was never created, are swallowed so finish
		// always runs.
		try {
			timer.cancel();
			mTask.cancel();
			timer = null;
			mTask = null;
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (Exception e) {
		}
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// back and the button have released them already
		if (mediaPlayer != null) {
			timer.cancel();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The left button tears down the timer and player the same way back does.
		try {
			timer.cancel();
			mTask.cancel();
			timer = null;
			mTask = null;
			mediaPlayer.release();
			mediaPlayer = null;
		} catch (Exception e) {
		}
		finish();

	}

}
