package com.honeywell.galaxy.swipelistview;

/**
 * Callbacks of a SwipeListView. Every method does nothing here, so a listener overrides only the
 * ones it needs.
 */
public class BaseSwipeListViewListener {

	/**
	 * A row has finished opening. toRight is false for a row opened by a left swipe.
	 */
	public void onOpened(int position, boolean toRight) {
	}

	/**
	 * A row has finished closing. fromRight is false for a row that was open to the left.
	 */
	public void onClosed(int position, boolean fromRight) {
	}

	/**
	 * The adapter's data changed; open states have been cleared.
	 */
	public void onListChanged() {
	}

	/**
	 * The front view of the row moved to x pixels from its closed place while being dragged.
	 */
	public void onMove(int position, float x) {
	}

	/**
	 * A drag that may open the row has started. action is the swipe action of the side dragged
	 * toward, right is true for a drag to the right.
	 */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/**
	 * A drag that may close an open row has started. right is true for a row open to the right.
	 */
	public void onStartClose(int position, boolean right) {
	}

	/**
	 * The front view of the row was tapped.
	 */
	public void onClickFrontView(int position) {
	}

	/**
	 * The back view of the row was tapped outside its buttons.
	 */
	public void onClickBackView(int position) {
	}

	/**
	 * Rows removed by a dismiss action, positions from the highest down. SwipeListView offers
	 * reveal only, so it does not call this.
	 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
