/*
 * Stand-in for the Scoreloop SDK, which no registry serves and whose servers can't be reached:
 * keeps the submitted scores in memory, for LeaderboardsScreenActivity and
 * ShowResultOverlayActivity of this folder to show.
 */
package com.scoreloop.client.android.ui;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopManagerSingleton {
	/** The status that onScoreSubmit gets for a score that was kept. */
	public static final int STATUS_SUCCESS = 1;
	
	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();
	
	private final List<Double> mScores = new ArrayList<Double>();
	private OnStartGamePlayRequestObserver mStartGamePlayRequestObserver;
	private OnScoreSubmitObserver mScoreSubmitObserver;
	
	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}
	
	public void setOnStartGamePlayRequestObserver(OnStartGamePlayRequestObserver observer) {
		mStartGamePlayRequestObserver = observer;
	}
	
	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mScoreSubmitObserver = observer;
	}
	
	/**
	 * Keeps the score, then tells the score submit observer.
	 */
	public void onGamePlayEnded(Double score, Integer mode) {
		mScores.add(score);
		if (mScoreSubmitObserver != null)
			mScoreSubmitObserver.onScoreSubmit(STATUS_SUCCESS, null);
	}
	
	/** The scores kept, in the order they came. */
	List<Double> getScores() {
		return mScores;
	}
}
