/*
 * Robolectric tests for the feedback screen. Each test builds a new FeedbackActivity and clicks
 * one button through the click helper, which also checks that the screen finishes. The test then
 * inspects the intent that the click started: a view intent for the rating page, or a chooser that
 * wraps an email.
 */
package com.galronex.android.safebreaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	
	/**
	 * setup drives the activity through create, start and resume, so its buttons are wired up
	 * before the click. Requiring isFinishing here makes both tests check that the screen closes
	 * without repeating that check.
	 */
	private static FeedbackActivity click(int button) {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(button).performClick();
		assertTrue(feedback.isFinishing());
		return feedback;
	}
	
	@Test
	public void rateOpensTheMarketPageAndCloses() {
		Intent rate = shadowOf(click(R.id.btnRate)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.galronex.android.safebreaker", rate.getDataString());
	}
	
	@Test
	public void emailOpensAChooserForAnEmailAndCloses() {
		Intent chooser = shadowOf(click(R.id.btnEmail)).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as its EXTRA_INTENT extra, so the recipient and
		// subject are read from that inner intent, not from the chooser.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"contact@safebreaker.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("SafeBreaker Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
