/*
 * Robolectric tests for the play screen's game: loading, guessing with four digit wheels, ten
 * lights that count the remaining tries, the win and lose popups, the settings popups, and saving
 * across a pause. Most tests seed the "PlayActivity" preferences with a code, dial digits, a level
 * and encoded tries through open, then build the activity and drive it by clicks. After each
 * click, idle lets work posted to the main looper run. The @Before hook makes the loading task run
 * inside execute; two tests override that executor again to control when loading runs. Sounds,
 * drawables and popups are read through Robolectric shadows.
 */
package com.galronex.android.safebreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galronex.android.widget.verticalwheel.WheelView;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	/**
	 * Wheel ids from left to right. dials() reads the wheels in this order.
	 */
	private static final int[] WHEELS = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4};
	private static final int[] OVERLAYS = {R.id.over_digit_1, R.id.over_digit_2, R.id.over_digit_3, R.id.over_digit_4};
	/**
	 * One light per try, ten in all. A light counts as on while its view is enabled.
	 */
	private static final int[] LIGHTS = {R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4, R.id.progress5,
			R.id.progress6, R.id.progress7, R.id.progress8, R.id.progress9, R.id.progress10};
	
	/**
	 * Kept so that tests can later pause, resume, stop or destroy the same activity.
	 */
	private ActivityController<PlayActivity> controller;
	private PlayActivity play;
	
	/**
	 * Runs before each test. Tests that need the loading task held back override the executor
	 * again inside the test body.
	 */
	@Before
	public void loadResourcesAtOnce() {
		// LoadResources then runs inside execute(), on this thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}
	
	/**
	 * The preferences file that holds the saved game. Tests seed it and read it back, and some
	 * also put "SCORE" here directly.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PlayActivity", Context.MODE_PRIVATE);
	}
	
	/** Opens the play screen on the saved game: code, dials, level and tries as PlayActivity saves them. */
	private void open(String code, String dials, int level, String tries) {
		// Codes and dials are four digits joined by spaces. Tries are records that each end in $,
		// made of the guess, its on-spot count and its off-spot count joined by #. For example,
		// against code 1 2 3 4, the record "1 2 5 6#2#0$" has two digits on spot and none off
		// spot.
		saved().edit().putString("CODE", code).putString("DIAL_NUMBERS", dials).putInt("LEVEL", level)
				.putString("TRY_LIST_STRING", tries).commit();
		open();
	}
	
	private void open() {
		// setup runs the whole creation lifecycle. The idle afterwards lets tasks posted to the
		// main looper run before the test asserts anything.
		controller = Robolectric.buildActivity(PlayActivity.class).setup();
		play = controller.get();
		idle(100);
	}
	
	private static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every task that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	private View view(int id) {
		return play.findViewById(id);
	}
	
	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
	
	private WheelView wheel(int index) {
		return (WheelView) view(WHEELS[index]);
	}
	
	/**
	 * Builds the current wheel digits in the same "d d d d" form as the saved code, so they
	 * compare directly with saved strings.
	 */
	private String dials() {
		StringBuilder dials = new StringBuilder();
		for (int i = 0; i < WHEELS.length; i++)
			dials.append(i == 0 ? "" : " ").append(wheel(i).getCurrentItem());
		return dials.toString();
	}
	
	private int lightsOn() {
		int on = 0;
		for (int id : LIGHTS)
			on += view(id).isEnabled() ? 1 : 0;
		return on;
	}
	
	/**
	 * The 100 ms idle after the click lets any posted follow-up work finish before assertions.
	 */
	private void click(int id) {
		view(id).performClick();
		idle(100);
	}
	
	private static PopupWindow popup() {
		// Returns the application's most recently shown popup. Tests call isShowing on it after
		// each action instead of holding on to a reference.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
	
	private static void clickInPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
		idle(100);
	}
	
	private static int resource(Drawable drawable) {
		// Returns the resource id the drawable was created from, which tells button backgrounds
		// and peg images apart.
		return shadowOf(drawable).getCreatedFromResId();
	}
	
	private ShadowSoundPool sounds() {
		// Here the sound pool is an instance field of the activity, read by reflection.
		return shadowOf((SoundPool) ReflectionHelpers.getField(play, "mSoundPool"));
	}
	
	private ListView tries() {
		return (ListView) view(R.id.tryListView);
	}
	
	private View row(int position) {
		// Asks the list adapter for the row view at a position, so rows can be checked without the
		// list having laid them out.
		return tries().getAdapter().getView(position, null, tries());
	}
	
	/** Drags a wheel up by a number of its digits, in small moves, and lets go, through the frame it shares with its mark. */
	private static void drag(WheelView wheel, float digits) {
		View frame = (View) wheel.getParent();
		float y = wheel.getHeight() / 2f;
		// The wheel shows three digits in its height, so one digit is a third of it. For example,
		// 1.3 digits on a wheel 300 px high is a 130 px drag.
		float distance = digits * wheel.getHeight() / 3f;
		long now = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Ten moves, each reaching a tenth further. WheelView turns one digit whenever the
		// accumulated offset passes half a digit. For 1.3 digits the offset reaches 0.52 on the
		// fourth move, turns once to -0.48, and ends at 0.30, which the up event drops.
		for (int i = 1; i <= 10; i++)
			frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y - distance * i / 10, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y - distance, 0));
	}
	
	@Test
	public void loadingEndsOnTheGame() throws Exception {
		// LoadResources runs on a thread of its own once the screen is laid out, as in the app.
		List<Runnable> loading = new ArrayList<>();
		// Holds the loading task instead of running it, so it can run on a separate thread. join
		// waits for it for at most ten seconds.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		open();
		Thread thread = new Thread(loading.get(0));
		thread.start();
		thread.join(10000);
		// Lets the work that loading posted back to the main thread run before the screen is
		// checked.
		idle(100);
		assertEquals(100, ((ProgressBar) view(R.id.progressBar)).getProgress());
		assertEquals(view(R.id.play_root), ((ViewSwitcher) view(R.id.loadingSwitcher)).getCurrentView());
		assertEquals("Level 1", text(R.id.txtLevel));
		assertEquals("$ 0", text(R.id.txtScore));
		// With nothing saved, the game opens on these dials, all ten lights on, and the play image
		// on the button.
		assertEquals("1 3 0 9", dials());
		assertEquals(10, lightsOn());
		assertEquals(R.drawable.play_btn, resource(view(R.id.btnPlay).getBackground()));
	}
	
	@Test
	public void leavingWhileLoadingKeepsTheSavedGame() {
		List<Runnable> loading = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		open("1 2 3 4", "5 6 7 8", 2, "1 2 5 6#2#0$");
		// The task runs, but no idle follows before the teardown. The saved dials and tries must
		// come out of destroy unchanged.
		loading.get(0).run();
		controller.pause().stop().destroy();
		assertEquals("5 6 7 8", saved().getString("DIAL_NUMBERS", null));
		assertEquals("1 2 5 6#2#0$", saved().getString("TRY_LIST_STRING", null));
	}
	
	@Test
	public void asksTheAdViewForAnAdWithItsKeywords() {
		open();
		// loadAd sets the view's text to a label followed by the request's keywords joined by ",
		// ", so this checks both the keywords and their order.
		assertTrue(text(R.id.adView).endsWith("game, puzzle, math, board game"));
	}
	
	@Test
	public void playWithoutACodeStartsAScrambledGameThatCheckReads() {
		open();
		// With no code saved, play starts a new game and the button switches to the check image.
		click(R.id.btnPlay);
		assertEquals(R.drawable.check_btn, resource(view(R.id.btnPlay).getBackground()));
		assertEquals(10, lightsOn());
		// Gives the new game's wheel movement time to finish before its state is saved.
		idle(2500);
		
		// Pausing saves the game, so the new code and dials can be read from the preferences.
		controller.pause().resume();
		String code = saved().getString("CODE", null);
		assertTrue(code, code.matches("\\d \\d \\d \\d"));
		// The generated code has four different digits.
		assertEquals(4, code.chars().filter(Character::isDigit).distinct().count());
		
		String dials = dials();
		assertEquals(dials, saved().getString("DIAL_NUMBERS", null));
		click(R.id.btnPlay);
		// The dials can repeat a digit, and a guess with a repeated digit adds no row (see the
		// repeated-digit test), so the expected result depends on the dials.
		if (dials.replace(" ", "").chars().distinct().count() == 4)
			assertEquals(dials, ((TextView) row(0).findViewById(R.id.txtTry)).getText().toString());
		else assertEquals(0, tries().getAdapter().getCount());
	}
	
	@Test
	public void dragTurnsAWheelToAWholeDigitWithAClackAndClearsTheMarks() {
		// The seeded dials repeat 1 on the first two wheels, so check marks the repeat and shows 1
		// over the second wheel.
		open("1 2 3 4", "1 1 0 9", 0, "");
		click(R.id.btnPlay);
		assertEquals("1", text(R.id.over_digit_2));
		sounds().clearPlayed();
		
		// As traced in drag, 1.3 digits turns this wheel once, from 1 to 2. The turn plays the
		// clack and clears the mark.
		drag(wheel(1), 1.3f);
		assertEquals(2, wheel(1).getCurrentItem());
		assertTrue(sounds().wasResourcePlayed(R.raw.clack));
		assertEquals("", text(R.id.over_digit_2));
		
		// The last wheel shows 9, so one digit upward checks that the cyclic wheel wraps.
		drag(wheel(3), 1);
		assertEquals("Cyclic: 9 turns on to 0", 0, wheel(3).getCurrentItem());
	}
	
	@Test
	public void guessWithARepeatedDigitIsMarkedAndCostsNoTry() {
		// The guess 5 5 6 7 repeats 5. Both wheels holding it are marked, no row is added and no
		// light goes off.
		open("1 2 3 4", "5 5 6 7", 0, "");
		click(R.id.btnPlay);
		assertEquals("5", text(R.id.over_digit_1));
		assertEquals("5", text(R.id.over_digit_2));
		assertEquals("", text(R.id.over_digit_3));
		assertEquals(0, tries().getAdapter().getCount());
		assertEquals(10, lightsOn());
	}
	
	@Test
	public void guessAddsARowWithItsPegsAndTurnsOneLightOff() {
		// Against 1 2 3 4, the guess 2 1 3 9 has the 3 on spot and the 2 and the 1 off spot. The
		// pegs list on-spot first, then off-spot, then empty: on, off, off, empty.
		open("1 2 3 4", "2 1 3 9", 0, "");
		click(R.id.btnPlay);
		assertEquals(1, tries().getAdapter().getCount());
		View row = row(0);
		assertEquals("2 1 3 9", ((TextView) row.findViewById(R.id.txtTry)).getText().toString());
		int[] pegs = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
		int[] expected = {R.drawable.on_spot, R.drawable.off_spot, R.drawable.off_spot, R.drawable.empty_spot};
		for (int i = 0; i < pegs.length; i++)
			assertEquals(expected[i], resource(((ImageView) row.findViewById(pegs[i])).getDrawable()));
		assertEquals(9, lightsOn());
		// The light spent by the first try is the tenth one.
		assertFalse(view(R.id.progress10).isEnabled());
	}
	
	@Test
	public void breakingTheCodeWinsThePrizeAndRaisesTheLevel() {
		saved().edit().putInt("SCORE", 100).commit();
		open("1 2 3 4", "1 2 3 4", 1, "");
		click(R.id.btnPlay);
		
		// The prize is the shown score with its non-digits stripped, minus the seeded 100.
		int prize = Integer.parseInt(text(R.id.txtScore).replaceAll("\\D", "")) - 100;
		assertTrue("Level 1 doubles 500 to 999: " + prize, prize >= 1000 && prize <= 1998);
		// The stored level counts from zero. Stored 1 shows as Level 2, and breaking the code
		// moves it to Level 3.
		assertEquals("Level 3", text(R.id.txtLevel));
		assertTrue(sounds().wasResourcePlayed(R.raw.win));
		assertTrue(popup().isShowing());
		// The prize is formatted with grouping, so 1500 becomes "$ 1,500", the form the popup and
		// brag texts must contain.
		String shownPrize = new DecimalFormat("$ #,##0").format(prize);
		assertEquals(play.getString(R.string.win_message, shownPrize), ((TextView) popup().getContentView().findViewById(R.id.txtMessage)).getText().toString());
		
		clickInPopup(R.id.btnPopupLeft);
		assertFalse(popup().isShowing());
		// The right button is still reached through the dismissed popup's content view, and it
		// starts a chooser that carries the brag text.
		clickInPopup(R.id.btnPopupRight);
		Intent brag = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, brag.getAction());
		Intent share = brag.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(play.getString(R.string.brag_message, shownPrize), share.getStringExtra(Intent.EXTRA_TEXT));
	}
	
	@Test
	public void losingTheLastTryRevealsTheCodeAndSubmitsTheScore() {
		saved().edit().putInt("SCORE", 5000).commit();
		StringBuilder nineTries = new StringBuilder();
		for (int i = 0; i < 9; i++)
			nineTries.append("5 6 7 8#0#0$");
		open("1 2 3 4", "5 6 7 8", 2, nineTries.toString());
		// Nine stored tries leave one light of the ten on. The click spends the last one.
		assertEquals(1, lightsOn());
		sounds().clearPlayed();
		click(R.id.btnPlay);
		
		// Losing sends the game back to the first level and sets the wheels to the code.
		assertEquals("Level 1", text(R.id.txtLevel));
		assertEquals("1 2 3 4", dials());
		assertFalse("The reveal is silent", sounds().wasResourcePlayed(R.raw.clack));
		assertEquals(0, lightsOn());
		assertTrue(popup().isShowing());
		assertEquals(play.getString(R.string.lose_message, "1 2 3 4"), ((TextView) popup().getContentView().findViewById(R.id.txtMessage)).getText().toString());
		
		// The right button closes the popup and starts the result overlay. The overlay must show
		// the seeded score, and the leaderboard must then list it first.
		clickInPopup(R.id.btnPopupRight);
		assertFalse(popup().isShowing());
		Intent result = shadowOf(play).getNextStartedActivity();
		assertEquals(ShowResultOverlayActivity.class.getName(), result.getComponent().getClassName());
		ViewGroup shown = Robolectric.buildActivity(ShowResultOverlayActivity.class, result).setup().get().findViewById(android.R.id.content);
		assertTrue(((TextView) shown.getChildAt(0)).getText().toString().contains("5000"));
		ViewGroup scores = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(LeaderboardsScreenActivity.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("1. 5000", ((TextView) scores.getChildAt(1)).getText().toString());
	}
	
	@Test
	public void reloadStartsOverAtLevelOne() {
		// Stored level 4 with one try. Reload clears the tries, the level and the lights, and
		// leaves a game that is ready to check.
		open("1 2 3 4", "5 6 7 8", 4, "5 6 7 8#0#0$");
		click(R.id.btnSettings);
		assertTrue(popup().isShowing());
		clickInPopup(R.id.btnReload);
		
		assertFalse(popup().isShowing());
		assertEquals("Level 1", text(R.id.txtLevel));
		assertEquals(0, tries().getAdapter().getCount());
		assertEquals(10, lightsOn());
		assertEquals(R.drawable.check_btn, resource(view(R.id.btnPlay).getBackground()));
	}
	
	@Test
	public void soundToggleFlipsItsIconAndTheMuteSetting() {
		open();
		click(R.id.btnSettings);
		// The toggle view is kept from before the click, so its background change is seen on the
		// same view.
		View toggle = popup().getContentView().findViewById(R.id.btnToggleAudio);
		assertEquals(R.drawable.sound_on_bg, resource(toggle.getBackground()));
		clickInPopup(R.id.btnToggleAudio);
		assertEquals(R.drawable.sound_off_bg, resource(toggle.getBackground()));
		
		sounds().clearPlayed();
		// With sound off, the info button plays no button sound.
		click(R.id.btnInfo);
		assertFalse(sounds().wasResourcePlayed(R.raw.button));
		// Pausing writes the mute flag to the shared preferences that the menu also reads.
		controller.pause();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
				.getBoolean("MUTE_SOUND", false));
	}
	
	@Test
	public void colourPickersRecolourTheListAndStayChosen() {
		open("1 2 3 4", "5 6 7 8", 0, "5 6 7 8#0#0$");
		// btnColor3 picks index 2 of the note colours, and btnColor2 picks index 1 of the pen
		// colours.
		int[] notes = play.getResources().getIntArray(R.array.NoteColors);
		int[] pens = play.getResources().getIntArray(R.array.PenColors);
		click(R.id.btnSettings);
		// The settings stay open under each colour popup.
		View settings = popup().getContentView();
		settings.findViewById(R.id.btnNoteColor).performClick();
		idle(100);
		clickInPopup(R.id.btnColor3);
		settings.findViewById(R.id.btnPenColor).performClick();
		idle(100);
		clickInPopup(R.id.btnColor2);
		
		// The two chosen colours must differ, so each assertion shows which picker set which
		// colour.
		assertNotEquals(notes[2], pens[1]);
		assertEquals(notes[2], ((ColorDrawable) view(R.id.play_root).getBackground()).getColor());
		assertEquals(notes[2], ((ColorDrawable) row(0).getBackground()).getColor());
		assertEquals(pens[1], ((TextView) row(0).findViewById(R.id.txtTry)).getCurrentTextColor());
		
		// The activity is destroyed and reopened with nothing new seeded, so both colours must
		// come back from what was saved.
		controller.pause().stop().destroy();
		open();
		assertEquals(notes[2], ((ColorDrawable) view(R.id.play_root).getBackground()).getColor());
		assertEquals(pens[1], ((TextView) row(0).findViewById(R.id.txtTry)).getCurrentTextColor());
	}
	
	@Test
	public void infoPopupClosesOnATap() {
		open();
		click(R.id.btnInfo);
		assertTrue(popup().isShowing());
		// A tap anywhere on the popup's content closes it.
		popup().getContentView().performClick();
		assertFalse(popup().isShowing());
	}
	
	@Test
	public void backClosesAnOpenPopupBeforeLeaving() {
		open();
		click(R.id.btnSettings);
		// The first back press only dismisses the settings popup. The second one leaves the
		// screen.
		play.onBackPressed();
		assertFalse(popup().isShowing());
		assertFalse(play.isFinishing());
		play.onBackPressed();
		assertTrue(play.isFinishing());
	}
	
	@Test
	public void pausingAndComingBackRestoresTheGame() {
		saved().edit().putInt("SCORE", 2500).commit();
		open("1 2 3 4", "5 6 7 8", 2, "");
		click(R.id.btnPlay);
		// The first wheel is changed after the guess. The dials saved on pause must come back as 9
		// 6 7 8.
		wheel(0).setCurrentItem(9);
		controller.pause().stop().destroy();
		
		open();
		assertEquals("$ 2,500", text(R.id.txtScore));
		assertEquals("Level 3", text(R.id.txtLevel));
		assertEquals("9 6 7 8", dials());
		assertEquals(1, tries().getAdapter().getCount());
		assertEquals(9, lightsOn());
		for (int i = 0; i < WHEELS.length; i++)
			wheel(i).setCurrentItem(i + 1);
		click(R.id.btnPlay);
		assertEquals("The saved code breaks", "Level 4", text(R.id.txtLevel));
	}
	
	@Test
	public void triesNeverFallUnderFive() {
		// With no code or dials saved and stored level 18, only five lights are on, because the
		// number of tries is never set below five.
		open(null, null, 18, "");
		assertEquals(5, lightsOn());
	}
}
