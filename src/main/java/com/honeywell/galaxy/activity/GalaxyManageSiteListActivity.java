/*
 * Shows the signed-in user's panel accounts as a selectable list and, on OK, opens
 * GalaxyManageInfoActivity with the chosen account number and its subscribed devices. onStart and
 * pull-to-refresh both call getDeviceDataFromServer, whose siteListResponse callback maps the
 * server's result code. On success, updateList rebuilds the rows, the adapter and
 * subscribedDeviceMap. On INVALID_SESSION, authenticateApi logs in again with Basic credentials,
 * stores the new token in Configuration.SESSION_ID and repeats the list request. itemData,
 * itemSelection, isItemSel and subscribedDeviceMap are shared between the network callbacks and
 * the click listeners, so a new list always clears the selection.
 */
package com.honeywell.galaxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.DeviceListResponse;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.retrofit.SiteListResponse;
import com.honeywell.galaxy.retrofit.SiteResponse;
import com.honeywell.galaxy.swipelistview.SiteItemAdapter;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyManageSiteListActivity extends GalaxyBaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	private Context mContext;
	/**
	 * Turns each Retrofit response into the result-code string that the callbacks branch on.
	 */
	private RequestResponse requestRespnse;
	private Button addSite;
	private ListView siteListView;
	private SiteItemAdapter adapter;
	/**
	 * Rows backing the adapter; the index of each row equals its list position, which is how
	 * itemSelection addresses it.
	 */
	private List<Site> itemData;
	/**
	 * Meaningful only while isItemSel is true; every list reload, onStart and navigation reset
	 * that flag.
	 */
	private int itemSelection;
	private boolean isItemSel = false;
	private SwipeRefreshLayout swipeView;
	/**
	 * Account number to that account's subscribed devices, replaced wholesale on each successful
	 * list response.
	 */
	private HashMap<String, ArrayList<DeviceListResponse>> subscribedDeviceMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_list);
		mContext = this;
		requestRespnse = new RequestResponse(mContext);		
		siteListView = (ListView)findViewById(R.id.deviceList);
		swipeView = (SwipeRefreshLayout)findViewById(R.id.swipe_view);
		swipeView.setOnRefreshListener(this);
		swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
		// The distance is in pixels, so a short pull is enough to start a refresh.
		swipeView.setDistanceToTriggerSync(20);
		swipeView.setSize(SwipeRefreshLayout.DEFAULT);
		addSite = (Button)findViewById(R.id.btnOk);		
		addSite.setVisibility(View.VISIBLE);
		addSite.setText(getString(R.string.ok));
		addSite.setOnClickListener(mClickListner);
		
		// Single selection: the tapped row is marked and every other row is unmarked, then the
		// adapter redraws. Rows exist only after updateList has filled itemData, so itemData is
		// set whenever this runs.
		siteListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				itemSelection = position;
				isItemSel = true;
				for(int i=0;i<itemData.size();i++){
					if(i==position){
						itemData.get(i).setSelected(true);
					}else{
						itemData.get(i).setSelected(false);
					}
				}				
				
				adapter.notifyDataSetChanged();
				
			}
		});
	}

	boolean refreshToggle = true;
	@Override
	public void onRefresh() {
		// The spinner appears a second after the pull, and the fetch is posted through handler
		// rather than started inline.
		swipeView.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            swipeView.setRefreshing(true);
	            handler.sendEmptyMessage(0);                 
	        }
	    }, 1000);
	    
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(refreshToggle){
				refreshToggle = false;
				if(GalaxyPanelUtils.checkNetworkConnection(GalaxyManageSiteListActivity.this)){
					getDeviceDataFromServer(true);
				}else{
					displayErrorMessage(R.string.no_network_error);
				}
			}
			else{
				refreshToggle = true;
				if(GalaxyPanelUtils.checkNetworkConnection(GalaxyManageSiteListActivity.this)){
					getDeviceDataFromServer(true);
				}else{
					displayErrorMessage(R.string.no_network_error);
				}
			}
			// This is the old adapter; fresh rows come later when updateList installs a new one.
			siteListView.setAdapter(adapter);
		
		swipeView.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            swipeView.setRefreshing(false);
	        }
	    }, 2000);
			
		}
		};
		
	/**
	 * Shows the progress dialog and sends the account-list request with the stored session id. The
	 * outcome, including dismissing the dialog, is handled asynchronously by siteListResponse.
	 */
	private void getDeviceDataFromServer(boolean isRefresh){
		showProgressDialog(mContext,getString(R.string.get_account_list));
		Retrofit retrofitApi = ApiClient.getApiClient();
        ConnectionApis connectionApis = retrofitApi.create(ConnectionApis.class);
        Call<SiteResponse> call = connectionApis.accountList(Configuration.SESSION_ID,"application/json");
        call.enqueue(new siteListResponse(this));	    
	}
	
	/**
	 * Holds the activity only through a WeakReference; onResponse returns early if the screen is
	 * gone or finishing.
	 */
	private class siteListResponse implements retrofit2.Callback<SiteResponse>{
	private WeakReference<GalaxyManageSiteListActivity> activityRef;
	
	public siteListResponse(GalaxyManageSiteListActivity activity) {
			this.activityRef = new WeakReference<GalaxyManageSiteListActivity>(activity);
		}

	@Override
    public void onResponse(Call<SiteResponse> call, Response<SiteResponse> response) {
    	Log.i(getClass().getName(), "response "+response);
    	final GalaxyManageSiteListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
          return;
        }
    	// Codes are compared ignoring case. A non-empty code other than the four handled here only
    	// dismisses the dialog, with no message shown.
    	String resultCode = requestRespnse.manageListStatusCode(response);
    	if(resultCode!=null && !resultCode.trim().isEmpty()){
    		dismissProgressDialog();
    		if(resultCode.equalsIgnoreCase("success")){
    			SiteResponse baseResponse = response.body();
    			updateList(baseResponse);
    		}else if(resultCode.equalsIgnoreCase("INVALID_SESSION")){
				// The dialog was just dismissed; a successful login re-shows it through
				// getDeviceDataFromServer.
				authenticateApi();
			}else if(resultCode.equalsIgnoreCase("ACCESS_DENIED")){
    			displayAlertMessage(getString(R.string.list_access_denied));
    		}else if(resultCode.equalsIgnoreCase("NO_ACCOUNTS_FOUND")){
    			displayAlertMessage(getString(R.string.no_account_found));
    		}    		
    	}else{
    		dismissProgressDialog();
    		displayErrorMessage(getString(R.string.processing_error));
    	}
    }

	@Override
	public void onFailure(Call<SiteResponse> call, Throwable t) {
		String errorMes = t.getMessage();
		dismissProgressDialog();
		// An exact "timeout" gives connection_failed, a failed host lookup gives connection_error,
		// and anything else, including a null message, gives no_network_error.
		if(errorMes!=null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")){
			displayErrorMessage(getString(R.string.connection_failed));
		}else if(errorMes!=null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")){
			displayErrorMessage(getString(R.string.connection_error));
		}else{
			displayErrorMessage(getString(R.string.no_network_error));
		}
	}
}
	
	/**
	 * Re-login used when the session expires: the client is built with a Basic header from the
	 * stored username and password. Success replaces the shared session token and re-requests the
	 * list. LOGIN_FAILED shows a dialog that leaves this screen.
	 */
	private void authenticateApi() {	   
	    Retrofit retrofit = null;
	    String base64UserName = null;
	    String userName = Configuration.USERNAME+":"+Configuration.PASSWORD;
	    try {
			byte[] data = userName.getBytes("UTF-8");
			// NO_WRAP keeps the Base64 text on one line so no newline lands in the header;
			// the alphabet is the standard one, with '+' and '/'. Padding is kept, so "ab:cd" gives
			// "Basic YWI6Y2Q=".
			base64UserName = "Basic "+ Base64.encodeToString(data, Base64.NO_WRAP);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    // Every Java platform must support UTF-8, so the catch branch is not expected to leave
	    // base64UserName null.
	    retrofit = ApiClient.getApiClient(base64UserName);
	    ConnectionApis connectApi = retrofit.create(ConnectionApis.class);
	    Call<AuthenticationResponse> call = connectApi.authenticate();
	    call.enqueue(new Callback<AuthenticationResponse>() {
	        @Override
	        public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
	        	
	        	String resultCode = requestRespnse.statusCode(response);
	        	if(resultCode!=null && !resultCode.trim().isEmpty()){
	        		dismissProgressDialog();
	        		if(resultCode.equalsIgnoreCase("success")){
	        			AuthenticationResponse results = response.body();
	        			// The new token must be stored before the retry, because
	        			// getDeviceDataFromServer reads Configuration.SESSION_ID.
	        			Configuration.SESSION_ID =	results.getSessionToken();
	        			getDeviceDataFromServer(false);
	        			
	        		}else if(resultCode.equalsIgnoreCase("LOGIN_FAILED")){
	        			displayAuthenticationError(getString(R.string.activate_acc));
	        		}
	        	}else{
	        		dismissProgressDialog();
	        		displayErrorMessage(getString(R.string.processing_error));
	        	}
	        	
	        }
				@Override
				public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
					Log.d("onFailure",String.valueOf(t.getMessage()));
					String errorMes = t.getMessage();
					dismissProgressDialog();
					if(errorMes!=null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout")){
						displayErrorMessage(getString(R.string.connection_failed));
					}else if(errorMes!=null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname")){
						displayErrorMessage(getString(R.string.connection_error));
					}else{
						displayErrorMessage(getString(R.string.no_network_error));
					}
				}
	    });		
	}
	
	/**
	 * Keys the device lists by account number; a repeated account number keeps the later entry,
	 * because put overwrites. For example, sites "A1" and "B2" give two map keys and two rows with
	 * ids 0 and 1. A null or empty site list shows no_account_found and leaves the old rows in
	 * place.
	 */
	private void updateList(SiteResponse baseResponse) {
		subscribedDeviceMap = new HashMap<String, ArrayList<DeviceListResponse>>();
		ArrayList<SiteListResponse> siteDataList = baseResponse.getSiteList();
		for(int i=0;siteDataList != null && i<siteDataList.size();i++){
			ArrayList<DeviceListResponse> arrayList = new ArrayList<DeviceListResponse>();
			arrayList = siteDataList.get(i).getSubscribedDevices();
			subscribedDeviceMap.put(siteDataList.get(i).getAccountNumber(), arrayList);
		}
		if (siteDataList != null && siteDataList.size()>0) {
			 itemData = getSiteList(siteDataList); 
			 // A new list invalidates any old position, so the selection is cleared before the new
			 // adapter goes in.
			 isItemSel = false;
			 adapter = new SiteItemAdapter(this, R.layout.custom_site_item, itemData);
			 siteListView.setAdapter(adapter);
		}else{
			displayErrorMessage(R.string.no_account_found);
		}
		
	}
	
	/**
	 * OK requires a prior row tap. The device list is found by matching the account number
	 * ignoring case, so a selected "ab12" matches the key "AB12". With no match, an empty list is
	 * sent.
	 */
	private OnClickListener mClickListner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnOk:
				if(isItemSel){
					ListAdapter listAdapter = siteListView.getAdapter();
					if(listAdapter != null){
						Site site = itemData.get(itemSelection);
						String accountNumber = site.getAccNo();
						
						ArrayList<DeviceListResponse> respnse = new ArrayList<>();
						if(subscribedDeviceMap != null){
							for(String acc : subscribedDeviceMap.keySet()){
						        if(acc.equalsIgnoreCase(accountNumber)){
						        	respnse = subscribedDeviceMap.get(acc);
						        	break;
						        }
						    }
						}
						
						// Cleared before leaving so that a stale index is not reused when the user
						// comes back.
						isItemSel = false;
						Intent i = new Intent(GalaxyManageSiteListActivity.this, GalaxyManageInfoActivity.class);
						i.putParcelableArrayListExtra("deviceList", respnse);
						i.putExtra("accountNumber", site.getAccNo());
						startActivity(i);
					}
				}else{
					displayErrorMessage(getString(R.string.sel_account));
				}
				break;
			}
			
		}
	};
	
	/**
	 * Both displayErrorMessage overloads and displayAlertMessage skip the dialog once the activity
	 * is finishing.
	 */
	private void displayErrorMessage(int infoMessageId) {
		if (!isFinishing()) {
			GalaxyAlertDialog(GalaxyManageSiteListActivity.this,getString(infoMessageId));
		}
	}
	
	/**
	 * The dialog's centre button dismisses it, opens GalaxyPushNotificationActivity and closes
	 * this screen. With a null message the dialog is built but no click handler is attached.
	 */
	private void displayAuthenticationError(String infoMessage) {
		mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage, 1);
		mDialog = mGalaxyWidgets.mAlertDialog; 
	    if (infoMessage != null) {
	    	Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
	    	mButtonAlert.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent newIntnt = new Intent(GalaxyManageSiteListActivity.this,GalaxyPushNotificationActivity.class);
					startActivity(newIntnt);
					finish();
					
				}
			});
	    	
		}
	}
	
	private void displayErrorMessage(String message) {
		if (!isFinishing()) {
			GalaxyAlert(GalaxyManageSiteListActivity.this,message);
		} 
	}
	
	private void displayAlertMessage(String message) {
		if (!isFinishing()) {
			GalaxySuccess(GalaxyManageSiteListActivity.this,message);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Runs on first display and again on every return from another screen. It clears the rows and
	 * selection, then fetches a fresh list so the screen never shows stale accounts.
	 */
	@Override
	protected void onStart() {		
		super.onStart();
		Log.i( "TAG", "onStart "); 
		if(adapter != null){
			adapter.clear();	
			isItemSel = false;
			adapter.notifyDataSetChanged();
		}
		if(GalaxyPanelUtils.checkNetworkConnection(GalaxyManageSiteListActivity.this)){
			getDeviceDataFromServer(false);
		}else{
			displayErrorMessage(R.string.no_network_error);
		}
		
	}
	
	/**
	 * Maps each server entry to a Site whose id is its index, so id, list position and
	 * itemSelection all agree.
	 */
	public List<Site> getSiteList(ArrayList<SiteListResponse> siteDataList) {
		  List<Site> itemData= new ArrayList<Site>();
			Site siteData = new Site();
			for(int i= 0; i< siteDataList.size(); i++){
				 siteData = new Site();
				 siteData.setId(i);
				 siteData.setName(siteDataList.get(i).getAccountName());
				 siteData.setAccNo(siteDataList.get(i).getAccountNumber());
				 siteData.setPanelIP(siteDataList.get(i).getServerAddress());
				 itemData.add(siteData);
			}
		return itemData;
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu, titled from manage_panel_acc, be shown.
		createMenu(getString(R.string.manage_panel_acc));
		return true;
	}	
}
