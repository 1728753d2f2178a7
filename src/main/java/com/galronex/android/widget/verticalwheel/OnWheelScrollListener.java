package com.galronex.android.widget.verticalwheel;

/**
 * Told when a wheel starts and stops turning, by a finger or by WheelView.scroll.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
