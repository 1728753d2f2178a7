/*
 * Runs a four-digit code-breaking game: the player turns four digit wheels, submits a guess, and
 * gets a count of digits in the right place and digits elsewhere in the code, within a limited
 * number of tries per level. Startup runs in the LoadResources background task, which loads sounds
 * and saved state; its onPostExecute builds the wheels, the try list and six popups, and only then
 * sets isLoadingFinished. checkNumbers scores each guess and calls declareWin or declareLose, and
 * each of those clears mCode so the next press of the play button calls startNewGame. Game state
 * lives in fields that savePreferences writes on pause and loadSavedPreferences reads back. Losing
 * lets the player submit the score through Scoreloop, and onScoreSubmit then opens its result
 * overlay.
 */
package com.galronex.android.safebreaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galronex.android.safebreaker.model.Try;
import com.galronex.android.widget.verticalwheel.OnWheelChangedListener;
import com.galronex.android.widget.verticalwheel.OnWheelScrollListener;
import com.galronex.android.widget.verticalwheel.WheelView;
import com.galronex.android.widget.verticalwheel.adapters.NumericWheelAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends Activity implements OnScoreSubmitObserver{
	private static final String TAG = "PlayActivity";
	private static final boolean DEBUG = false;
	
	/**
	 * Formats scores and prizes with grouping, so 12345 shows as "$ 12,345".
	 */
	private static final DecimalFormat SCORE_FORMAT = new DecimalFormat("$ #,##0");
	
	private static final String SHARED_PREFS = "SHARED_PREFS";
	
	private static final String SCORE = "SCORE";
	private static final String LEVEL = "LEVEL";
	private static final String PRIZE = "PRIZE";
	private static final String PEN_COLOR = "PEN_COLOR";
	private static final String NOTE_COLOR = "NOTE_COLOR";
	private static final String TRY_LIST_STRING = "TRY_LIST_STRING";
	private static final String CODE = "CODE";
	private static final String DIAL_NUMBERS = "DIAL_NUMBERS";
	private static final String MUTE_SOUND = "MUTE_SOUND";
	
	private static final int DIGIT_COUNT = 4;
	
	/**
	 * These arrays are index-aligned: WHEELS[i] holds digit i of a guess and WHEEL_OVERLAY[i] is
	 * the text view drawn over that wheel to mark a repeated digit.
	 */
	private static final int[] WHEELS = new int[] {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4};
	private static final int[] WHEEL_OVERLAY = new int[] {R.id.over_digit_1, R.id.over_digit_2, R.id.over_digit_3, R.id.over_digit_4};
	private static final int[] COLOR_BUTTONS = new int[] {R.id.btnColor1, R.id.btnColor2, R.id.btnColor3, R.id.btnColor4, R.id.btnColor5, R.id.btnColor6, R.id.btnColor7, R.id.btnColor8};
	/**
	 * One light per allowed try; setProgressLights turns off every light at or past the number of
	 * tries left.
	 */
	private static final int[] PROGRESS_LIGHTS = new int[] {R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4, R.id.progress5, R.id.progress6, R.id.progress7, R.id.progress8, R.id.progress9, R.id.progress10};
	
	private static final String POPUP_FONT = "LuckiestGuy.ttf";
	/**
	 * Chosen by mLevel modulo the array length, so the wheel font changes each level and repeats
	 * after nine levels.
	 */
	private static final String[] FONT_NAMES = new String[] {"Aclonica.ttf",  
		"Allerta-Stencil.ttf", "Ultra.ttf", "Bookman Old Style Fett.ttf", "BlackOpsOne.ttf", "OldStandard-Bold.ttf", "SpecialElite.ttf", "StardosStencil-Bold.ttf", "Wallpoet-Regular.ttf"};
	
	protected static final String MY_LB_SECTION_ID = "YOUR_LEADERBOARD_SECTION_ID";
	/**
	 * Sound IDs that SoundPool.load returns in loadSounds; playSound passes them to
	 * SoundPool.play.
	 */
	private int SOUND_BUTTON_CLICK;
	private int SOUND_CLACK;
	private int SOUND_SUCCESS;
	
	private SharedPreferences mSettings;
	
	private int mScore = 0;
	private int mLevel = 0;
	private int mCurrentPrize = 0;
	private int mNoteColor = 0;
	private int mPenColor = 0;
	/**
	 * Secret code as space-separated digits, such as "3 0 7 1"; null means no game is running, and
	 * then the play button starts a new one.
	 */
	private String mCode = null;
	/**
	 * Wheel positions in the same space-separated form, restored from preferences and used by
	 * initWheels to set the starting wheel digits.
	 */
	private String mDialNumbers = null;
	/**
	 * Saved guesses in the form that getTryListString writes and getTryList parses.
	 */
	private String mTryListString = null;
	protected boolean mMute;
	
	protected PopupWindow mWinPopUp;
	protected PopupWindow mLosePopUp;
	protected PopupWindow mSettingsPopUp;
	protected PopupWindow mPenPopUp;
	protected PopupWindow mNotePopUp;
	protected PopupWindow mInfoPopUp;
	
	private View mColorLayout;
	/**
	 * Set by showPenColor or showNoteColor so that onColorButtonClick knows which palette a shared
	 * color button applies to.
	 */
	private boolean mPen;
	private View mWinLayout;
	private View mLoseLayout;
	private View mSettingsLayout;
	private View mInfoLayout;
	
	private List<Try> mTryList;
	private TryAdapter mTryAdapter;
	private NumericWheelAdapter mWheelAdapter;
	private Animation mAppearAnimation;
	private Context mContext;
	private Activity act;
	private LayoutInflater mInflater;
	private DisplayMetrics mDisplayMetrics;
	// sound
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	
	private AdRequest adRequest;
	
	/**
	 * Set only after setUpViews has run on the UI thread; until then mTryList and the wheels do
	 * not exist, so saving or reloading preferences is skipped.
	 */
	private boolean isLoadingFinished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);

		        setContentView(R.layout.play_layout);
		        
		        act = this;
		        mContext = getApplicationContext();

		        getWindow().setWindowAnimations(R.style.Animation_Fade);
		        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		        
		        mDisplayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
				
				// loadAd builds its AdRequest once and reuses it for later loads from the popup
				// buttons.
				loadAd();
				// Sounds and preferences load off the UI thread while the progress bar shows, and
				// the game views are built when the task finishes.
				new LoadResources().execute();
			}
			
			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onResume() {
				super.onResume();
				// On the first resume the background load is still running and reads the
				// preferences itself, so they are reloaded here only on later resumes.
				if(isLoadingFinished)
					loadSavedPreferences();
			}
			
			@Override
			protected void onRestoreInstanceState(Bundle savedInstanceState) {
				super.onRestoreInstanceState(savedInstanceState);
			}

			@Override
			protected void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
			}

			@Override
			protected void onPause() {
				super.onPause();
				// Saves on every pause, so state survives if the process is killed while in the
				// background.
				savePreferences();
			}
			@Override
			protected void onStop() {
				super.onStop();
				// A popup left showing across onStop would hold the window after the activity is
				// no longer visible.
				dismissPopups();
				
			}
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Clears the observer that LoadResources registered, so Scoreloop no longer calls
				// back into this destroyed activity, and frees the sound pool.
				ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
				if(mSoundPool != null)
					mSoundPool.release();
			}

			@Override
			public void onBackPressed() {
				// Back closes any open popups first; the activity handles back only when none was
				// showing.
				if(!dismissPopups())
					super.onBackPressed();
			}
			
			private void loadSounds() {
				// The win sound gets priority 2 against 1 for the click sounds.
				SOUND_BUTTON_CLICK = mSoundPool.load(mContext, R.raw.button, 1);
				SOUND_CLACK = mSoundPool.load(mContext, R.raw.clack, 1);
				SOUND_SUCCESS = mSoundPool.load(mContext, R.raw.win, 2);
			}
			
			/**
			 * Progress steps from 10 to 100 drive the loading bar. The views are set up on the UI
			 * thread in onPostExecute and isLoadingFinished is set after them, so onResume and
			 * onPause only touch preferences once mSettings and the try list exist.
			 */
			class LoadResources extends AsyncTask<Void, Integer, Void>{
				@Override
				protected Void doInBackground(Void... params) {
						// The pool plays at most four sounds at once, on the music stream that
						// onCreate also ties to the volume keys.
						mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
						mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
						
						mSettings = getPreferences(MODE_PRIVATE);
						mAppearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.appear);
						mAppearAnimation.setFillAfter(true);
						
						publishProgress(10);
						loadSounds();
						publishProgress(30);
						// Fills mCode, mLevel, mTryListString and the other fields that setUpViews
						// reads later in onPostExecute.
						loadSavedPreferences();
						publishProgress(50);
						publishProgress(70);
						publishProgress(90);
						// Registers this activity for the score-submit callback that the lose
						// popup's submit button triggers.
						ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(PlayActivity.this);
						
						publishProgress(100);
					return null;
				}
				
				@Override
				protected void onProgressUpdate(Integer... values) {
					((ProgressBar)findViewById(R.id.progressBar)).setProgress(values[0]);
					super.onProgressUpdate(values);
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread, so it is the place to build views from the fields
					// loaded in the background.
					setUpViews();
					isLoadingFinished = true;
					((ViewSwitcher)findViewById(R.id.loadingSwitcher)).showNext();
					super.onPostExecute(result);
				}
			}
			/**
			 * Missing keys fall back to a fresh state: score and level 0, no code, no saved tries,
			 * colors 0 (none chosen) and sound on.
			 */
			private void loadSavedPreferences() {
				
				mScore = mSettings.getInt(SCORE, 0);
				mLevel = mSettings.getInt(LEVEL, 0);
				mCode = mSettings.getString(CODE, null);
				mDialNumbers = mSettings.getString(DIAL_NUMBERS, null);
				mTryListString  = mSettings.getString(TRY_LIST_STRING, null);
				mNoteColor = mSettings.getInt(NOTE_COLOR, 0);
				mPenColor = mSettings.getInt(PEN_COLOR, 0);
				mMute = mSettings.getBoolean(MUTE_SOUND, false);
			}
			
			private void savePreferences() {
				// isLoadingFinished stays false until LoadResources has set up the views, so a
				// pause during loading saves nothing.
				if(isLoadingFinished){
					SharedPreferences.Editor edit = mSettings.edit();
					edit.putInt(SCORE, mScore);
					edit.putInt(LEVEL, mLevel);
					edit.putInt(PRIZE, mCurrentPrize);
					edit.putInt(NOTE_COLOR, mNoteColor);
					edit.putInt(PEN_COLOR, mPenColor);
					edit.putString(CODE, mCode);
					// Stores the wheels' current digits rather than mDialNumbers, so the wheel
					// positions at pause are what come back.
					edit.putString(DIAL_NUMBERS, getString(getCurrentNumbers()));
					edit.putString(TRY_LIST_STRING, getTryListString());
					edit.putBoolean(MUTE_SOUND, mMute);
					
					edit.commit();
					
					// also save the sound preference to the shared preferences
					SharedPreferences.Editor e = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
					e.putBoolean(MUTE_SOUND, mMute);
					e.commit();
				}
			}
			
			/**
			 * Writes each try as number#onSpot#offSpot followed by "$", such as "1 2 3 4#1#2$5 6 7
			 * 8#0#1$"; getTryList splits the string on the same two separators.
			 */
			private String getTryListString() {
				StringBuilder sb = new StringBuilder();
				for(Try elem:mTryList) {
					sb.append(elem.getNumber()).append("#").append(elem.getOnSpot()).append("#").append(elem.getOffSpot()).append("$");
				}
				return sb.toString();
			}
			
			private void setUpViews() {
				// A saved code means a game is in progress, so the button shows the check icon
				// instead of play.
				findViewById(R.id.btnPlay).setBackgroundResource(mCode == null ? R.drawable.play_btn : R.drawable.check_btn);
				initWheelAdapter();
				initWheels();
				initTryListAdapter();
				((ListView)findViewById(R.id.tryListView)).setAdapter(mTryAdapter);
				
				// Restores the lights to match the tries already used in a resumed game.
				setProgressLights(getTriesLeft(), false);
				
				TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
				txtLevel.setTypeface(getFont(POPUP_FONT));
				// Levels are stored from 0 but shown from 1.
				txtLevel.setText(mContext.getString(R.string.current_level, mLevel + 1));
				TextView txtScore = (TextView) findViewById(R.id.txtScore);
				txtScore.setTypeface(getFont(POPUP_FONT));
				txtScore.setText(SCORE_FORMAT.format(mScore));

				mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				
				initWinPopup();
				initLosePopup();
				initSettingsPopup();
				initNotePopup();
				initPenPopup();
				initInfoPopup();
			}
			/**
			 * With isReload every light is enabled first, as a new game needs. Without it, lights
			 * already turned off stay off and only the ones past the tries left are switched off.
			 */
			private void setProgressLights(int triesLeft, boolean isReload) {
				if(isReload)
					for(int i = 0; i < PROGRESS_LIGHTS.length; i++)
						findViewById(PROGRESS_LIGHTS[i]).setEnabled(true);
				
				// Example: 7 tries left turns off lights 9, 8 and 7 and leaves 0 to 6 lit; a
				// negative count stops at index 0 because of the i > -1 bound.
				for(int i = PROGRESS_LIGHTS.length -1; i >= triesLeft && i > -1; i--){
					findViewById(PROGRESS_LIGHTS[i]).setEnabled(false);
				}
			}
		private void initWinPopup() {
			Typeface font = getFont(POPUP_FONT);
			
			// The win and lose popups inflate the same layout and differ only in their message and
			// button wiring.
			mWinLayout = mInflater.inflate(R.layout.popup_layout, (ViewGroup) findViewById(R.id.pop_root));
			
			TextView text = (TextView) mWinLayout.findViewById(R.id.txtMessage);
			text.setTypeface(font);
			
			Button btnBrag = (Button) mWinLayout.findViewById(R.id.btnPopupRight);
			btnBrag.setTypeface(font);
			btnBrag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playSound(SOUND_BUTTON_CLICK);
					
					mWinPopUp.dismiss();
					
					startShareIntent();
				}
			});
			
			Button btnContinue = (Button) mWinLayout.findViewById(R.id.btnPopupLeft);
			btnContinue.setTypeface(font);
			btnContinue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playSound(SOUND_BUTTON_CLICK);
					
					mWinPopUp.dismiss();
					loadAd();
				}
			});
			
			// Full-screen and focusable, so the popup takes all touches until it is dismissed.
			mWinPopUp = new PopupWindow(mWinLayout, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, true);
			mWinPopUp.setAnimationStyle(R.style.Animation_Fade);
			mWinPopUp.setOutsideTouchable(true);
		}

		/**
		 * Only flips the flag and the icon; savePreferences writes it on the next pause.
		 */
		public void toggleAudio(View v) {
			mMute = !mMute;
			v.setBackgroundResource(mMute ? R.drawable.sound_off_bg : R.drawable.sound_on_bg);
		}
		
		/**
		 * The same volume goes to both channels, at priority 1, with no loop and at normal rate.
		 */
		protected void playSound(int sound) {
			if(!mMute) {
				float volume = Util.getVolume(mAudioManager);
				mSoundPool.play(sound, volume, volume, 1, 0, 1.0f);
			}
		}
		private void initLosePopup() {
			Typeface font = getFont(POPUP_FONT);
			mLoseLayout = mInflater.inflate(R.layout.popup_layout, (ViewGroup) findViewById(R.id.pop_root));
			TextView text = (TextView) mLoseLayout.findViewById(R.id.txtMessage);
			text.setTypeface(font);
			
			Button btnSubmitScore = (Button) mLoseLayout.findViewById(R.id.btnPopupRight);
			btnSubmitScore.setTypeface(font);
			btnSubmitScore.setText(getString(R.string.submit_score_btn));
			btnSubmitScore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Passes the current score to Scoreloop; when the submission completes,
					// onScoreSubmit runs.
					ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(mScore), null);
					
					mLosePopUp.dismiss();
				}
			});
			
			Button btnContinue = (Button) mLoseLayout.findViewById(R.id.btnPopupLeft);
			btnContinue.setTypeface(font);
			btnContinue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					playSound(SOUND_BUTTON_CLICK);
					
					mLosePopUp.dismiss();
					loadAd();
				}
			});
			
			
			mLosePopUp = new PopupWindow(mLoseLayout, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, true);
			mLosePopUp.setAnimationStyle(R.style.Animation_Fade);
			mLosePopUp.setOutsideTouchable(true);
			mLosePopUp.setBackgroundDrawable(new BitmapDrawable());
		}
		
		private void initSettingsPopup() {
			
			mSettingsLayout = mInflater.inflate(R.layout.settings_layout, (ViewGroup) findViewById(R.id.settings_root));
			
			mSettingsLayout.findViewById(R.id.btnToggleAudio).setBackgroundResource(mMute ? R.drawable.sound_off_bg : R.drawable.sound_on_bg);
			
			int[] txt = new int[]{R.id.txtSettings1, R.id.txtSettings2, R.id.txtSettings3, R.id.txtSettings4};
			
			for(int id : txt)
				((TextView)mSettingsLayout.findViewById(id)).setTypeface(getFont(POPUP_FONT));
			
			// Takes 35% of the screen height minus 50dp, plus 8dp. For an 800px screen at density
			// 1.5: (800 - 75) * 0.35 = 253.75, plus 12 gives 265.75, cast to 265.
			int height = (int) (((mDisplayMetrics.heightPixels - (50 * mDisplayMetrics.density)) * 0.35) + (8 * mDisplayMetrics.density));
			mSettingsPopUp = new PopupWindow(mSettingsLayout, mDisplayMetrics.widthPixels,
					height, true);
			mSettingsPopUp.setAnimationStyle(R.style.Animation_SlideFromTop);
			mSettingsPopUp.setBackgroundDrawable(new BitmapDrawable());
			
		}
		
		private void initPenPopup() {
			mColorLayout = mInflater.inflate(R.layout.color_layout, (ViewGroup) findViewById(R.id.color_root));
			
			// now we set the right pen color to the buttons
			int[] colors = getResources().getIntArray(R.array.PenColors);
			
			// Each of the eight buttons is tinted with the palette entry at the same index, so the
			// PenColors array needs at least eight entries.
			for (int i = 0; i < COLOR_BUTTONS.length; i++)
				mColorLayout.findViewById(COLOR_BUTTONS[i]).getBackground().setColorFilter(colors[i], PorterDuff.Mode.MULTIPLY);
			
			
			// Same 35% height as the settings popup, but without the extra 8dp.
			int height = (int) ((mDisplayMetrics.heightPixels - (50 * mDisplayMetrics.density)) * 0.35);
			mPenPopUp = new PopupWindow(mColorLayout, mDisplayMetrics.widthPixels,
					height, true);
			
			
			mPenPopUp.setAnimationStyle(R.style.Animation_SlideFromTop);
			mPenPopUp.setBackgroundDrawable(new BitmapDrawable());
		}
		
		private void initNotePopup() {
			// Inflates its own copy of color_layout; initPenPopup runs afterwards and assigns
			// mColorLayout again.
			mColorLayout = mInflater.inflate(R.layout.color_layout, (ViewGroup) findViewById(R.id.color_root));
			
			// now we set the right note colors to the buttons
			int[] colors = getResources().getIntArray(R.array.NoteColors);
			for (int i = 0; i < COLOR_BUTTONS.length; i++)
				mColorLayout.findViewById(COLOR_BUTTONS[i]).getBackground().setColorFilter(colors[i], PorterDuff.Mode.MULTIPLY);
			
			
			int height = (int) ((mDisplayMetrics.heightPixels - (50 * mDisplayMetrics.density)) * 0.35);
			mNotePopUp = new PopupWindow(mColorLayout, mDisplayMetrics.widthPixels,
					height, true);
			
			
			mNotePopUp.setAnimationStyle(R.style.Animation_SlideFromTop);
			mNotePopUp.setBackgroundDrawable(new BitmapDrawable());
		}
		
		private void initInfoPopup() {
			mInfoLayout = mInflater.inflate(R.layout.info_layout, (ViewGroup) findViewById(R.id.info_root));
			mInfoLayout.findViewById(R.id.info_root).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mInfoPopUp.dismiss();
				}
			});
			
			mInfoPopUp = new PopupWindow(mInfoLayout, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, true);
			mInfoPopUp.setAnimationStyle(R.style.Animation_Fade);
			mInfoPopUp.setBackgroundDrawable(new BitmapDrawable());
		}
		
		/**
		 * Builds the list from the saved try string and gives the adapter the saved pen and note
		 * colors.
		 */
		private void initTryListAdapter() {
			mTryList = getTryList();
			mTryAdapter = new TryAdapter(this, R.layout.list_item, 0, mTryList);
			mTryAdapter.setPenColor(mPenColor);
			mTryAdapter.setNoteColor(mNoteColor);
			// A note color of 0 means none was chosen yet, so the layout keeps its own background.
			if(mNoteColor != 0)
				findViewById(R.id.play_root).setBackgroundColor(mNoteColor);
			
		}
		
		/**
		 * Checks every popup rather than stopping at the first, and reports whether any was open;
		 * onBackPressed relies on that result.
		 */
		private boolean dismissPopups() {
			boolean succesful = false;
			if(mWinPopUp != null && mWinPopUp.isShowing()) {
				mWinPopUp.dismiss();
				succesful = true;
			}
			if(mLosePopUp != null && mLosePopUp.isShowing()) {
				mLosePopUp.dismiss();
				succesful = true;
			}
			if(mSettingsPopUp != null && mSettingsPopUp.isShowing()) {
				mSettingsPopUp.dismiss();
				succesful = true;
			}
			if(mPenPopUp != null && mPenPopUp.isShowing()) {
				mPenPopUp.dismiss();
				succesful = true;
			}
			if(mNotePopUp != null && mNotePopUp.isShowing()) {
				mNotePopUp.dismiss();
				succesful = true;
			}
			if(mInfoPopUp != null && mInfoPopUp.isShowing()) {
				mInfoPopUp.dismiss();
				succesful = true;
			}
			
			
			return succesful;
		}
		
		private List<Try> getTryList(){
			// A string shorter than two characters holds no complete try and gives an empty list.
			if(mTryListString != null && mTryListString.length() >= 2) {
				// String.split drops the empty piece after the final "$", so "1 2 3 4#1#2$" gives
				// one entry.
				final String[] tryString = mTryListString.split("\\$");
				final List<Try> tries = new ArrayList<Try>(tryString.length);
				
				for(String entry:tryString){
					final String[] fields = entry.split("#");
					tries.add(new Try(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
				}
			return tries;
			}
			return new ArrayList<Try>();
		}
		
		private void initWheelAdapter() {
			if(mWheelAdapter == null)
				mWheelAdapter = new NumericWheelAdapter(mContext, 0, 9);
			
			// every third level will have the text colored in white
			mWheelAdapter.setTextColor((mLevel + 1) % 3 == 0 ? Color.WHITE : Color.BLACK);
			// Example: level 10 uses FONT_NAMES[1]; the text turns white when (level + 1) is a
			// multiple of 3, that is at levels 2, 5, 8 and so on.
			mWheelAdapter.setTypeFace(getFont(FONT_NAMES[mLevel % FONT_NAMES.length]));
		}
		
		
		private void initWheels() {
			// Without saved wheel positions the wheels start at 1 3 0 9; the parsed array needs at
			// least four entries, one per wheel.
			final int[] numbers = getIntArray(mDialNumbers == null ? "1 3 0 9" : mDialNumbers);
			
			for (int i = 0; i < WHEELS.length; i++)
				initWheel(WHEELS[i], numbers[i], mWheelAdapter);
		}
		
		private void initWheel(int ID, int currentNumber, NumericWheelAdapter wheelAdapter) {
			// Builds mWheelAdapter if needed; the call that follows still uses the wheelAdapter
			// argument.
			if(wheelAdapter == null)
				initWheelAdapter();
			
			final WheelView wheel = getWheel(ID);
			wheel.setViewAdapter(wheelAdapter);
			wheel.setCurrentItem(currentNumber);
			wheel.setCyclic(true);
			wheel.setInterpolator(new AnticipateOvershootInterpolator());
		

			// Any movement plays a click and removes the duplicate markers, since the digits they
			// showed may have changed.
			wheel.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					playSound(SOUND_CLACK);
					clearWheelOverlays();
				}
			});
			
			wheel.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					clearWheelOverlays();
				}
				
				public void onScrollingFinished(WheelView wheel) {
					
				}
			});
		}
		
		/**
		 * The same request, with its four keywords, is reused for every later load.
		 */
		private void loadAd() {
			if(adRequest == null){
				adRequest = new AdRequest();
				adRequest.addKeyword("game");
				adRequest.addKeyword("puzzle");
				adRequest.addKeyword("math");
				adRequest.addKeyword("board game");
			}
			// AdView is a view, so the load is posted to the UI thread whichever thread calls
			// loadAd.
			runOnUiThread(new Runnable() {
				public void run() {
					((AdView)findViewById(R.id.adView)).loadAd(adRequest);
				}
			});
		}
		
		/**
		 * Stopping the animation matters because mAppearAnimation keeps its end state (fillAfter),
		 * so clearing the text alone could leave the finished animation in place.
		 */
		protected void clearWheelOverlays() {
			for(int i: WHEEL_OVERLAY){
				TextView overlay = (TextView) findViewById(i);
				overlay.clearAnimation();
				overlay.setText("");
			}
		}
		
		private WheelView getWheel(int ID) {
			return (WheelView) findViewById(ID);
		}
		
		private void mixWheel(int ID) {
			// Sets the adapter again so the wheel picks up the level's new font and color, then
			// scrolls by a random amount from -25 to 24, so each new game starts from a shuffled
			// look.
			WheelView wheel = getWheel(ID);
			wheel.setViewAdapter(mWheelAdapter);
			// random scroll for a random distance
			wheel.scroll((int) (Math.random() * 50) - 25, 2000);
		}
		/**
		 * Only as many wheels as there are numbers are set; declareLose uses this to show the
		 * code.
		 */
		private void setWheels(int[] numbers) {
			for(int i = 0; i < numbers.length; i++)
				getWheel(WHEELS[i]).setCurrentItem(numbers[i]);
		}
		
		private int[] getCurrentNumbers() {
			final int[] currentNumbers = new int[WHEELS.length];
			
			for(int i = 0; i < currentNumbers.length; i++)
				currentNumbers[i] = getWheel(WHEELS[i]).getCurrentItem();
			return currentNumbers;
		}
		
		/**
		 * Indices may repeat, such as when three wheels match, in which case that overlay just
		 * restarts its animation.
		 */
		private void showDuplicates( List<Integer> duplicates) {
			// let's animate the duplicates on their overlays
			for(Integer i : duplicates) {
				// The overlay copies the wheel font and size so the marker lies over the digit it
				// highlights.
				final int current = getWheel(WHEELS[i]).getCurrentItem();
				final TextView view = ((TextView)findViewById(WHEEL_OVERLAY[i]));
				view.setTextSize(mWheelAdapter.getTextSize());
				view.setTypeface(mWheelAdapter.getTypeFace());
				view.setText(String.valueOf(current));
				view.startAnimation(mAppearAnimation);
			}
		}
		
		/**
		 * Scores the wheels against mCode. With no code it starts a new game instead, passing null
		 * so the current level is kept.
		 */
		public void checkNumbers(View v) {
			playSound(SOUND_BUTTON_CLICK);
			// if code == null, we have no code, so start new game
			if(mCode != null){
				final int[] codeNumbers = getIntArray(mCode);
				final int[] currentNumbers = getCurrentNumbers(); 
				
				int onSpot = 0;
				int offSpot = 0;
				
				List<Integer> duplicates = new ArrayList<Integer>(DIGIT_COUNT);
				
				// For each wheel, adds the index of every other wheel with the same digit. A
				// single pair at positions 0 and 2 adds 2 and then 0, so any repeat puts at least
				// two entries in the list.
				for(int i = 0; i < currentNumbers.length; i++) {
					final int number = currentNumbers[i];
					
					// look for duplicates
					for(int j = 0; j < currentNumbers.length; j++)
						if(j != i && currentNumbers[j] == number) {
							duplicates.add(j);
						}
					
				}
				// A guess with repeated digits is marked on screen and not counted as a try; the
				// code never repeats a digit, so such a guess could never win.
				if(duplicates.size() > 1) {
					showDuplicates(duplicates);
					return;
				}
				
				// Example with code 1 2 3 4 and guess 1 3 2 9: the 1 is on spot; the 3 and the 2
				// are found elsewhere in the code; the 9 is not, giving onSpot 1 and offSpot 2.
				for(int i = 0; i < currentNumbers.length; i++) {
					
					final int digit = currentNumbers[i];
					final boolean onSpotMatch = digit == codeNumbers[i];
					
					if(!onSpotMatch) {
						for(int j = 0; j < codeNumbers.length; j++)
							if(digit == codeNumbers[j]) {
								offSpot++;
								break;
							}
					}
					else onSpot++;
				}
				// The try must be added before getTriesLeft is read, because the tries left are
				// derived from the list size.
				mTryList.add(new Try(getString(currentNumbers), onSpot, offSpot));
				mTryAdapter.notifyDataSetChanged();
				
				setProgressLights(getTriesLeft(), false);
				
				// A win is checked before running out, so a correct last try still wins.
				if(onSpot == DIGIT_COUNT) {
					playSound(SOUND_SUCCESS);
					mCurrentPrize = getPrize();
					declareWin();
				}
				else if(getTriesLeft() == 0)
					declareLose();
			}
			
			else startNewGame(null);
		}

		
		/**
		 * Adds the prize and moves up a level without resetting the try list; the next check sees
		 * mCode as null and starts a new game at the new level.
		 */
		private void declareWin() {
			mScore += mCurrentPrize;
			mLevel++;
			
			((TextView)findViewById(R.id.txtScore)).setText(SCORE_FORMAT.format(mScore));
			((TextView)findViewById(R.id.txtLevel)).setText(mContext.getString(R.string.current_level, mLevel + 1));
			findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.play_btn);
			((TextView)mWinLayout.findViewById(R.id.txtMessage)).setText(getString(R.string.win_message, SCORE_FORMAT.format(mCurrentPrize)));
			
			// Posting to the root view delays showAtLocation until the view hierarchy can host the
			// popup.
			findViewById(R.id.play_root).post(new Runnable() {
				public void run() {
					mWinPopUp.showAtLocation(mWinLayout, Gravity.CENTER, 0, 0);
				}
			});
			
			// Clearing the code makes the play button start the next game.
			mCode = null;
		}
		
		/**
		 * Resets the level but keeps the score, shows the code in the message, then turns the
		 * wheels to the code.
		 */
		private void declareLose(){
			mLevel = 0;
			((TextView)findViewById(R.id.txtLevel)).setText(mContext.getString(R.string.current_level, mLevel + 1));
			findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.play_btn);
			((TextView)mLoseLayout.findViewById(R.id.txtMessage)).setText(getString(R.string.lose_message, mCode));
			
			
			findViewById(R.id.play_root).post(new Runnable() {
				public void run() {
					mLosePopUp.showAtLocation(mLoseLayout, Gravity.CENTER, 0, 0);
				}
			});
			
			// Mute is forced on while setWheels runs, so the wheel change listener does not play a
			// click for each wheel, then restored.
			boolean temp = mMute;
			mMute = true;
			setWheels(getIntArray(mCode));
			mMute = temp;
			
			// Cleared after setWheels because getIntArray needs the code above.
			mCode = null;
		}
		public void showInfo(View v) {
			playSound(SOUND_BUTTON_CLICK);
			findViewById(R.id.play_root).post(new Runnable() {
				public void run() {
					mInfoPopUp.showAtLocation(mInfoLayout, Gravity.CENTER, 0, 0);
				}
			});
		}
		public void showSettings(View v) {
			playSound(SOUND_BUTTON_CLICK);
			findViewById(R.id.play_root).post(new Runnable() {
				public void run() {
					mSettingsPopUp.showAtLocation(mSettingsLayout, Gravity.TOP, 0, 0);
				}
			});
		}
		
		/**
		 * Read later by onColorButtonClick to choose the pen palette.
		 */
		public void showPenColor(View v) {
			playSound(SOUND_BUTTON_CLICK);
			mPen = true;
			
			findViewById(R.id.play_root).post(new Runnable() {
				public void run() {
					mPenPopUp.showAtLocation(mColorLayout, Gravity.TOP, 0, 0);
				}
			});
		}
		
		public void showNoteColor(View v) {
			playSound(SOUND_BUTTON_CLICK);
			mPen = false;
			
			findViewById(R.id.play_root).post(new Runnable() {
				public void run() {
					mNotePopUp.showAtLocation(mColorLayout, Gravity.TOP, 0, 0);
				}
			});
		}
		/**
		 * Takes the clicked button's index into the pen or note palette and repaints the list;
		 * note colors also recolor the screen background.
		 */
		public void onColorButtonClick(View v) {
			playSound(SOUND_BUTTON_CLICK);
			final int colorID = getColorId(v.getId());
			
			if(mPen){
				final int[] colors = getResources().getIntArray(R.array.PenColors);
				mPenColor = colors[colorID];
				mTryAdapter.setPenColor(mPenColor);
				
			}else{
				final int[] colors = getResources().getIntArray(R.array.NoteColors);
				mNoteColor = colors[colorID];
				mTryAdapter.setNoteColor(mNoteColor);
				findViewById(R.id.play_root).setBackgroundColor(mNoteColor);
			}
			mTryAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Maps a button ID to its palette index 0 to 7; an unknown ID falls back to 0, the first
		 * color.
		 */
		private int getColorId(int ID) {
			for(int i = 0; i < COLOR_BUTTONS.length; i++)
				if(ID == COLOR_BUTTONS[i])
					return i;
			
			return 0;
		}

		/**
		 * A non-null view means the player pressed the new-game control, which restarts from level
		 * 0; the call from checkNumbers passes null and keeps the level.
		 */
		public void startNewGame(View v) {
			if(v != null) mLevel = 0;
			
			dismissPopups();
			// The new code replaces the old one before the lights are reset, since
			// setProgressLights is passed getTriesLeft.
			mCode = generateNewCode();
			mTryAdapter.clear();
			mTryAdapter.notifyDataSetChanged();
			
			// isReload turns every light back on before the ones beyond this level's allowance are
			// turned off.
			setProgressLights(getTriesLeft(), true);
			
			((TextView)findViewById(R.id.txtLevel)).setText(mContext.getString(R.string.current_level, mLevel + 1));
			// Applied again so the wheels get this level's font and text color before mixWheel
			// sets the adapter on each one.
			initWheelAdapter();
			
			for(final int wheelID : WHEELS)
				mixWheel(wheelID);
			
			findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.check_btn);
		}
		/**
		 * Builds four distinct digits from 0 to 9 by drawing again whenever a digit is already in
		 * the code, then joins them as "d d d d".
		 */
		private String generateNewCode() {
			final int[] code = new int[DIGIT_COUNT];
			
			for(int i = 0; i < code.length; i++){
				boolean notUnique = true;
				int temp = -1;
				
				while(notUnique){
					// Math.random() is below 1, so the cast gives 0 to 9.
					temp = (int) (Math.random() * 10);
					
					notUnique = false;
					// Compares only with the digits already placed and stops at the first match,
					// which forces another draw.
					for(int j = 0; j < i && !notUnique; j++)
						if(code[j] == temp)
							notUnique = true;
						else notUnique = false;
				}
				code[i] = temp;
			}
			return getString(code);
		}
		
		// divide the Strings with spaces for convenience
		private String getString(int[] currentNumbers){
			// Example: {1, 3, 0, 9} becomes "1 3 0 9"; trim removes the trailing space. A null
			// array gives null.
			if(currentNumbers != null) {
				final StringBuilder sb = new StringBuilder();
				
				for(int i : currentNumbers)
					sb.append(i).append(" ");
				
				return sb.toString().trim();
			}
			return null;
		}
		
		/**
		 * Reverses getString; a null string gives null. Any part that is not a whole number makes
		 * parseInt throw.
		 */
		private int[] getIntArray(String string){
			if(string != null){
				final String[] parts = string.split(" ");
				final int[] result = new int[parts.length];
				
				for(int i = 0; i < parts.length; i++)
					result[i] = Integer.parseInt(parts[i]);
				
				return result;
			}
			return null;
		}
		
		/**
		 * Example: levels 0 to 2 allow 10 tries, level 3 allows 9, and level 15 onward allows 5;
		 * with 4 tries in the list at level 3, 5 are left.
		 */
		private int getTriesLeft() {
			// we get the number of tries for this level
			// every third level players will get a punishment of -1 tries, but they won't get less than 5 regardless
			return Math.max(10 - (mLevel / 3), 5) - mTryList.size();
		}
		// returns prize money for current level
		private int getPrize() {
			// The base is a random whole number from 500 to 999, doubled once per level up to
			// level 10. At level 3 a base of 700 pays 5600, and from level 10 on the multiplier
			// stays 1024.
			return (int) ((Math.random() * 500) + 500) * (int) Math.pow(2, Math.min(mLevel, 10));
		}
		
		/**
		 * Loads a new Typeface from assets/fonts on each call.
		 */
		private Typeface getFont(String name){
			return Typeface.createFromAsset(getAssets(), "fonts/" + name);
		}
	
	/**
	 * Shares the last prize as plain text through the system chooser.
	 */
	protected void startShareIntent() {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.brag_message, SCORE_FORMAT.format(mCurrentPrize)));

		startActivity(Intent.createChooser(share, mContext.getString(R.string.brag_title)));
	}
	
	/**
	 * Called by Scoreloop when a submission finishes; it opens the result overlay whatever the
	 * status or error.
	 */
	public void onScoreSubmit(int status, Exception error) {
		startActivity(new Intent(act, ShowResultOverlayActivity.class));
	}
}
