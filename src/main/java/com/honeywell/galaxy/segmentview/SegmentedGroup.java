/*
 * Restyles a RadioGroup's RadioButton children into segments, using drawables built in code rather
 * than XML selectors. RadioGroup keeps the checked state, and that state then drives both the fill
 * and the text colour through state lists.
 */
package com.honeywell.galaxy.segmentview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.honeywell.galaxyapp.R;

/**
 * A RadioGroup drawn as a row of segments: each RadioButton child gets an outlined box, filled in
 * the accent colour while it is checked, and no radio circle.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children declared in XML exist only from this point, so styling them from a constructor
		// would find none.
		updateBackground();
	}

	/**
	 * Gives every RadioButton child the segment look. Called after inflation; call it again after
	 * adding segments in code.
	 */
	public void updateBackground() {
		int accent = getResources().getColor(R.color.blue);
		// The stroke is one density-independent pixel rounded to whole pixels, e.g. density 1.5
		// gives 2 and 0.75 gives 1.
		int stroke = Math.round(getResources().getDisplayMetrics().density);
		// The checked entry comes first because state lists take the first matching entry, and the
		// empty set matches every state.
		int[][] states = new int[][] { new int[] { android.R.attr.state_checked }, new int[0] };
		ColorStateList textColors = new ColorStateList(states, new int[] { Color.WHITE, accent });

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton segment = (RadioButton) child;
				// Each segment gets new drawables, since a state drawable follows the state of the
				// one view it is drawn for.
				StateListDrawable background = new StateListDrawable();
				background.addState(states[0], segmentShape(accent, accent, stroke));
				background.addState(states[1], segmentShape(Color.TRANSPARENT, accent, stroke));
				segment.setBackground(background);
				segment.setButtonDrawable(null);
				segment.setGravity(Gravity.CENTER);
				segment.setTextColor(textColors);
			}
		}
	}

	private static GradientDrawable segmentShape(int fill, int border, int stroke) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke(stroke, border);
		return shape;
	}
}
