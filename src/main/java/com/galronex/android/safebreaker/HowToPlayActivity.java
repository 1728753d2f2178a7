/*
 * Shows static help text and a button that plays a click sound and goes back. Fonts, display
 * metrics and the SoundPool live in static fields, so the first instance in the process builds
 * them and later instances reuse them. Each null check below guards that one-time setup. The mute
 * flag comes from shared preferences in onResume, before goBack can be clicked.
 */
package com.galronex.android.safebreaker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HowToPlayActivity extends Activity {
	private static final String SHARED_PREFS = "SHARED_PREFS";
	private static final String MUTE_SOUND = "MUTE_SOUND";
	
	private boolean mMute;
	private static Typeface mTxtFont, mBtnFont;
	private static DisplayMetrics mDisplayMetrics;
	private static SoundPool mSoundPool;
	private static AudioManager mAudioManager;
	
	private static int SOUND_BUTTON_CLICK;
	
	/**
	 * Every help text view listed here gets the text font, so a new help line needs its id added
	 * to receive it.
	 */
	private static int[] txtHelp = new int[] { 
		R.id.txtHelp1, R.id.txtHelp2, R.id.txtHelp3, 
		R.id.txtHelp4, R.id.txtHelp5, R.id.txtHelp6,
		R.id.txtHelp7
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate our layout.
		setContentView(R.layout.how_to_play_layout);
		// Set window animations.
		getWindow().setWindowAnimations(R.style.Animation_GrowShrink);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if (mDisplayMetrics == null) {
			mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		}
		
		// Both fonts are set together, so checking mTxtFont alone tells whether mBtnFont is loaded
		// too.
		if (mTxtFont == null) {
			mTxtFont = Typeface.createFromAsset(getAssets(), "fonts/Aclonica.ttf");
			mBtnFont = Typeface.createFromAsset(getAssets(), "fonts/LuckiestGuy.ttf");
		}
		
		// The static pool is not released by this screen, so it stays loaded for the next
		// instance.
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
		// With no stored value, the click sound plays.
		mMute = prefs.getBoolean(MUTE_SOUND, false);
	}

	private void setUpViews() {
		for(int i=0; i<txtHelp.length; i++)
			((TextView)findViewById(txtHelp[i])).setTypeface(mTxtFont);
		
		((Button)findViewById(R.id.btnGotIt)).setTypeface(mBtnFont);
	}
	
	/** Listeners **/
	
	public void goBack(View v) {
		// Takes a View so it can serve as a click handler. It plays the click at a volume scaled
		// to the music stream's level, then onBackPressed closes the screen as the back key would.
		if (!mMute) {
			float volume = Util.getVolume(mAudioManager);
			mSoundPool.play(SOUND_BUTTON_CLICK, volume, volume, 1, 0, 1f);
		}
		onBackPressed();
	}
}
