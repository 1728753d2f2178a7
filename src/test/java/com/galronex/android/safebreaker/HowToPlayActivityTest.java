/*
 * A single Robolectric test for the how-to-play screen. It checks that each of the seven help text
 * views shows its matching string resource, and that the got-it button both finishes the activity
 * and plays the button sound.
 */
package com.galronex.android.safebreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HowToPlayActivityTest {
	
	@Test
	public void showsTheSevenTextsAndGotItCloses() {
		HowToPlayActivity help = Robolectric.buildActivity(HowToPlayActivity.class).setup().get();
		// The two arrays pair up by index: the i-th text view must show the i-th string. Adding a
		// help text means extending both arrays.
		int[] texts = {R.id.txtHelp1, R.id.txtHelp2, R.id.txtHelp3, R.id.txtHelp4, R.id.txtHelp5, R.id.txtHelp6, R.id.txtHelp7};
		int[] strings = {R.string.how_to_play1, R.string.how_to_play2, R.string.how_to_play3, R.string.how_to_play4,
				R.string.how_to_play5, R.string.how_to_play6, R.string.how_to_play7};
		for (int i = 0; i < texts.length; i++)
			assertEquals(help.getString(strings[i]), ((TextView) help.findViewById(texts[i])).getText().toString());
		
		help.findViewById(R.id.btnGotIt).performClick();
		assertTrue(help.isFinishing());
		// The sound pool is read from a static field of the activity by reflection, so that its
		// Robolectric shadow can report which raw resources were played.
		SoundPool sounds = ReflectionHelpers.getStaticField(HowToPlayActivity.class, "mSoundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button));
	}
}
