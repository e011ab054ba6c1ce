/*
 * Connects the app to a stored site's panel, shows progress text, then opens the home screen or
 * returns to the configuration screen with a message. onCreate first applies a lockout based on
 * the site's failed-attempt count and last failure time, then runs GalaxyConnectionConditionCheck,
 * which loads or generates encryption keys through the native library and starts
 * GalaxyCommunicationAsyncTask. That task reports back through onConnectionState, which is
 * registered only between onResume and onPause, and a CONNECTED value starts
 * GalaxyPanelDetailAsyncTask to authenticate and read group status by a new-firmware or
 * old-firmware route. Results pass through static fields in GalaxyPanelConstants and Global, and
 * most failures go through onErrorState into finishActivity.
 */
package com.honeywell.galaxy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.communication.GalaxyPanelFunctions;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.Group;
import com.honeywell.galaxy.model.PanelInfo;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.AsyncTaskTools;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxy.utils.SecurePreferences;
import com.honeywell.galaxy.utils.Waiter;
import com.honeywell.galaxyapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * GalaxyConnectionActivity Creating For Checking Condition For Connection
 * 
 */
public class GalaxyConnectionActivity extends GalaxyBaseActivity implements
        GalaxyConnectionListener {

    /** Variable Declaration */

    private byte[] panelData;

    /**
     * Together with panelData, set only by sendPanelInfo; parseAuthenticateData reads panelData,
     * where a first byte of 1 marks a successful reply.
     */
    private int panelDataSize;

    private GalaxySiteManagerDao siteManagerDao;

    /**
     * Parcelable site from the launching intent; its failed-attempt count and last failure time
     * drive the lockout, and it is re-read from the database before leaving.
     */
    private Site site;

    private TextView statusView;

    /**
     * Used by the old-firmware status poll: it holds WAITINGFORSTATUSREPLY until
     * ReadGroupStatusNative returns something else, and only its low byte becomes the current
     * panel status.
     */
    private int groupStatus;
    private int groupNumber;
    private String userPin;
    /**
     * The site's failed login count copied in onCreate and compared with
     * Global.failedLoginAttempts to decide whether the lockout applies.
     */
    int failedAttempt;
    /**
     * Lockout alert built by GalaxyAlert; onPause, finishActivity and the countdown's onFinish all
     * dismiss it if it is showing.
     */
    AlertDialog mDialog;
    
    ImageView mImageView;

    Animation rotation;

    AlertDialog mAlertDialog;
    /**
     * Taken from the IS_SAVED extra; after a successful connection it decides whether the reset
     * failed-attempt count is written back before the home screen opens.
     */
    boolean isSaved;
    /** The blocked dialog's countdown; cancelled when the screen goes away. */
    CountDownTimer blockTimer;

    boolean reconnect = false;

    static {
        // Loads the native library behind the native methods declared below; it runs once when the
        // class is loaded, so the library is available before onCreate can reach any of them.
        System.loadLibrary("BackendFirmware");
    }

    /** onCreate() is Override to Implement The Connection To Panel */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize all the variables
        initVariables();
        // initVariables above has already cleared static panel state, so data from an earlier
        // connection is not mixed into this one.
        Intent intent = getIntent();
        site = intent.getExtras().getParcelable("com.honeywell.galaxy.Site");
        isSaved = getIntent().getBooleanExtra("IS_SAVED", false);

        setContentView(R.layout.activity_connection);

        statusView = (TextView) findViewById(R.id.status);

        siteManagerDao = GalaxySiteManagerDaoImpl
                .getSiteManagerDaoImpl(getApplicationContext());

        // Static name and id let other code tell which site is connecting; onErrorState clears the
        // name again.
        if (null != site) {
        	//To set current site name which is using to display auto connect screen with site name
            GalaxyPanelConstants.currentSitename = site.getName();
            GalaxyPanelConstants.currentSiteId = site.getId();
        }
        // Both key buffers start with 128 entries; updateEncKeys writes into these same arrays,
        // while the stored-key route in getPrivatePublicKeys replaces them with arrays sized to
        // the saved lists.
        encPublicKey = new int[128];
        for (int index = 0; index < 128; index++) {
            encPublicKey[index] = 0;
        }
        encPrivateKey = new int[128];
        for (int index = 0; index < 128; index++) {
            encPrivateKey[index] = 0;
        }

        // Lockout gate: below Global.failedLoginAttempts the connection starts at once, and at or
        // above it the minutes since the last failure decide. If Global.loginBlockTime were 5, a
        // failure 3 minutes ago would show the blocked alert, and one 6 minutes ago would clear
        // the count and connect.
        failedAttempt = site.getFailAttempts();

        if (failedAttempt < Global.failedLoginAttempts) {
            if (checkNetworkConnection()) {
                // validate Site Information on background Thread
                AsyncTaskTools.execute(new GalaxyConnectionConditionCheck(this));
            } else {
                onErrorState(GalaxyPanelConstants.Errors.NO_NETWORK);
            }
        } else if (failedAttempt >= Global.failedLoginAttempts) {
            int loginAttemptTime = loginAttemptTimeDiffrence();
            if (loginAttemptTime <= Global.loginBlockTime) {
                this.GalaxyAlert(this, getResources().getString(R.string.msg_user_blocked));
            } else if (loginAttemptTime > Global.loginBlockTime) {
                // The count is cleared and saved before reconnecting; the connection starts only
                // when the update changed at least one row, otherwise the screen stays as it is.
                this.site.setFailAttempts(0);
                try {
	                int updatedRows = siteManagerDao.updateSite(site);
	
	                if (updatedRows > 0) {
	                    if (checkNetworkConnection()) {
	                        // validate Site Information on background Thread
	                        AsyncTaskTools.execute(new GalaxyConnectionConditionCheck(this));
	                    } else {
	                        onErrorState(GalaxyPanelConstants.Errors.NO_NETWORK);
	                    }
	                }
                }catch(SQLiteConstraintException ex){
                	// A constraint failure on save abandons the connection and returns to
                	// configuration with a generic message.
                	finishActivity(getString(R.string.something_went_wrong));
                }

            }
        }
    }

    /**
     * Shows a non-cancellable alert whose text counts down the lockout, measured as 300000 ms
     * after the site's last failure time, and whose button leaves the screen at once.
     */
    @Override
    public void GalaxyAlert(Context mContext, String msg) {
        GalaxyWidgets mGalaxyWidgets = new GalaxyWidgets();

        mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);

        mDialog = mGalaxyWidgets.mAlertDialog;
        mDialog.setCancelable(false);

        Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
        TextView mTextView = mGalaxyWidgets.mTextviewAlertMessage;

        // Example: a failure at time T checked at T+120000 gives blockedTime 180000, so the timer
        // runs three more minutes.
        long tillBlockTime = site.getLastFailTime() + 300000;
        long blockedTime = tillBlockTime - new Date().getTime();

        // Ticks once a second; the timer is kept in blockTimer so onDestroy can cancel it before
        // onFinish touches the database or starts an activity.
        blockTimer = new CountDownTimer(blockedTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (mTextView != null) {
                            // Adding 60000 before integer division keeps the shown minutes above
                            // zero while ticking: 150000 ms left shows 3, 30000 ms shows 1.
                            mTextView.setText(msg + " "
                                    + (millisUntilFinished + 60000) / 60000
                                    + " "
                                    + getResources().getString(R.string.text_minutes));
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
            	try{
	                // When the block ends, the count is reset and saved, the alert is closed, and
	                // the screen leaves for configuration with an empty message instead of
	                // retrying the connection.
	                site.setFailAttempts(0);
	                int updatedRows = siteManagerDao.updateSite(site);
	                if (updatedRows > 0 && mDialog != null && mDialog.isShowing()) {
	                    mDialog.dismiss();
	                }
	                finishActivity("");
            	}catch(SQLiteConstraintException ex){
            		finishActivity(getString(R.string.something_went_wrong));
            	}
            }
        }.start();
        mButtonAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity("");
            }
        });
    }

    /**
     * Whole minutes since the last recorded failure, truncated: a gap of 299999 ms gives 4. A
     * failure time later than now gives a negative value, which onCreate treats as still blocked.
     */
    public int loginAttemptTimeDiffrence() {
        long previousTime = site.getLastFailTime();
        long currentTime = new Date().getTime();
        int minutes = 0;

        minutes = (int) ((currentTime - previousTime) / 60000);

        return minutes;
    }

    /**
     * Shared exit to GalaxyConfigurationActivity. It stops the Waiter, clears runCommunication so
     * the polling loops and communication end, and sets killApp so a resumed copy of this screen
     * finishes. It also removes every communication listener and resets the fault counters. The
     * site is re-read from the database so the next screen gets the latest failed-attempt values,
     * and msg goes in the MSG extra, empty meaning no message.
     */
    void finishActivity(String msg) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (GalaxyPanelConstants.waiter != null) {
            GalaxyPanelConstants.waiter.stopThread();
        }
        GalaxyPanelConstants.runCommunication = false;
        GalaxyPanelConstants.killApp = true;

        GalaxyCommunicationAsyncTask.removeAllListeners();
        Global.NOOFFAULTS = 0;
        Global.FAULT = 0;
        Intent i = new Intent(GalaxyConnectionActivity.this,
                GalaxyConfigurationActivity.class);
        Site siteInfo = siteManagerDao.getSite(site.getId());
        if (siteInfo != null) {
            i.putExtra("com.honeywell.galaxy.Site", siteInfo);
        }
        i.putExtra("com.honeywell.galaxy.Adding", 0);
        i.putExtra("MSG", msg);
        startActivity(i);
        finish();
    }

    /** initVariables() Creating The Instance Of Variable */

    private void initVariables() {
        // Turns communication off and forgets the firmware flag and both cached panel info
        // objects, so the first parse of this connection starts from nothing.
        GalaxyPanelConstants.runCommunication = false;
        GalaxyPanelConstants.isNewFirmware = false;
        GalaxyPanelConstants.txRepPanelInfo = null;
        GalaxyPanelConstants.pollRepPanelInfo = null;
    }

    /** onCreateOptionsMenu() Override it to create option menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Title is the localized connecting text followed by the static site name set in onCreate.
        String connectingTo = I18nResource.getMessage(getApplicationContext(),
                R.string.title_connecting, "connecting To");
        String title = connectingTo + " " + GalaxyPanelConstants.currentSitename;
        CreateOptionMenu(title);
        return true;
    }

    /**
     * Both background tasks send their progress text here from onProgressUpdate, so it runs on the
     * UI thread.
     */
    @Override
    public void onMessage(String message) {
        if (statusView != null) {
            statusView.setText(message);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called by GalaxyCommunicationAsyncTask through the listener registered in onResume. Only
     * CONNECTED goes on to read panel details, and any other value is passed unchanged to
     * onErrorState as an error code.
     */
    @Override
    public void onConnectionState(int connectionCheck) {
	        if (connectionCheck == GalaxyConnectionStates.CONNECTED.getValue()) {
	            if (checkNetworkConnection()) {
	                AsyncTaskTools.execute(new GalaxyPanelDetailAsyncTask(this));
	                
	            } else {
	                onErrorState(GalaxyPanelConstants.Errors.NO_NETWORK);
	            }
	        } else {
	            onErrorState(connectionCheck);
	        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Alerts are closed and the listener removed, so connection results produced while paused
        // do not reach this screen until onResume registers it again.
        GalaxyWidgets.dismissAlert();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        activityRunning = false;
        GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from saving the site and starting the configuration
        // screen after this activity is gone.
        if (blockTimer != null) {
            blockTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // killApp set means finishActivity has already run; this screen finishes but still
        // registers as a listener below until onPause removes it.
        if (GalaxyPanelConstants.killApp) {
            finish();
        }
        
        activityRunning = true;
        super.onResume();
        
        GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);
       
    }

    /**
     * Maps an error code to a localized message, clears the static site name and leaves through
     * finishActivity. Codes for wrong user input (IP address, user PIN, web address, connection
     * password, user) also count as a failed login through updateLastUpdateTime, feeding the
     * lockout in onCreate, while network, socket and crypto codes do not. Codes with no case get
     * the generic message.
     */
    @Override
    public void onErrorState(Integer state) {
        String msg = I18nResource.getMessage(getApplicationContext(),
                R.string.unable_to_connect_to_panel,
                "Unable to Connect To Panel");
        GalaxyPanelConstants.currentSitename = "";
        switch (state) {
            case GalaxyPanelConstants.Errors.SOCKET_FAIL:
            	msg = I18nResource.getMessage(getApplicationContext(),
            			R.string.msg_panel_port,
            			"Error connecting to panel. Please check hostname / port");
                break;
            case GalaxyPanelConstants.Errors.CONNECTION_BROKEN:
            	msg = I18nResource.getMessage(getApplicationContext(),
            			R.string.socket_fail,
            			"Connection with site was lost");
                break;
            case GalaxyPanelConstants.Errors.NO_NETWORK:
            	msg = I18nResource.getMessage(getApplicationContext(),
            			R.string.connection_no_network,
            			"Check Network connectivity");
                break;
            case GalaxyPanelConstants.Errors.INVALID_INDEX:
            	msg = I18nResource.getMessage(getApplicationContext(),
            			R.string.invalid_user_index,
            			"Unable to Connect To Panel, Invalid User Index");
                break;
            case GalaxyPanelConstants.Errors.INVALID_IP_ADDRESS:
            	msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.connection_invalid_entry,
                        "Invalid Entry");
            	updateLastUpdateTime();
                break;
            case GalaxyPanelConstants.Errors.INVALID_USER_PIN:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.invalid_user_pin,
                        "Unable to Connect To Panel, Invalid User PIN");
                updateLastUpdateTime();
                break;
            case GalaxyPanelConstants.Errors.INVALID_PANEL_WEBADDRESS:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.connection_invalid_entry,
                        "Invalid Entry");
                updateLastUpdateTime();
                break;
            case GalaxyPanelConstants.Errors.EXIT_BY_USER:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.socket_fail,
                        "Connection with site was lost");
                break;
            case GalaxyPanelConstants.Errors.KEY_GEN_FAILED:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.socket_fail,
                        "Connection with site was lost");
                break;
            case GalaxyPanelConstants.Errors.PANEL_MATCH_FAIL:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.invalid_panel_type,
                        "Unable to Connect To Panel, Invalid Panel type");
                break;
            case GalaxyPanelConstants.Errors.CRYPTO_FAIL:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.socket_fail,
                        "Connection with site was lost");
                break;
            case GalaxyPanelConstants.Errors.INVALID_UMS_PASSW:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.invalid_connection_password,
                        "Unable to Connect To Panel, Invalid Connection Password");
                updateLastUpdateTime();
                break;
            case GalaxyPanelConstants.Errors.INVALID_USER:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.connection_invalid_entry,
                        "Invalid Entry");
                updateLastUpdateTime();
                break;
            case GalaxyPanelConstants.Errors.PANEL_INFO_RD_FAIL:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.socket_fail,
                        "Connection with site was lost");
                break;
            case GalaxyPanelConstants.Errors.PANEL_STATUS_RD_FAIL:
            	msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.socket_fail,
                        "Connection with site was lost");
            	break;
		case GalaxyPanelConstants.Errors.USER_PIN_NOT_IN_RANGE:
			msg = I18nResource.getMessage(getApplicationContext(),
            		R.string.invalid_user_pin_range,
                    "Unable to Connect To Panel,User PIN not in range");
			break;
		case GalaxyPanelConstants.Errors.PANEL_ALREADY_IN_USE:
		    msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.msg_panel_in_use,
                        "Panel busy. Try after some time");
			break;
            default:
                msg = I18nResource.getMessage(getApplicationContext(),
                        R.string.unable_to_connect_to_panel,
                        "Unable to Connect To Panel");
                break;
        }
        // Only the generic text gets the reconnect hint appended: the default case yields the
        // unable-to-connect text plus msg_reconnect, while a lost-connection message is left as it
        // is.
        if(getResources().getString(R.string.unable_to_connect_to_panel).equals(msg)){
        	msg=msg + getResources().getString(R.string.msg_reconnect);
        }
        finishActivity(msg);
    }
    
    /**
     * Reads the site fresh from the database instead of using the in-memory copy, adds one to its
     * failed count and stamps the current time as the last failure. Example: a count of 2 becomes
     * 3, and the block is then measured from this moment.
     */
    private void updateLastUpdateTime(){
    	Site siteInformation = siteManagerDao.getSite(site.getId());
        int resultFail = siteInformation.getFailAttempts();
        ++resultFail;
        siteInformation.setFailAttempts(resultFail);
        long currentTime = new Date().getTime();
        siteInformation.setLastFailTime(currentTime);
        try{
        	siteManagerDao.updateSite(siteInformation);
        }catch(SQLiteConstraintException ex){
        	finishActivity(getString(R.string.something_went_wrong));
        }
    }

    /**
     * First background step. It reads the connection settings from the site, puts the user PIN in
     * a static field and loads or creates the encryption keys, then onPostExecute starts
     * GalaxyCommunicationAsyncTask. The weak reference lets onPostExecute check whether the screen
     * is still alive without holding it in memory.
     */
    public class GalaxyConnectionConditionCheck extends
            AsyncTask<Void, String, Integer> {
        /**
         * These fields are filled in doInBackground and read in onPostExecute, which passes them
         * to the communication task.
         */
        private String ipAddress;

        private String userPin;

        private String connectionPassword;

        private int userIndex;

        private int portNumber;

        private final WeakReference<GalaxyConnectionActivity> activityWeakRef;

        public GalaxyConnectionConditionCheck(
                GalaxyConnectionActivity connectionActivity) {
            this.activityWeakRef = new WeakReference<GalaxyConnectionActivity>(
                    connectionActivity);
        }

        @Override
        protected void onPreExecute() {
        }
        
        
        @Override
        protected Integer doInBackground(Void... params) {
            int error = 0;
            if (null != site) {

                publishProgress(I18nResource
                        .getMessage(
                        		getApplicationContext(),
                                R.string.connection_prepare,
                                "PREPARING APP FOR SECURE COMMUNICATION"));

                // The network is checked again because it may have dropped since onCreate; a drop
                // here ends in NO_NETWORK.
                if (checkNetworkConnection()) {
                    String siteUserIndex = site.getUserIndex();
                    ipAddress = site.getPanelIP();
                    userPin = site.getUserPin();
                    // Port and user index are stored on the site as strings and parsed to int
                    // here.
                    portNumber = Integer.parseInt(site.getPortNumber());
                    connectionPassword = site.getConnectionPassword();
                    userIndex = Integer.parseInt(siteUserIndex);
                    publishProgress(I18nResource
                            .getMessage(
                            		getApplicationContext(),
                                    R.string.connection_establish,
                                    "ESTABLISHING SECURE COMMUNICATION TO PANEL"));

                    GalaxyPanelConstants.userPin = userPin;
                    // Keys are loaded or generated in the background, so the native key setup is
                    // done before onPostExecute starts the communication task.
                    getPrivatePublicKeys();
                    error = GalaxyPanelConstants.Errors.SUCCESS;

                } else {
                    error = GalaxyPanelConstants.Errors.NO_NETWORK;
                }
            } else {
                error = 15;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the communication task starts only if the network is still up, otherwise
            // nothing follows. A failure goes to onErrorState while the screen is alive and not
            // finishing, or else to a silent finishActivity.
            if (result == GalaxyPanelConstants.Errors.SUCCESS) {

                Log.i("GALAXY", "connection password read from site");
                if (checkNetworkConnection()) {

                    // The task gets this activity and the parsed settings, and its outcome comes
                    // back through onConnectionState.
                    AsyncTaskTools.execute(new GalaxyCommunicationAsyncTask(GalaxyConnectionActivity.this,
                            ipAddress, userPin, connectionPassword,
                            userIndex, portNumber));
               }

            } else if (activityWeakRef.get() != null
                    && !activityWeakRef.get().isFinishing()) {
                onErrorState(result);
            }else{
            	finishActivity("");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onMessage(values[0]);
        }

    }

    /**
     * Second background step, run after the communication task reports CONNECTED. It reads the
     * firmware type and version from the native layer, then on new firmware authenticates as a
     * mobile client and parses panelData, and on old firmware runs the chain of secure,
     * connection, user and panel-info checks followed by a status poll. It returns the CONNECTED
     * value or an error code for onErrorState.
     */
    public class GalaxyPanelDetailAsyncTask extends
            AsyncTask<Void, String, Integer> {
        private final WeakReference<GalaxyConnectionActivity> activityWeakRef;

        public GalaxyPanelDetailAsyncTask(
                GalaxyConnectionActivity connectionActivity) {
            this.activityWeakRef = new WeakReference<GalaxyConnectionActivity>(
                    connectionActivity);
        }

        @Override
        protected Integer doInBackground(Void... params) {            
            int connectionCheck;
            // Checking the communication with panel
            publishProgress(I18nResource.getMessage(
            		getApplicationContext(), R.string.connection_success,
                    "CONNECTED TO")
                    + " " + site.getName());
            // Panel type is refreshed first, then the firmware flag and both version numbers are
            // stored in static fields.
            GalaxyPanelFunctions.updatePanelType();
            Log.i("GALAXY", "GalaxyPanelConstants.isNewFirmware"
                    + GalaxyPanelConstants.isNewFirmware);
            GalaxyPanelConstants.isNewFirmware = isNewFirmware();
            GalaxyPanelConstants.panelHigherversion = getHighVersion();
            GalaxyPanelConstants.panelLowerversion = getLowerVersion();
            Log.i("GALAXY", "GalaxyPanelConstants.isNewFirmware"
                    + GalaxyPanelConstants.isNewFirmware);

            if (GalaxyPanelConstants.isNewFirmware) {
                if (checkNetworkConnection()) {
					// authenticatingMobileClient returns only after the native connect status
					// reads 1.
					if(authenticatingMobileClient()){
                        Log.i("GALAXY",
                                "authenticatingMobileClient connectionCheck == 3");
                        // When connect data arrives the parse result is only logged;
                        // parseAuthenticateData runs again below for the returned value, and
                        // because it clears the group list each time the repeat gives the same
                        // groups.
                        if(getMobileClientConnectData()){
                            Log.i("parseAuthenticateData returns...,",
                                    "" +   parseAuthenticateData());
                        }
                        connectionCheck = parseAuthenticateData();
					}else {
                        connectionCheck = 15;
                    }
                } else {
                    connectionCheck = GalaxyPanelConstants.Errors.NO_NETWORK;
                }

            } else {
                // Old-firmware chain: each check gates the next, and the first one that fails sets
                // the returned error code.
                if (!GalaxyPanelFunctions.isSecured()) {
                    connectionCheck = GalaxyPanelConstants.Errors.CRYPTO_FAIL;
                } else {
                    Log.i("GALAXY", "Coming to GalaxyPanelFunctions.isSecured()");
                    if (!GalaxyPanelFunctions.verifyConnection()) {
                        connectionCheck = GalaxyPanelConstants.Errors.INVALID_UMS_PASSW;

                    } else {
                        Log.i("GALAXY",
                                "Coming to GalaxyPanelFunctions.verifyConnection()");
                        if (!GalaxyPanelFunctions.checkUser()) {
                            connectionCheck = GalaxyPanelConstants.Errors.INVALID_USER;

                        } else {
                            Log.i("GALAXY",
                                    "Coming to GalaxyPanelFunctions.checkUser()");
                            if (!GalaxyPanelFunctions.getPanelInfoAndState()) {
                                connectionCheck = GalaxyPanelConstants.Errors.PANEL_INFO_RD_FAIL;
                            } else {
                                Log.i("GALAXY",
                                        "Coming to GalaxyPanelFunctions.getPanelInfoAndState()");
                                publishProgress(I18nResource.getMessage(
                                		getApplicationContext(),
                                        R.string.connection_panel_status,
                                        "GETTING STATUS"));
                                if (checkNetworkConnection()) {
                                    // Requests system status, then calls ReadGroupStatusNative
                                    // repeatedly until the reply is no longer
                                    // WAITINGFORSTATUSREPLY or runCommunication is cleared, for
                                    // example by finishActivity.
                                    getStatusNative(GalaxyPanelConstants.CommandEnum.GETSYSTEMSTATUS);
                                    groupStatus = GalaxyPanelConstants.OldFirmwareStatusEnum.WAITINGFORSTATUSREPLY;
                                    // poll the native layer until the group status is available
                                    while (GalaxyPanelConstants.runCommunication && groupStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.WAITINGFORSTATUSREPLY){
                                        groupStatus = ReadGroupStatusNative(groupNumber);
                                    }
                                    // Only the low byte is kept: a status of 0x0134 is stored as
                                    // 0x34.
                                    GalaxyPanelConstants.currentPanelStatus = (short) (groupStatus & 0xFF);
                                    GalaxyPanelConstants.userLevel = getUserLevel();
                                    connectionCheck = GalaxyConnectionStates.CONNECTED.getValue();

                                } else {
                                    connectionCheck = GalaxyPanelConstants.Errors.NO_NETWORK;
                                }
                            }
                        }
                    }

                }
            }
            return connectionCheck;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
        	Log.i("parseAuthenticateData aysntask returns...,",
                    "" + result);
        	// CONNECTED also needs runCommunication still set, so a connection torn down meanwhile
        	// takes the error path. The Waiter started here is the one finishActivity stops later.
        	if (result == GalaxyConnectionStates.CONNECTED.getValue() && GalaxyPanelConstants.runCommunication) {
        		GalaxyPanelConstants.waiter = new Waiter(GalaxyPanelConstants.timeout);
				GalaxyPanelConstants.waiter.start();
                site.setFailAttempts(0);
                try{
	                // For a saved site the cleared count is written first, and the home screen
	                // opens with Global.isAfterLogin set only if the update changed a row; an
	                // unsaved site goes straight home.
	                if(isSaved){
	                	int updatedRows = 0;
	                	siteManagerDao.updateSite(site);
                        updatedRows = siteManagerDao.updateSite(site);
                        if (updatedRows > 0) {
                            // Now, initialize the main screen
                    		GalaxyPanelConstants.isHomeScreen=true;
                    		Intent i = new Intent(GalaxyConnectionActivity.this, GalaxyHomepageActivity.class);
                            i.putExtra(String.valueOf(0), 1);
                            Global.isAfterLogin = true;
                            startActivity(i);
                            finish();
                        }
	                }else{
	                	GalaxyPanelConstants.isHomeScreen=true;
                		Intent i = new Intent(GalaxyConnectionActivity.this, GalaxyHomepageActivity.class);
                        i.putExtra(String.valueOf(0), 1);
                        
                        startActivity(i);
                        finish();
	                }
                }catch(SQLiteConstraintException ex){
                	finishActivity(getString(R.string.something_went_wrong));
                }
            } else {
                // Failures go to onErrorState only while the screen is alive and not finishing;
                // otherwise it leaves with no message.
                if (activityWeakRef.get() != null
                        && !activityWeakRef.get().isFinishing()) {
                    onErrorState(result);
                }else{
	            	finishActivity("");
	            }
            }
        }
    }

    /**
     * Status and poll updates are not used on this screen; these methods only satisfy the listener
     * interface.
     */
    @Override
    public void onStatusChange(short status) {
        
    }
    
    @Override
    public void onPollResponseChanges() {
        
    }

    /**
     * This function will check the network connection
     */
    public boolean checkNetworkConnection() {
        // True only when an active network exists and reports connected; the connection code
        // checks it again before each stage.
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * Native key generation; getPrivatePublicKeys follows it with getEncKeysNative to collect the
     * keys.
     */
    public native void GenEncKeys();
    // enc keys
    private int [] encPublicKey;
    private int [] encPrivateKey;
    /**
     * Text form of the keys as written by Arrays.toString, for example "[12, 255, 0]";
     * saveEncKeysDetails stores it and the stored-key route parses it back.
     */
    public static String encPublicKeyString;
    public static String encPrivateKeyString;
    private SharedPreferences mEnckeysPrefs;
    SharedPreferences.Editor editor;
    
  	/**
  	 * On the first run, with encKeysGeneratedCon unset, it generates, fetches and saves keys.
  	 * Later runs rebuild the int arrays from the saved strings and hand them to the native layer
  	 * through SetEncKeysNative. saveEncKeysDetails writes whatever the static strings hold at that
  	 * moment, and updateEncKeys is the method here that fills them.
  	 */
  	public void getPrivatePublicKeys(){
  		mEnckeysPrefs = new SecurePreferences(this);
  		boolean encKeysGenerated = mEnckeysPrefs.getBoolean("encKeysGeneratedCon",false);
  		if(!encKeysGenerated){
  			GenEncKeys();
  			getEncKeysNative();
  			saveEncKeysDetails();
  		}else{
  			encPublicKeyString = mEnckeysPrefs.getString("encPublicKey",null);
  			// Parsing example: "[12, 255, 0]" loses its brackets and spaces to give "12,255,0",
  			// which splits into {12, 255, 0}; a piece that fails to parse stays 0.
  			String [] publicKeyParts = encPublicKeyString.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "").split(",");
  			int publicKeyLength = publicKeyParts.length;
  			encPublicKey = new int [publicKeyLength];
  			for(int i=0;i<publicKeyLength;i++){
  				try{
  					encPublicKey[i] = Integer.parseInt(publicKeyParts[i]);
  				}catch(NumberFormatException n){
  					
  				}
  			}
  			
  			encPrivateKeyString = mEnckeysPrefs.getString("encPrivateKey",null);
  			String [] privateKeyParts = encPrivateKeyString.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "").split(",");
  			int privateKeyLength = privateKeyParts.length;
  			encPrivateKey = new int [privateKeyLength];
  			for(int i=0;i<privateKeyLength;i++){
  				try{
  					encPrivateKey[i] = Integer.parseInt(privateKeyParts[i]);
  				}catch(NumberFormatException n){
  					
  				}
  			}
  			
  			// Each length is the number of pieces parsed, which may differ from the 128 entries
  			// used when keys are first generated.
  			SetEncKeysNative(encPublicKey, encPrivateKey, publicKeyLength, privateKeyLength);
  			
  		}  		
  	}
  	
  	/**
  	 * Copies len bytes of each key into the existing int arrays as unsigned values (byte -1
  	 * becomes 255) and rebuilds both strings. The strings cover whole arrays, so with the
  	 * 128-entry buffers from onCreate any positions past len appear as zeros. A len of zero or
  	 * less changes nothing.
  	 */
  	public void updateEncKeys(byte[] publickey, byte[] privateKey, int len){
  		
  		if(len>0){
  			for (int i = 0; i < len; i++) {
            	encPublicKey[i] = publickey[i] & 0xff;
            }
            encPublicKeyString = Arrays.toString(encPublicKey);
  			
            for (int i = 0; i < len; i++) {
            	encPrivateKey[i] = privateKey[i] & 0xff;
            }
            encPrivateKeyString = Arrays.toString(encPrivateKey);
  		}
  	}
  	
  	private void saveEncKeysDetails(){
  		// The flag and both key strings go in a single synchronous commit, so the flag is stored
  		// together with the keys it marks.
  		SharedPreferences.Editor e = mEnckeysPrefs.edit();
  		e.putBoolean("encKeysGeneratedCon",true);
  		e.putString("encPublicKey",encPublicKeyString);
  		e.putString("encPrivateKey",encPrivateKeyString);
  		e.commit();
  	}
    
    private native void SetEncKeysNative(int[] encPublicKey,int[] encPrivateKey, int len, int len1);
	
	private native void getEncKeysNative();
	
	public native void getStatusNative(int mode);

    private native boolean isNewFirmware();

    private native int getHighVersion();

    private native int getLowerVersion();
    
	private native boolean getMobileClientConnectData();

    private native byte getUserLevel();

    /**
     * Polled by authenticatingMobileClient until it returns 1.
     */
    private native int getMobileClientConnectStatus();

    public native int ReadGroupStatusNative(int i);

    /**
     * Stores the raw reply for parseAuthenticateData and always returns true, logging every byte
     * first; panelDataSize is kept, but parsing relies on panelData.length.
     */
    public boolean sendPanelInfo(byte[] panelData, int panelDataSize) {

        Log.i("GALAXY", "sendPanelInfo size" + panelDataSize);
        if (null != panelData) {
            for (int i = 0; i < panelData.length; i++) {
                Log.i("GALAXY", "sendPanelInfo data" + panelData[i]);
            }
        }
        this.panelData = panelData;
        this.panelDataSize = panelDataSize;
        return true;

    }

    /**
     * Calls getMobileClientConnectStatus repeatedly and returns true once it equals 1; the loop
     * has no other exit.
     */
    private boolean authenticatingMobileClient() {
        Log.i("GALAXY", "authenticatingMobileClient");
        while (getMobileClientConnectStatus() != 1) {

        }
        return true;
    }

    /**
     * Turns panelData into a PanelInfo with its groups, or into an error code. A first byte of 1
     * means success with the group count in byte 1; any other first byte means byte 1 holds a
     * failure reason. Group numbers also go into the static GROUP_NUMBERS_LIST, which is cleared
     * at the start.
     */
    private int parseAuthenticateData() {

        int error = -1;
        try {
            List<Group> groups = new ArrayList<Group>();
            GalaxyPanelConstants.GROUP_NUMBERS_LIST.clear();

            if (panelData != null) {
                PanelInfo panelInfo = new PanelInfo();
                Log.i("parseAuthenticateData panelData[0]...,",
                        "" + panelData[0]);
                if (panelData[0] == 1) {
                    short groupsLength = panelData[1];

                    panelInfo.setNumberOfGroups(groupsLength);
                    short dataIndex = 2;

                    if (groupsLength == 0) {

                        // Short reply: the first byte from index 1 that is not -1 becomes the only
                        // group, numbered index minus one. Byte 1 is 0 in this branch, so the
                        // first pass already matches and adds group 0 with status 0.
                        if (panelData.length <= 7) {
                            for (int i = 1; i < panelData.length; i++) {
                                short groupNumber = 0;
                                short groupStatus = 0;
                                if (panelData[i] != -1) {
                                    groupNumber = (short) (i - 1);
                                    groupStatus = panelData[i];
                                    Group group = new Group(groupNumber, groupStatus);
                                    groups.add(group);
                                    GalaxyPanelConstants.GROUP_NUMBERS_LIST.add(Integer.valueOf(groupNumber));
                                    break;
                                }
                            }
                        } else {
                            // Longer reply: indices 2 to length-3 are scanned, each non-error byte
                            // giving group index minus one; for length 10 that covers indices 2 to
                            // 7, groups 1 to 6. Finding any group also disables group choice.
                            for (int i = 2; i < panelData.length - 2; i++) {

                                if (panelData[i] != GalaxyPanelConstants.error) {
                                    short groupNumber = (short) (i - 1);
                                    short groupStatus = panelData[i];
                                    Group group = new Group(groupNumber,
                                            groupStatus);
                                    groups.add(group);
                                    GalaxyPanelConstants.GROUP_NUMBERS_LIST.add(Integer.valueOf(groupNumber));
                                    Global.GROUP_CHOICE_DISABLED = true;
                                }
                            }
                        }

                    } else if (groupsLength > 0) {
                        // Counted reply: {1, 3, a, b, c} gives groups 0, 1 and 2 with statuses a,
                        // b and c. Entries equal to the error value are skipped but still advance
                        // dataIndex, so later numbers stay aligned.
                        for (short i = 0; i < groupsLength; i++) {
                            short groupNumber = i;
                            short groupStatus = panelData[dataIndex];
                            if (groupStatus != GalaxyPanelConstants.error) {
                                Group group = new Group(groupNumber,
                                        groupStatus);
                                groups.add(group);
                                GalaxyPanelConstants.GROUP_NUMBERS_LIST.add(Integer.valueOf(groupNumber));
                            }
                            dataIndex++;
                        }
                    }

                    panelInfo.setGropus(groups);

                    // Parsed groups are published in the static txRepPanelInfo, and the user level
                    // is read from the native layer.
                    GalaxyPanelConstants.txRepPanelInfo = panelInfo;
                    GalaxyPanelConstants.userLevel = getUserLevel();
                    error = GalaxyConnectionStates.CONNECTED.getValue();
                } else {

                    Log.i("parseAuthenticateData panelData[1]...,",
                            "" + panelData[1]);
                    // Failure reasons 0 to 5 map to specific errors; any other value becomes
                    // UNABLE_TO_CONNECT.
                    switch (panelData[1]) {

                    case 0:
                        error = GalaxyPanelConstants.Errors.PANEL_MATCH_FAIL;
                        break;
                    case 1:
                        error = GalaxyPanelConstants.Errors.INVALID_USER_PIN;
                        break;
                    case 2:
                        error = GalaxyPanelConstants.Errors.USER_PIN_NOT_IN_RANGE;
                        break;
                    case 3:
                        error = GalaxyPanelConstants.Errors.INVALID_INDEX;
                        break;
                    case 4:
                        error = GalaxyPanelConstants.Errors.INVALID_UMS_PASSW;
                        break;
                    case 5:
                        error = GalaxyPanelConstants.Errors.PANEL_ALREADY_IN_USE;
                        break;
                    default:
                        error = GalaxyPanelConstants.Errors.UNABLE_TO_CONNECT;
                        break;
                    }
                }
            } else {
                error = GalaxyPanelConstants.Errors.UNABLE_TO_CONNECT;
            }
        } catch (Exception e) {
            // Any exception, such as reading past the end of a short reply, is reported as
            // UNABLE_TO_CONNECT.
            error = GalaxyPanelConstants.Errors.UNABLE_TO_CONNECT;
        }
        return error;
    }

}
