package com.galronex.android.safebreaker;

import android.app.Application;

/**
 * The application, which holds the kind of the current game play session.
 */
public class SafeBreakerApplication extends Application {
	
	public enum GamePlaySessionStatus {
		CHALLENGE
	}
	
	private static GamePlaySessionStatus mGamePlaySessionStatus;
	
	public static void setGamePlaySessionStatus(GamePlaySessionStatus status) {
		mGamePlaySessionStatus = status;
	}
}
