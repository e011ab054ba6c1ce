/*
 * Adds sideways dragging of each row's front view on top of ListView's touch interception. A down
 * event notes the row. When the move turns sideways past the slop, the list takes the gesture
 * over, the front view follows the finger between its closed and open places, and release settles
 * it by fling or distance with an animation. Open rows are kept by position in opened, which
 * recycle reads on rebind and adapter changes clear.
 */
package com.honeywell.galaxy.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.honeywell.galaxyapp.R;

/**
 * ListView whose rows hold a front view (R.id.front) over a back view (R.id.back). Dragging a
 * row's front view to the left opens the row: the front view slides left by the left offset and
 * the part of the back view it uncovers takes taps. Dragging an open row to the right closes it.
 * The row adapter passes each row to recycle() from getView.
 */
public class SwipeListView extends ListView {

	/**
	 * Swipe modes, the directions in which a closed row may be dragged open.
	 */
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/**
	 * Swipe actions: reveal the back view, or nothing.
	 */
	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_NONE = 3;

	/**
	 * Starts as the do-nothing base listener, so callbacks run without null checks.
	 */
	private BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener();
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	/**
	 * Zero until set; with zero, an open row's front view does not move at all.
	 */
	private int offsetLeft;
	private long animationTime;
	private boolean swipeOpenOnLongPress = true;

	/**
	 * Positions of the open rows.
	 */
	private final SparseBooleanArray opened = new SparseBooleanArray();

	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	/**
	 * The drag in progress: the touched row's position and front view (null when there is no
	 * drag), where it started, and whether it has become a swipe.
	 */
	private int downPosition;
	private View downFrontView;
	private float downX;
	private float downY;
	private boolean swiping;
	/**
	 * Obtained in startDrag only after a front view is found and released in endDrag, so it is
	 * non-null exactly while downFrontView is.
	 */
	private VelocityTracker velocityTracker;

	private ListAdapter observedAdapter;

	/**
	 * When the adapter's data changes, positions no longer match, so every row counts as closed.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			opened.clear();
			swipeListViewListener.onListChanged();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/**
	 * One of the SWIPE_MODE_ values. Left and both let a row open to the left.
	 */
	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/**
	 * Action of a drag to the left; SWIPE_ACTION_REVEAL opens the row.
	 */
	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	/**
	 * Action of a drag to the right, passed to onStartOpen. Rows open to the left only, so a drag
	 * to the right never opens a row; on an open row it closes it.
	 */
	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	/**
	 * How far, in pixels, the front view of an open row sits to the left of its closed place.
	 */
	public void setOffsetLeft(int offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/**
	 * Duration in milliseconds of the open and close animations.
	 */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/**
	 * Whether a long press on a closed row's front view opens it.
	 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * A new adapter starts with every row closed.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first keeps the old adapter from clearing this list's states. It also lets
		// the same adapter be set again, which a second registration would refuse with an
		// IllegalStateException.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		opened.clear();
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Called by the row adapter from getView for the row at position: places the front view as the
	 * row's open state says (a reused row may come from another position) and hooks up the taps on
	 * the front and back views.
	 */
	public void recycle(View row, final int position) {
		final View front = row.findViewById(R.id.front);
		View back = row.findViewById(R.id.back);
		// A reused row may still be animating for another position. Cancelling stops that, and
		// because end actions run only when an animation finishes normally, it also drops that
		// animation's onOpened or onClosed call.
		front.animate().cancel();
		// E.g. with offsetLeft 200, an open position is drawn at -200 and a closed one at 0.
		front.setTranslationX(opened.get(position) ? -offsetLeft : 0);
		front.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				swipeListViewListener.onClickFrontView(position);
			}
		});
		front.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (swipeOpenOnLongPress && canOpenLeft() && !opened.get(position)) {
					swipeListViewListener.onStartOpen(position, swipeActionLeft, false);
					animateFront(front, position, true);
					return true;
				}
				return false;
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				swipeListViewListener.onClickBackView(position);
			}
		});
	}

	/**
	 * Closes every open row: visible ones slide back, the others are marked closed at once.
	 */
	public void closeOpenedItems() {
		// Keys are copied first, since closing a row removes it from opened while the loop runs.
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		for (int position : positions) {
			// getChildAt gives null for positions outside the visible range, including those above
			// it, where the index is negative.
			View row = getChildAt(position - getFirstVisiblePosition());
			if (row != null) {
				animateFront(row.findViewById(R.id.front), position, false);
			} else {
				// An off-screen row has no view to animate; recycle places it closed when it comes
				// back into view.
				opened.delete(position);
				swipeListViewListener.onClosed(position, false);
			}
		}
	}

	private boolean canOpenLeft() {
		// Rows open only leftwards, so opening needs both a mode that allows left drags and a left
		// action that reveals.
		return (swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT)
				&& swipeActionLeft == SWIPE_ACTION_REVEAL;
	}

	/**
	 * Slides the front view of the row at position to its open or closed place. The open state
	 * changes at once; onOpened or onClosed follows when the animation ends, if the state changed.
	 */
	private void animateFront(View front, final int position, final boolean open) {
		// Read before the state changes, so the end action can tell whether this animation opened
		// or closed anything. Animating a row to the state it already has calls neither callback.
		final boolean wasOpen = opened.get(position);
		if (open) {
			// Because the state is updated before the animation, a rebind during it places the
			// front view at its final place.
			opened.put(position, true);
		} else {
			opened.delete(position);
		}
		front.animate().translationX(open ? -offsetLeft : 0).setDuration(animationTime)
				.withEndAction(new Runnable() {
					public void run() {
						if (open && !wasOpen) {
							swipeListViewListener.onOpened(position, false);
						} else if (!open && wasOpen) {
							swipeListViewListener.onClosed(position, false);
						}
					}
				});
	}

	/**
	 * Watches the touches that go to the rows, and takes them over once they turn into a
	 * sideways drag of a row.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Every down restarts the drag record, so later moves are measured from this point.
		if (action == MotionEvent.ACTION_DOWN) {
			startDrag(ev);
		} else if (downFrontView != null) {
			velocityTracker.addMovement(ev);
			// Returning true takes the rest of the gesture: the child under the finger gets a
			// cancel and later events go to onTouchEvent.
			if (action == MotionEvent.ACTION_MOVE && startSwipeIfSideways(ev)) {
				return true;
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				endDrag();
			}
		}
		// The list itself takes over for a vertical scroll; the row drag is then dropped.
		if (super.onInterceptTouchEvent(ev)) {
			endDrag();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (downFrontView == null) {
			return super.onTouchEvent(ev);
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The swipe can also start here, for touches that reach the list directly rather than
			// through interception.
			if (swiping || startSwipeIfSideways(ev)) {
				moveFront(ev);
				return true;
			}
			// A vertical move past the slop drops the row drag and leaves the touch to scrolling.
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				endDrag();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				finishSwipe();
				return true;
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				// opened is not touched during a drag, so this returns the front view to the row's
				// unchanged state.
				animateFront(downFrontView, downPosition, opened.get(downPosition));
				endDrag();
				return true;
			}
			endDrag();
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Notes the row under the finger, if it has a front view and swiping is on.
	 */
	private void startDrag(MotionEvent ev) {
		// Any earlier drag is ended first, so its velocity tracker is released before a new one is
		// obtained.
		endDrag();
		if (swipeMode == SWIPE_MODE_NONE) {
			return;
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION) {
			return;
		}
		// pointToPosition gives a visible position, so the child at that index exists; rows
		// without a front view cannot be dragged.
		downFrontView = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.front);
		if (downFrontView == null) {
			return;
		}
		downPosition = position;
		downX = ev.getX();
		downY = ev.getY();
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	/**
	 * Starts a swipe when the finger has moved sideways past the touch slop, more than it moved
	 * up or down, on a row that can move: an open row, or a closed one that may open. From then on
	 * the drag belongs to the row, so it is not taken as a tap.
	 */
	private boolean startSwipeIfSideways(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Example with slop 16: a move of dx -20, dy 5 starts a swipe, while dx -20, dy 25 does
		// not, because it leans vertical.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean open = opened.get(downPosition);
		if (!open && !canOpenLeft()) {
			return false;
		}
		swiping = true;
		// The slop is taken off so that the front view starts from where it is.
		downX += dx > 0 ? touchSlop : -touchSlop;
		getParent().requestDisallowInterceptTouchEvent(true);
		// The list drops its own press and tap handling for this touch.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (open) {
			swipeListViewListener.onStartClose(downPosition, false);
		} else {
			// A right drag on a closed row still reports the right action, though moveFront keeps
			// the view at 0.
			swipeListViewListener.onStartOpen(downPosition,
					dx > 0 ? swipeActionRight : swipeActionLeft, dx > 0);
		}
		return true;
	}

	/**
	 * Follows the finger, between the open place (-offsetLeft) and the closed one (0).
	 */
	private void moveFront(MotionEvent ev) {
		// The view's place is the row's resting place plus finger travel. E.g. with slop 16, a
		// down at 300 and a move to 280 makes downX 284, so the front sits at -4 rather than -20.
		float x = (opened.get(downPosition) ? -offsetLeft : 0) + ev.getX() - downX;
		// Example with offsetLeft 200: an open row dragged right by 250 stops at 0, and a closed
		// row dragged left by 300 stops at -200.
		x = Math.max(-offsetLeft, Math.min(0, x));
		downFrontView.setTranslationX(x);
		swipeListViewListener.onMove(downPosition, x);
	}

	/**
	 * On release a fling decides by its direction; otherwise the row opens if dragged past half
	 * the offset.
	 */
	private void finishSwipe() {
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
		float velocityX = velocityTracker.getXVelocity();
		boolean open;
		if (Math.abs(velocityX) >= minFlingVelocity) {
			open = velocityX < 0;
		} else {
			// E.g. with offsetLeft 200, a release at -120 opens the row, at -80 it closes, and
			// exactly -100 closes.
			open = downFrontView.getTranslationX() < -offsetLeft / 2f;
		}
		animateFront(downFrontView, downPosition, open);
		// The drag ends only after animateFront has been given the view, since endDrag clears
		// downFrontView.
		endDrag();
	}

	/**
	 * Can run with no drag in progress. downPosition is left as it is; it is read only while
	 * downFrontView is set.
	 */
	private void endDrag() {
		downFrontView = null;
		swiping = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
