/*
 * Shows a feedback screen with two buttons. One opens the app's store listing through a market:
 * URI, and the other opens a chooser for an email with a preset recipient and subject. Each click
 * plays a click sound from a SoundPool unless muted, closes this screen, then launches the outside
 * activity. The mute flag is read from shared preferences in onResume. The pool is created in
 * onCreate and released in onDestroy, so playSound relies on both having run.
 */
package com.galronex.android.safebreaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
	private static final String SHARED_PREFS = "SHARED_PREFS";
	private static final String MUTE_SOUND = "MUTE_SOUND";
	
	private boolean mMute;
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	
	private static int SOUND_BUTTON_CLICK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate our layout.
		setContentView(R.layout.feedback_layout);
		// Volume keys then adjust the music stream, which is the same stream the pool plays on and
		// Util.getVolume reads.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Both fields belong to the instance, so this is always true on a fresh onCreate. The pool
		// holds up to four simultaneous streams.
		if (mSoundPool == null || mAudioManager == null) {
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			SOUND_BUTTON_CLICK = mSoundPool.load(getApplicationContext(), R.raw.button, 1);
		}
		
		setUpViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		/*---------- Load preferences ----------*/
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
		// The flag is read again on every resume so a mute change made on another screen applies
		// on return. With no stored value, sounds play.
		mMute = prefs.getBoolean(MUTE_SOUND, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
	}

	/**
	 * Sets up views and their configuration.
	 */
	private void setUpViews() {
		Typeface feedbackFont = Typeface.createFromAsset(getAssets(), "fonts/LuckiestGuy.ttf");
		((TextView)findViewById(R.id.txtFeedback1)).setTypeface(feedbackFont);
		((TextView)findViewById(R.id.txtFeedback2)).setTypeface(feedbackFont);
		
		Button btnRate = (Button)findViewById(R.id.btnRate);
		btnRate.setTypeface(feedbackFont);
		btnRate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				playSound(SOUND_BUTTON_CLICK);
				// Finishing this screen first means that leaving the store or mail app returns to
				// the screen below rather than to this one.
				onBackPressed();
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.galronex.android.safebreaker")));
			}
		});
		
		Button btnEmail = (Button)findViewById(R.id.btnEmail);
		btnEmail.setTypeface(feedbackFont);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				playSound(SOUND_BUTTON_CLICK);
				onBackPressed();
				Intent emailIntent = new Intent(Intent.ACTION_SEND); 
				emailIntent.setType("plain/text"); 
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@safebreaker.example"}); 
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SafeBreaker Feedback"); 								
								
				startActivity(Intent.createChooser(emailIntent, "Leave feedback"));
			}
		});
	}
	
	/** Audio **/
	protected void playSound(int sound) {
		if (!mMute) {
			// Volume is the music stream's current level over its maximum, e.g. level 5 of 15
			// gives about 0.33 for both channels. The sound plays once at normal rate.
			float volume = Util.getVolume(mAudioManager);
			mSoundPool.play(sound, volume, volume, 1, 0, 1f);
		}
	}
}
