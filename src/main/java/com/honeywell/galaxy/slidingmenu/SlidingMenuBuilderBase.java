/*
 * Reparents the window's content under a DrawerLayout and fills the drawer's side panel with
 * GalaxySiteFragment. createSlidingMenu runs once per activity; getSlidingMenu returns null until
 * it has run, and toggle opens or closes the panel.
 */
package com.honeywell.galaxy.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.honeywell.galaxy.activity.GalaxySiteFragment;

/**
 * Builds the side menu of a screen: a drawer that slides GalaxySiteFragment in from the start
 * edge over the whole window. GalaxyBaseActivity creates it by reflection from onCreate, before the
 * screen calls setContentView.
 */
public class SlidingMenuBuilderBase {

	private static final int MENU_WIDTH_DP = 280;

	private SlidingMenu mSlidingMenu;

	public SlidingMenuBuilderBase() {
	}

	/**
	 * Moves the window's content root (action bar and content frame) into a drawer and adds the
	 * menu frame beside it. The content frame keeps its place inside that root, so a later
	 * setContentView fills it as usual.
	 */
	public void createSlidingMenu(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is the content root. It must leave the decor before it is added
		// to the drawer, since a view that has a parent cannot be added elsewhere.
		View screen = decor.getChildAt(0);
		decor.removeView(screen);

		mSlidingMenu = new SlidingMenu(activity);
		// DrawerLayout treats the child without gravity as the main content and expects it first;
		// the START child is the sliding panel.
		mSlidingMenu.addView(screen, new DrawerLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout menuFrame = new FrameLayout(activity);
		// The frame has no id from a layout, so it gets a generated one that the fragment
		// transaction can target.
		menuFrame.setId(View.generateViewId());
		// E.g. at density 2.0 the panel is 560 pixels wide.
		int menuWidth = Math.round(MENU_WIDTH_DP * activity.getResources().getDisplayMetrics().density);
		mSlidingMenu.addView(menuFrame, new DrawerLayout.LayoutParams(
				menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

		decor.addView(mSlidingMenu, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		GalaxySiteFragment siteFragment = new GalaxySiteFragment();
		siteFragment.setMenuBuilder(this);
		// The frame is attached to the decor before this point, so the container id resolves when
		// the commit runs later.
		activity.getFragmentManager().beginTransaction().replace(menuFrame.getId(), siteFragment).commit();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * The drawer holding the screen and the side menu.
	 */
	public static class SlidingMenu extends DrawerLayout {

		public SlidingMenu(Context context) {
			super(context);
		}

		/**
		 * Opens the side menu when it is closed and closes it when it is open. It moves at once,
		 * without the slide animation, so the menu's state is settled when this returns.
		 */
		public void toggle() {
			if (isDrawerOpen(Gravity.START)) {
				closeDrawer(Gravity.START, false);
			} else {
				openDrawer(Gravity.START, false);
			}
		}
	}
}
