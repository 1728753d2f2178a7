/*
 * Stand-in for the Scoreloop SDK, which no registry serves: the observer of Scoreloop's requests
 * to start a game play session, such as an accepted challenge.
 */
package com.scoreloop.client.android.ui;

public interface OnStartGamePlayRequestObserver {
	void onStartGamePlayRequest(Integer mode);
}
