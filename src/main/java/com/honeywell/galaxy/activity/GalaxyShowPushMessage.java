/*
 * Shows an incoming push message in a dialog that can only be closed by its buttons, then routes
 * the user according to static flags shared through GalaxyPanelConstants. onCreate reads the
 * "PushMessage" and "site_name" extras and builds the dialog at once. Each onResume reloads the
 * stored site list in the background into itemData. The confirm handler searches itemData when it
 * must open the configuration screen for a site other than the current one. Both button handlers
 * update shared flags such as isRcRunnig and isRefresh, and confirm also decrements pushCount.
 */
package com.honeywell.galaxy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.GalaxyWidgets;

import java.util.ArrayList;
import java.util.List;

public class GalaxyShowPushMessage extends GalaxyBaseActivity{

    private GalaxyWidgets mGalaxyWidgets;

	private Dialog mDialog;
	private TextView mTexMessage;

	private String siteName;
	
	private GalaxySiteManagerDao siteManagerDao;
	private List<Site> itemData;
	private Site siteData;
	
	private String[] msgData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		mGalaxyWidgets=new GalaxyWidgets();

		String txtMsg = getIntent().getStringExtra("PushMessage");
		
		siteName = getIntent().getStringExtra("site_name");

		// Starts empty so getSiteDetails can run before the background load finishes; it then
		// finds no match and falls back to a Site holding only the name.
		itemData = new ArrayList<Site>();

		siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());

		GalaxyPushMessage(this,txtMsg);
	}

	/** To show Alert Dialog **/
	public void GalaxyPushMessage(Context mContext,final String msg) {
		// CustomAlertDialog builds the dialog and exposes it and its views through public fields,
		// which the next lines read.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg);
		mDialog=mGalaxyWidgets.mAlertDialog;
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mTexMessage=mGalaxyWidgets.mTextviewAlertMessage;
		show(msg);
		// Counts dialogs currently shown; the confirm handler decrements it.
		GalaxyPanelConstants.pushCount++;
		// With a null message the dialog is still shown but no button listeners are attached.
		if(msg!=null){
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertPositive;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					GalaxyPanelConstants.pushCount--;
					
					// Branches are tried in order: same site on the home screen just closes; any
					// named site while the login page is active closes; same site elsewhere
					// reopens the home page; a different site logs off and opens its
					// configuration; a missing name just closes. Example: siteName "Office",
					// currentSitename "office", isHomeScreen false gives the third branch, because
					// the match ignores case.
					if((siteName!=null && !siteName.trim().isEmpty()) && (GalaxyPanelConstants.currentSitename != null && !GalaxyPanelConstants.currentSitename.trim().isEmpty()) && siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename) && GalaxyPanelConstants.isHomeScreen) {
						GalaxyPanelConstants.isRcRunnig = true;
						finish();
					}else if(siteName != null && !siteName.trim().isEmpty() && GalaxyPanelConstants.isLoginPage){
						GalaxyPanelConstants.isRcRunnig = false;
						finish();
					}else if((siteName!=null && !siteName.trim().isEmpty()) && (GalaxyPanelConstants.currentSitename != null && !GalaxyPanelConstants.currentSitename.trim().isEmpty()) && siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename)){
						GalaxyPanelConstants.isRefresh = true;
						GalaxyPanelConstants.isHomeScreen = true;
						GalaxyPanelConstants.isRcRunnig = false;
						Intent homepagIntent = new Intent(GalaxyShowPushMessage.this,GalaxyHomepageActivity.class);
						// CLEAR_TOP returns to an existing home page instance by removing
						// activities above it instead of stacking another one.
						homepagIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						homepagIntent.putExtra(String.valueOf(0),1);
						startActivity(homepagIntent);
						finish();
					}else if((siteName != null && !siteName.trim().isEmpty()) &&  !GalaxyPanelConstants.isLoginPage){
						// The site is looked up before logOff so the configuration screen receives
						// its stored details where available.
						siteData = getSiteDetails(siteName);
						logOff();
						GalaxyPanelConstants.isRefresh = false;
						Intent i = new Intent(GalaxyShowPushMessage.this,GalaxyConfigurationActivity.class);
						i.putExtra("com.honeywell.galaxy.Site",siteData);
						i.putExtra("com.honeywell.galaxy.Adding", 0);
						startActivity(i);
						finish();
					}else{
						finish();
					}
				}

				
			});
			
			Button mButtonCancel = mGalaxyWidgets.mButtonAlertNegative;
			
			mButtonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Cancel only updates flags: the same site keeps isRcRunnig true, adding a
					// refresh when not on the home screen; any other case clears both flags.
					if((siteName!=null && !siteName.trim().isEmpty()) && (GalaxyPanelConstants.currentSitename != null && !GalaxyPanelConstants.currentSitename.trim().isEmpty()) && siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename) && GalaxyPanelConstants.isHomeScreen) {
						GalaxyPanelConstants.isRcRunnig = true;
					}else if((siteName!=null && !siteName.trim().isEmpty()) && (GalaxyPanelConstants.currentSitename != null && !GalaxyPanelConstants.currentSitename.trim().isEmpty()) && siteName.equalsIgnoreCase(GalaxyPanelConstants.currentSitename)){
						GalaxyPanelConstants.isRefresh = true;
						GalaxyPanelConstants.isRcRunnig = true;
					}else{
						GalaxyPanelConstants.isRefresh = false;
						GalaxyPanelConstants.isRcRunnig = false;
					}
					mDialog.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * Matches by name ignoring case and returns the first hit; with no hit, including an empty
	 * list, it returns a new Site carrying only the given name.
	 */
	private Site getSiteDetails(String siteName) {
		Site site = new Site();
		boolean isSiteAdded = false;
		if (itemData.size()> 0) {
			for (int i=0; i<itemData.size(); i++) {
				if (itemData.get(i).getName().equalsIgnoreCase(siteName)) {
					site = itemData.get(i);
					isSiteAdded = true;
					break;
				}
			}
		} else {
			isSiteAdded = false;
		}

		if(!isSiteAdded) {
			site = new Site();
			site.setName(siteName);
		}
		return site;
	}

	/**
	 * Null check guards against the dialog not providing a message view.
	 */
	public void show(String txtMsg) {
		if(mTexMessage != null){
			mTexMessage.setText(txtMsg);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so itemData is replaced with a fresh copy each time the activity
		// comes to the front.
		new LoadSiteDetails().execute();
	}

	/** Loads the stored site list in the background **/
	class LoadSiteDetails extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean loaded = false;
			try {
				// If loading throws, itemData keeps its previous list and the task reports false.
				itemData = siteManagerDao.getAllSites();
				loaded = true;
			} catch(Exception e){
				e.printStackTrace();
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				Log.i("TAG ", "site list count "+ itemData.size());
			}else{
				Log.i("TAG ", "site list count 0 ");
			}
		}
	}
}
