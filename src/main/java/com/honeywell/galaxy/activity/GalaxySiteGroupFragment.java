/*
 * Shows the groups of the latest panel poll as a tappable list and sends the tapped group to the
 * host activity. When the view is created and the shared group-name list is empty, an AsyncTask
 * first shows an alert and fetches names through the native getGroupName. It stores them in
 * GalaxyPanelConstants and then builds the adapter; otherwise the adapter is built at once. While
 * the view exists the fragment is a connection listener, and each poll-response change rebuilds
 * the list and records per-group status in OPRATION_STATUS_TABLE and groupStatusData. A first-time
 * overlay stays until tapped.
 */
package com.honeywell.galaxy.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.honeywell.galaxy.adapter.GroupListAdapter;
import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.communication.GalaxyPanelConstants.PanelStatus;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.Group;
import com.honeywell.galaxy.model.GroupStatus;
import com.honeywell.galaxy.model.PanelInfo;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class GalaxySiteGroupFragment extends Fragment implements GalaxyConnectionListener {

	List<Group> groupList;
	/**
	 * Static, so it is shared by every instance: set true at the end of onCreateView and false in
	 * onDestroyView.
	 */
	public static boolean m_iAmVisible;
	GroupListAdapter adapter;
	private LayoutInflater layoutInflater;
	private View rootView;
	
	ListView groupListView;
	static final String ARG_POSITION = "grouplist";
	FrameLayout frameLayoutGroup;
	
	/**
	 * Set in onAttach to the host activity; the item-click handler calls it, so the host must
	 * implement the interface before the view is clicked.
	 */
	OnHeadlineSelectedListener mCallback;
	
	private SharedPreferences mSharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("GALAXY", "onCreateView fragment");
		layoutInflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_grouplist,
				container, false);
		Animation animtopdown = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.topdown);
		rootView.setAnimation(animtopdown);

		groupListView = (ListView) rootView.findViewById(R.id.group_list);
		frameLayoutGroup = (FrameLayout)rootView.findViewById(R.id.frameLayout_group);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		
		
		// A stored value of 0 means the overlay has never been dismissed; hideOverLay writes 1, so
		// the overlay appears only until the first tap.
		int ViewCount = mSharedPreferences.getInt(
				GalaxyPanelConstants.VIEW_COUNT_GROUP_LIST, 0);
		
		
		if (ViewCount == 0) {
			showOverLay();
		}
		
	
		// The click handler is attached only if the overlay is visible at this point, which is the
		// case right after showOverLay on a first view.
		if (frameLayoutGroup.getVisibility()== View.VISIBLE) {
			frameLayoutGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOverLay(v);
				}
			});
		}

		// The name list is static, so the fetch runs only while it is empty; the task calls
		// loadGroup itself when it finishes.
		if (GalaxyPanelConstants.GROUP_NAME_LIST.size() == 0) {
			new FetchGroupNameAsynchTask(getActivity())
			.execute();
		} else {
			loadGroup();
		}

		// Paired with the removal in onDestroyView, so poll callbacks reach this fragment only
		// while its view exists.
		GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen group's number and status are copied into static fields before the
				// callback; currentGroupStatus and currentStatus both receive the same status
				// value.
				Group group = adapter.getItem(position);
				GalaxyPanelConstants.currentGroupNumber = group
						.getGroupNumber();
				GalaxyPanelConstants.currentGroupStatus = group.getStatus();
				GalaxyPanelConstants.currentStatus = group.getStatus();

				mCallback.onArticleSelected(group);			
				// The adapter reference is dropped after the hand-off; the next one comes from
				// loadGroup or a poll update.
				adapter = null;
			}
		});
		m_iAmVisible = true;
		return rootView;
	}

	/**
	 * Uses the inflater saved in onCreateView, so it must run after that method. It reads groups
	 * from pollRepPanelInfo, not from GROUP_NAME_LIST.
	 */
	private void loadGroup() {

		Log.i("GALAXY-255", "load group called");
		groupList = GalaxyPanelConstants.pollRepPanelInfo.getGropus();
		adapter = new GroupListAdapter(getActivity()
				.getApplicationContext(), layoutInflater, groupList);
		groupListView.setAdapter(adapter);

	}

	/**
	 * Only replaces the root view's animation with the hideup one; when it plays depends on how
	 * the view is redrawn afterwards.
	 */
	public void hide() {
		Animation animtopdown = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.hideup);
		rootView.setAnimation(animtopdown);
	}

	@Override
	public void onDestroyView() {
		Log.i("GALAXY", "ondestoryview fragment");
		m_iAmVisible = false;

		
		GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
		adapter = null;

		super.onDestroyView();
	}

	private class FetchGroupNameAsynchTask extends
			AsyncTask<Void, Void, String[]> {

		
		Activity mContex;
		
		public FetchGroupNameAsynchTask(Activity contex) {
			this.mContex = contex;
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The alert is skipped when the activity is already finishing, so no dialog is shown
			// on a window that is going away.
			if (!mContex.isFinishing()) {
				GalaxyWidgets.customAlert(mContex);
			}
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// The shared Integer list is copied into an int array because the native call takes a
			// primitive array plus a count.
			int[] arr = new int[GalaxyPanelConstants.GROUP_NUMBERS_LIST.size()];
			for (int i = 0; i < GalaxyPanelConstants.GROUP_NUMBERS_LIST.size(); i++) {
				arr[i] = GalaxyPanelConstants.GROUP_NUMBERS_LIST.get(i);
			}
			String[] groupNameArray = new String[arr.length];
			// When names are not supported, each entry becomes an empty string, so the result
			// still has one entry per group number.
			if (GalaxyPanelConstants.checkGroupNameSupported()) {
				groupNameArray = getGroupName(arr, arr.length);
			} else {
				for (int i = 0; i < arr.length; i++) {
					groupNameArray[i] = "";
				}
			}

			if ((groupNameArray != null) && (groupNameArray.length > 0)) {
				for (int i = 0; i < groupNameArray.length; i++) {
					Log.i("group name...", groupNameArray[i]);
				}
			} else {
				Log.i("group name array null ...", "called");
			}
			return groupNameArray;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			List<String> nameList = new ArrayList<String>();
			// A null result leaves the name list empty, so the next onCreateView starts the fetch
			// again.
			if (result != null) {
				Collections.addAll(nameList, result);
			}
			GalaxyPanelConstants.GROUP_NAME_LIST = nameList;
			GalaxyWidgets.dismissAlert();
			// A fragment left meanwhile builds its list from the names when its view is made again.
			if (getActivity() != null) {
				loadGroup();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Implemented in native code, and called only from doInBackground, off the UI thread.
	 */
	private native String[] getGroupName(int[] groupNumbers, int count);

	@Override
	public void onMessage(String meesage) {
	}

	@Override
	public void onStatusChange(short status) {
	}

	@Override
	public void onConnectionState(int state) {
	}

	@Override
	public void onPollResponseChanges() {
		// The callback is re-posted to the UI thread because it touches views and the adapter.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// when poll rep is changed; a fragment detached meanwhile has no list to update
				if (getActivity() == null) {
					return;
				}

				Log.i("GALAXY-255", "onPollResponseChanges in fragment" + GalaxyPanelConstants.pollRepPanelInfo.toString());
				
				PanelInfo panelInfo = GalaxyPanelConstants.pollRepPanelInfo;
				// The list is rebuilt only when the poll holds more than one group. With exactly
				// one group, both the display and the status tables keep their previous state.
				if (panelInfo.getGropus() != null
						&& panelInfo.getGropus().size() > 1) {

					updateOprationMapData(GalaxyPanelConstants.pollRepPanelInfo.getGropus());
					
					// A fresh adapter is built on every poll change instead of updating the
					// existing one's data.
					adapter = new GroupListAdapter(getActivity()
						.getApplicationContext(), layoutInflater, GalaxyPanelConstants.pollRepPanelInfo.getGropus());
					
					adapter.notifyDataSetChanged();
					groupListView.setAdapter(adapter);
				}
			}
		});
	}

	public interface OnHeadlineSelectedListener {
		public void onArticleSelected(Group grp);
	}
	
	/**
	 * For each group, the status code is matched and OPRATION_STATUS_TABLE is written. The last
	 * branch writes true and the others write false. Both containsKey branches put the same value,
	 * so any earlier entry is simply overwritten.
	 */
	private void updateOprationMapData(List<Group> gropus) {
		
		for(int i=0;i<gropus.size();i++) {
			
			// This text is passed to updateGroupData as its option. That method acts only when the
			// text matches SETTING, SUSPEND, UNSET or SET, ignoring case.
			String statusOfPanel = GalaxyPanelUtils
					.getPanelStatusText(getActivity().getApplicationContext(),
							gropus.get(i).getStatus());
			short status = gropus.get(i).getStatus();
	
			
			Short grpNum = gropus.get(i).getGroupNumber();

			// && binds tighter than ||, so the non-empty text check applies only to UNSET; SET,
			// PARTSET and NIGHT_SET match whatever the text is.
			if ((statusOfPanel != null && !statusOfPanel.trim().isEmpty() && status == PanelStatus.UNSET) 	|| 
					status == PanelStatus.SET || status == PanelStatus.PARTSET || status == PanelStatus.NIGHT_SET) {

				updateGroupData(grpNum, false,
						statusOfPanel);

				if (GalaxyPanelConstants.OPRATION_STATUS_TABLE != null
						&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
					if (GalaxyPanelConstants.OPRATION_STATUS_TABLE
							.containsKey(grpNum)) {

						GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
								grpNum, false);
					} else {

						GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
								grpNum, false);
					}
				} else {
					GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
							grpNum, false);
				}

			} else if ((statusOfPanel != null && !statusOfPanel.trim().isEmpty() && status == PanelStatus.UNSETTING) || 
					status == PanelStatus.SETTING || status == PanelStatus.PARTSETTING || status == PanelStatus.NIGHT_SETTING) {

				if (GalaxyPanelConstants.OPRATION_STATUS_TABLE != null
						&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
					if (GalaxyPanelConstants.OPRATION_STATUS_TABLE
							.containsKey(grpNum)) {
						GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
								grpNum, false);
					} else {
						GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
								grpNum, false);
					}
				} else {

					GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
							grpNum, false);
				}
			} else if ((statusOfPanel != null && !statusOfPanel.trim().isEmpty() && status == PanelStatus.SUSPEND)) {

				updateGroupData(grpNum, true,
						statusOfPanel);

				if (GalaxyPanelConstants.OPRATION_STATUS_TABLE != null
						&& GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
					if (GalaxyPanelConstants.OPRATION_STATUS_TABLE
							.containsKey(grpNum)) {
						GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
								grpNum, true);
					} else {
						GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
								grpNum, true);
					}
				} else {

					GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(
							grpNum, true);
				}
			}
		}
	}
	
	/**
	 * Every matching branch inserts a new record and never edits an old one. For example, with
	 * [g1, g2] and group 2, the SET branch yields [g1, new g2, old g2].
	 */
	private void updateGroupData(short currentGroupNumber,
			boolean status, String option) {

		if (option == null || option.trim().isEmpty()) {
			// nothing to update
		} else if (option.equalsIgnoreCase("SETTING")) {

			if (GalaxyPanelConstants.groupStatusData != null
					&& GalaxyPanelConstants.groupStatusData.size() > 0) {
				int index = GalaxyPanelConstants.groupStatusData.size();
				for (int i = 0; i < GalaxyPanelConstants.groupStatusData
						.size(); i++) {

					if (GalaxyPanelConstants.groupStatusData.get(i)
							.getGroupNumber() == currentGroupNumber) {

						index = i;
						break;
					}
				}
				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				// This start time is the seconds field of the current time (0 to 59), used only on
				// this path. The other list paths use -1, and SET on an empty list uses 0.
				statusGrp.setStartTime(Calendar.getInstance().get(
						Calendar.SECOND));
				statusGrp.setInterrupted(false);
				statusGrp.setStatus(status);

				// The new record goes in at the position of the first entry with the same group
				// number, or at the end when there is none. The old entry shifts one place later
				// and is not replaced.
				GalaxyPanelConstants.groupStatusData.add(index, statusGrp);

			} else {

				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(-1);
				statusGrp.setInterrupted(false);
				statusGrp.setStatus(status);
				GalaxyPanelConstants.groupStatusData.add(statusGrp);

			}

		} else if (option.equalsIgnoreCase("SUSPEND")) {

			if (GalaxyPanelConstants.groupStatusData != null
					&& GalaxyPanelConstants.groupStatusData.size() > 0) {

				int index = GalaxyPanelConstants.groupStatusData.size();
				for (int i = 0; i < GalaxyPanelConstants.groupStatusData
						.size(); i++) {

					if (GalaxyPanelConstants.groupStatusData.get(i)
							.getGroupNumber() == currentGroupNumber) {

						index = i;
						break;
					}
				}
				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(-1);
				statusGrp.setInterrupted(true);
				statusGrp.setStatus(status);

				GalaxyPanelConstants.groupStatusData.add(index, statusGrp);

			} else {

				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(-1);
				statusGrp.setInterrupted(true);
				statusGrp.setStatus(status);
				GalaxyPanelConstants.groupStatusData.add(statusGrp);

			}
		} else if (option.equalsIgnoreCase("UNSET")) {

			if (GalaxyPanelConstants.groupStatusData != null
					&& GalaxyPanelConstants.groupStatusData.size() > 0) {

				int index = GalaxyPanelConstants.groupStatusData.size();
				for (int i = 0; i < GalaxyPanelConstants.groupStatusData
						.size(); i++) {

					if (GalaxyPanelConstants.groupStatusData.get(i)
							.getGroupNumber() == currentGroupNumber) {

						index = i;
						break;
					}
				}
				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(-1);
				statusGrp.setInterrupted(false);
				statusGrp.setStatus(status);
				GalaxyPanelConstants.groupStatusData.add(index, statusGrp);

			} else {

				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(-1);
				statusGrp.setInterrupted(false);
				statusGrp.setStatus(status);
				GalaxyPanelConstants.groupStatusData.add(statusGrp);
			}

		} else if (option.equalsIgnoreCase("SET")) {

			if (GalaxyPanelConstants.groupStatusData != null
					&& GalaxyPanelConstants.groupStatusData.size() > 0) {

				int index = GalaxyPanelConstants.groupStatusData.size();
				for (int i = 0; i < GalaxyPanelConstants.groupStatusData
						.size(); i++) {

					if (GalaxyPanelConstants.groupStatusData.get(i)
							.getGroupNumber() == currentGroupNumber) {

						index = i;
						break;
					}
				}

				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(-1);
				statusGrp.setInterrupted(false);
				statusGrp.setStatus(status);
				GalaxyPanelConstants.groupStatusData.add(index, statusGrp);
			} else {

				GroupStatus statusGrp = new GroupStatus();
				statusGrp.setGroupNumber(currentGroupNumber);
				statusGrp.setStartTime(0);
				statusGrp.setInterrupted(false);
				statusGrp.setStatus(status);
				GalaxyPanelConstants.groupStatusData.add(statusGrp);
			}
		}
		Log.i("GALAXY-267", "Data updated");	

	}
	
	private void showOverLay() {
		frameLayoutGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Public and takes a View so the overlay's click handler can call it. commit writes the flag
	 * synchronously before returning.
	 */
	public void hideOverLay(View v) {
		frameLayoutGroup.setVisibility(View.GONE);
		// save preference here

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(GalaxyPanelConstants.VIEW_COUNT_GROUP_LIST, 1);
		editor.commit();
	}
}
