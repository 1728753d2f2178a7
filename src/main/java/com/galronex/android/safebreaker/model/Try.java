package com.galronex.android.safebreaker.model;

/**
 * One guess: its number, as "1 2 3 4", and how many of its digits are on spot and off spot.
 */
public class Try {
	private final String mNumber;
	private final int mOnSpot;
	private final int mOffSpot;
	
	public Try(String number, int onSpot, int offSpot) {
		mNumber = number;
		mOnSpot = onSpot;
		mOffSpot = offSpot;
	}

	public String getNumber() {
		return mNumber;
	}

	public int getOnSpot() {
		return mOnSpot;
	}

	public int getOffSpot() {
		return mOffSpot;
	}
}
