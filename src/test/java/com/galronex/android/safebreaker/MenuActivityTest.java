/*
 * Robolectric tests for the main menu. They check that the launcher opens it with the logo and
 * four labelled buttons, that each button starts its screen with a click sound and hides, that a
 * stored mute setting silences clicks, and that a challenge request starts play. The sound pool is
 * a static field of MenuActivity, read by reflection in sounds(). Recorded plays are cleared
 * before counting, because the counts would otherwise include sounds from earlier steps.
 */
package com.galronex.android.safebreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	/**
	 * The buttons in the order the menu shows them. The click test pairs each button with the
	 * screen it must open at the same index.
	 */
	private static final int[] BUTTONS = {R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4};
	
	private static MenuActivity startMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}
	
	private static ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(MenuActivity.class, "mSoundPool"));
	}
	
	/** The start: what the launcher opens. The README's start command runs this test. */
	@Test
	public void startsFromLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof SafeBreakerApplication);
		// The activity is found from the launch intent in the manifest rather than named directly,
		// so this test fails if the launcher entry points at some other activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		
		assertTrue(menu instanceof MenuActivity);
		// Builds one line from the logo text and each button label in brackets, so a single
		// equality check covers both the labels and their order.
		StringBuilder shown = new StringBuilder(((TextView) menu.findViewById(R.id.txtLogo)).getText());
		for (int id : BUTTONS) {
			Button button = (Button) menu.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			shown.append(" [").append(button.getText()).append(']');
		}
		assertEquals("SafeBreaker [Play] [How to play] [High scores] [Feedback]", shown.toString());
		System.out.println("Menu is up: " + shown);
	}
	
	@Test
	public void eachButtonClicksAndOpensItsScreen() {
		MenuActivity menu = startMenu();
		Class<?>[] screens = {PlayActivity.class, HowToPlayActivity.class, LeaderboardsScreenActivity.class, FeedbackActivity.class};
		// Clearing the recorded plays first means that, after the i-th click, exactly i button
		// sounds should have been recorded, one per click.
		sounds().clearPlayed();
		for (int i = 0; i < BUTTONS.length; i++) {
			menu.findViewById(BUTTONS[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			assertEquals(i + 1, sounds().getResourcePlaybacks(R.raw.button).size());
			// The buttons slide away as the screen opens and come back on return.
			assertEquals(View.INVISIBLE, menu.findViewById(BUTTONS[i]).getVisibility());
		}
	}
	
	@Test
	public void mutedMenuPlaysNoClick() {
		// The mute flag is written before the activity is built, so the menu finds it when it is
		// created. commit writes it synchronously, so the value is in place before startMenu runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
				.edit().putBoolean("MUTE_SOUND", true).commit();
		MenuActivity menu = startMenu();
		sounds().clearPlayed();
		menu.findViewById(R.id.btnMenu2).performClick();
		assertFalse(sounds().wasResourcePlayed(R.raw.button));
	}
	
	@Test
	public void challengeRequestStartsPlay() {
		MenuActivity menu = startMenu();
		// Calls the request callback directly, with no UI involved, and checks only that
		// PlayActivity is the activity started.
		menu.onStartGamePlayRequest(1);
		assertEquals(PlayActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
