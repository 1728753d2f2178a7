package com.galronex.android.widget.verticalwheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * Gives a wheel the numbers from min to max as text, with the colour, typeface and size it draws
 * them in.
 */
public class NumericWheelAdapter {
	/** Text size in scaled pixels, the unit TextView.setTextSize takes. */
	private static final int DEFAULT_TEXT_SIZE = 24;
	
	private final Context mContext;
	private final int mMinValue;
	private final int mMaxValue;
	private int mTextColor = Color.BLACK;
	private Typeface mTypeFace = Typeface.DEFAULT;
	
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
	}
	
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}
	
	public String getItemText(int index) {
		return String.valueOf(mMinValue + index);
	}
	
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}
	
	public void setTypeFace(Typeface typeFace) {
		mTypeFace = typeFace;
	}
	
	public Typeface getTypeFace() {
		return mTypeFace;
	}
	
	public int getTextSize() {
		return DEFAULT_TEXT_SIZE;
	}
	
	/**
	 * Sets the paint's colour, typeface and size, in pixels, to those of the adapter's text.
	 */
	public void configureTextPaint(Paint paint) {
		paint.setColor(mTextColor);
		paint.setTypeface(mTypeFace);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getTextSize(),
				mContext.getResources().getDisplayMetrics()));
	}
}
