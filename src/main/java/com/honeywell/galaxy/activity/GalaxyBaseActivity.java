/*
 * Base Android activity that the panel screens extend to share a custom action-bar header, a
 * sliding menu, a notification badge, alert and progress dialogs, and connection-error handling.
 * Subclasses pick a header by calling CreateOptionMenu, createMenu or createHeaderMenu. They
 * supply a sliding-menu builder class through setSlidingMenu, which onCreate instantiates. Between
 * onResume and onPause the activity is registered as a connection listener and as a local
 * broadcast receiver, and any non-connected state is sent to onErrorState. Logging out, by back
 * press or by error, runs logOff to reset the static state held in GalaxyPanelConstants and
 * Global, then restarts at the starter or configuration screen in a cleared task.
 */
package com.honeywell.galaxy.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.crash.CrashManagerListener;
import com.honeywell.galaxy.crash.HockeyappAppIdHelper;
import com.honeywell.galaxy.customview.GalaxyProgressDialog;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

/**
 * This is the Base Activity to all the Panel Activities. Action bar headers,
 * alerts, notification badge and sliding drawer support are added here for
 * other Panel Activities
 */
public class GalaxyBaseActivity extends Activity implements GalaxyConnectionListener {

	/**
	 * Dialog and toast helper created in onCreate; the alert methods call one of its build methods
	 * and then read its mAlertDialog and button fields to attach listeners.
	 */
	GalaxyWidgets mGalaxyWidgets;

	/**
	 * Request code used for every runtime permission request made here and matched in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;

	/** SlidingMenu creation base class **/
	private SlidingMenuBuilderBase slidingMenuBuilderBase;

	/** textview to show group/site name **/
	protected TextView siteName;

	/** Button to select a group **/
	protected Button mButtonSelectGroup;


	/**
	 * boolean to check activity status about running or not.
	 **/
	protected boolean activityRunning = false;

	/** control to toggle the sliding menu **/
	public ImageView toggle;

	/** textview to show Cancel option text **/
	protected TextView cancel;

	/**
	 * Default shared preferences, loaded in onCreate and again in showDialog; holds the
	 * "serverType" value (1 selects production) and the per-screen view counters that Toggle
	 * reads.
	 */
	public SharedPreferences mSharedPreferences;

	/** To set the current activity name which is running in foreground **/
	String currentActivity;

	/**Current site to reconnect after an error**/
	Site site;

	/** Boolean to chcek while logging out time connection is reconnecting or not **/
	boolean reconnect = false;

	/**
	 * Set in onResume, or in CreateOptionMenu while still null; methods that call it without a
	 * null check, such as onBackPressed and the cancel handlers, rely on one of these having run
	 * first.
	 */
	private GalaxySiteManagerDao siteManagerDao;
	/**
	 * Most recent alert dialog built through mGalaxyWidgets; each new alert replaces this
	 * reference, and onPause and onErrorState dismiss whichever one it holds.
	 */
	AlertDialog mDialog;
	private Context mContext;
	private GalaxyProgressDialog progressDialog;
	TextView txtNotification;
	/**
	 * Tap counter for the header built by CreateOptionMenu; it belongs to the activity, so taps
	 * keep counting across repeated header builds until the seventh tap resets it.
	 */
	private int count = 0;
	private String[] PERMISSIONS_CONTACT;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A boolean resource decides the orientation: tablets are locked to landscape, phones to
		// portrait.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		mContext = this;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// When LOCAL_CHANGED is set the session is ended. logOff clears global state, the starter
		// screen opens as a new cleared task, and the flag is reset so the next onCreate takes the
		// normal path. Otherwise killApp is cleared so that onResume keeps this activity alive.
		if (!Global.LOCAL_CHANGED) {
			GalaxyPanelConstants.killApp = false;
		} else {

			logOff();
			Intent intent = new Intent(GalaxyBaseActivity.this, GalaxyStarterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			Global.LOCAL_CHANGED = false;

		}
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// set default menu (Sliding menu)
		createSlidingMenu();

		// The shared waiter object, when present, is pointed at this activity; logOff later stops
		// it and detaches it.
		if (GalaxyPanelConstants.waiter != null)
			GalaxyPanelConstants.waiter.setCurrentActivity(this);
		mGalaxyWidgets = new GalaxyWidgets();

		// A missing "serverType" defaults to 1, which selects production; any other stored value,
		// for example 0, sets isProdType to false.
		int serverType = mSharedPreferences.getInt("serverType", 1);

		if (serverType == 1) {
			GalaxyPanelConstants.isProdType = true;
		} else {
			GalaxyPanelConstants.isProdType = false;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop reporting are paired with onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * This method decides the type of error state and displays the abnormal
	 * behaviors to user
	 * 
	 * @param result
	 *            To get the error state details
	 */

	public void onErrorState(Integer result) {

		// Default text, kept for any error code the switch below does not list.
		String text = I18nResource.getMessage(getApplicationContext(), R.string.something_went_wrong, "Unknown Error");
		// Switching on the Integer unboxes it, so a null result would throw NullPointerException.
		// The cases fall into four groups: lost connection, bad panel address or connection
		// password, bad user or PIN, and timeout.
		switch (result) {

		case GalaxyPanelConstants.Errors.CONNECTION_BROKEN:
		case GalaxyPanelConstants.Errors.EXIT_BY_USER:
		case GalaxyPanelConstants.Errors.KEY_GEN_FAILED:
		case GalaxyPanelConstants.Errors.CRYPTO_FAIL:
		case GalaxyPanelConstants.Errors.PANEL_INFO_RD_FAIL:
		case GalaxyPanelConstants.Errors.PANEL_STATUS_RD_FAIL:
			text = I18nResource.getMessage(getApplicationContext(), R.string.socket_fail,
					"Connection with site was lost");
			break;

		case GalaxyPanelConstants.Errors.INVALID_IP_ADDRESS:
		case GalaxyPanelConstants.Errors.INVALID_PANEL_WEBADDRESS:
		case GalaxyPanelConstants.Errors.PANEL_MATCH_FAIL:
		case GalaxyPanelConstants.Errors.INVALID_UMS_PASSW:
			text = I18nResource.getMessage(getApplicationContext(), R.string.invalid_connection_password, "Unable to Connect To Panel, Invalid Connection Passwor");

			break;
		case GalaxyPanelConstants.Errors.INVALID_USER_PIN:
		case GalaxyPanelConstants.Errors.INVALID_USER:
			text = I18nResource.getMessage(getApplicationContext(), R.string.connection_invalid_entry, "Invalid Entry");
			break;
		case GalaxyPanelConstants.Errors.TIMEOUT:
			text = I18nResource.getMessage(getApplicationContext(), R.string.connection_timeout, "Time Out");
		}

		// Reconnect is flagged when the chosen text equals the lost-connection, timeout or generic
		// resource string, ignoring case. The current site is then loaded unless currentSiteId is
		// -1, so the configuration screen can offer it again. In every other case site keeps
		// whatever value it held before, which may be null.
		if (text.equalsIgnoreCase(getResources().getString(R.string.socket_fail)) || (text.trim().equalsIgnoreCase(getResources().getString(R.string.connection_timeout).trim()))||text.equalsIgnoreCase(getResources().getString(R.string.something_went_wrong))) {
			reconnect = true;
			if (GalaxyPanelConstants.currentSiteId != -1) {
				site = siteManagerDao.getSite(GalaxyPanelConstants.currentSiteId);
			}
		}

		// Only the timeout and generic messages get the reconnect hint appended; a lost-connection
		// message is passed on unchanged. Example: a TIMEOUT code yields the timeout text followed
		// by msg_reconnect.
		if (text.trim().equalsIgnoreCase(getResources().getString(R.string.connection_timeout)) ||text.equalsIgnoreCase(getResources().getString(R.string.something_went_wrong))) {
			text += getResources().getString(R.string.msg_reconnect);
		}

		// Dialogs are closed here because the activity finishes at the end of this method.
		dismissProgressDialog();
		if (mDialog != null) {
			mDialog.dismiss();
		}

		// logOff runs before the configuration screen starts, so that screen starts from reset
		// global state.
		logOff();
		Intent errorIntent = new Intent(this, GalaxyConfigurationActivity.class);

		// The configuration screen receives the site (null when no reconnect was flagged), the
		// Adding value 0 and the message text under "MSG".
		errorIntent.putExtra("com.honeywell.galaxy.Site", site);
		errorIntent.putExtra("com.honeywell.galaxy.Adding", 0);
		errorIntent.putExtra("MSG", text);

		// NEW_TASK together with CLEAR_TASK removes every activity in the task, so back navigation
		// cannot return to a panel screen.
		errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(errorIntent);

		finish();
	}

	/**
	 * Logs off from current and reset all global conditions
	 */
	public void logOff() {
		// Marks the activity as not running, then stops the waiter thread and detaches it from any
		// activity.
		activityRunning = false;
		if (GalaxyPanelConstants.waiter != null) {
			GalaxyPanelConstants.waiter.stopThread();
			GalaxyPanelConstants.waiter.setCurrentActivity(null);

		}
		// Stored push messages are deleted only when the DAO has already been set.
		if (siteManagerDao != null) {
			siteManagerDao.deletePushMessages(1);
		}
		// With runCommunication false and killApp true, any base activity resumed afterwards
		// finishes itself. removeAllListeners drops every registered connection listener.
		GalaxyPanelConstants.runCommunication = false;
		GalaxyPanelConstants.killApp = true;
		// releaes all listener
		GalaxyCommunicationAsyncTask.removeAllListeners();
		GalaxyPanelConstants.isNewFirmware = false;

		// The remaining assignments return the session values to their starting state: counters
		// and timers to 0, flags to false, lists and tables emptied, the group list to null and
		// the site name to empty. The next login therefore starts fresh.
		Global.NOOFFAULTS = 0;
		Global.FAULT = 0;
		Global.isAfterLogin = false;
		// clearing the output table
		Global.OUTPUT_LIST.clear();
		GalaxyPanelConstants.GROUP_NAME_LIST.clear();
		GalaxyPanelConstants.GROUP_NUMBERS_LIST.clear();
		GalaxyPanelConstants.EVENT_USER_NAME_TABLE.clear();
		GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.clear();
		GalaxyPanelConstants.OPRATION_STATUS_TABLE.clear();

		GalaxyPanelConstants.currentSitename = "";

		Global.GROUP_CHOICE_DISABLED = false;
		Global.ASSIGNED_GROUPS_ON_GROUP_DISABLED.clear();
		GalaxyPanelConstants.isHomeScreen = false;
		GalaxyPanelConstants.groupList = null;
		GalaxyPanelConstants.isLoginPage = false;
		GalaxyPanelConstants.isRefreshCaptcha = false;
		GalaxyPanelConstants.isRcRunnig = false;
		GalaxyPanelConstants.isSetOptionClicked = false;
		GalaxyPanelConstants.isTimeoutStarted = false;
		GalaxyPanelConstants.remoteExitTimeout = 0;
		GalaxyPanelConstants.isTimeoutFinished = false;
		GalaxyPanelConstants.mode = 0;
		GalaxyPanelConstants.isReadExitTime = false;
		GalaxyPanelConstants.isTimerAlreadyStarted = false;
		GalaxyPanelConstants.startSec = 0;
		GalaxyPanelConstants.groupStatusData.clear();
		GalaxyPanelConstants.isBlockOperation = false;


	}

	/**
	 * Call back method to update screen saver based on user interaction
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every user interaction is passed to the waiter, when present, so it can reset its
		// screen-saver timing.
		if (GalaxyPanelConstants.waiter != null)
			GalaxyPanelConstants.waiter.touch();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back never navigates back directly; it always asks whether to log out, with a different
		// message when the stored push-message count is above zero.
		int count = siteManagerDao.getPushMessageCount();
		String alertmsg;
		if (count > 0) {
			alertmsg = getString(R.string.pending_notific_alert);
		} else {
			alertmsg = I18nResource.getMessage(getApplicationContext(), R.string.logout_question, "Are you sure you want to logout?");
		}
		mGalaxyWidgets.CustomAlertDialog(this, alertmsg, 2);
		mDialog = mGalaxyWidgets.mAlertDialog;
		// The dialog cannot be cancelled, so only its two buttons close it.
		mDialog.setCancelable(false);
		Button mButtonOK = mGalaxyWidgets.mButtonAlertPositive;
		Button mButtonCancel = mGalaxyWidgets.mButtonAlertNegative;
		mButtonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// On confirm, logOff runs at once and a progress dialog appears. A background
				// thread sleeps 4000 ms so the UI thread stays free, then posts back to dismiss
				// the dialog, open the starter screen in a cleared task and finish.
				logOff();
				showProgressDialog(mContext, mContext.getString(R.string.logout_message));
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(4000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								Intent intent = new Intent(GalaxyBaseActivity.this, GalaxyStarterActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
								// Only the connection screen adds a toast confirming that the
								// abort succeeded.
								if (GalaxyBaseActivity.this instanceof GalaxyConnectionActivity) {
									GalaxyToast(getApplicationContext(), getString(R.string.abort_successful));
								}
							}
						});
					}
				};
				thread.start();
			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	/**
	 * Set custom action header bar view of Panel App.
	 * 
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Builds the main panel header: the slide toggle, the site name from currentSitename, the
		// badge and the messages button, with the group button hidden.
		ActionBar actionBar = getActionBar();
		// Enable the custom view. Disable the title.
		actionBar.setDisplayShowHomeEnabled(false); // Hide Android logo.
		View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_homepage, null);
		// Set actionBarView as ActionBar's custom view.
		actionBar.setCustomView(mActionBarView);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Slide toggle button in actionBarView
		toggle = (ImageView) mActionBarView.findViewById(R.id.btn_slide);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While a timed action is running (isTimeoutStarted), both the toggle and the
				// messages button show a wait toast instead of acting.
				if (GalaxyPanelConstants.isTimeoutStarted) {
					GalaxyToast(GalaxyBaseActivity.this, getString(R.string.wait_previous_action));
				} else {
					Toggle();
				}

			}
		});
		siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
		siteName.setText(GalaxyPanelConstants.currentSitename);
		siteName.setTypeface(Typeface.DEFAULT_BOLD);
		mButtonSelectGroup = (Button) mActionBarView.findViewById(R.id.selectgroup);
		mButtonSelectGroup.setVisibility(View.GONE);

		/** Notification badge in actionBarView **/

		txtNotification = (TextView) mActionBarView.findViewById(R.id.badge_notification);
		// The badge is filled from the stored push-message count only when the DAO is already set.
		if (siteManagerDao != null) {
			int count = siteManagerDao.getPushMessageCount();
			updateNotificationCount(count);
		}
		ImageView btnImge = (ImageView) mActionBarView.findViewById(R.id.button1);

		btnImge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GalaxyPanelConstants.isTimeoutStarted) {
					GalaxyToast(GalaxyBaseActivity.this, getString(R.string.wait_previous_action));
				} else {

					// isHomeScreen is cleared before the push-message list opens.
					GalaxyPanelConstants.isHomeScreen = false;
					Intent startInt = new Intent(getApplicationContext(), GalaxyDisplayPushMessagesActivity.class);
					startActivity(startInt);
				}

			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/***
	 * To create action head bar view 
	 * 
	 * @param title name of head Bar
	 */
	public void CreateOptionMenu(String title) {
		// Delegates with flag false, so the header is disabled and the message button and badge
		// are hidden unless the title rule below hides them anyway.
		CreateOptionMenu(title, false);

	}

	/***
	 * To create action head bar view
	 * 
	 * @param title name of head Bar
	 * @param flag enables the head bar click and the notification button
	 */
	public void CreateOptionMenu(String title, boolean flag) {
		ActionBar actionBar = getActionBar();
		// Enable the custom view. Disable the title.
		actionBar.setDisplayShowHomeEnabled(false); // Hide Android logo.
		View mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_homepage, null);
		// Set actionBarView as ActionBar's custom view.
		actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// A disabled view does not receive clicks, so the tap counter below only advances when
		// flag is true.
		mActionBarView.setClickable(flag);
		mActionBarView.setEnabled(flag);

		// seven taps on the head bar open the server type selection
		mActionBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: taps one to six only raise count; the seventh tap opens showDialog and
				// sets count back to 0.
				count++;
				if (count == 7) {
					count = 0;
					showDialog();
				}
			}
		});
		// Slide toggle button is hidden here
		ImageView toggle = (ImageView) mActionBarView.findViewById(R.id.btn_slide);
		// INVISIBLE hides the toggle but keeps its layout space, unlike GONE.
		toggle.setVisibility(View.INVISIBLE);
		siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
		siteName.setText(title);
		siteName.setTypeface(Typeface.DEFAULT_BOLD);
		siteName.setClickable(false);

		txtNotification = (TextView) mActionBarView.findViewById(R.id.badge_notification);

		ImageView btnImge = (ImageView) mActionBarView.findViewById(R.id.button1);

		// A title equal, ignoring case, to the connecting text plus a space plus the current site
		// name hides the message button and badge whatever flag is. Example: with site "Home",
		// that text followed by " Home" hides both. Any other title shows them only when flag is
		// true.
		if ((title != null && !title.trim().isEmpty()) && title.equalsIgnoreCase((getString(R.string.title_connecting) + " " + GalaxyPanelConstants.currentSitename))) {
			btnImge.setVisibility(View.GONE);
			txtNotification.setVisibility(View.GONE);
		} else {
			if (flag) {
				btnImge.setVisibility(View.VISIBLE);
				txtNotification.setVisibility(View.VISIBLE);
			} else {
				btnImge.setVisibility(View.GONE);
				txtNotification.setVisibility(View.GONE);
			}
		}

		btnImge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent startInt = new Intent(getApplicationContext(), GalaxyDisplayPushMessagesActivity.class);
				startActivity(startInt);
			}
		});

		// On the first call the DAO is fetched but the badge is not updated; later calls refresh
		// the badge from the stored count.
		if (siteManagerDao == null) {
			siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
		} else {
			int count = siteManagerDao.getPushMessageCount();
			updateNotificationCount(count);
		}
	}

	/**
	 * Reloads the stored server type and isProdType before showing the chooser, so the dialog
	 * opens on the saved choice.
	 */
	private void showDialog() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int serverType = mSharedPreferences.getInt("serverType", 1);
		if (serverType == 1) {
			GalaxyPanelConstants.isProdType = true;
		} else {
			GalaxyPanelConstants.isProdType = false;
		}
		mGalaxyWidgets.CustomDialog(mContext, serverType);
		mDialog = mGalaxyWidgets.mAlertDialog;
		final RadioButton rbQAButton = mGalaxyWidgets.mQARadioButton;
		final RadioButton prRadioButton = mGalaxyWidgets.mProdRadioButton;
		// These two listeners keep the radio buttons exclusive: checking one unchecks the other.
		rbQAButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					rbQAButton.setChecked(true);
					prRadioButton.setChecked(false);
				}

			}
		});

		prRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					rbQAButton.setChecked(false);
					prRadioButton.setChecked(true);
				}

			}
		});


		Button mButtonOK = mGalaxyWidgets.mButtonAlertPositive;
		Button mButtonCancel = mGalaxyWidgets.mButtonAlertNegative;
		mButtonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK saves the selection; Cancel leaves both the stored value and isProdType as
				// loaded at the top of this method.
				saveSelectionType(rbQAButton);
				mDialog.dismiss();

			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	/**
	 * A checked QA button sets isProdType to false and stores 0; otherwise isProdType becomes true
	 * and 1 is stored. commit writes synchronously, so the next read in onCreate or showDialog
	 * sees the new value.
	 */
	private void saveSelectionType(RadioButton rbQAButton) {

		if (rbQAButton.isChecked()) {
			GalaxyPanelConstants.isProdType = false;
		} else {
			GalaxyPanelConstants.isProdType = true;
		}
		if (GalaxyPanelConstants.isProdType) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("serverType", 1);
			editor.commit();
		} else {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("serverType", 0);
			editor.commit();
		}

	}

	/**
	 * To create action head bar view with a cancel option
	 * 
	 * @param title name of head Bar
	 */
	public void createMenu(String title) {
		// Builds a header with a cancel option whose action depends on matching the title,
		// ignoring case, against the string resources below.
		ActionBar actionBar = getActionBar();
		// Enable the custom view. Disable the title.
		actionBar.setDisplayShowHomeEnabled(false); // Hide Android logo.
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_header, null);
		// Set actionBarView as ActionBar's custom view.
		actionBar.setCustomView(mActionBarView);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
		siteName.setText(title);
		siteName.setTypeface(Typeface.DEFAULT_BOLD);
		siteName.setClickable(false);
		/** Cancel option in actionBarView **/
		cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The push title returns to the homepage with its refresh flags set. The account,
				// password and create-account titles just finish, and the panel-account title
				// reopens the account screen. The notification title marks messages through
				// updatePushMessage(0), returns home unless the login page is showing, and
				// finishes. Any unmatched title makes cancel do nothing.
				if (title != null) {
					if (title.equalsIgnoreCase(getString(R.string.title_push))) {
						GalaxyPanelConstants.isHomeScreen = true;
						GalaxyPanelConstants.isRefresh = true;
						Intent intent = new Intent(getApplicationContext(), GalaxyHomepageActivity.class);
						// CLEAR_TOP brings an existing homepage in the task forward and removes
						// the activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else if (title.equalsIgnoreCase(getString(R.string.create_account))) {
						finish();

					} else if (title.equalsIgnoreCase(getString(R.string.manage_account))) {

						finish();
					} else if (title.equalsIgnoreCase(getString(R.string.change_pwd))) {

						finish();
					} else if (title.equalsIgnoreCase(getString(R.string.forgot_password))) {
						finish();
					} else if (title.equalsIgnoreCase(getString(R.string.manage_panel_acc))) {
						Intent intent = new Intent(getApplicationContext(), GalaxyManageAccountActivity.class);
						startActivity(intent);

						finish();
					} else if (title.equalsIgnoreCase(getString(R.string.manage_panel_acc))) {
						finish();
					} else if (title.equalsIgnoreCase(getString(R.string.notification))) {
						GalaxyPanelConstants.isHomeScreen = true;
						GalaxyPanelConstants.isRefresh = true;
						siteManagerDao.updatePushMessage(0);
						if (!GalaxyPanelConstants.isLoginPage) {
							Intent intent = new Intent(getApplicationContext(), GalaxyHomepageActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						finish();
					}
				}
			}
		});
	}

	/***
	 * To create action head bar view 
	 * 
	 * @param title name of head Bar
	 */
	protected void createHeaderMenu(String title) {
		// Same header as createMenu, but cancel reacts only to the notification title; for any
		// other title the cancel text does nothing.
		ActionBar actionBar = getActionBar();
		// Enable the custom view. Disable the title.
		actionBar.setDisplayShowHomeEnabled(false); // Hide Android logo.
		View mActionBarView = getLayoutInflater().inflate(R.layout.action_header, null);
		// Set actionBarView as ActionBar's custom view.
		actionBar.setCustomView(mActionBarView);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
		siteName.setText(title);
		siteName.setTypeface(Typeface.DEFAULT_BOLD);
		siteName.setClickable(false);
		/** Cancel option in actionBarView **/
		cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (title != null && title.equalsIgnoreCase(getString(R.string.notification))) {

					GalaxyPanelConstants.isHomeScreen = true;
					GalaxyPanelConstants.isRefresh = true;
					siteManagerDao.updatePushMessage(0);
					if (!GalaxyPanelConstants.isLoginPage) {
						Intent intent = new Intent(getApplicationContext(), GalaxyHomepageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					finish();
				}

			}
		});
	}

	/**
	 * UI Update at the bottom of Panel tab screen/ menu item on-click event
	 * binded to UI
	 */
	public void footerClickEvent(View v) {

		// Handles the footer tabs: the chosen tab's icon and text turn red before navigation.
		// Every tab except Security is blocked while isTimeoutStarted is set. Events requires
		// userLevel 4 or higher and Outputs requires isNewFirmware; otherwise an alert is shown.
		switch (v.getId()) {
		case R.id.menuSecurity:
			((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_security_selected), null, null);
			((Button) v).setTextColor(getResources().getColor(R.color.red));

			// Security always navigates, even during a timed action, and sets the home and refresh
			// flags first.
			GalaxyPanelConstants.isHomeScreen = true;
			GalaxyPanelConstants.isRefresh = true;

			Intent homepagIntent = new Intent(this, GalaxyHomepageActivity.class);

			homepagIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homepagIntent);
			break;

		case R.id.menulog:
			if (GalaxyPanelConstants.isTimeoutStarted) {
				GalaxyToast(this, getString(R.string.wait_previous_action));
			} else {
				// Example: a user at level 3 gets the insufficient-rights alert; level 4 opens the
				// events screen.
				if (GalaxyPanelConstants.userLevel >= 4) {
					GalaxyPanelConstants.isHomeScreen = false;
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_events_selected), null, null);
					((Button) v).setTextColor(getResources().getColor(R.color.red));
					Intent evenIntent = new Intent(this, GalaxyEventsActivity.class);

					evenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(evenIntent);
				} else {
					GalaxyAlert(this, getString(R.string.Insufficient_Access_Rights));
				}

			}
			break;
		case R.id.menuOutput:
			if (GalaxyPanelConstants.isTimeoutStarted) {
				GalaxyToast(this, getString(R.string.wait_previous_action));
			} else {
				if (GalaxyPanelConstants.isNewFirmware) {
					GalaxyPanelConstants.isHomeScreen = false;
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_output_selected), null, null);
					((Button) v).setTextColor(getResources().getColor(R.color.red));
					Intent outputIntent = new Intent(this, GalaxyOutputsActivity.class);

					outputIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(outputIntent);
				} else {
					GalaxyAlert(this, getResources().getString(R.string.firmware_upgrade));
				}

			}
			break;

		case R.id.menuKeypad:
			if (GalaxyPanelConstants.isTimeoutStarted) {
				GalaxyToast(this, getString(R.string.wait_previous_action));
			} else {
				GalaxyPanelConstants.isHomeScreen = false;
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_keypad_selected), null, null);
				((Button) v).setTextColor(getResources().getColor(R.color.red));
				Intent keypadIntent = new Intent(this, GalaxyRemoteKeypadActivity.class);

				keypadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(keypadIntent);
			}

			break;

		}
	}

	/**
	 * To assign the current activity name in terms of its title
	 */
	public void setActivityName(String name) {
		// Toggle compares this value with screen title strings to decide whether the sliding menu
		// may open.
		currentActivity = name;
	}

	/**
	 * To create sliding menu with its items
	 */
	private void createSlidingMenu() {
		// Subclasses return a builder class from setSlidingMenu, which is created through its
		// no-argument constructor and asked to attach the menu. With a null class, or when
		// creation fails (the error is only printed), slidingMenuBuilderBase stays null.
		Class<?> builder = setSlidingMenu();
		if (builder != null) {
			try {
				slidingMenuBuilderBase = (SlidingMenuBuilderBase) builder.newInstance();
				slidingMenuBuilderBase.createSlidingMenu(this);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param mContext
	 *            Context to get the message
	 * @param msg
	 *            to be shown to User
	 */
	public void GalaxyAlert(Context mContext, String msg) {
		// Shows a one-button alert whose center button only dismisses it; with a null msg no
		// listener is attached to that button.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (msg != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();

				}
			});
		}

	}

	/**
	 * 
	 * @param mContext
	 *            Context to get the message
	 * @param msg
	 *            to be shown to User
	 */
	public void GalaxyToast(Context mContext, String msg) {
		// Shows a toast through the shared widget helper.
		mGalaxyWidgets.customToast(mContext, msg);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Undoes onResume: dialogs are closed, the activity is marked not running, and it is
		// removed as a connection listener and broadcast receiver, so a paused screen gets no
		// connection callbacks or badge updates.
		super.onPause();
		if (mDialog != null) {
			mDialog.dismiss();
		}
		dismissProgressDialog();

		activityRunning = false;
		GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
		GalaxyWidgets.dismissAlert();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Crash reporting is registered again on every resume.
		CrashManager.register(this, HockeyappAppIdHelper.getAppId(), new CrashManagerListener());
		// The DAO is fetched on every resume, before the badge count is read.
		siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
		// Listens for the "custom-event-name" local broadcast, which carries the badge count;
		// onPause unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
		int count = siteManagerDao.getPushMessageCount();
		updateNotificationCount(count);
		// killApp, set by logOff, makes any base activity that resumes afterwards finish instead
		// of registering for connection callbacks.
		if (GalaxyPanelConstants.killApp) {
			finish();
		} else {

			activityRunning = true;
			GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);

		}
	}

	/**
	 * Toggles the sliding menu, unless the current screen is shown for the
	 * first time
	 */
	protected void Toggle() {
		// Nothing happens when currentActivity is null. Nothing also happens when it matches the
		// security, group, events, keypad, output or push-notification title and that screen's
		// view counter in preferences is still 0. Example: on the events screen with
		// VIEW_COUNT_EVENTS at 0 a tap is ignored; once the counter is non-zero the menu toggles.
		if (!(currentActivity == null)) {
			if ((currentActivity.equals(getString(R.string.btn_title_security)) && mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY, 0) == 0) || (currentActivity.equals(getString(R.string.group)) && mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_GROUP_LIST, 0) == 0) || (currentActivity.equals(getString(R.string.btn_title_events)) && mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_EVENTS, 0) == 0)
					|| (currentActivity.equals(getString(R.string.btn_title_keypad)) && mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_KEYPAD, 0) == 0) || (currentActivity.equals(getString(R.string.btn_title_output)) && mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_OUTPUT, 0) == 0)
					|| (currentActivity.equals(getString(R.string.push_notification)) && mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_PUSH_DISPLAY, 0) == 0)) {
			} else {
				slidingMenuBuilderBase.getSlidingMenu().toggle();
			}

		}
	}

	/**
	 * Base Activity instance returns NULL, But inherited class should return
	 * its valid instance to implement the sliding menu build activity
	 * 
	 * @return Class
	 */
	@SuppressWarnings("rawtypes")
	public Class<?> setSlidingMenu() {
		// Returning null here means createSlidingMenu builds no menu.
		return null;
	}

	/**
	 * Opens the terms screen
	 * 
	 * @param view
	 *            clicked view
	 */
	public void onTermsClicked(View view) {

		// Toggle runs first so the menu closes, when allowed, before the terms screen opens; the
		// shared alert is then dismissed.
		Toggle();
		Intent i = new Intent(this, GalaxyTermsActivity.class);
		startActivity(i);
		GalaxyWidgets.dismissAlert();
	}

	@Override
	public void onMessage(String meesage) {
	}

	@Override
	public void onStatusChange(short status) {
		// The status is stored globally and the refresh flag raised so screens can redraw from it.
		GalaxyPanelConstants.currentStatus = status;
		GalaxyPanelConstants.isRefresh = true;
	}

	@Override
	public void onConnectionState(int state) {
		// Any state value other than CONNECTED is handled as an error through onErrorState, which
		// logs off and leaves the screen.
		if (state != GalaxyConnectionStates.CONNECTED.getValue()) {
			onErrorState(state);
		}
	}

	@Override
	public void onPollResponseChanges() {
	}

	/**
	 * Find the site details from list by title
	 * 
	 * @param itemData site list
	 * @param sitename title name
	 * @return Site object
	 */
	private Site getSiteDetails(List<Site> itemData, String sitename) {
		// Returns the first site whose name matches, ignoring case; if none matches or the list is
		// null or empty, a new Site carrying only the name is returned. Example: for sites
		// "Office" and "Home" and the name "home", the second stored object itself is returned.
		Site site = new Site();
		boolean found = false;
		if (itemData != null && itemData.size() > 0) {
			for (int i = 0; i < itemData.size(); i++) {
				if (itemData.get(i).getName().equalsIgnoreCase(sitename)) {
					site = itemData.get(i);
					found = true;
					break;
				}
			}
		} else {
			found = false;
		}
		if (!found) {
			site = new Site();
			site.setName(sitename);
		}
		return site;
	}

	/**
	 * To show the Success message before finishing current screen with
	 * finish();
	 * 
	 * @param mContext context to get message
	 * @param msg message to display
	 */
	public void GalaxySuccess(Context mContext, String msg) {
		// Like GalaxyAlert, but dismissing the alert also finishes the activity.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (msg != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * Alert with finish button oinfo to finish the current scene after alert
	 * click
	 * 
	 * @param mContext     Reference Activity
	 * @param msg          Msg to boe displayed
	 */
	public void GalaxyAlertDialog(Context mContext, String msg) {
		// Behaves the same as GalaxySuccess: the center button dismisses the alert and finishes
		// the activity.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (msg != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					finish();
				}
			});
		}
	}

	/**
	 * To show progress dialog with loading lable
	 * 
	 * @param mContext Reference activity
	 * @param title Display msg for progress dialog
	 */
	public void showProgressDialog(Context mContext, String title) {
		// A null context shows nothing. Each call creates a new dialog and replaces the stored
		// reference, so dismissProgressDialog only reaches the latest one.
		if (mContext != null) {
			progressDialog = new GalaxyProgressDialog(mContext, title);
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Dismiss gthe current progress dialigue, If its in showing state
	 */
	public void dismissProgressDialog() {
		// Does nothing when no dialog has been shown or it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The "message" extra is the unread count; a missing extra gives 0, which hides the badge. The
	 * update is posted to the UI thread.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int messageCount = intent.getIntExtra("message", 0);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateNotificationCount(messageCount);

				}
			});

		}
	};

	/**
	 * If both pairs are missing, all four permissions are requested together; otherwise only the
	 * missing pair is requested, and nothing is requested when both are granted.
	 */
	private void checkPermisiion() {
		boolean isStorageRead = checkPermssion("storage");
		boolean isSmsRead = checkPermssion("sms");
		if (!isStorageRead && !isSmsRead) {
			requestPermission();
		} else if (!isStorageRead) {
			requestPermssion(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else if (!isSmsRead) {
			requestPermssion(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
		}
	}

	/**
	 * The ternary gives true only when both permissions of the pair have the same status and that
	 * status is granted. Example: read granted and write denied gives false. A type other than
	 * "storage" or "sms" gives false.
	 */
	private boolean checkPermssion(String type) {
		boolean result = false;
		if (type.equalsIgnoreCase("storage")) {
			int read = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
			int write = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			result = ((read == write) ? (read == PackageManager.PERMISSION_GRANTED) : false);
		} else if (type.equalsIgnoreCase("sms")) {
			int receiveSms = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);
			int readSms = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS);
			result = ((receiveSms == readSms) ? (receiveSms == PackageManager.PERMISSION_GRANTED) : false);
		}
		return result;
	}

	private void requestPermssion(String firstPermission, String secondPermission) {
		// Two permissions per request, so the result handler takes its two-result branch.
		String[] permissions = new String[] { firstPermission, secondPermission };
		ActivityCompat.requestPermissions(this, permissions, REQUEST_ID_MULTIPLE_PERMISSIONS);
	}

	private void requestPermission() {
		// The order matters: onRequestPermissionsResult reads indexes 0 to 3 as read SMS, receive
		// SMS, read storage and write storage.
		String[] permissions = new String[] { Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		ActivityCompat.requestPermissions(this, permissions, REQUEST_ID_MULTIPLE_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case REQUEST_ID_MULTIPLE_PERMISSIONS:

			Log.i("TAG", "grantResults.length " + grantResults.length);

			// Four results come from the combined request; any other count is treated as a pair
			// request and indexes 0 and 1 are read. Both branches act only when the first result
			// is granted, and then show a success toast; a denied first permission shows no
			// message.
			if (grantResults.length > 0 && grantResults.length == 4) {

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					boolean readsms = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean recievesms = grantResults[1] == PackageManager.PERMISSION_GRANTED;

					boolean readstorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
					boolean writestorage = grantResults[3] == PackageManager.PERMISSION_GRANTED;

					if (readsms || recievesms || readstorage || writestorage) {
						Toast.makeText(getApplicationContext(), "Permission Sucess", Toast.LENGTH_LONG).show();
					} else {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(PERMISSIONS_CONTACT, REQUEST_ID_MULTIPLE_PERMISSIONS);
							}
							return;
						}
						Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG).show();
					}
				}

			} else {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					boolean firstGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

					boolean secondGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

					if (firstGranted || secondGranted) {
						Toast.makeText(getApplicationContext(), "Permission Sucess", Toast.LENGTH_LONG).show();
					} else {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(PERMISSIONS_CONTACT, REQUEST_ID_MULTIPLE_PERMISSIONS);
							}
							return;
						}
						Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG).show();
					}
				}

			}
			break;

		}
	}

	/**
	 * Example: 0 hides the badge, 3 shows "3", 9 shows "9" and 12 shows "9+". The badge is left
	 * untouched while no header has set txtNotification.
	 */
	private void updateNotificationCount(int count) {
		if (txtNotification != null) {
			if (count == 0) {
				txtNotification.setVisibility(View.INVISIBLE);
			} else if (count == 9) {
				txtNotification.setVisibility(View.VISIBLE);
				txtNotification.setText("9");
			} else if (count > 9) {
				txtNotification.setVisibility(View.VISIBLE);
				txtNotification.setText("9+");
			} else if (count < 9) {
				txtNotification.setVisibility(View.VISIBLE);
				txtNotification.setText(String.valueOf(count));
			}
		}
	}

	/**
	 * Looks a site up by the name passed as the first parameter and opens the configuration screen
	 * with it. siteCount stays 0, so a successful lookup always opens that screen. A missing
	 * parameter or a DAO failure is caught, returns false and shows the generic toast.
	 */
	protected class StartAsynTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * The DAO is fetched when the task object is constructed, not when it executes.
		 */
		GalaxySiteManagerDao siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
		private int siteCount = 0;
		private String siteName;
		private List<Site> itemData = new ArrayList<Site>();
		private Site site;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				siteName = param[0];
				itemData = siteManagerDao.getAllSites();
				site = getSiteDetails(itemData, siteName);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				if (siteCount == 0) {
					Intent i = new Intent(getApplicationContext(), GalaxyConfigurationActivity.class);
					i.putExtra("com.honeywell.galaxy.Adding", 0);
					if (site != null) {
						i.putExtra("com.honeywell.galaxy.Site", site);
					}
					startActivity(i);
					finish();
				} else {
					GalaxyToast(getApplicationContext(), getString(R.string.something_went_wrong));
				}
			} else {
				GalaxyToast(getApplicationContext(), getString(R.string.something_went_wrong));

			}

			return;

		}
	}

	/**
	 * Counts the stored sites in the background and routes on the UI thread: 0 opens configuration
	 * (with the optional site), more than 0 opens the site list, and a failed or negative count
	 * shows the generic toast.
	 */
	protected class StartAsyncTask extends AsyncTask<Void, Void, Boolean> {
		GalaxySiteManagerDao siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
		/**
		 * -1 means the count has not been read; it stays negative only if the DAO returns a
		 * negative value.
		 */
		private int siteCount = -1;
		private Site site = null;

		public StartAsyncTask(Site site) {
			this.site = site;
		}

		public StartAsyncTask() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Runs on the background thread; onPostExecute then reads siteCount on the UI
				// thread.
				siteCount = siteManagerDao.getSitesCount();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				if (siteCount == 0) {
					Intent i = new Intent(getApplicationContext(), GalaxyConfigurationActivity.class);
					i.putExtra("com.honeywell.galaxy.Adding", 0);
					if (site != null) {
						i.putExtra("com.honeywell.galaxy.Site", site);
					}
					startActivity(i);
					finish();
				} else if (siteCount > 0) {
					Intent i = new Intent(getApplicationContext(), GalaxySiteListActivity.class);
					startActivity(i);
					finish();
				} else {
					GalaxyToast(getApplicationContext(), getString(R.string.something_went_wrong));
				}
			} else {
				GalaxyToast(getApplicationContext(), getString(R.string.something_went_wrong));
			}

			return;
		}
	}
}
