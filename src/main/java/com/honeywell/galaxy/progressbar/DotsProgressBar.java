/*
 * Draws five dots and, every 300 ms, redraws them with the highlight moved one dot on, wrapping
 * from the last back to the first. The mStep runnable advances mActiveDot and reposts itself only
 * while isShown is true. restartSteps runs on attach and on any visibility change, and drops a
 * pending step before posting a new one, so at most one step is ever pending. Detaching removes
 * it.
 */
package com.honeywell.galaxy.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.honeywell.galaxyapp.R;

/**
 * A row of dots in which one highlighted dot moves along, one step at a time, while the view is
 * shown. Showing or hiding it with setVisibility starts or stops the movement.
 */
public class DotsProgressBar extends View {

	private static final int DOT_COUNT = 5;
	private static final long STEP_MILLIS = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;
	private int mActiveDot = 0;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			// Modulo wraps the highlight: after dot 4 comes dot 0.
			mActiveDot = (mActiveDot + 1) % DOT_COUNT;
			invalidate();
			if (isShown()) {
				postDelayed(this, STEP_MILLIS);
			}
		}
	};

	public DotsProgressBar(Context context) {
		this(context, null);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 6 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The desired size is five diameters plus four gaps: at density 2.0 that is 5 × 16 + 4 ×
		// 12 = 128 px wide and 16 px tall, before padding.
		int width = (int) Math.ceil(DOT_COUNT * 2 * mRadius + (DOT_COUNT - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The row is centred in whatever size the parent gave the view.
		float rowWidth = DOT_COUNT * 2 * mRadius + (DOT_COUNT - 1) * mGap;
		// Starts at the first dot's centre, so half of the leftover width sits on each side.
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < DOT_COUNT; i++) {
			mPaint.setColor(getResources().getColor(i == mActiveDot ? R.color.blue : R.color.grey));
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		restartSteps();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartSteps();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mStep);
		super.onDetachedFromWindow();
	}

	/** Moves the highlight only while the view is on screen. */
	private void restartSteps() {
		removeCallbacks(mStep);
		if (isShown()) {
			postDelayed(mStep, STEP_MILLIS);
		}
	}
}
