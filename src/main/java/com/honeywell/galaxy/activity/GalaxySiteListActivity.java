/*
 * Lists the saved sites in a swipe list, where swiping left reveals a back view with modify and
 * delete actions. Sites are reloaded from the DAO on a background task each time the activity
 * resumes. Tapping a row or the add button opens GalaxyConfigurationActivity with the Adding extra
 * 0, and modify sends 1 plus the site. Adding is refused once Global.MAX_SITE_COUNT sites are
 * listed. A one-time overlay is shown until hideOverLay stores 1 in preferences.
 */
package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.listeners.GalaxySiteListener;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.swipelistview.BaseSwipeListViewListener;
import com.honeywell.galaxy.swipelistview.ItemAdapter;
import com.honeywell.galaxy.swipelistview.SwipeListView;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.List;

public class GalaxySiteListActivity extends GalaxyBaseActivity implements
		GalaxySiteListener {

	/**
	 * Stores the information of all sites
	 */
	List<Site> itemData;

	private GalaxySiteManagerDao siteManagerDao;
	/**
	 * Adapter holding the site list, set up on the SwipeListView
	 */
	ItemAdapter adapter;
	/**
	 * Swipe list view which shows the sites
	 */
	SwipeListView swipelistview;
	/**
	 * Variable for Add Site Button
	 */
	private Button addSite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sitelist);

		// get preferences here

		int ViewCount = mSharedPreferences.getInt(
				GalaxyPanelConstants.VIEW_COUNT_SITE_LIST, 0);

		if (ViewCount == 0) {
			showOverLay();
		}

		GalaxyPanelConstants.isLoginPage = true;
		siteManagerDao = GalaxySiteManagerDaoImpl
				.getSiteManagerDaoImpl(getApplicationContext());
		swipelistview = (SwipeListView) findViewById(R.id.example_swipe_lv_list);
		itemData = new ArrayList<Site>();
		addSite = (Button) findViewById(R.id.btnAddSite);
		updateSwipeListConfiguration();
		addSite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// itemData is empty until the first load finishes, so before then the limit check
				// always lets a new site be added.
				if (itemData.size() < Global.MAX_SITE_COUNT)
				{
					Intent i = new Intent(GalaxySiteListActivity.this,
							GalaxyConfigurationActivity.class);
					i.putExtra("com.honeywell.galaxy.Adding", 0);
					startActivity(i);
				} else {
					// At or above the limit, an alert is shown and no configuration screen opens.
					GalaxyAlert(GalaxySiteListActivity.this,
							getString(R.string.site_maxlimit));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String title = I18nResource.getMessage(getApplicationContext(),
				R.string.title_choosesite, "Select Site");
		CreateOptionMenu(title, true);
		return true;
	}

	/**
	 * This would setup the configuration of the swipe list and customized
	 * listener for callbacks associated with List
	 */
	private void updateSwipeListConfiguration() {
		swipelistview
				.setSwipeListViewListener(new CustomBaseSwipeListViewListener());

		swipelistview.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swipelistview.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		swipelistview.setSwipeActionRight(SwipeListView.SWIPE_ACTION_NONE);
		// A revealed row leaves 175 dp of the front view showing, converted to pixels for this
		// screen.
		swipelistview.setOffsetLeft(convertDpToPixel(175f));
		swipelistview.setAnimationTime(500);
		swipelistview.setSwipeOpenOnLongPress(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows sites added or changed in the configuration screen once
		// the user comes back.
		new LoadSiteDetails().execute();
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Density is scaled against the 160 dpi baseline and then truncated. For example, 175 dp
		// at 480 dpi gives 175 × 3 = 525 pixels.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * AsyncTask that loads all sites and sets them on the list
	 */
	class LoadSiteDetails extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			try {
				// The list reference is replaced on the background thread and later read on the UI
				// thread by the add button and the adapter.
				itemData = (siteManagerDao.getAllSites());
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the DAO turns into a false result, which shows a toast
				// instead of updating the list.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				adapter = new ItemAdapter(GalaxySiteListActivity.this,
						R.layout.custom_row, itemData,
						GalaxySiteListActivity.this);
				swipelistview.setAdapter(adapter);
			} else {
				GalaxyToast(getApplicationContext(),
						getString(R.string.something_went_wrong));
			}
		}
	}

	/**
	 * gets a callback from the main items once modify button is clicked
	 * 
	 * @param siteToConfigure
	 */
	@Override
	public void onModify(Site siteToConfigure) {
		// close all open items
		swipelistview.closeOpenedItems();
		Intent i = new Intent(this, GalaxyConfigurationActivity.class);
		i.putExtra("com.honeywell.galaxy.Adding", 1);
		i.putExtra("com.honeywell.galaxy.Site", siteToConfigure);
		startActivity(i);
	}

	/**
	 * gets a callback from the main items once delete button is clicked
	 * 
	 * @param siteToDelete
	 */
	@Override
	public void onDelete(Site siteToDelete) {

		// The list reloads only when both the site and its output image info are deleted. If the
		// second delete fails, the stale row stays until the next resume.
		if (siteManagerDao.deleteSite(siteToDelete.getId())) {
			if (siteManagerDao.deleteOutputImageInfo(siteToDelete
					.getId())) {
				new LoadSiteDetails().execute();
			}
		}
	}

	class CustomBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onOpened(int position, boolean toRight) {

		}

		@Override
		public void onClosed(int position, boolean fromRight) {

		}

		@Override
		public void onListChanged() {
			// Any change to the list closes every revealed row, so no back view stays open over
			// changed data.
			swipelistview.closeOpenedItems();
		}

		@Override
		public void onMove(int position, float x) {

		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {

		}

		@Override
		public void onStartClose(int position, boolean right) {

		}

		@Override
		public void onClickFrontView(int position) {

			// The adapter is null until the first load completes, so taps before then do nothing.
			ListAdapter siteListAdapter = swipelistview.getAdapter();
			if (siteListAdapter != null) {
				Site s = (Site) siteListAdapter.getItem(position);
				Intent i = new Intent(GalaxySiteListActivity.this,
						GalaxyConfigurationActivity.class);
				i.putExtra("com.honeywell.galaxy.Site", s);
				i.putExtra("com.honeywell.galaxy.Adding", 0);
				startActivity(i);
			}
		}

		@Override
		public void onClickBackView(int position) {

		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {

		}
	}

	private void showOverLay() {
		FrameLayout overlay = (FrameLayout) findViewById(R.id.frameLayout_siteList);
		overlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Public and takes a View so it can serve as the overlay's click handler. Storing 1 stops
	 * onCreate from showing the overlay again.
	 */
	public void hideOverLay(View v) {
		FrameLayout overlay = (FrameLayout) findViewById(R.id.frameLayout_siteList);
		overlay.setVisibility(View.GONE);
		// save preference here

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(GalaxyPanelConstants.VIEW_COUNT_SITE_LIST, 1);
		editor.commit();
	}
}
