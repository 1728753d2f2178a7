package com.galronex.android.widget.verticalwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galronex.android.widget.verticalwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of digits with the current one in the middle. A drag turns it and it settles on
 * the nearest digit when the finger lifts; scroll turns it by a number of digits over a time.
 */
public class WheelView extends View {
	/** Digits shown at once: the current one and one above and below it. */
	private static final int VISIBLE_ITEMS = 3;
	
	private final Drawable mWheelBackground;
	private final Drawable mValueBackground;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	
	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private Interpolator mInterpolator = new LinearInterpolator();
	
	/** How far the wheel stands from the current digit, in digits, between -0.5 and 0.5. */
	private float mOffset;
	private float mLastTouchY;
	/** The frame of a running scroll, or null. */
	private Runnable mScrolling;
	
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWheelBackground = context.getDrawable(R.drawable.wheel_bg);
		mValueBackground = context.getDrawable(R.drawable.wheel_val);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		postInvalidate();
	}
	
	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		postInvalidate();
	}
	
	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}
	
	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}
	
	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}
	
	public int getCurrentItem() {
		return mCurrentItem;
	}
	
	/**
	 * Shows the digit at index, wrapped round on a cyclic wheel and kept in range on another, and
	 * tells the changing listeners when it differs from the one shown.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		final int count = mAdapter.getItemsCount();
		index = mCyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			final int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners)
				listener.onChanged(this, old, index);
			postInvalidate();
		}
	}
	
	/**
	 * Turns the wheel by itemsToScroll digits over time milliseconds, paced by the interpolator.
	 */
	public void scroll(final int itemsToScroll, final int time) {
		if (mScrolling == null)
			notifyScrollingStarted();
		else removeCallbacks(mScrolling);
		
		final int start = mCurrentItem;
		final long startTime = AnimationUtils.currentAnimationTimeMillis();
		mScrolling = new Runnable() {
			public void run() {
				final long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
				final float done = time > 0 ? Math.min(1f, elapsed / (float) time) : 1f;
				final float position = itemsToScroll * mInterpolator.getInterpolation(done);
				final int whole = Math.round(position);
				mOffset = position - whole;
				setCurrentItem(start + whole);
				if (done < 1f) {
					postOnAnimation(this);
				} else {
					mOffset = 0;
					mScrolling = null;
					notifyScrollingFinished();
				}
				invalidate();
			}
		};
		postOnAnimation(mScrolling);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
		if (!isEnabled() || mAdapter == null || itemHeight == 0)
			return false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mScrolling != null) {
				removeCallbacks(mScrolling);
				mScrolling = null;
			} else notifyScrollingStarted();
			mLastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up brings on the next digits.
			mOffset += (mLastTouchY - event.getY()) / itemHeight;
			mLastTouchY = event.getY();
			while (mOffset > 0.5f && turn(1))
				mOffset -= 1;
			while (mOffset < -0.5f && turn(-1))
				mOffset += 1;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The current digit is always the nearest one, so settling is dropping the offset.
			mOffset = 0;
			invalidate();
			notifyScrollingFinished();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Moves one digit on or back, unless a wheel that is not cyclic is at its end, where the
	 * offset is dropped.
	 */
	private boolean turn(int direction) {
		final int old = mCurrentItem;
		setCurrentItem(mCurrentItem + direction);
		if (old == mCurrentItem)
			mOffset = 0;
		return old != mCurrentItem;
	}
	
	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : mScrollingListeners)
			listener.onScrollingStarted(this);
	}
	
	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : mScrollingListeners)
			listener.onScrollingFinished(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();
		final float itemHeight = height / (float) VISIBLE_ITEMS;
		
		mWheelBackground.setBounds(0, 0, width, height);
		mWheelBackground.draw(canvas);
		mValueBackground.setBounds(0, (int) (height / 2f - itemHeight / 2), width, (int) (height / 2f + itemHeight / 2));
		mValueBackground.draw(canvas);
		
		if (mAdapter == null)
			return;
		mAdapter.configureTextPaint(mTextPaint);
		final float baseline = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		final int count = mAdapter.getItemsCount();
		// One digit more on each side, for those half shown while the wheel turns.
		for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
			int index = mCurrentItem + k;
			if (mCyclic)
				index = Math.floorMod(index, count);
			else if (index < 0 || index >= count)
				continue;
			canvas.drawText(mAdapter.getItemText(index), width / 2f,
					height / 2f + (k - mOffset) * itemHeight + baseline, mTextPaint);
		}
	}
}
