/*
 * Records microphone audio for a fixed span and hands the file back to its caller. onCreate
 * configures a MediaRecorder for AMR-NB audio written to a timestamp-named file on external
 * storage, then starts it along with the chronometer and a TimerTask. Each tick runs on the UI
 * thread and moves the disabled seek bar forward by one. Once progress reaches 100, the task stops
 * the timer, chronometer and recorder, then finishes with result code 100 and the file path in the
 * "path" extra. Back presses are ignored.
 */
package com.renmetra.sos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Recording extends FragmentActivity{
	MediaRecorder recorder;
	String path = "";
	SeekBar mBar;
	RelativeLayout mRecordingLayout;
	ImageView mImageView;
	ProgressDialog mdiaDialog;
	Chronometer mtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordvideo);
		mtime = (Chronometer)findViewById(R.id.time);
		mImageView = (ImageView)findViewById(R.id.mImagBgTone);
		mRecordingLayout = (RelativeLayout)findViewById(R.id.sek);
		mBar = (SeekBar)findViewById(R.id.mSeekBar);
		mBar.setEnabled(false);
		findViewById(R.id.btnleft).setVisibility(View.INVISIBLE);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		findViewById(R.id.btnright).setVisibility(View.INVISIBLE);
		try {

			txtTitle.setText("");

			recorder = new MediaRecorder();

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			String str = Environment.getExternalStorageDirectory().getAbsolutePath();
			path = str + "/" + System.currentTimeMillis()+".mp3" ;
			recorder.setOutputFile(path);

			try {
				recorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			recorder.start();
			mtime.start();
			// The timer and mTask field initializers run when the object is constructed, before
			// onCreate, so both exist here. The first tick comes after 100 ms and then one every
			// 100 ms, so progress reaches 100 on the hundredth tick (about ten seconds in), and
			// the next tick ends the recording.
			timer.schedule(mTask, 100, 100);

		} catch (Exception e) {
			e.getMessage();
			// Nothing is recording and back is disabled: hand back to Home with no file
			finish();
		}

	}
	private Timer timer = new Timer();
	int progress = 0;
	private TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// update graphics here

					if (progress == 100) {
						timer.cancel();
						mtime.stop();
						Intent mIntent = new Intent();
						mIntent.putExtra("path", path);
						try {
							recorder.stop();
							recorder.release(); // Now the object cannot be reused
						} catch (Exception e) {
						}
						setResult(100, mIntent);
						finish();
					} else {
						mBar.setProgress(++progress);
					}
					Log.i(Recording.this.getClass().getName(), String.valueOf(progress));
				}
			});

		}
	};
	
	@Override
	public void onBackPressed() {
	}

}
