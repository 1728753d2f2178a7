package com.galronex.android.widget.verticalwheel;

/**
 * Told each time the digit that a wheel shows changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
