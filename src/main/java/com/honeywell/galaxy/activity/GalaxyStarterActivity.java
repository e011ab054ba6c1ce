package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxyapp.R;

/**
 * This class is holding the splash screen and initiating the other
 * activities depending on the user interaction
 */
public class GalaxyStarterActivity extends GalaxyBaseActivity {

	/**
	 * Static, so it outlives this instance; set to 0 below so that only the first splash in a
	 * process waits the full 1500 ms.
	 */
	private static int SPLASH_TIME = 1500;
	private String siteName;
	private SharedPreferences mSharedPreferences;
	PackageInfo versionInfo;
	boolean eulaAccepted;
	private int count;
	String eulaKey;
	
	private String EULA_PREFIX = "Galaxy";

	/*
	 * The System Calls Create Method, In the below overriding , apply the animation Properties 
	 * for the views  and it also provides the eula to the user at the time of initial Installation 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_startpage);
		
		((GalaxyApplication) getApplication()).getTracker();

		Animation animtopdown = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.topdown);
		animtopdown.setStartOffset(600); // delay of 600 milliseconds
		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setAnimation(animtopdown);

		Animation animbottomup = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.bottomup);
		ImageView logobottom = (ImageView) findViewById(R.id.splashbottom);
		TextView honeywell = (TextView) findViewById(R.id.splashhoneywell);
		logobottom.setAnimation(animbottomup);
		honeywell.setAnimation(animbottomup);

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

	
		versionInfo = getPackageInfo();
		// EULA acceptance is stored per version name, so a new version asks again; a version name
		// of 2.1 gives the key "Galaxy2.1".
		eulaKey = EULA_PREFIX + versionInfo.versionName;
		// A counter of 0 means the terms screen has not been accepted yet; GalaxyTermsActivity
		// raises it on accept.
		count = mSharedPreferences.getInt("counter", 0);
		eulaAccepted = mSharedPreferences.getBoolean(eulaKey, false);
		// get siteName received from push notification if any for autologin

		if (getIntent().getExtras() != null) {			
			siteName = getIntent().getStringExtra("site_name");
			Log.i("TAG", "siteData :" + siteName);

		}

		// The route is chosen after the splash delay, using the values read above.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Nothing opens once the user has left with Back during the delay.
				if (isFinishing()) {
					return;
				}
				// checks if final eula is accepted previously
				if (eulaAccepted) {
					// terms and conditions not yet accepted after installation
					  if(count ==0){
						  Intent i = new Intent(GalaxyStarterActivity.this, GalaxyTermsActivity.class);
						  startActivity(i); finish(); 
					  }
					  else if (siteName!=  null && !siteName.trim().isEmpty()){
							new StartAsynTask().execute(siteName);
						  }
						  else {
						  new StartAsyncTask().execute(); 
						  }

				} else {
					// Before the EULA is shown, the counter is reset to 0, so the terms screen
					// follows on the next start.
					GalaxyPanelConstants.isProdType = true;				
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putInt("counter", 0);
					editor.putInt("serverType",
							1);
					editor.commit();
					Intent i = new Intent(GalaxyStarterActivity.this,
							GalaxyEulaActivity.class);
					startActivity(i);
					finish();
				}
			}
		}, SPLASH_TIME);
		// Later creations in the same process post with no delay.
		SPLASH_TIME = 0;
	}

	/*
	 * Reads the package info; its version name forms the EULA key
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/*
	 * Overiding the Back Button Press Event and simply closing the splash screen
	 */
	public void onBackPressed() {
		finish();
	}	

	/*
	 * Default Option Menu Override
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	

}
