package com.honeywell.galaxy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

/**
 * This activity gives user to go through webview enabled Terms and conditions
 * The terms file is taken from assets\terms\ with the name given by R.string.terms_file.
 * if user on below pages he can hit back to move to previous page.
 */
public class GalaxyTermsActivity extends GalaxyBaseActivity {

	Button mButtonAccept, mButtonDeny, mButtonDone;
	
	WebView mWebView;
	SharedPreferences mSharedPreferences;
	int count;
	boolean isRedirected = false;

	/*
	 * This is called normally every time while enabling the activity. And also check for the 
	 * Activity Creation particularly apply the default and context related styles and apply to 
	 * the objects.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions_alert);

		mWebView = (WebView) findViewById(R.id.webview_msg);
		mButtonAccept = (Button) findViewById(R.id.button_accept);
		mButtonDeny   = (Button) findViewById(R.id.button_deny);
		mButtonDone   = (Button) findViewById(R.id.button_done);

		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		
		
		mWebView.setBackgroundColor(getResources().getColor(R.color.background_conditions));
		
		if(GalaxyPanelUtils.checkNetworkConnection(this)){
			// The bundled asset only loads when a network is present; otherwise the alert's OK
			// finishes this screen.
			mWebView.loadUrl("file:///android_asset/terms/"+ getString(R.string.terms_file));
		}
	else{
		customAlert(this, getString(R.string.connection_no_network));
	}

		mWebView.setWebViewClient(new mWebClient());

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		count = mSharedPreferences.getInt("counter", 0);
		// A counter above 0 means the terms were accepted before, so the screen is read-only and
		// only Done is shown.
		if (count > 0) {
			mButtonAccept.setVisibility(View.GONE);
			mButtonDeny.setVisibility(View.GONE);
			mButtonDone.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Action Triggered when user selects the accept button while Terms and Conditions page loads
	 * @param v
	 * 
	 */
	public void acceptTerms(View v) {
		mButtonAccept.setTextColor(getResources().getColor(R.color.btn_text_color));
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Pre-increment stores the new value, 0 becomes 1, which makes the starter skip this
		// screen next time.
		editor.putInt("counter", ++count);

		editor.putInt("serverType", 1);
				
		GalaxyPanelConstants.isProdType = true;
		editor.commit();
		
		Site site = null;
		// Only when "rememberCon" is set are the panel address and user index carried into the
		// site; otherwise site stays null.
		SharedPreferences mLoginPrefs = getSharedPreferences("LoginPrefs",
				MODE_PRIVATE);
		boolean rememberMe = mLoginPrefs.getBoolean("rememberCon", false);
		if (rememberMe) {
			site = new Site();
			String index = mLoginPrefs.getString("userIndex", null);
			String ipAddrorDomainName = mLoginPrefs.getString("ipAddrOrDomainName", null);
			site.setPanelIP(ipAddrorDomainName);
			site.setUserIndex(index);
		}
		// LoginPrefs is cleared on every accept, after the remembered values have been copied out.
		mLoginPrefs.edit().clear().commit();
		new StartAsyncTask(site).execute();
	}
	
	/**
	 *  Action Triggered when user selects the deny button while Terms and Conditions page loads
	 *  Starts the splash activity with the No History flag
	 *  and moves the Application to back ground using moveTaskToBack
	 * @param v
	 */
	public void denyTerms(View v) {
		mButtonDeny.setTextColor(getResources().getColor(R.color.white));
		Intent i = new Intent(this, GalaxyStarterActivity.class);
		// The starter is opened without history and the task goes to the back; this screen is not
		// finished.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		moveTaskToBack(true);
	}
	
	/**
	 * Action Triggered when user selects the done button while Terms and Conditions page loads
	 * simply kill the current activity.
	 * @param v
	 */
	public void termsDoneClicked(View v) {
		mButtonAccept.setTextColor(getResources().getColor(R.color.btn_text_color));
		finish();
	}
	
	
	/**
	 * Setting the optioned menu for this activity
	 * @param menu
	 * @return
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String title = I18nResource.getMessage(getApplicationContext(), R.string.terms_conditions, "");
		CreateOptionMenu(title, false);
		return true;
	}
	
	/**
	 * Overriding the Backpress as per certain conditions, 
	 * if counter > 0 then back to previous web page, or leave the page if there is none
	 * else only back to previous web page if there is one
	 */
	@Override
	public void onBackPressed() {
		// Before acceptance (count 0), back only steps through web history and never leaves, so
		// the user must accept or deny.
		if (count > 0) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}
	}

	/**
	 *  When moving from this page to other activity, 
	 *  its is mandatory to close the current
	 *  connection dialog it stuck on when user presses the
	 *  back button and goes other activity
	 */
	@Override
	protected void onPause() {
		// Dismissed before the pause so the alert is not left showing over the next activity.
		GalaxyWidgets.dismissAlert();
		super.onPause();
	}
	
	/**
	 * Resetting the Deny Color back to default
	 */
	@Override
	public void onResume() {
	super.onResume();
	mButtonDeny.setTextColor(getResources().getColor(R.color.btn_text_color));
	}
	
	/**
	 * Showing custom alert message instead of getAlertDialog
	 * 
	 * @param mContext
	 * @param msg
	 */
	public void customAlert(Context mContext, String msg) {
		GalaxyWidgets mGalaxyWidgets = new GalaxyWidgets();
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		// Not cancelable, so OK is the only way out, and it also finishes this screen.
		mDialog.setCancelable(false);
		Button mButtonOK = mGalaxyWidgets.mButtonAlertCenter;
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * Inner class for WebView
	 */
	public class mWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The loading alert is shown only when connected; any earlier one is dismissed first
			// so at most one is up.
			if(GalaxyPanelUtils.checkNetworkConnection(GalaxyTermsActivity.this)){
				GalaxyWidgets.dismissAlert();
				GalaxyWidgets.customAlert(GalaxyTermsActivity.this);
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Links open inside this WebView instead of an outside browser.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

	
		/**
		 * The loading alert is cleared on failure as well as on finish.
		 */
		public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
			GalaxyWidgets.dismissAlert();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onPageFinished(WebView view, String url) {
			GalaxyWidgets.dismissAlert();
			super.onPageFinished(view, url);
		}
	}
}
