/*
 * Runs the main menu, with a logo, a sliding top banner and four buttons that lead to the play,
 * help, leaderboard and feedback screens. onCreate loads fonts, animations, display metrics and
 * the click sound into static fields once per process and sizes the buttons. It also registers
 * this activity with the Scoreloop manager, so an outside request to start play opens the play
 * screen in challenge mode. onResume reads the mute flag and slides the buttons in. A menu click
 * plays the sound, slides the buttons out and launches the chosen screen, so returning triggers
 * the slide-in again.
 */
package com.galronex.android.safebreaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnStartGamePlayRequestObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class MenuActivity extends Activity implements OnStartGamePlayRequestObserver {
	public final boolean DEBUG = false;
	private final String tag = MenuActivity.class.getSimpleName();
	private static final String SHARED_PREFS = "SHARED_PREFS";
	private static final String MUTE_SOUND = "MUTE_SOUND";
	
	private static DisplayMetrics mDisplayMetrics;
	private boolean mMute;
	private static SoundPool mSoundPool;
	private static AudioManager mAudioManager;
	private static int SOUND_BUTTON_CLICK;
	/**
	 * This is an instance field, so it is null in every new instance and gets set on each
	 * onCreate.
	 */
	private Context mContext;
	
	/**
	 * Each in or out animation object is shared by two alternating buttons rather than created per
	 * button.
	 */
	private static Animation mSlideLeftIn, mSlideRightIn;
	private static Animation mSlideLeftOut, mSlideRightOut;
	private static Animation mSlideTopIn, mSlideTopOut;
	
	private static Typeface mMenuFont, mLogoFont;
	
	/**
	 * Order matters here: even positions slide from the right and odd positions from the left in
	 * showButtons and hideButtons.
	 */
	private int[] mButtonIDs = new int[] {
		R.id.btnMenu1, R.id.btnMenu2,
		R.id.btnMenu3, R.id.btnMenu4
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflate our layout.
		setContentView(R.layout.menu_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Set game volume to music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Load context.
		if(mContext == null)
			mContext = getApplicationContext();
		
		// Get display metrics of the main game window.
		if (mDisplayMetrics == null) {
			mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		}
		
		// Get animation out of xml files.
		if (mSlideLeftIn == null) {
			// All six animations are assigned together, so a non-null mSlideLeftIn means the rest
			// are loaded too.
			loadAnimations();
		}
		
		// Load fonts.
		if (mMenuFont == null) {
			loadFonts();
		}
		
		if (mSoundPool == null || mAudioManager == null) {
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			SOUND_BUTTON_CLICK = mSoundPool.load(mContext, R.raw.button, 1);
		}
		
		setUpViews();
		
		/* Set Scoreloop observer */
		ScoreloopManagerSingleton.get().setOnStartGamePlayRequestObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		
		/*---------- Load preferences ----------*/
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
		mMute = prefs.getBoolean(MUTE_SOUND, false);
		
		loadAd();
		// This runs on every resume, including the first one right after onCreate, so buttons
		// hidden before launching another screen reappear on return.
		showButtons();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Configures image format of the window.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The manager singleton outlives this activity, so clearing the observer keeps it from
		// holding or calling a destroyed activity.
		super.onDestroy();
		// Scoreloop - remove observer reference
		ScoreloopManagerSingleton.get().setOnStartGamePlayRequestObserver(null);
	}

	/**
	 * Sets up views and their configuration.
	 */
	private void setUpViews() {
		// Texts
		TextView tx = (TextView)findViewById(R.id.txtLogo);
		tx.setTypeface(mLogoFont);
		// Radius 1 and an offset of 2 pixels right and down give a thin white shadow behind the
		// logo.
		tx.setShadowLayer(1, 2, 2, Color.WHITE);
		
		// Animation during initialization.
		findViewById(R.id.top_banner_root).setAnimation(mSlideTopIn);
		
		// Set width of buttons to 70% width of screen and font
		int btnWidth = (int)(mDisplayMetrics.widthPixels * 0.7);
		// The computed width is truncated to whole pixels, e.g. a 480-pixel-wide screen gives 336
		// and a 1080-pixel one gives 756.
		for(int i=0; i<mButtonIDs.length; i++) {
			Button btnMenuItem = ((Button)findViewById(mButtonIDs[i]));
			btnMenuItem.setWidth(btnWidth);
			btnMenuItem.setTypeface(mMenuFont);
		}
	}
	
	/** 
	 * Loads the typefaces of the game.
	 */
	private void loadFonts() {
		mMenuFont = Typeface.createFromAsset(getAssets(), "fonts/Aclonica.ttf");
		mLogoFont = Typeface.createFromAsset(getAssets(), "fonts/Bookman Old Style Fett.ttf");
	}
	
	/**
	 * Loads the animations of the game.
	 */
	private void loadAnimations() {
		mSlideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		mSlideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		mSlideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		mSlideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		mSlideTopIn = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
		mSlideTopOut = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
	}
	
	private void loadAd() {
	}
	
	/* Menu item click listener */
	public void onMenuButtonClick(View v) {
		// The sound plays before the switch, so any view routed here clicks, even one with an
		// unlisted id. The default case does nothing more.
		int btnId = v.getId();
		
		if (!mMute) {
			float volume = Util.getVolume(mAudioManager);
			mSoundPool.play(SOUND_BUTTON_CLICK, volume, volume, 1, 0, 1f);
		}
		
		switch (btnId) {
		case R.id.btnMenu1:
			// Buttons are hidden before leaving so that showButtons in onResume can slide them
			// back in. overridePendingTransition, called right after startActivity, applies the
			// enter animation while the menu is held in place.
			hideButtons();
			startActivity(new Intent(this, PlayActivity.class));
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.btnMenu2:
			hideButtons();
			startActivity(new Intent(this, HowToPlayActivity.class));
			overridePendingTransition(R.anim.grow, R.anim.hold);
			break;
		case R.id.btnMenu3:
			hideButtons();
			startActivity(new Intent(this, LeaderboardsScreenActivity.class));
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.btnMenu4:
			hideButtons();
			startActivity(new Intent(this, FeedbackActivity.class));
			overridePendingTransition(R.anim.grow, R.anim.hold);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Makes the buttons of the menu appears with their animations.
	 */
	private void showButtons() {
		for(int i=0; i<mButtonIDs.length; i++) {
			// Indices 0 and 2 slide in from the right, and indices 1 and 3 from the left.
			// Visibility is set right after the start, so the button shows throughout its slide.
			findViewById(mButtonIDs[i]).startAnimation((i % 2 == 0 ? mSlideRightIn : mSlideLeftIn));
			findViewById(mButtonIDs[i]).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the buttons with their animations and forces them to start their animation immediately
	 * without waiting on the frame cycle.
	 */
	private void hideButtons() {
		for (int i=0; i<mButtonIDs.length; i++) {
			// A view keeps being drawn while its animation runs even when marked invisible, so the
			// slide-out is seen before the button vanishes.
			findViewById(mButtonIDs[i]).startAnimation((i % 2 == 0 ? mSlideRightOut : mSlideLeftOut));
			findViewById(mButtonIDs[i]).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onStartGamePlayRequest(Integer mode) {
		// The session status is set before the play screen starts, so it is already in place when
		// that screen runs.
		SafeBreakerApplication.setGamePlaySessionStatus(SafeBreakerApplication.GamePlaySessionStatus.CHALLENGE);
		startActivity(new Intent(this, PlayActivity.class));
	}
}
