/*
 * Stand-in for the Scoreloop SDK, which no registry serves: the observer told when a score handed
 * to ScoreloopManagerSingleton has been submitted.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
