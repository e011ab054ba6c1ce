/*
 * Sliding-menu list of stored sites, followed by fixed rows for adding a site, help, push
 * notifications and logout. Each fixed row is told apart by its view tag. Tapping the current site
 * toggles the menu. Tapping another site asks to log off and open that site's configuration.
 * Launching the add-site flow sets dataChanged so the list is reloaded from storage on the next
 * onResume. All dialogs share the mDialog field, which onPause dismisses.
 */
package com.honeywell.galaxy.activity;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.SiteListAdapter;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.util.List;

public class GalaxySiteFragment extends ListFragment {

	private List<Site> siteArrayList;
	private SiteListAdapter adapter;
	AlertDialog mDialog;
	private ListView siteListView;
	private View rootView;
	private Site site;
	private Boolean dataChanged = false;
	private LayoutInflater layoutInflater;

	private SharedPreferences mSharedPreferences;

	private GalaxySiteManagerDaoImpl siteMgr;
	
	private GalaxyWidgets mGalaxyWidgets;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.sitelistview, container, false);	 
		return rootView;
	}

	 public void setMenuBuilder(SlidingMenuBuilderBase builder) {
		 }

	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 siteMgr = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getActivity().getApplicationContext());
		 siteArrayList = siteMgr.getAllSites();
		 siteListView = getListView();
		
		 if (siteListView != null) {
			 // The header takes list position 0, so a site at list index i appears at position i +
			 // 1; onListItemClick relies on this offset.
			 View header = layoutInflater.inflate(R.layout.listitem_siteheader, null, false);
			 siteListView.addHeaderView(header);
			 // Footer order fixes their positions after the sites: add site, help, push, logout.
			 // getSettingsView builds a row that is not added here.
			 siteListView.addFooterView(getAddSiteView());
			 siteListView.addFooterView(getHelpView());
			 siteListView.addFooterView(getPushNotificationView());
			 siteListView.addFooterView(getlogoutView());
			 
			 adapter = new SiteListAdapter(getActivity().getApplicationContext(), layoutInflater, siteArrayList);
			 siteListView.setAdapter(adapter);

			 // Preferences and the widget helper are only created when a list view exists; the
			 // help row and the toasts depend on them.
			 mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			 
			 mGalaxyWidgets = new GalaxyWidgets();
		 }
	 }

	 @Override
	 public void onResume() {
		 super.onResume();

		 // Reloads only after the add-site flow was launched, then clears the flag so later
		 // resumes skip the reload.
		 if(dataChanged) {
			 siteArrayList = siteMgr.getAllSites();
			 adapter.setList(siteArrayList);
			 adapter.notifyDataSetChanged();	
			 dataChanged = false;
		 }
	 }
	 
	 @Override
	 public void onPause() {
		 super.onPause();
		 // Closes whichever dialog was last assigned to mDialog so it does not outlive the paused
		 // screen.
		 if (mDialog!=null)
			 mDialog.dismiss();
	 }

	 public View getAddSiteView() {
		 View v = layoutInflater.inflate(R.layout.listitem_site, null);

		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 v.setLayoutParams(lp);

		 ImageView iv = (ImageView) v.findViewById(R.id.site_icon);
		 iv.setBackgroundResource(R.drawable.ic_fav_add_new_site);

		 TextView tv = (TextView) v.findViewById(R.id.site_name);
		 tv.setText(R.string.add_newsite);
		 // Tags are the only way onListItemClick recognises footer rows, because footer positions
		 // vary with the number of sites.
		 v.setTag("newsite");
		 View divider_line = (View) v.findViewById(R.id.divider_line);
		 divider_line.setBackgroundResource(R.drawable.list_divider_full_width);
		 // A fixed height of 4 pixels marks this row's divider as the boundary between sites and
		 // action rows.
		 divider_line.getLayoutParams().height = 4;
		 return v;
	 }

	 public View getHelpView() {
		 View v = layoutInflater.inflate(R.layout.listitem_site, null, false);

		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 v.setLayoutParams(lp);

		 ImageView iv = (ImageView) v.findViewById(R.id.site_icon);
		 iv.setBackgroundResource(R.drawable.ic_help_overlay);

		 TextView tv = (TextView) v.findViewById(R.id.site_name);
		 tv.setText(R.string.help_overlay);
		 v.setTag("help");
		 return v;
	 }
	 public View getPushNotificationView(){
		 View v = layoutInflater.inflate(R.layout.listitem_site, null, false);
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		 v.setLayoutParams(lp);
		 ImageView iv = (ImageView) v.findViewById(R.id.site_icon);
		 iv.setBackgroundResource(R.drawable.push_deselect);
		 TextView tv = (TextView) v.findViewById(R.id.site_name);
		 tv.setText(R.string.push_txt);
		 v.setTag("push");
		 return v;
	 }

	 public View getlogoutView() {
		 View v = layoutInflater.inflate(R.layout.listitem_site, null, false);

		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 v.setLayoutParams(lp);

		 ImageView iv = (ImageView) v.findViewById(R.id.site_icon);
		 iv.setBackgroundResource(R.drawable.ic_fav_logout);

		 TextView tv = (TextView) v.findViewById(R.id.site_name);
		 tv.setText(R.string.logout);
		 v.setTag("logout");
		 return v;
	 }
	 
	 public View getSettingsView() {
		 View v = layoutInflater.inflate(R.layout.listitem_site, null, false);

		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 v.setLayoutParams(lp);

		 ImageView iv = (ImageView) v.findViewById(R.id.site_icon);
		 iv.setBackgroundResource(android.R.drawable.ic_menu_preferences);

		 TextView tv = (TextView) v.findViewById(R.id.site_name);
		 tv.setText("Settings");
		 v.setTag("settings");
		 return v;
	 }
	 
	 @Override
	 public void onListItemClick(ListView l, View view, int position, long id) {
		 super.onListItemClick(l, view, position, id);

		 // Example: with 3 sites, positions 1 to 3 map to indexes 0 to 2, and position 4 is the
		 // add-site row.
		 if (position == 0)
			 return; // Header view was clicked

		 if (position <= siteArrayList.size()) {
			 site = siteArrayList.get(position - 1);
			 // Exact, case-sensitive name comparison against the active site.
			 if(site.getName().equals(GalaxyPanelConstants.currentSitename)) {
				 GalaxyBaseActivity baseactivity = (GalaxyBaseActivity) getActivity();
				 baseactivity.Toggle();
			 } else {
				 // A different site was tapped. Ask before logging out of the current one
				 String message = I18nResource.getMessage(getActivity().getApplicationContext(), R.string.sitechange_question, "You will be logged out of %s site by login into %s site");
				 // First placeholder receives the current site, the second the tapped site.
				 message = String.format(message, GalaxyPanelConstants.currentSitename, site.getName()); 
				 GalaxyAlertWithTwoButtons(message);
			 }
		 } else if((view.getTag() != null) && (view.getTag().toString() == "newsite")) {
			 // While isTimeoutStarted is set, the add, help and push rows only show a wait toast.
			 if(GalaxyPanelConstants.isTimeoutStarted){
				 GalaxyToast(getActivity(),getString(R.string.wait_previous_action));
			 }else{
				 addSiteAdapter();
			 }
		 } else if((view.getTag() != null) && view.getTag().toString() == "logout") {
			 getActivity().onBackPressed();
		 } else if((view.getTag() != null) && (view.getTag().toString() == "help")) {
			 if(GalaxyPanelConstants.isTimeoutStarted){
				 GalaxyToast(getActivity(),getString(R.string.wait_previous_action));
			 }else{
				 // Zeroes every stored view counter, then starts a new instance of the hosting
				 // activity's own class.
				 SharedPreferences.Editor editor = mSharedPreferences.edit();
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_SITE_LIST,0);
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY,0);
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_EVENTS,0);
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_KEYPAD,0);
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_GROUP_LIST,0);
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_OUTPUT,0);
				 editor.putInt(GalaxyPanelConstants.VIEW_COUNT_PUSH_DISPLAY, 0);
				 // commit writes synchronously, so the counters are stored before the new activity
				 // starts.
				 editor.commit();

				 Intent i = new Intent(getActivity(), getActivity().getClass());
				 startActivity(i);
			 }
		 } else if((view.getTag() != null) && view.getTag().toString() == "push") {
			 if(GalaxyPanelConstants.isTimeoutStarted){
				 GalaxyToast(getActivity(),getString(R.string.wait_previous_action));
			 }else{
				 // Leaving the home screen, so the flag is cleared before the push settings screen
				 // opens and the host activity finishes.
				 GalaxyPanelConstants.isHomeScreen = false;
				 Intent i = new Intent(getActivity(), GalaxyPushNotificationActivity.class);
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(i);
				 getActivity().finish();
			 }
		 }else if((view.getTag() != null) && view.getTag().toString() == "settings"){
			 Intent i = new Intent(getActivity(),GalaxySettingsActivity.class);
			 startActivity(i); 
		 } 
	 }

	 private void addSiteAdapter() {
		 // Allows at most 5 stored sites; at 5 or more only the limit alert is shown.
		 if (siteArrayList.size()<5) {
			 GalaxyPanelConstants.isHomeScreen = false;
			 Intent i = new Intent(getActivity(),GalaxyConfigurationActivity.class);
			 // Adding value 2 is used for a new site, while the site-switch flows in this code
			 // pass 0 together with a Site.
			 i.putExtra("com.honeywell.galaxy.Adding", 2);
			 startActivity(i);
			 dataChanged = true;
		 } else {
				GalaxyAlert(getActivity(),getString(R.string.site_maxlimit));
		 }
	 }
	 
	/** To Show Toast  **/
	public void GalaxyToast(Context mContext,String msg){
		// Relies on mGalaxyWidgets created in onActivityCreated.
		mGalaxyWidgets.customToast(mContext, msg);
	}
	
	 
	/**
	 * Confirm logs off through the host activity, then opens configuration for the site chosen in
	 * onListItemClick; Cancel dismisses the dialog.
	 */
	private void GalaxyAlertWithTwoButtons(String msg) {
			GalaxyWidgets mGalaxyWidgets = new GalaxyWidgets();
			mGalaxyWidgets.CustomAlertDialog(getActivity(), msg, 2);
			mDialog = mGalaxyWidgets.mAlertDialog;
			mDialog.setCancelable(false);
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertPositive;
			Button mButtonCancel = mGalaxyWidgets.mButtonAlertNegative;
								
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GalaxyBaseActivity baseactivity = (GalaxyBaseActivity) getActivity();
					baseactivity.logOff();
					Intent i = new Intent(getActivity(),GalaxyConfigurationActivity.class);
					i.putExtra("com.honeywell.galaxy.Adding", 0);
					i.putExtra("com.honeywell.galaxy.Site", site);
					startActivity(i);
				}		
			});
			
			mButtonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
	}
	
	/**
	 * Single-button alert whose centre button only dismisses it; used for the site-limit message.
	 */
	public void GalaxyAlert(Context mContext,String msg) {
		GalaxyWidgets mGalaxyWidgets = new GalaxyWidgets();
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;			
		mButtonAlert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
}
