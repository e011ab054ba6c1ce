/*
 * Drives the security home screen: it shows the current panel or group status, the fault and alarm
 * badges, and the set, part set, night set and unset actions, and it sends those actions to the
 * panel through native methods. Two paths exist, chosen by GalaxyPanelConstants.isNewFirmware. The
 * new-firmware path renders through setStatus and sends per-group commands in
 * GalaxySecurityCommandNewFirmwareAsynccTask. The old-firmware path renders through
 * setOldFirmwareStatus and sends PIN-based commands in GalaxySecurityCommandAsynccTask. Status
 * from tasks, polls, the refresh button and the group fragment all goes into onStatusChange, which
 * moves the rendering onto the UI thread. State is shared through static fields of
 * GalaxyPanelConstants and Global, and a static running flag makes the action clicks refuse new
 * commands until the previous one settles.
 */
package com.honeywell.galaxy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.ArmDisarmInfo;
import com.honeywell.galaxy.model.Group;
import com.honeywell.galaxy.model.GroupStatus;
import com.honeywell.galaxy.model.PanelInfo;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.AsyncTaskTools;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the connection listener that receives status and poll callbacks, and as the host
 * that the group-picker fragment reports its selection to through onArticleSelected.
 */
public class GalaxyHomepageActivity extends GalaxyBaseActivity implements GalaxyConnectionListener, GalaxySiteGroupFragment.OnHeadlineSelectedListener {
    /**
     * Static, so it is shared by every instance of this screen and survives re-creation. It is set
     * when a command task starts or when onStatusChange receives a status. It is cleared when a
     * final status arrives, when a task finishes, in onStop and in onCreate. It is read and
     * written only through the synchronized static accessors below.
     */
    private static boolean securityOperationRunning = false;
    private ImageView statusView,refresh,notify;
    private TextView statusText,faultStatusText, groupNumber,alarmcount;
    /**
     * Four action labels. After animateAndShowDisarm only disarmButton is visible; after
     * animateAndShowArm the other three are visible, with partButton subject to the night-set
     * availability checks.
     */
    private TextView disarmButton, armButton, nightSetButton,partButton;
    private DrawerLayout drawerLayout;
    private ListView siteListView;
    private ActionBarDrawerToggle drawerToggle;
    private GalaxySiteManagerDao siteManagerDao;
    private List<Site> siteArrayList;
    private ArrayList<String> siteNameList;
    private ProgressBar mProgressBar;
    private ImageView mImageRC;
    /**
     * Replaced with a new object by every sendArmDisarminfo call. The new-firmware command task
     * reads it after its polling loop to decide the outcome.
     */
    private ArmDisarmInfo armDisarmInfo;
    /**
     * At most one exit countdown runs at a time. Null means none is running; setStatus only
     * creates a timer while this is null, and SetCountDownTimer.onFinish sets it back to null.
     */
    private SetCountDownTimer countDownTimer;
    protected ProgressDialog mProgressDialog;
    private TextView mProgressText;
    /**
     * Status text computed by setStatus on the enabled path. The running countdown reads it on
     * each tick to decide whether to keep counting, and reads it on finish to restore the label.
     */
    private String statusStr;
    private Menu menu;
    /**
     * Tracks whether onGroupClicked has opened the group fragment; closeGroupFragment resets it.
     */
    boolean isGroupSelected=false;
    int pos=0;
    /**
     * Read from the launching intent in onCreate. A value of 1 starts a multi-group panel on the
     * site's favourite group, 0 starts it on the previously current group, and any other value
     * falls back to the first group.
     */
    int loginCount=0;
    private int partSetTimeOut = 0;
    private TextView mTextViewSecurity;
    Button mButtonSecurity;
    private GalaxySiteGroupFragment groupFragment;
    private TextView mTextViewFaultCount;
    List <Integer> FaultList;
    /**
     * Read once in onCreate from a resource boolean; showOverLay uses it to fill the tablet-only
     * coach text.
     */
    boolean tabletSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is attached, so this comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setActivityName(getString(R.string.btn_title_security));
        // Shared static flag that other screens read; it marks that the login page is no longer
        // showing.
        GalaxyPanelConstants.isLoginPage = false;
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // The extra key is the string "0". When the extra is missing the default 0 applies, which
        // selects the previously current group further down.
        loginCount = getIntent().getIntExtra(String.valueOf(0), 0);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_home);
        mImageRC = (ImageView) findViewById(R.id.image_logo_home);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(GalaxyPanelConstants.currentSitename);
        }
        statusView = (ImageView) findViewById(R.id.statusView);
        statusText = (TextView) findViewById(R.id.statusText);
        groupNumber = (TextView) findViewById(R.id.groupNumber);
        faultStatusText = (TextView) findViewById(R.id.faultStatusText);
        refresh = (ImageButton) findViewById(R.id.syncStatus);
        disarmButton = (TextView) findViewById(R.id.disarmButton);
        nightSetButton = (TextView) findViewById(R.id.nightSetButton);
        partButton= (TextView) findViewById(R.id.partSetButton);
        armButton = (TextView) findViewById(R.id.armButton);
        mButtonSecurity=(Button)findViewById(R.id.menuSecurity);
        mTextViewFaultCount = (TextView) findViewById(R.id.fault_count);

        // Kept in a field for the analytics check at the end of onCreate.
        siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(this);
        if (mButtonSecurity != null) {
            // Shows the security tab of the bottom menu as selected: it gets the selected icon and
            // red text, and it is made non-clickable on this screen.
            mButtonSecurity.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_menu_security_selected), null, null);
        }

        mButtonSecurity.setTextColor(getResources().getColor(R.color.red));
        mButtonSecurity.setClickable(false);
        // Clears the static flag in case an earlier instance left it set, so the action buttons
        // accept taps on this fresh screen.
        setSecutiyOperationRunning(false);
        // The new-firmware branch works from the cached transmit reply: it sets the alarm badge,
        // hides the refresh button, and picks which group is current before rendering. The
        // old-firmware branch shows the refresh button, renders
        // GalaxyPanelConstants.currentPanelStatus and may show the upgrade notice.
        if (GalaxyPanelConstants.isNewFirmware) {
            // alarmcount and notify are only looked up on this path, which is why every later
            // badge update is guarded by isNewFirmware.
            alarmcount = (TextView) findViewById(R.id.alarmCount);
            notify = (ImageView) findViewById(R.id.notifyalarm);
            PanelInfo panelInfo = GalaxyPanelConstants.txRepPanelInfo;

            // When this check returns true, the layout collapses to the three-button form through
            // NightSetNotAvailable, the same layout the old-firmware path uses when night set is
            // not available.
            if (GalaxyPanelConstants.checkNightModeAvailableForNewFirmware() ){
                NightSetNotAvailable();
            }

            // The badge is only turned on here. When the count is zero the views keep their layout
            // defaults until onResume or onPollResponseChanges sets them.
            if (panelInfo != null && panelInfo.getNumberOfAlarms() > 0) {
                alarmcount.setVisibility(View.VISIBLE);
                notify.setVisibility(View.VISIBLE);
                alarmcount.setText(Integer.toString(panelInfo.getNumberOfAlarms()));
            }
            refresh.setVisibility(View.INVISIBLE);
            // With group choice disabled and several groups, one group is picked to represent the
            // panel. Each loop pass overwrites groupObj, so only the last group decides the
            // result. If the last group is SET, PARTSET or NIGHT_SET it is chosen; otherwise group
            // 0 of the list is chosen. For example, [A unset, B set] picks B, and [A set, B unset]
            // picks A because A is at index 0.
            if(panelInfo != null && panelInfo.getGropus()!=null&&panelInfo.getGropus().size()>1 && Global.GROUP_CHOICE_DISABLED)
            {
                Log.i("Home page oncreate","GROUP_CHOICE_DISABLED starts");
                Group groupObj = null;
                for(Group group : panelInfo.getGropus())
                {
                    if(group.getStatus() == GalaxyPanelConstants.PanelStatus.SET || group.getStatus()== GalaxyPanelConstants.PanelStatus.PARTSET || group.getStatus()== GalaxyPanelConstants.PanelStatus.NIGHT_SET)
                    {
                        groupObj = group;
                    }
                    else
                    {
                        groupObj = panelInfo.getGropus().get(0);
                    }
                }
                // The chosen group becomes the static current group, which later commands use as
                // their target and which setStatus uses to look up per-group state.
                GalaxyPanelConstants.currentGroupNumber = groupObj.getGroupNumber();
                GalaxyPanelConstants.currentGroupStatus = groupObj.getStatus();
                Log.i("Home page oncreate", " GROUP_CHOICE_DISABLED :  "+groupObj.getGroupNumber());
                onStatusChange(groupObj.getStatus());
            }
            else if (panelInfo != null && panelInfo.getGropus() != null && panelInfo.getGropus().size() > 1)
            {
                Group group = null;
                if (loginCount == 1) {
                    group = panelInfo.getGroupUsingGroupNumber(getfavouriteGroup());
                }
                else if(loginCount == 0)
                {
                    group = panelInfo.getGroupUsingGroupNumber(GalaxyPanelConstants.currentGroupNumber);
                }
                // Covers an unknown favourite (getfavouriteGroup returns 0 when the site is
                // missing) as well as a stale current group number.
                if (group == null) {
                    group = panelInfo.getGropus().get(0);
                }
                GalaxyPanelConstants.currentGroupNumber = group.getGroupNumber();
                GalaxyPanelConstants.currentGroupStatus = group.getStatus();
                onStatusChange(group.getStatus());
            } else if (panelInfo != null && panelInfo.getGropus() != null && panelInfo.getGropus().size() == 1) {
                Group group = panelInfo.getGropus().get(0);
                GalaxyPanelConstants.currentGroupNumber = group.getGroupNumber();
                GalaxyPanelConstants.currentGroupStatus = group.getStatus();
                onStatusChange(group.getStatus());
            }
        }
        else {
            // Collapses the layout when checkDimension reports true or when the native layer says
            // the night-set function is missing. animateAndShowArm repeats the same test each time
            // the set buttons reappear.
            if (GalaxyPanelConstants.checkDimension() || !isNightSetFuncAvail()) {
                NightSetNotAvailable();
            }

            refresh.setVisibility(View.VISIBLE);
            // currentPanelStatus is the last old-firmware status read by the command and refresh
            // tasks.
            onStatusChange(GalaxyPanelConstants.currentPanelStatus);

            // Runs while the static firsttime flag is set. A stored count of 0 shows the upgrade
            // notice with a checkbox; checking the box stores 1, so the notice stays away until
            // the counter wraps. Any other count is increased and wraps to 0 when it reaches
            // Global.AppWarningCount. For example, with AppWarningCount 5 the stored value goes 1,
            // 2, 3, 4, then 0, and the notice shows on the next launch. firsttime is cleared only
            // in the notice branch.
            if (GalaxyPanelConstants.firsttime) {
                int count = getAppOpenCount();
                if (count == 0) {
                    View checkBoxView = View.inflate(this, R.layout.checkbox, null);
                    // The checkbox is found by the support design library's checkbox id, so
                    // R.layout.checkbox must use that id or the listener call fails.
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(android.support.design.R.id.checkbox);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                setAppOpenCount(1);
                            } else {
                                setAppOpenCount(0);
                            }
                        }
                    });
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(R.string.firmware_upgrade);
                    // A null listener on OK just closes the dialog; the stored count is written
                    // only by the checkbox listener.
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.setView(checkBoxView);
                    alert.show();
                    GalaxyPanelConstants.firsttime = false;
                } else {
                    count++;
                    if (count == Global.AppWarningCount) {
                        count = 0;
                    }
                    setAppOpenCount(count);
                }
            }
        }

        // Sends one analytics event for each new panel type and version pair. The pair is recorded
        // through the DAO first, so the event goes out only once. If recording fails, no event is
        // sent and the next onCreate tries again.
        String panelType = GalaxyPanelConstants.getPanelTypeforAnalytics();
        String panelVersion = GalaxyPanelConstants.getPanelVersionforAnalytics();
        if(panelType != null && panelVersion != null) {
            boolean isalreadyAdded = siteManagerDao.isAnalyticsDataAdded(panelType, panelVersion);
            if(!isalreadyAdded) {
                boolean isAdded = siteManagerDao.addPanelInfo(panelType, panelVersion);
                if(isAdded) {
                    // Get tracker
                    Tracker mTracker = ((GalaxyApplication) getApplication()).getTracker();
                    // Build and send an Event
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Panel Type")
                            .setAction(panelType)
                            .setLabel(panelVersion)
                            .setValue(0)
                            .build());
                }
            }
        }

    }


    /**
     * Collapses the four-button layout to two buttons. Part set and disarm are hidden, the night
     * button is relabelled and re-iconed as part set, and the night and arm buttons get the
     * marginfromcenter margin so the pair sits around the centre. A tap on the relabelled button
     * still reaches onNightSetClick, which then routes it to onPartSetClick.
     */
    private void NightSetNotAvailable() {
        partButton.setVisibility(View.INVISIBLE);
        disarmButton.setVisibility(View.INVISIBLE);
        nightSetButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.partsetstatus_button), null, null);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)nightSetButton.getLayoutParams();
        params1.leftMargin = getResources().getDimensionPixelSize(R.dimen.marginfromcenter);
        nightSetButton.setLayoutParams(params1);
        nightSetButton.setText(getResources().getString(R.string.part_button));

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)armButton.getLayoutParams();
        params2.rightMargin = getResources().getDimensionPixelSize(R.dimen.marginfromcenter);
        armButton.setLayoutParams(params2);
    }

    /**
     * Tells the base activity which builder class creates the sliding menu for this screen.
     */
    @Override
    public Class<?> setSlidingMenu() {
        return SlidingMenuBuilderBase.class;
    }
    /**
     * Looks the current site up by GalaxyPanelConstants.currentSiteId and returns its stored
     * favourite group number. It returns 0 when the site is not found.
     */
    private int getfavouriteGroup() {
        GalaxySiteManagerDao siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(this);
        Site site = siteManagerDao.getSite(GalaxyPanelConstants.currentSiteId);
        if (site != null) {
            return site.getFavGroup();
        }
        return 0;
    }

    /**
     * Counter behind the upgrade notice in onCreate, kept in a private preferences file; 0 when it
     * was never written.
     */
    private int getAppOpenCount() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("com.honeywell.galaxy.preference_file_key", Context.MODE_PRIVATE);
        return pref.getInt("com.honeywell.galaxy.appcount", 0);
    }
    /**
     * commit writes synchronously, so the value is stored before onCreate carries on.
     */
    private void setAppOpenCount(int value) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("com.honeywell.galaxy.preference_file_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("com.honeywell.galaxy.appcount", value);
        editor.commit();
    }

    /**
     * While the group fragment is visible, back closes it through closeGroupFragment, which also
     * resets the arrow icon and isGroupSelected. Otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (GalaxySiteGroupFragment.m_iAmVisible) {
            closeGroupFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * siteName and mButtonSelectGroup are inherited views. The group button is only kept for a
     * new-firmware panel with several groups and group choice enabled; its label then comes from
     * FetchFavGroupNameAsynchTask. In every other case it is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        String site;
        PanelInfo panelInfo = GalaxyPanelConstants.txRepPanelInfo;
        site = GalaxyPanelConstants.currentSitename;
        if ( GalaxyPanelConstants.isNewFirmware && panelInfo != null && panelInfo.getGropus().size() > 1 && !Global.GROUP_CHOICE_DISABLED) {
            AsyncTaskTools.execute(new FetchFavGroupNameAsynchTask(this));
            // On phones the site name is pinned to the top centre when the group button is shown;
            // onPollResponseChanges applies the same rules when a poll reports several groups.
            if(!getResources().getBoolean(R.bool.isTablet)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)siteName.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                siteName.setLayoutParams(params);
            }
        }
        else {
            mButtonSelectGroup.setVisibility(View.GONE);
        }
        siteName.setText(site);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Clears the static flag so that a command task whose onPostExecute was skipped, because
     * activityRunning was false, does not block the buttons when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setSecutiyOperationRunning(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Synchronized on the class lock because onStatusChange, which sets and clears the flag, is
     * also called from GalaxyRefreshAsyncTask's background thread.
     */
    private synchronized static void setSecutiyOperationRunning(boolean value) {
        securityOperationRunning = value;
    }

    private synchronized static boolean isSecutiyOperationRunning() {
        return securityOperationRunning;
    }

    /**
     * Renders a new-firmware status. It records the status, shows the icon or the progress
     * spinner, moves the buttons, and decides through isEnabled whether the text should carry an
     * exit countdown. It then refreshes the fault label and shows the first-run overlay. It must
     * run on the UI thread, which onStatusChange and the lifecycle callbacks ensure.
     */
    private void setStatus(final int currentPanelStatus) {
        Log.i("GALAXY-ASYNC", "currentPanelStatus " + currentPanelStatus);
        // During a refresh GalaxyPanelConstants.currentStatus has already been set by the poll or
        // fetch code, so it is not overwritten here.
        if(GalaxyPanelConstants.isRefresh == false) {
            GalaxyPanelConstants.currentStatus = (short) currentPanelStatus;
        }
        Drawable resultImage = null;
        final int panelStatus = currentPanelStatus;
        resultImage = GalaxyPanelUtils.getPanelStatusImage(getResources(), panelStatus);
        // If no image exists for the status, the spinner, the icon and the buttons are all left as
        // they are.
        if (resultImage != null) {
            // Transitional states hide the status icon behind the spinner and logo; any other
            // state brings the icon back with the new image.
            if (panelStatus == GalaxyPanelConstants.PanelStatus.UNSETTING || panelStatus == GalaxyPanelConstants.PanelStatus.PARTSETTING || panelStatus == GalaxyPanelConstants.PanelStatus.NIGHT_SETTING || panelStatus == GalaxyPanelConstants.PanelStatus.SETTING) {
                showProgress();
            } else {
                dismissProgress();
                statusView.setBackgroundDrawable(resultImage);
            }
            animateSecurityButtons(currentPanelStatus);
        }
        // With group choice enabled, the "set was pressed" flag comes from the per-group operation
        // table for the current group. If the group has no entry, the previous value of
        // isSetOptionClicked is kept.
        if (!Global.GROUP_CHOICE_DISABLED && GalaxyPanelConstants.OPRATION_STATUS_TABLE != null && GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
            if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(GalaxyPanelConstants.currentGroupNumber)) {
                GalaxyPanelConstants.isSetOptionClicked = GalaxyPanelConstants.OPRATION_STATUS_TABLE.get(GalaxyPanelConstants.currentGroupNumber);
            }
        }
        // isEnabled is true only when a set was started from this screen and the remote exit mode
        // read after the SET command is non-zero. Only then does the text take the countdown or
        // suspend paths below.
        if (GalaxyPanelConstants.isSetOptionClicked) {
            if (GalaxyPanelConstants.mode == 0) {
                GalaxyPanelConstants.isEnabled = false;
            } else {
                GalaxyPanelConstants.isEnabled = true;
            }
        } else {
            GalaxyPanelConstants.isEnabled = false;
        }

        if (GalaxyPanelConstants.isEnabled) {
            statusStr = "";
            statusStr = GalaxyPanelUtils.getPanelStatusText(getApplicationContext(), currentPanelStatus);

            // Set by the countdown when it reaches 1 second; from then on the plain status text is
            // shown.
            if (GalaxyPanelConstants.isTimeoutFinished) {
                statusText.setText(GalaxyPanelUtils.getPanelStatusText(getApplicationContext(), currentPanelStatus));
                statusText.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                groupNumber.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
            } else if (statusStr.trim() != null && !statusStr.trim().isEmpty() && statusStr.equals(getString(R.string.setting))) {
                GalaxyPanelConstants.isTimeoutStarted = true;
                statusText.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                groupNumber.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                // Created only when no countdown is running, so repeated SETTING reports do not
                // restart it.
                if (countDownTimer == null) {
                    long milliSecTotal;
                    // The countdown length comes from one of three sources. With group choice
                    // enabled, the remaining time is taken from the group's stored start time.
                    // With it disabled and a timer already started, the remaining time is taken
                    // from startSec, which is then reset. Otherwise the full remote exit time is
                    // used. For example, remoteExitTimeout 30 gives 30000 ms with one tick per
                    // second.
                    if (!Global.GROUP_CHOICE_DISABLED) {
                        milliSecTotal = getLastSecond(GalaxyPanelConstants.currentGroupNumber) * 1000;
                    } else {
                        if (GalaxyPanelConstants.isTimerAlreadyStarted) {
                            milliSecTotal = getLastSecond() * 1000;
                            GalaxyPanelConstants.isTimerAlreadyStarted = false;
                            GalaxyPanelConstants.startSec = 0;
                        } else {
                            milliSecTotal = GalaxyPanelConstants.remoteExitTimeout * 1000;
                        }
                    }
                    countDownTimer = new SetCountDownTimer(milliSecTotal, 1000);
                    countDownTimer.start();
                }
            } else if (statusStr.trim() != null && !statusStr.trim().isEmpty() && statusStr.equals(getString(R.string.suspend))) {
                // cancel stops further ticks. The direct onFinish call then restores statusStr on
                // the label and clears the field through stopTimer, which needs countDownTimer to
                // still be non-null at that point.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                if (!Global.GROUP_CHOICE_DISABLED) {
                    updateGroupData(GalaxyPanelConstants.currentGroupNumber, true, "SUSPEND");
                }
                GalaxyPanelConstants.isSetOptionClicked = true;
                statusText.setText(GalaxyPanelUtils.getPanelStatusText(getApplicationContext(), currentPanelStatus));
                statusText.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                groupNumber.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
            } else {
                GalaxyPanelConstants.isTimeoutStarted = false;
                statusText.setText(GalaxyPanelUtils.getPanelStatusText(getApplicationContext(), currentPanelStatus));
                statusText.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                groupNumber.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
            }
        } else {
            // On the disabled path, UNSETTING sets isBlockOperation, which makes onGroupClicked
            // refuse group switching. Any other status clears the block and timeout flags.
            if (panelStatus == GalaxyPanelConstants.PanelStatus.UNSETTING) {
                GalaxyPanelConstants.isBlockOperation = true;
                statusText.setText(GalaxyPanelUtils.getPanelStatusText(getApplicationContext(), currentPanelStatus));
                statusText.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                groupNumber.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
            } else {
                GalaxyPanelConstants.isTimeoutStarted = false;
                GalaxyPanelConstants.isTimeoutFinished = false;
                GalaxyPanelConstants.isBlockOperation = false;

                statusText.setText(GalaxyPanelUtils.getPanelStatusText(getApplicationContext(), currentPanelStatus));
                statusText.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
                groupNumber.setTextColor(GalaxyPanelUtils.getPanelStatusTextColor(getResources(), currentPanelStatus));
            }
        }

        // Runs for every status so that the fault label follows Global.NOOFFAULTS even when the
        // status itself has not changed.
        displayFaultsForNewFirmware(panelStatus);

        // The coach overlay keeps appearing until hideOverLay stores 1 under this key.
        // onGroupClicked also ignores taps while the value is 0.
        int ViewCount = mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY, 0);
        if (ViewCount == 0) {
            showOverLay(panelStatus);
        }
    }

    /**
     * Assumes a running timer; the only caller is SetCountDownTimer.onFinish, which runs while the
     * field still refers to the timer.
     */
    private void stopTimer() {
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * Turns the Global.FAULT bit mask into 1-based bit positions, highest first. For example,
     * FAULT 10 gives "1010", with length 4: index 0 adds 4 and index 2 adds 2, so the list is [4,
     * 2]. A negative mask gives 32 characters and therefore positions up to 32.
     */
    private void displayFaultsForNewFirmware(int panelStatus) {
        Log.i("NOOFFAULTS ","FaultsForNewFirmware "+Global.NOOFFAULTS);
        if (Global.NOOFFAULTS> 0)
        {
            Log.i("FAULT ","info in displayFaultsForNewFirmware "+Global.FAULT);
            String bin = Integer.toBinaryString(Global.FAULT);
            char str[] = bin.toCharArray();
            // A local list, separate from the FaultList field, so each pair of click listeners
            // keeps the list built by its own call.
            final List<Integer> FaultList = new ArrayList<Integer>();
            for (int i = 0; i < str.length; i++)
            {
                Log.i("char...", i+" "+str[i]);
                if(str[i] == '1')
                {
                    FaultList.add(str.length-i);
                }

            }
            // If NOOFFAULTS is positive but FAULT has no set bits, the list is empty and the label
            // keeps whatever visibility it had before.
            if(FaultList.size()>0) {
                faultStatusText.setVisibility(View.VISIBLE);
                mTextViewFaultCount.setVisibility(View.VISIBLE);
                faultStatusText.setText(getResources().getString(R.string.text_fault));
                // The count shown comes from NOOFFAULTS, not from the size of the list, so the two
                // can differ.
                mTextViewFaultCount.setText(" (" + Global.NOOFFAULTS + ")");
                // Both listeners are replaced on every call so they hold the latest list. When
                // NOOFFAULTS drops to 0, the label and count are hidden below.
                faultStatusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayFaultInfo(FaultList);
                    }
                });
                mTextViewFaultCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayFaultInfo(FaultList);
                    }
                });
            }
        } else {
            faultStatusText.setVisibility(View.INVISIBLE);
            mTextViewFaultCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds one line per fault position from getFaultStatusText, each preceded by a newline; for
     * [4, 2] the message is "\n<text 4>\n<text 2>". The message is shown in the shared custom
     * dialog with the reset string as its header and a centre button that only dismisses it.
     */
    private void displayFaultInfo(List<Integer> FaultList)
    {
        String msg = "";
        for (int i = 0; i < FaultList.size(); i++) {
            msg = msg+"\n"+ GalaxyPanelUtils.getFaultStatusText(getApplicationContext(),FaultList.get(i));
        }
        mGalaxyWidgets.CustomAlertDialog(GalaxyHomepageActivity.this,msg,1);
        // mDialog is the inherited dialog field that onPause dismisses, so storing the dialog
        // there lets it close on pause.
        mDialog = mGalaxyWidgets.mAlertDialog;
        TextView header = mGalaxyWidgets.mTextviewAlertHeader;
        if (header != null) {
            header.setText(getString(R.string.reset));
        }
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
     * Applies the side effects of a final new-firmware status, then moves the buttons. UNSET and
     * SET reset the set-flow flags and stop any countdown; UNSET brings back the set buttons,
     * while SUSPEND, SET, NIGHT_SET and PARTSET show only unset. Transitional and other statuses
     * fall through with no change.
     */
    private void animateSecurityButtons(int panelStatus) {
        Log.i("GALAXY-ASYNC", "animateSecurityButtons panelStatus" + panelStatus);
        switch (panelStatus){
            case GalaxyPanelConstants.PanelStatus.UNSET: // un set
                GalaxyPanelConstants.isTimeoutFinished = false;
                GalaxyPanelConstants.isBlockOperation = false;
                // With group choice enabled, the state is kept per group in the operation table
                // and in groupStatusData. With it disabled, the single global flags are reset
                // instead.
                if(!Global.GROUP_CHOICE_DISABLED) {
                    updateOprationMapData(GalaxyPanelConstants.currentGroupNumber, false);
                    updateGroupData(GalaxyPanelConstants.currentGroupNumber, false, "UNSET");
                }else
                {
                    GalaxyPanelConstants.isSetOptionClicked = false;
                    GalaxyPanelConstants.isTimerAlreadyStarted = false;
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.PanelStatus.SUSPEND: // suspend
                if(!Global.GROUP_CHOICE_DISABLED) {
                    // updateOperationMapData only writes when the group's entry is already true or
                    // when the table is empty, so a suspend never turns a false entry to true.
                    updateOperationMapData(GalaxyPanelConstants.currentGroupNumber, true);
                }
                GalaxyPanelConstants.isTimeoutFinished = false;
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.PanelStatus.SET: // set
                if(!Global.GROUP_CHOICE_DISABLED) {
                    updateOprationMapData(GalaxyPanelConstants.currentGroupNumber, false);
                    updateGroupData(GalaxyPanelConstants.currentGroupNumber, false, "SET");
                }else
                {
                    GalaxyPanelConstants.isSetOptionClicked = false;
                    GalaxyPanelConstants.isTimerAlreadyStarted = false;
                }
                GalaxyPanelConstants.isTimeoutFinished = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.PanelStatus.NIGHT_SET: // night set
                // updateOprationMapData checks GROUP_CHOICE_DISABLED itself, so these two calls do
                // nothing when group choice is disabled.
                updateOprationMapData(GalaxyPanelConstants.currentGroupNumber, false);
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.PanelStatus.PARTSET: // part set
                updateOprationMapData(GalaxyPanelConstants.currentGroupNumber, false);
                animateAndShowDisarm();
                break;
        }
    }

    /**
     * Removes the group fragment and restores the down arrow. Exceptions from the transaction are
     * swallowed; for example, committing after the activity state has been saved throws
     * IllegalStateException. The reference is then dropped, and System.gc only hints that
     * collection may run.
     */
    private void closeGroupFragment () {
        if (groupFragment != null) {
            try {
                isGroupSelected = false;
                mButtonSelectGroup.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.arrow), null);
                FragmentManager mgr = getFragmentManager();
                FragmentTransaction transaction = mgr.beginTransaction();
                transaction.remove(groupFragment);
                transaction.commit();
            }
            catch (Exception e) {}
            groupFragment = null;
            System.gc();
        }
    }

    /**
     * Callback from the group fragment: it closes the picker, puts the chosen group's name on the
     * group button, and renders that group's status.
     */
    @Override
    public void onArticleSelected(Group group) {
        closeGroupFragment();
        if (groupNumber != null) {
            mButtonSelectGroup.setText((GalaxyPanelUtils.getGroupName(group.getGroupNumber(),getString(R.string.text_group),getString(R.string.unknown))));
            onStatusChange(group.getStatus());
        }
    }

    /**
     * Toggles the group picker. Taps do nothing until the coach overlay has been dismissed, and a
     * running command shows a wait toast instead. The picker only opens when the latest poll reply
     * lists more than one group, and it is refused with a wait toast while isBlockOperation is set
     * during UNSETTING.
     */
    public void onGroupClicked(View view) {
        int ViewCount = mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY, 0);
        if (ViewCount != 0) {
            if (!isSecutiyOperationRunning()) {
                if (GalaxyPanelConstants.pollRepPanelInfo != null && GalaxyPanelConstants.pollRepPanelInfo.getGropus() != null && GalaxyPanelConstants.pollRepPanelInfo.getGropus().size() > 1) {
                    if (GalaxyPanelConstants.isBlockOperation) {
                        GalaxyToast(getApplicationContext(),getString(R.string.wait_previous_action));
                    } else if (!isGroupSelected) {
                        mButtonSelectGroup.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.arrow_up), null);
                        groupFragment = new GalaxySiteGroupFragment();
                        FragmentManager mgr = getFragmentManager();
                        FragmentTransaction transaction = mgr.beginTransaction();
                        // replace puts the fragment over the home layout and adds it to the back
                        // stack; onBackPressed closes it through closeGroupFragment while the
                        // fragment reports itself visible.
                        transaction.replace(R.id.home_layout, groupFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        setActivityName(getString(R.string.group));
                        isGroupSelected = true;
                    } else {
                        mButtonSelectGroup.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.arrow), null);
                        if (GalaxySiteGroupFragment.m_iAmVisible) {
                            groupFragment.hide();
                            closeGroupFragment();
                        }
                        isGroupSelected = false;
                    }
                }
            } else {
                GalaxyToast(getApplicationContext(),getString(R.string.wait_previous_action));
            }
        }
    }

    /**
     * Shows the group fragment with a back-stack entry, reusing the existing instance when one is
     * kept. The position argument is not read.
     */
    private void selectItem(int position) {
        if (groupFragment == null) {
            groupFragment = new GalaxySiteGroupFragment();
        }
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.replace(R.id.home_layout, groupFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

   /**
    * Slides the arm and night buttons over 500 ms from their own places onto the part button's
    * screen position, then shows only disarm, labelled unset. The views are set invisible right
    * after their animations start; the framework still draws a child while its animation runs, so
    * the slide is seen. For example, with part at (100, 800) and arm at (300, 800), arm moves by
    * (-200, 0).
    */
   private void animateAndShowDisarm() {
        int[] posPart = new int[2];
        int[] posArm = new int[2];
        int[] posNight = new int[2];

       disarmButton.setVisibility(View.INVISIBLE);
       partButton.getLocationOnScreen(posPart);
       armButton.getLocationOnScreen(posArm);
       TranslateAnimation animteTranslate = new TranslateAnimation(0f, posPart[0] - posArm[0], 0f, posPart[1] - posArm[1]);
       animteTranslate.setDuration(500);
       animteTranslate.setFillAfter(false);
       armButton.startAnimation(animteTranslate);
       nightSetButton.getLocationOnScreen(posNight);
       TranslateAnimation animteTranslate1 = new TranslateAnimation(0f, posPart[0] - posNight[0], 0f, posPart[1] - posNight[1]);
       animteTranslate1.setDuration(500);
       animteTranslate1.setFillAfter(false);
       nightSetButton.startAnimation(animteTranslate1);
       armButton.setVisibility(View.INVISIBLE);
       nightSetButton.setVisibility(View.INVISIBLE);
       partButton.setVisibility(View.INVISIBLE);
       disarmButton.setVisibility(View.VISIBLE);
       disarmButton.setText(getResources().getString(R.string.unset_button));
    }

    /**
     * Reverse of animateAndShowDisarm: arm and night start at the part button's position and slide
     * back to their own places. All three set buttons are made visible, then part is hidden again
     * by the same availability rules used in onCreate.
     */
    private void animateAndShowArm() {
        int[] posPart = new int[2];
        int[] posArm = new int[2];
        int[] posNight = new int[2];

        disarmButton.setVisibility(View.INVISIBLE);
        partButton.getLocationOnScreen(posPart);
        armButton.getLocationOnScreen(posArm);
        TranslateAnimation animteTranslate = new TranslateAnimation(posPart[0] - posArm[0], 0f, posPart[1] - posArm[1], 0f);
        animteTranslate.setDuration(500);
        animteTranslate.setFillAfter(false);
        armButton.startAnimation(animteTranslate);
        nightSetButton.getLocationOnScreen(posNight);
        TranslateAnimation animteTranslate1 = new TranslateAnimation(posPart[0] - posNight[0], 0f, posPart[1] - posNight[1], 0f);
        animteTranslate1.setDuration(500);
        animteTranslate1.setFillAfter(false);
        nightSetButton.startAnimation(animteTranslate1);
        armButton.setVisibility(View.VISIBLE);
        nightSetButton.setVisibility(View.VISIBLE);
        partButton.setVisibility(View.VISIBLE);

        if (GalaxyPanelConstants.isNewFirmware) {
            if (GalaxyPanelConstants.checkNightModeAvailableForNewFirmware() ){
                partButton.setVisibility(View.INVISIBLE);
            }
        }
        else if (GalaxyPanelConstants.checkDimension() || !isNightSetFuncAvail()) {
            partButton.setVisibility(View.INVISIBLE);
        }
        // The label is set only when part set stays visible; a collapsed layout keeps the night
        // button relabelled as part set instead.
        if(partButton.getVisibility()== View.VISIBLE)
        {
            partButton.setText(getResources().getString(R.string.part_button));
        }
    }

    /**
     * Closes the alert and progress dialogs so none stays attached past the pause. It then renders
     * the stored status again while on the home screen, unless a refresh is pending or
     * currentStatus is still -1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GalaxyWidgets.dismissAlert();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (GalaxyPanelConstants.isHomeScreen && GalaxyPanelConstants.isRefresh == false && GalaxyPanelConstants.currentStatus != -1) {
            setStatus(GalaxyPanelConstants.currentStatus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBarStop();

        // Both branches update the alarm badge from the latest poll reply, guarded by
        // isNewFirmware because the badge views only exist on that path. With group choice
        // disabled, a pushCount of -1 renders the stored status when a refresh is pending; any
        // other count reruns the full poll handling. With group choice enabled, the status is
        // rendered again once when the isRcRunnig flag is set, and the flag is then cleared.
        if(Global.GROUP_CHOICE_DISABLED)
        {
                PanelInfo panelInfo = GalaxyPanelConstants.pollRepPanelInfo;
                if (panelInfo != null && GalaxyPanelConstants.isNewFirmware) {
                    if (panelInfo.getNumberOfAlarms() > 0) {
                        alarmcount.setVisibility(View.VISIBLE);
                        notify.setVisibility(View.VISIBLE);
                        alarmcount.setText(Integer.toString(panelInfo.getNumberOfAlarms()));
                    } else {
                        alarmcount.setVisibility(View.INVISIBLE);
                        notify.setVisibility(View.INVISIBLE);
                    }
                }

                if (GalaxyPanelConstants.pushCount == -1) {
                    if (GalaxyPanelConstants.isRefresh && GalaxyPanelConstants.currentStatus != -1) {
                        setStatus(GalaxyPanelConstants.currentStatus);
                    }
                }
                else {
                    onPollResponseChanges();
                }
        }
        else
        {
            PanelInfo panelInfo = GalaxyPanelConstants.pollRepPanelInfo;
            if (panelInfo != null && GalaxyPanelConstants.isNewFirmware) {
                if (panelInfo.getNumberOfAlarms() > 0) {
                    alarmcount.setVisibility(View.VISIBLE);
                    notify.setVisibility(View.VISIBLE);
                    alarmcount.setText(Integer.toString(panelInfo.getNumberOfAlarms()));
                } else {
                    alarmcount.setVisibility(View.INVISIBLE);
                    notify.setVisibility(View.INVISIBLE);
                }
            }

            if (GalaxyPanelConstants.isHomeScreen && GalaxyPanelConstants.isRcRunnig) {
                onStatusChange(GalaxyPanelConstants.currentStatus);
                GalaxyPanelConstants.isRcRunnig = false;
            }
        }
    }

    @Override
    public void onMessage(String meesage) {
    }

    /**
     * May be called from any thread; GalaxyRefreshAsyncTask calls it from its background thread.
     * The flag is set at once, the rendering is posted to the UI thread, and for a final status
     * the flag is cleared before the posted work runs. So the flag stays set only while the panel
     * reports SETTING, NIGHT_SETTING or PARTSETTING, until a later final status clears it.
     */
    @Override
    public synchronized void onStatusChange(final short status) {
        Log.i("GALAXY-ASYNC", " onStatusChange home screen " + status);
        setSecutiyOperationRunning(true);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Written inside the posted runnable, so the shared current group status changes
                // on the UI thread together with the rendering.
                GalaxyPanelConstants.currentGroupStatus = status;
                if ( GalaxyPanelConstants.isNewFirmware) {
                    setStatus(status);
                }
                else {
                    dismissProgress();
                    setOldFirmwareStatus(status);
                }
            }
        });

        if (!isIntermediateState(status)) {
            setSecutiyOperationRunning(false);
        }
    }

    /**
     * Only the three setting states count as intermediate; UNSETTING does not, so an unset in
     * progress does not keep the running flag set here. The Boolean result is unboxed at the call
     * site.
     */
    private Boolean isIntermediateState(short status) {

        switch (status) {
            case GalaxyPanelConstants.PanelStatus.SETTING:
            case GalaxyPanelConstants.PanelStatus.NIGHT_SETTING:
            case GalaxyPanelConstants.PanelStatus.PARTSETTING:
                return true;
        }
        return false;

    }

    /**
     * Applies a new poll reply on the UI thread. It becomes the transmit reply and the group list.
     * A single group becomes the current group and is rendered, with isRefresh set so that
     * setStatus does not write currentStatus again. Several groups bring back the group button and
     * move the site name on phones, but nothing is rendered here. A null reply changes nothing.
     */
    @Override
    public synchronized void onPollResponseChanges() {
        Log.i("GALAXY-ASYNC", "onPollResponseChanges in home page:");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PanelInfo panelInfo = GalaxyPanelConstants.pollRepPanelInfo;
                GalaxyPanelConstants.txRepPanelInfo = GalaxyPanelConstants.pollRepPanelInfo;
                if (panelInfo != null) {
                    List<Group> groups = panelInfo.getGropus();
                    GalaxyPanelConstants.groupList = panelInfo.getGropus();
                    if (groups != null && groups.size() == 1) {
                        closeGroupFragment();
                        if (siteName != null) {
                            siteName.setText(GalaxyPanelConstants.currentSitename);
                            siteName.setClickable(false);
                        }
                        Group group = groups.get(0);
                        if (group != null) {
                            GalaxyPanelConstants.currentGroupNumber = group.getGroupNumber();
                            GalaxyPanelConstants.currentGroupStatus = group.getStatus();
                            GalaxyPanelConstants.currentStatus = group.getStatus();
                            // isRefresh is also what FetchFavGroupNameAsynchTask and onResume
                            // check before they render the stored status again.
                            GalaxyPanelConstants.isRefresh = true;
                            onStatusChange(group.getStatus());
                        }
                    } else if (groups != null && groups.size() > 1) {
                        if (mButtonSelectGroup != null) {
                            mButtonSelectGroup.setVisibility(View.VISIBLE);
                        }
                        if(!getResources().getBoolean(R.bool.isTablet)) {
                            if(siteName != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)siteName.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                siteName.setLayoutParams(params);
                            }
                        }
                        String site = GalaxyPanelConstants.currentSitename;
                        if (siteName != null) {
                            siteName.setText(site);
                        }

                    }
                    if (GalaxyPanelConstants.isNewFirmware) {
                        if (panelInfo.getNumberOfAlarms() > 0) {
                            alarmcount.setVisibility(View.VISIBLE);
                            notify.setVisibility(View.VISIBLE);
                            alarmcount.setText(Integer.toString(panelInfo.getNumberOfAlarms()));
                        } else {
                            alarmcount.setVisibility(View.INVISIBLE);
                            notify.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only states other than connected are passed to the inherited onErrorState; a connected state
     * is ignored.
     */
    @Override
    public void onConnectionState(int connectionStatus) {
        if (connectionStatus != GalaxyConnectionStates.CONNECTED.getValue()) {
            onErrorState(connectionStatus);
        }
    }

    /**
     * Click target of the refresh button, which is only visible on old firmware. When groupChoice
     * is 0 it reads the panel status again in GalaxyRefreshAsyncTask; otherwise it tells the user
     * to switch to the remote keypad.
     */
    public void OnStatusSync(View view) {
          if (GalaxyPanelConstants.groupChoice == 0)
          {
              GalaxyRefreshAsyncTask task = new GalaxyRefreshAsyncTask();
              task.execute();
          }
          else {
              displayGroupChoiceEnabled();
          }
    }

    /**
     * On new firmware, active alarms do not block the unset: they show GalaxyAlertDialog, whose
     * button sends UNSET after the dialog closes. On old firmware the spinner is shown before the
     * PIN-based task starts, and that task's status update later replaces it.
     */
    public void onDisarmClick(View v) {
        Log.i("GALAXY", "onDisarmClick");
        if (!isSecutiyOperationRunning()) {
            // Every command click clears isRefresh so that setStatus records the statuses reported
            // for this command in currentStatus.
            GalaxyPanelConstants.isRefresh = false;
            if ( GalaxyPanelConstants.isNewFirmware) {
                if (Global.NOOFALARAM > 0) {
                    GalaxyAlertDialog(this, (getString(R.string.warning_msg_active_alarm)));
                }
                else {
                    GalaxySecurityCommandNewFirmwareAsynccTask task = new GalaxySecurityCommandNewFirmwareAsynccTask(GalaxyPanelConstants.PanelStatus.UNSET);
                    AsyncTaskTools.execute(task);
                }
            }
            else {
                if (GalaxyPanelConstants.groupChoice == 0) {
                    showProgress();
                    GalaxySecurityCommandAsynccTask task = new GalaxySecurityCommandAsynccTask(GalaxyPanelConstants.PanelStatus.UNSET);
                    AsyncTaskTools.execute(task);
                } else {
                    displayGroupChoiceEnabled();
                }
            }
        } else {
            GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
        }
    }

    /**
     * On new firmware, faults block a set first and active alarms second; each shows its own
     * message and sends nothing. Old firmware goes through the same groupChoice gate as the other
     * commands.
     */
    public void onArmClick(View v) {
        Log.i("GALAXY", "onArmClick");

        if (!isSecutiyOperationRunning()) {
            GalaxyPanelConstants.isRefresh = false;
            if ( GalaxyPanelConstants.isNewFirmware) {
                if (Global.NOOFFAULTS > 0 ) {
                    GalaxyAlert(this, getString(R.string.err_msg_unable_set));
                }
                else if (Global.NOOFALARAM > 0) {
                    GalaxyAlert(this, getString(R.string.err_msg_alrams_exist));
                }
                else {
                    GalaxySecurityCommandNewFirmwareAsynccTask task = new GalaxySecurityCommandNewFirmwareAsynccTask(GalaxyPanelConstants.PanelStatus.SET);
                    AsyncTaskTools.execute(task);
                }
            }
            else {
                if (GalaxyPanelConstants.groupChoice == 0) {
                    showProgress();
                    GalaxySecurityCommandAsynccTask task = new GalaxySecurityCommandAsynccTask(GalaxyPanelConstants.PanelStatus.SET);
                    AsyncTaskTools.execute(task);
                } else {
                    displayGroupChoiceEnabled();
                }
            }
        } else {
            GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
        }
    }

    /**
     * lastMinInterrpted is reset before any checks. On old firmware partSet is 2 when the native
     * layer reports the night-set function and 1 otherwise; the old task then sends partSetNative
     * for 2 or partialArmNativeFunction for 1.
     */
    public void onPartSetClick(View v) {
        if (!isSecutiyOperationRunning()) {
            GalaxyPanelConstants.isRefresh = false;
            GalaxyPanelConstants.lastMinInterrpted = 0L;
            if (GalaxyPanelConstants.isNewFirmware) {
                if (Global.NOOFFAULTS > 0) {
                    GalaxyAlert(this, getString(R.string.err_msg_unable_set));
                }
                else if (Global.NOOFALARAM > 0) {
                    GalaxyAlert(this, getString(R.string.err_msg_alrams_exist));
                }
                else {
                    GalaxySecurityCommandNewFirmwareAsynccTask task = new GalaxySecurityCommandNewFirmwareAsynccTask(GalaxyPanelConstants.PanelStatus.PARTSET);
                    AsyncTaskTools.execute(task);
                }
            }
            else
            {
                if (GalaxyPanelConstants.groupChoice == 0)
                {
                    int partSet = 0;
                    if (isNightSetFuncAvail()) {
                        partSet = 2;
                    } else {
                        partSet = 1;
                    }
                   showProgress();
                    GalaxySecurityCommandAsynccTask task = new GalaxySecurityCommandAsynccTask(GalaxyPanelConstants.PanelStatus.PARTSET, partSet);
                    AsyncTaskTools.execute(task);

                }
                else
                {
                    displayGroupChoiceEnabled();
                }
            }
        } else {
            GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
        }
    }

    /**
     * Routes a night-set tap to part set whenever the layout was collapsed, matching the
     * relabelling done by NightSetNotAvailable. The nested onPartSetClick checks the running flag
     * again, which is still clear at that point. The old-firmware night-set branch does not show
     * the spinner itself.
     */
    public void onNightSetClick(View v) {
        if (!isSecutiyOperationRunning()) {
            GalaxyPanelConstants.isRefresh = false;
            if ( GalaxyPanelConstants.isNewFirmware) {
                if (!GalaxyPanelConstants.checkNightModeAvailableForNewFirmware() ){
                    if (Global.NOOFFAULTS > 0) {
                        GalaxyAlert(this, getString(R.string.err_msg_unable_set));
                    }
                    else if (Global.NOOFALARAM > 0) {
                        GalaxyAlert(this, getString(R.string.err_msg_alrams_exist));
                    }
                    else {
                        GalaxySecurityCommandNewFirmwareAsynccTask task = new GalaxySecurityCommandNewFirmwareAsynccTask(GalaxyPanelConstants.PanelStatus.NIGHT_SET);
                        AsyncTaskTools.execute(task);
                    }
                }
                else {
                    onPartSetClick(v);
                }
            }
            else {
                if (GalaxyPanelConstants.checkDimension() || !isNightSetFuncAvail()) {
                    if (GalaxyPanelConstants.groupChoice == 0) {
                        showProgress();
                    }
                    onPartSetClick(v);
                } else {
                    if (GalaxyPanelConstants.groupChoice == 0) {
                        GalaxySecurityCommandAsynccTask task = new GalaxySecurityCommandAsynccTask(GalaxyPanelConstants.PanelStatus.NIGHT_SET);
                        AsyncTaskTools.execute(task);
                    } else {
                        displayGroupChoiceEnabled();
                    }
                }
            }
        } else {
            GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
        }
    }

    /**
     * Fills a fresh ArmDisarmInfo from a byte array. Byte 0 sets the status when size is at least
     * 1, byte 1 sets the group count when size is over 2, and byte 2 equal to 1 marks access only
     * when size is exactly 3. For example, {3, 1, 1} with size 3 gives status 3, one group,
     * accessible. A size of 2 sets only the status. Bytes are signed, so values above 127 become
     * negative. The method always returns true.
     */
    public boolean sendArmDisarminfo(byte[] native_data, int size)
    {
        armDisarmInfo = new ArmDisarmInfo();
        if (native_data != null) {
            if (size >= 1) {
                armDisarmInfo.setStatus((short) native_data[0]);
            }
            if (size > 2) {
                armDisarmInfo.setNumberOfGroups((short) native_data[1]);
                if (size == 3) {
                    if (native_data[2] == 1) {
                        armDisarmInfo.setAccessble(true);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Labels the group button in the background. It finds the current group's name and copies that
     * group's status from GalaxyPanelConstants.groupList into currentStatus, then renders the
     * status on the UI thread if a refresh is pending.
     */
    private class FetchFavGroupNameAsynchTask extends AsyncTask<Void, Void, String> {

        Activity mContex;

        public FetchFavGroupNameAsynchTask(Activity contex) {
            this.mContex = contex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... val) {
            String favGroupName = null;
            // When the panel supports group names, the name is read natively with type 1. A blank
            // name falls back to getGroupName's default label, and a null name is handled in
            // onPostExecute with the same fallback.
            if (GalaxyPanelConstants.checkGroupNameSupported()) {
                favGroupName = getFavGroupName(GalaxyPanelConstants.currentGroupNumber, 1);
                if((favGroupName != null) && (favGroupName.trim().length() == 0)) {
                    favGroupName = GalaxyPanelUtils.getGroupName(GalaxyPanelConstants.currentGroupNumber, getString(R.string.text_group), getString(R.string.unknown));
                }
            }else
            {
                favGroupName = GalaxyPanelUtils.getGroupName(GalaxyPanelConstants.currentGroupNumber,getString(R.string.text_group),getString(R.string.unknown));
            }
            final List<Group> groups = GalaxyPanelConstants.groupList;
            if (groups != null && groups.size() > 0) {
                for(int i=0;i<groups.size();i++) {
                    Group group = groups.get(i);
                    if(group.getGroupNumber() == GalaxyPanelConstants.currentGroupNumber) {
                        GalaxyPanelConstants.currentStatus = group.getStatus();
                        break;
                    }
                }
            }
            return favGroupName;
        }

        @Override
        protected void onPostExecute(String favGroupName) {
            super.onPostExecute(favGroupName);
            if (favGroupName != null) {
                mButtonSelectGroup.setText(favGroupName);
            } else {
                mButtonSelectGroup.setText(GalaxyPanelUtils.getGroupName(GalaxyPanelConstants.currentGroupNumber,getString(R.string.text_group),getString(R.string.unknown)));
            }
            mButtonSelectGroup.setVisibility(View.VISIBLE);
            // Renders once for a pending refresh and then clears isRefresh, so later status
            // reports are recorded normally.
            if (GalaxyPanelConstants.isRefresh == true && GalaxyPanelConstants.currentStatus != -1) {
                onStatusChange(GalaxyPanelConstants.currentStatus);
                GalaxyPanelConstants.isRefresh = false;
            }
        }
    }

    /**
     * Sends one new-firmware command for the current group. It waits for the native layer to
     * acknowledge, then fetches the reply and judges the outcome in onPostExecute. The running
     * flag is set in onPreExecute and cleared in onPostExecute.
     */
    public class GalaxySecurityCommandNewFirmwareAsynccTask extends AsyncTask<Void, Integer, Boolean> {

        private int command;

        public GalaxySecurityCommandNewFirmwareAsynccTask(int command) {
            this.command = command;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasNextMessages = false;
            if (activityRunning) {
                Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask doInBackground command" + command);
                // A set reads the remote exit mode and timeout right after the command; setStatus
                // uses these to decide on and size the exit countdown. The group is then marked as
                // SETTING in groupStatusData.
                if (command == GalaxyPanelConstants.PanelStatus.SET) {
                    Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask doInBackground SET group number" + GalaxyPanelConstants.currentGroupNumber);
                    armNativeFunctionNewFirmware((int) GalaxyPanelConstants.currentGroupNumber, GalaxyPanelConstants.ArmType.SET);
                    GalaxyPanelConstants.mode = getRemoteExitMode();
                    GalaxyPanelConstants.remoteExitTimeout = getRemoteExitTime();
                    if(!Global.GROUP_CHOICE_DISABLED) {
                        updateGroupData(GalaxyPanelConstants.currentGroupNumber, true, "SETTING");
                        // Every branch puts true for the current group, either creating or
                        // overwriting its entry, so setStatus later finds that a set was started
                        // for it.
                        if (GalaxyPanelConstants.OPRATION_STATUS_TABLE != null && GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
                            if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(GalaxyPanelConstants.currentGroupNumber)) {
                                GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(GalaxyPanelConstants.currentGroupNumber, true);
                            } else {
                                GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(GalaxyPanelConstants.currentGroupNumber, true);
                            }
                        } else {
                            GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(GalaxyPanelConstants.currentGroupNumber, true);
                        }
                    }else
                    {
                        GalaxyPanelConstants.isSetOptionClicked = true;
                    }
                }
                else if (command == GalaxyPanelConstants.PanelStatus.PARTSET) {
                    // Part set waits out the exit time before sending the command. With group
                    // choice disabled it uses the longest exit time among the assigned groups;
                    // otherwise it uses the current group's exit time. For example, groups with 10
                    // s and 30 s give 30, a 30-second countdown dialog and a 30000 ms sleep. If no
                    // groups are assigned, timeout stays 0 and the command is sent straight away.
                    int timeout = 0;
                    HashMap<Integer,Integer> exitTimeMap = new HashMap<Integer,Integer>();
                    if(Global.GROUP_CHOICE_DISABLED)
                    {
                        if(Global.ASSIGNED_GROUPS_ON_GROUP_DISABLED != null)
                        {
                            for(int i = 0; i< Global.ASSIGNED_GROUPS_ON_GROUP_DISABLED.size();i++)
                            {
                                int groupNo = Global.ASSIGNED_GROUPS_ON_GROUP_DISABLED.get(i);
                                int timeOut = readGroupExitTimeNative(groupNo);
                                exitTimeMap.put(groupNo,timeOut);
                            }
                            if(exitTimeMap != null)
                            {
                                for (Map.Entry<Integer, Integer> entry : exitTimeMap.entrySet()) {
                                   if(timeout < entry.getValue())
                                   {
                                       timeout = entry.getValue();
                                   }
                                }
                            }
                        }
                    }
                    else
                    {
                         timeout = readGroupExitTimeNative((int) GalaxyPanelConstants.currentGroupNumber);
                    }
                    Log.i("GALAXY  time out (partset)", timeout + "");
                    // publishProgress runs onProgressUpdate on the UI thread, which opens the
                    // countdown dialog for values above 0.
                    publishProgress(timeout);
                    SystemClock.sleep(timeout * 1000);
                    Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask doInBackground PART SET group number" + (int) GalaxyPanelConstants.currentGroupNumber);
                    armNativeFunctionNewFirmware((int) GalaxyPanelConstants.currentGroupNumber, GalaxyPanelConstants.ArmType.PART_SET);
                }
                else if (command == GalaxyPanelConstants.PanelStatus.NIGHT_SET) {
                    // Night set follows the same order as part set: it shows the countdown, sleeps
                    // for the night exit time, then sends the command.
                    int timeout = getNightExitTime();
                    Log.i("GALAXY  time out (night set)", timeout + "");
                    publishProgress(timeout);
                    SystemClock.sleep(timeout * 1000);
                    Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask doInBackground NIGHT SET group number" + (int) GalaxyPanelConstants.currentGroupNumber);
                    armNativeFunctionNewFirmware((int) GalaxyPanelConstants.currentGroupNumber, GalaxyPanelConstants.ArmType.NIGHT_SET);
                }
                else if (command == GalaxyPanelConstants.PanelStatus.UNSET) {
                    Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask doInBackground UNSET group number" + (int) GalaxyPanelConstants.currentGroupNumber);
                    disArmNativeFunctionNewFirmware((int) GalaxyPanelConstants.currentGroupNumber);
                }
                // Calls the native acknowledgement read repeatedly until it returns 1 or
                // activityRunning turns false. If the activity stops first, no reply data is
                // fetched.
                Integer status = -1;
                while (status != 1 && activityRunning ) {
                    status = getArmDisarmStatus();
                }
                if (status == 1) {
                    if (command == GalaxyPanelConstants.PanelStatus.UNSET) {
                        Log.i("GALAXY", "getArmDisarmStatus() == unset");
                        getDisarmData();
                    } else {
                        Log.i("GALAXY", "getArmDisarmStatus() == 1");
                        getArmData();
                    }
                }
                // The outcome depends only on whether armDisarmInfo is set when the loop ends;
                // onPostExecute reads its status and group count.
                if (armDisarmInfo != null) {
                    hasNextMessages = true;
                } else {
                    hasNextMessages = false;
                }
            }

            return hasNextMessages;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A zero or negative exit time shows no countdown dialog.
            if (values[0] > 0) {
                ProgUpdate(GalaxyHomepageActivity.this, values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSecutiyOperationRunning(true);
            Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask pre execute");
            progressBarStart();

        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Runs only while the activity is running; otherwise the running flag is left for
            // onStop or the next onCreate to clear.
            if (activityRunning) {
                progressBarStop();
                setSecutiyOperationRunning(false);
                if (result) {
                    Log.i("GALAXY", "GalaxySecurityCommandNewFirmwareAsynccTask onPostExecute" + armDisarmInfo.toString());
                    // An unset that reports a status other than UNSET or UNSETTING has failed. A
                    // missing access right shows a message only when group choice is enabled; any
                    // other failure shows the generic failure message. A success is rendered
                    // through onStatusChange.
                    if (command == GalaxyPanelConstants.PanelStatus.UNSET) {
                        short status = armDisarmInfo.getStatus();
                        boolean accessble = armDisarmInfo.isAccessble();
                        if ((status != GalaxyPanelConstants.PanelStatus.UNSET) && (status != GalaxyPanelConstants.PanelStatus.UNSETTING)) {
                            if (!accessble) {
                                if (!Global.GROUP_CHOICE_DISABLED)
                                {
                                    GalaxyAlert(GalaxyHomepageActivity.this,getString(R.string.Insufficient_Access_Rights));
                                }
                            } else {
                                displayMessage(I18nResource.getMessage(getApplicationContext(), R.string.action_failed, "Action Failed"), I18nResource.getMessage(getApplicationContext(), R.string.notable_perform_operation, "Not able to perform operation"));
                            }
                        } else {
                            onStatusChange(status);
                        }
                    } else {
                        // A set reply with a non-zero group count has only a message attached,
                        // showing that zones are open, unless the panel is already in a setting
                        // state, in which case nothing is shown here. A zero group count is
                        // rendered as the new status.
                        short statusOfPanel = armDisarmInfo.getStatus();
                        if (armDisarmInfo.getNumberOfGroups() > 0) {
                            if ((statusOfPanel != GalaxyPanelConstants.PanelStatus.NIGHT_SETTING) && (statusOfPanel != GalaxyPanelConstants.PanelStatus.PARTSETTING) && (statusOfPanel != GalaxyPanelConstants.PanelStatus.SETTING)) {
                                displayMessage(I18nResource.getMessage(getApplicationContext(), R.string.action_failed, "Action Failed"), getResources().getString(R.string.zones_open_message));
                            }
                        } else {
                            onStatusChange(armDisarmInfo.getStatus());
                        }
                    }
                } else {
                    displayMessage(I18nResource.getMessage(getApplicationContext(), R.string.action_failed, "Action Failed"), I18nResource.getMessage(getApplicationContext(), R.string.notable_perform_operation, "Not able to perform operation"));
                }
            }
        }
    }

    /**
     * Implemented in native code. The new-firmware commands take a group number; the old-firmware
     * commands take the user PIN stored in GalaxyPanelConstants.userPin.
     */
    private native int getRemoteExitMode();
    private native int getRemoteExitTime();
    private native int getNightExitTime();
    private native void disArmNativeFunctionNewFirmware(int groupId);
    private native void disArmNativeFunction(String UserPin);
    private native void armNativeFunctionNewFirmware(int groupId, int setCommand);
    private native void armNativeFunction(String UserPin);
    private native void partialArmNativeFunction(String UserPin);
    private native void partSetNative(String UserPin);
    private native void nightSetNative(String UserPin);
    private native int getSetExitTime();
    private native void getArmData();
    private native void getDisarmData();
    private native int getArmDisarmStatus();
    private native boolean isNightSetFuncAvail();
    private native int readGroupExitTimeNative(int groupNo);

    /**
     * Sends a status request to the panel; the commands here pass CommandEnum.GETSYSTEMSTATUS, and
     * readGroupStatusNative(0) then reads the result.
     */
    public native void getStatusNative(int flag);

    public native int readGroupStatusNative(int flag);

    /**
     * displayMessage ignores its title, so only the message asking the user to switch to the
     * remote keypad is shown.
     */
    private void displayGroupChoiceEnabled() {
            displayMessage(I18nResource.getMessage(getApplicationContext(), R.string.group_choice_enabled, "Group choice enabled"), I18nResource.getMessage(getApplicationContext(), R.string.please_switch_to_remote_keypad, "Please switch to remote keypad"));
    }

    private void displayMessage(String title, String msg) {
        GalaxyAlert(this,msg);
    }

    /**
     * Maps an old-firmware status code to the status text, icon, text colour and button layout.
     * The alarm and reset codes clear the status text and put the message in the fault label in
     * red. An invalid group leaves the buttons as they are, and any unknown code is shown as a
     * system reset.
     */
    private void setOldFirmwareStatus(short status) {
        Resources resources = getResources();
        switch (status) {
            case GalaxyPanelConstants.OldFirmwareStatusEnum.UNSET: // un set
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.unset, "UN SET"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.status_unset));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.green));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.SETTING: // setting
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.setting, "SETTING"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.status_set));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.red));
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.SUSPEND: // suspend
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.suspend, "SUSPEND"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.grey));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.SET: // set
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.set, "SET"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.status_set));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.red));
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.UNSETTING: // un setting
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.un_setting, "UN SETTING"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.status_unset));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.green));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.PART: // part set
            case GalaxyPanelConstants.OldFirmwareStatusEnum.PARTSET:
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.part_set, "PART SET"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.status_partset));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.orange));
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.PARTSETTING: // part setting
                statusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.part_setting, "PART SETTING"));
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.status_partset));
                faultStatusText.setText("");
                statusText.setTextColor(resources.getColor(R.color.orange));
                animateAndShowDisarm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.ALARM: // alarm present
                statusText.setText("");
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.alarm_present, "Alarm Present"));
                statusText.setTextColor(resources.getColor(R.color.grey));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.SYSRESET: // system reset
                statusText.setText("");
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.system_reset, "SYSTEM RESET"));
                faultStatusText.setTextColor(resources.getColor(R.color.red));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.PARESET: // PA reset
                statusText.setText("");
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.pa_reset, "PA RESET"));
                faultStatusText.setTextColor(resources.getColor(R.color.red));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.TAMPRESET: // tamper reset
                statusText.setText("");
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.tamper_reset, "TAMPER RESET"));
                faultStatusText.setTextColor(resources.getColor(R.color.red));
                animateAndShowArm();
                break;
            case GalaxyPanelConstants.OldFirmwareStatusEnum.INVALIDGRPNUM: // invalid group, buttons left as they are
                statusText.setText("");
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.invalidgroup, "INVALID GROUP"));
                faultStatusText.setTextColor(resources.getColor(R.color.red));
                break;
            default:
                statusText.setText("");
                statusView.setBackgroundDrawable(GalaxyPanelUtils.getDrawableImageFromCache(resources, R.drawable.ic_status_suspend));
                faultStatusText.setText(I18nResource.getMessage(getApplicationContext(), R.string.system_reset, "SYSTEM RESET"));
                faultStatusText.setTextColor(resources.getColor(R.color.red));
                animateAndShowArm();
                break;
        }
    }

    /**
     * Sends one old-firmware, PIN-based command. It first reads the panel's status and refuses
     * commands that do not fit it, then sleeps through the exit time plus 25 seconds, then
     * requests and reads the status again. onPostExecute renders the read-back status.
     */
    public class GalaxySecurityCommandAsynccTask extends AsyncTask<Void, Integer, Boolean> {
        private int command;
        private short currentStatus;
        /**
         * Only the two-argument constructor sets this field. With the default 0 a PARTSET sends no
         * native call but still waits and reads the status back.
         */
        private int partSet;
        private int timeout;

        public GalaxySecurityCommandAsynccTask(int command) {
            this.command = command;
            timeout = 0;
        }

        public GalaxySecurityCommandAsynccTask(int command, int partSet) {
            this.command = command;
            this.partSet = partSet;
            timeout = 0;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasNextMessages = false;
            if (activityRunning) {
                // Reads the status before deciding, so checkOperationPossible compares against the
                // panel's present state.
                getCurrentStatus();
                if (checkOperationPossible()) {
                    if (command == GalaxyPanelConstants.PanelStatus.SET) {
                        Log.i("GALAXY", "command == GalaxyPanelConstants.panelStatus.SET");
                        armNativeFunction(GalaxyPanelConstants.userPin);

                        GalaxyPanelConstants.mode = getRemoteExitMode();
                        GalaxyPanelConstants.remoteExitTimeout = getRemoteExitTime();

                        if (!Global.GROUP_CHOICE_DISABLED) {
                            updateGroupData(GalaxyPanelConstants.currentGroupNumber, true, "SETTING");
                            if (GalaxyPanelConstants.OPRATION_STATUS_TABLE != null && GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
                                if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(GalaxyPanelConstants.currentGroupNumber)) {
                                    GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(GalaxyPanelConstants.currentGroupNumber, true);
                                } else {
                                    GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(GalaxyPanelConstants.currentGroupNumber, true);
                                }
                            } else {
                                GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(GalaxyPanelConstants.currentGroupNumber, true);
                            }
                        } else
                        {
                            GalaxyPanelConstants.isSetOptionClicked = true;
                        }
                    } else if (command == GalaxyPanelConstants.PanelStatus.PARTSET) {
                        Log.i("GALAXY", "command == GalaxyPanelConstants.panelStatus.PARTSET");
                        if (partSet == 1) {
                            Log.i("GALAXY", "partSet == 1");
                            partialArmNativeFunction(GalaxyPanelConstants.userPin);
                        } else if (partSet == 2) {
                            Log.i("GALAXY", "partSet == 2");
                            partSetNative(GalaxyPanelConstants.userPin);
                        }
                        // The exit time is published so that the countdown dialog is shown while
                        // this thread sleeps.
                        timeout = getSetExitTime();
                        Log.i("GALAXY  time out (set)", timeout + "");
                        publishProgress(timeout);
                    } else if (command == GalaxyPanelConstants.PanelStatus.UNSET) {
                        Log.i("GALAXY", "command == GalaxyPanelConstants.panelStatus.UNSET");
                        disArmNativeFunction(GalaxyPanelConstants.userPin);
                    } else if (command == GalaxyPanelConstants.PanelStatus.NIGHT_SET) {
                        Log.i("GALAXY", "night set");
                        nightSetNative(GalaxyPanelConstants.userPin);
                        timeout = getNightExitTime();
                        Log.i("GALAXY  time out (night set)", timeout + "");
                        publishProgress(timeout);
                    }
                    // A SET or UNSET keeps timeout at 0 and sleeps 25 seconds; a part set with a
                    // 30-second exit time sleeps 55 seconds.
                    SystemClock.sleep((timeout + 25) * 1000);

                    Log.i("GALAXY", "after sleep");
                    getStatusNative(GalaxyPanelConstants.CommandEnum.GETSYSTEMSTATUS);
                    Log.i("GALAXY", "after GalaxyPanelConstants.commandEnum.GETSYSTEMSTATUS");
                    getCurrentStatus();
                    Log.i("GALAXY", "after getCurrentStatus");
                    // Any command that was allowed reports success; the panel status read back
                    // afterwards decides what is shown.
                    hasNextMessages = true;
                } else {
                    hasNextMessages = false;
                }
            }
            return hasNextMessages;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("exit time...>", values[0] + "");
            if (values[0] > 0) {
                ProgUpdate(GalaxyHomepageActivity.this, values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSecutiyOperationRunning(true);
            // The first status request is sent from the UI thread before doInBackground starts
            // reading the reply.
            getStatusNative(GalaxyPanelConstants.CommandEnum.GETSYSTEMSTATUS);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (activityRunning) {
                setSecutiyOperationRunning(false);
                if (result) {
                    // A SUSPEND read-back shows the failure message, and the status is then still
                    // rendered. onStatusChange's old-firmware path also dismisses the spinner that
                    // the click handler showed.
                    if (currentStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.SUSPEND) {
                        displayMessage(I18nResource.getMessage(getApplicationContext(), R.string.action_failed, "Action Failed"), I18nResource.getMessage(getApplicationContext(), R.string.notable_perform_operation, "Not able to perform operation"));
                    }
                    Log.i("GALAXY", "on post execute" + currentStatus);
                    onStatusChange(currentStatus);
                } else {
                    // A refused command gets no status update, so the spinner is dismissed here
                    // directly.
                    dismissProgress();
                    displayMessage(I18nResource.getMessage(getApplicationContext(), R.string.action_failed, "Action Failed"), I18nResource.getMessage(getApplicationContext(), R.string.notable_perform_operation, "Not able to perform operation"));
                }
            }
        }

        // Polls the panel until it reports something other than status 7
        private void getCurrentStatus() {
            currentStatus = GalaxyPanelConstants.OldFirmwareStatusEnum.WAITINGFORSTATUSREPLY;
            // Also stops when GalaxyPanelConstants.runCommunication turns false, in which case the
            // waiting code itself is returned. Each read is mirrored into currentPanelStatus,
            // which onCreate renders on old firmware.
            while (GalaxyPanelConstants.runCommunication && currentStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.WAITINGFORSTATUSREPLY) {
                currentStatus = (short) readGroupStatusNative(0);
                GalaxyPanelConstants.currentPanelStatus = currentStatus;
            }
        }

        /**
         * Set, part set and night set are allowed only from UNSET; unset is allowed from any other
         * code, including the waiting code. For example, a SET command while the panel reports SET
         * returns false, and the task reports a failure.
         */
        private boolean checkOperationPossible() {
            boolean val = false;
            if (command == GalaxyPanelConstants.PanelStatus.SET) {
                val = (currentStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.UNSET);
            } else if (command == GalaxyPanelConstants.PanelStatus.PARTSET) {
                val = (currentStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.UNSET);
            } else if (command == GalaxyPanelConstants.PanelStatus.UNSET) {
                val = (currentStatus != GalaxyPanelConstants.OldFirmwareStatusEnum.UNSET);
            } else if (command == GalaxyPanelConstants.PanelStatus.NIGHT_SET) {
                val = (currentStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.UNSET);
            }
            return val;
        }
    }

    /**
     * Exit countdown shown in place of the "setting" text. CountDownTimer delivers its callbacks
     * on the thread that created it, here the main thread, so the runOnUiThread call runs the
     * update there.
     */
    class SetCountDownTimer extends CountDownTimer {

        public SetCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            GalaxyHomepageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (statusText != null) {
                        long remTime = millisUntilFinished / 1000;

                        if (statusStr != null && statusStr.trim().equals(getString(R.string.setting))) {
                            statusText.setText(remTime + "");
                            if (remTime == 1)
                                GalaxyPanelConstants.isTimeoutFinished = true;
                        } else {
                            statusText.setText(statusStr);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                            GalaxyPanelConstants.isTimeoutStarted = false;
                        }
                    }
                }
            });
        }

        /**
         * Also called directly after cancel by setStatus, animateSecurityButtons and onTick. It
         * restores the last status text and clears the field, and relies on countDownTimer still
         * referring to this timer when it runs.
         */
        @Override
        public void onFinish() {
            GalaxyPanelConstants.isTimeoutStarted = false;
            statusText.setText(statusStr);
            stopTimer();
            countDownTimer = null;
        }
    }

    /**
     * Old-firmware status refresh: it sends a status request, reads until a reply arrives, and
     * hands the result to onStatusChange from the background thread. The refresh icon spins from
     * onPreExecute until onPostExecute.
     */
    public class GalaxyRefreshAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Call native API to refresh panel status
            if (activityRunning) {

                getStatusNative(GalaxyPanelConstants.CommandEnum.GETSYSTEMSTATUS);
                // Starts at the waiting code so the loop reads at least once; it stops early if
                // runCommunication is cleared.
                short updatedStatus = GalaxyPanelConstants.OldFirmwareStatusEnum.WAITINGFORSTATUSREPLY;
                    while (GalaxyPanelConstants.runCommunication && updatedStatus == GalaxyPanelConstants.OldFirmwareStatusEnum.WAITINGFORSTATUSREPLY) {
                        updatedStatus = (short) readGroupStatusNative(0);
                        GalaxyPanelConstants.currentPanelStatus = updatedStatus;
                    }
                    Log.i("GALAXY", "GalaxyRefreshAsyncTask " + updatedStatus);
                // Runs on ui event & changes status and button visibility on security for the refreshed status
                onStatusChange(updatedStatus);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("GALAXY", "GalaxyRefreshAsyncTask pre execute");
            // One full turn per second around the icon's centre, repeated until clearAnimation in
            // onPostExecute.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            refresh.startAnimation(anim);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            refresh.clearAnimation();
        }
    }

    /**
     * Every dialog built through this override sends UNSET for the current group when its button
     * is pressed; the call shown here is the active-alarm warning in onDisarmClick.
     */
    @Override
    public void GalaxyAlertDialog(Context mContext,String Message)
    {
        mGalaxyWidgets.CustomAlertDialog(mContext,Message,1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (Message != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    AsyncTaskTools.execute(new GalaxySecurityCommandNewFirmwareAsynccTask(GalaxyPanelConstants.PanelStatus.UNSET));

                }
            });
        }
    }

    /**
     * Keeps one GroupStatus record per group in GalaxyPanelConstants.groupStatusData, holding the
     * status flag, an interrupted mark and a start time. Only SUSPEND sets interrupted. SETTING
     * and SUSPEND keep a stored start time other than -1, while UNSET and SET reset it to -1. A
     * null or blank option returns at once, and an unrecognised option changes nothing.
     */
    private void updateGroupData(short currentGroupNumber, boolean status, String option) {
        if (option == null || option.trim().isEmpty()) {
            return;
        }
        GroupStatus groupStatus = null;
        if (option.equalsIgnoreCase("SETTING")) {
            if (GalaxyPanelConstants.groupStatusData != null && GalaxyPanelConstants.groupStatusData.size() > 0) {
                int index = -1;
                // The lookup stops at the first record for the group; getLastSecond(short) does
                // the same.
                for (int i = 0; i < GalaxyPanelConstants.groupStatusData.size(); i++) {
                    groupStatus = GalaxyPanelConstants.groupStatusData.get(i);
                    if (groupStatus.getGroupNumber() == currentGroupNumber) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    groupStatus = new GroupStatus();
                    groupStatus.setGroupNumber(currentGroupNumber);
                    groupStatus.setStartTime(-1);
                    groupStatus.setInterrupted(false);
                    groupStatus.setStatus(status);
                    GalaxyPanelConstants.groupStatusData.add(groupStatus);
                    groupStatus = null;
                } else {
                    groupStatus = null;
                    groupStatus = new GroupStatus();
                    if (GalaxyPanelConstants.groupStatusData.get(index).getStartTime() != -1) {
                        groupStatus.setGroupNumber(currentGroupNumber);
                        groupStatus.setStartTime(GalaxyPanelConstants.groupStatusData.get(index).getStartTime());
                        groupStatus.setInterrupted(false);
                        groupStatus.setStatus(status);
                        // add(index, …) inserts the new record ahead of the one found, so the
                        // first-match lookups see the newest record for the group.
                        GalaxyPanelConstants.groupStatusData.add(index, groupStatus);
                    } else {
                        groupStatus.setGroupNumber(currentGroupNumber);
                        groupStatus.setStartTime(-1);
                        groupStatus.setInterrupted(false);
                        groupStatus.setStatus(status);
                        GalaxyPanelConstants.groupStatusData.add(index, groupStatus);
                    }
                    groupStatus = null;
                }
            } else {
                groupStatus = new GroupStatus();
                groupStatus.setGroupNumber(currentGroupNumber);
                groupStatus.setStartTime(-1);
                groupStatus.setInterrupted(false);
                groupStatus.setStatus(status);
                GalaxyPanelConstants.groupStatusData.add(groupStatus);
                groupStatus = null;
            }
        } else if (option.equalsIgnoreCase("SUSPEND")) {
            if (GalaxyPanelConstants.groupStatusData != null && GalaxyPanelConstants.groupStatusData.size() > 0) {
                int index = -1;
                for (int i = 0; i < GalaxyPanelConstants.groupStatusData.size(); i++) {
                    groupStatus = GalaxyPanelConstants.groupStatusData.get(i);
                    if (groupStatus.getGroupNumber() == currentGroupNumber) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    groupStatus = new GroupStatus();
                    groupStatus.setGroupNumber(currentGroupNumber);
                    groupStatus.setStartTime(-1);
                    groupStatus.setInterrupted(true);
                    groupStatus.setStatus(status);
                    GalaxyPanelConstants.groupStatusData.add(groupStatus);
                    groupStatus = null;
                } else {
                    groupStatus = null;
                    groupStatus = new GroupStatus();
                    if (GalaxyPanelConstants.groupStatusData.get(index).getStartTime() != -1) {
                        groupStatus.setGroupNumber(currentGroupNumber);
                        groupStatus.setStartTime(GalaxyPanelConstants.groupStatusData.get(index).getStartTime());
                        groupStatus.setInterrupted(true);
                        groupStatus.setStatus(status);
                        GalaxyPanelConstants.groupStatusData.add(index, groupStatus);
                    } else {
                        groupStatus.setGroupNumber(currentGroupNumber);
                        groupStatus.setStartTime(-1);
                        groupStatus.setInterrupted(true);
                        groupStatus.setStatus(status);
                        GalaxyPanelConstants.groupStatusData.add(index, groupStatus);
                    }
                    groupStatus = null;
                }
            } else {
                groupStatus = new GroupStatus();
                groupStatus.setGroupNumber(currentGroupNumber);
                groupStatus.setStartTime(-1);
                groupStatus.setInterrupted(true);
                groupStatus.setStatus(status);
                GalaxyPanelConstants.groupStatusData.add(groupStatus);
                groupStatus = null;
            }
        } else if (option.equalsIgnoreCase("UNSET")) {
            if (GalaxyPanelConstants.groupStatusData != null && GalaxyPanelConstants.groupStatusData.size() > 0) {
                int index = -1;
                for (int i = 0; i < GalaxyPanelConstants.groupStatusData.size(); i++) {
                    groupStatus = GalaxyPanelConstants.groupStatusData.get(i);
                    if (groupStatus.getGroupNumber() == currentGroupNumber) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    groupStatus = new GroupStatus();
                    groupStatus.setGroupNumber(currentGroupNumber);
                    groupStatus.setStartTime(-1);
                    groupStatus.setInterrupted(false);
                    groupStatus.setStatus(status);
                    GalaxyPanelConstants.groupStatusData.add(groupStatus);
                    groupStatus = null;
                } else {
                    groupStatus = null;
                    groupStatus = new GroupStatus();
                    groupStatus.setGroupNumber(currentGroupNumber);
                    groupStatus.setStartTime(-1);
                    groupStatus.setInterrupted(false);
                    groupStatus.setStatus(status);
                    GalaxyPanelConstants.groupStatusData.add(index, groupStatus);
                    groupStatus = null;
                }
            } else {
                groupStatus = new GroupStatus();
                groupStatus.setGroupNumber(currentGroupNumber);
                groupStatus.setStartTime(-1);
                groupStatus.setInterrupted(false);
                groupStatus.setStatus(status);
                GalaxyPanelConstants.groupStatusData.add(groupStatus);
                groupStatus = null;
            }
        } else if (option.equalsIgnoreCase("SET")) {
            if (GalaxyPanelConstants.groupStatusData != null && GalaxyPanelConstants.groupStatusData.size() > 0) {
                int index = -1;
                for (int i = 0; i < GalaxyPanelConstants.groupStatusData.size(); i++) {
                    groupStatus = GalaxyPanelConstants.groupStatusData.get(i);
                    if (groupStatus.getGroupNumber() == currentGroupNumber) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    groupStatus = new GroupStatus();
                    groupStatus.setGroupNumber(currentGroupNumber);
                    groupStatus.setStartTime(-1);
                    groupStatus.setInterrupted(false);
                    groupStatus.setStatus(status);
                    GalaxyPanelConstants.groupStatusData.add(groupStatus);
                    groupStatus = null;
                } else {
                    groupStatus = null;
                    groupStatus = new GroupStatus();
                    groupStatus.setGroupNumber(currentGroupNumber);
                    groupStatus.setStartTime(-1);
                    groupStatus.setInterrupted(false);
                    groupStatus.setStatus(status);
                    GalaxyPanelConstants.groupStatusData.add(index, groupStatus);
                    groupStatus = null;
                }
            } else {
                groupStatus = new GroupStatus();
                groupStatus.setGroupNumber(currentGroupNumber);
                // Only this case starts a record at 0 rather than -1. getLastSecond(short) treats
                // -1 as "use the full exit time" and 0 as a start at second 0 of the minute.
                groupStatus.setStartTime(0);
                groupStatus.setInterrupted(false);
                groupStatus.setStatus(status);
                GalaxyPanelConstants.groupStatusData.add(groupStatus);
                groupStatus = null;
            }
        }
    }

    private void progressBarStart() {
        if (activityRunning) {
        }
    }

    private void progressBarStop() {
        if (activityRunning) {
        }
    }

    /**
     * With group choice enabled, the net effect is put(group, updateStatus), which either creates
     * or overwrites the entry; with it disabled nothing is written.
     */
    private void updateOprationMapData(short currentGroupNumber, boolean updateStatus) {
        Short groupNum = currentGroupNumber;
        if(!Global.GROUP_CHOICE_DISABLED) {
            if( GalaxyPanelConstants.OPRATION_STATUS_TABLE != null && GalaxyPanelConstants.OPRATION_STATUS_TABLE.size()>0) {
                if (GalaxyPanelConstants.OPRATION_STATUS_TABLE.containsKey(groupNum)) {
                    GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(groupNum, updateStatus);
                } else {
                    GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(groupNum, updateStatus);
                }
            }
            else {
                GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(groupNum, updateStatus);
            }
        }
    }

    /**
     * Overwrites the group's entry only while it is true; a false entry, or a group with no entry
     * in a non-empty table, is left alone. An empty table gets the value put directly.
     */
    private void updateOperationMapData(short currentGroupNumber, boolean updateStatus) {
        Short groupNum = currentGroupNumber;
        if(!Global.GROUP_CHOICE_DISABLED) {
            if (GalaxyPanelConstants.OPRATION_STATUS_TABLE != null && GalaxyPanelConstants.OPRATION_STATUS_TABLE.size() > 0) {
                Iterator it = GalaxyPanelConstants.OPRATION_STATUS_TABLE.keySet().iterator();
                while (it.hasNext()) {
                    Short key = (Short) it.next();
                    if (key == groupNum) {
                        boolean status = GalaxyPanelConstants.OPRATION_STATUS_TABLE.get(key);
                        if (status) {
                            GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(groupNum, updateStatus);
                        }
                        break;
                    }
                }
            } else {
                GalaxyPanelConstants.OPRATION_STATUS_TABLE.put(groupNum, updateStatus);
            }
        }
    }

    /**
     * Opens a modal progress dialog that counts down the exit time once per second. For example,
     * 30 gives 30000 ms, and the dialog shows 30, 29 and so on down to 1. When it finishes, the
     * dialog is dismissed unless the activity is finishing, and the home spinner is shown. The
     * dialog is held in a local variable, not in the mProgressDialog field that onPause dismisses.
     */
    public void ProgUpdate(final Context mContext, final int SecTotal) {
        long milliSecTotal = SecTotal * 1000;
        final ProgressDialog mProgressDialog;
        mProgressDialog = ProgressDialog.show(mContext, null, "", true);
        mProgressDialog.setContentView(R.layout.custom_progress_dialog);
        mProgressText = (TextView) mProgressDialog.findViewById(R.id.progressText);
        new CountDownTimer(milliSecTotal, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressText != null) {
                            mProgressText.setText("" + millisUntilFinished / 1000);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
                showProgress();
            }
        }.start();
    }

    /**
     * Shows the first-run coach overlay over the home screen. On tablets the centre text carries
     * the site name. The down arrow is hidden for UNSET when the night-set function is missing,
     * and the side arrows are hidden for any status other than UNSET. On new firmware, the group
     * hint appears when the transmit reply lists any group, and the fault hint appears when faults
     * exist.
     */
    private void showOverLay(int panelStatus) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout_home);
        layout.setVisibility(View.VISIBLE);

        if(tabletSize) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.coach_home);
            ImageView view = (ImageView) relativeLayout.findViewById(R.id.image_arrow_group);
            TextView textViewCenter = (TextView) relativeLayout.findViewById(R.id.textView);
            textViewCenter.setText(GalaxyPanelConstants.currentSitename);
        }


        ImageView imagehelpLeft = (ImageView) findViewById(R.id.image_arrow_down);


        if(!isNightSetFuncAvail() && panelStatus == GalaxyPanelConstants.PanelStatus.UNSET) {
           imagehelpLeft.setVisibility(View.INVISIBLE);
        }

        if (panelStatus != GalaxyPanelConstants.PanelStatus.UNSET) {
            ImageView imagehelpLeft1 = (ImageView) findViewById(R.id.image_arrow_downleft);
            ImageView imagehelpRight = (ImageView) findViewById(R.id.image_arrow_downright);
            imagehelpLeft1.setVisibility(View.INVISIBLE);
            imagehelpRight.setVisibility(View.INVISIBLE);
        }

        if (GalaxyPanelConstants.isNewFirmware) {
            if(GalaxyPanelConstants.txRepPanelInfo != null && GalaxyPanelConstants.txRepPanelInfo.getGropus().size() > 0) {
                ImageView imageHelpLeft = (ImageView) findViewById(R.id.image_arrow_group);
                imageHelpLeft.setVisibility(View.VISIBLE);
                TextView textViewLeft = (TextView) findViewById(R.id.textView_group);
                textViewLeft.setVisibility(View.VISIBLE);
            }
            if(Global.NOOFFAULTS > 0) {
                ImageView imageHelpLeft = (ImageView) findViewById(R.id.image_arrow_fault);
                imageHelpLeft.setVisibility(View.VISIBLE);
                TextView textViewLeft = (TextView) findViewById(R.id.textView_fault);
                textViewLeft.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Click target of the overlay: it hides the overlay, re-enables the inherited drawer toggle,
     * and stores 1 so that setStatus and onGroupClicked treat the overlay as seen.
     */
    public void hideOverLay(View v) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout_home);
        frameLayout.setVisibility(View.GONE);
        toggle.setClickable(true);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(GalaxyPanelConstants.VIEW_COUNT_SEQURITY, 1);
        editor.commit();

    }

    /**
     * Swaps the status icon for the spinner and logo, but only while the activity is running.
     * dismissProgress below always swaps them back.
     */
    private void showProgress() {
        if (activityRunning) {
            statusView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mImageRC.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgress() {
        mProgressBar.setVisibility(View.GONE);
        mImageRC.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Remaining exit seconds, computed from second-of-minute values (0 to 59) of the start and of
     * now. The wrap over a minute boundary is handled by the 60 - startSec branches. For example,
     * with timeout 30, start 50 and now 10, it returns 30 - (10 + 10) = 10. With timeout 45, start
     * 40 and now 5, it returns 45 - (20 + 5) = 20. With timeout 20, start 5 and now 40, the
     * elapsed time is 35, so it returns 35 - 20 = 15.
     */
    private int getLastSecond() {
        GalaxyPanelConstants.isTimerAlreadyStarted = false;
        int lastSecond = 0;
        int endSec = Calendar.getInstance().get(Calendar.SECOND);
        // Handles a start later in the minute than the timeout together with a clock that has
        // wrapped past the minute.
        if (GalaxyPanelConstants.startSec > GalaxyPanelConstants.remoteExitTimeout && endSec < GalaxyPanelConstants.startSec) {
            int remSec = 60 - GalaxyPanelConstants.startSec;
            int totalElapseTime = remSec + endSec;
            lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalElapseTime;
        } else {
            int totalElapseTime = 0;
            if (GalaxyPanelConstants.remoteExitTimeout > 30) {
                if (GalaxyPanelConstants.startSec > endSec && GalaxyPanelConstants.startSec < GalaxyPanelConstants.remoteExitTimeout) {
                    int remSec = 60 - GalaxyPanelConstants.startSec;
                    int totalSec = remSec + endSec;
                    lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalSec;
                    return lastSecond;
                } else if (endSec > GalaxyPanelConstants.startSec) {
                    totalElapseTime = endSec - GalaxyPanelConstants.startSec;
                } else if (endSec < GalaxyPanelConstants.startSec) {
                    totalElapseTime = GalaxyPanelConstants.startSec - endSec;
                } else {
                    totalElapseTime = GalaxyPanelConstants.startSec - endSec;
                }
            } else if (endSec > GalaxyPanelConstants.startSec) {
                totalElapseTime = endSec - GalaxyPanelConstants.startSec;
            } else if (endSec < GalaxyPanelConstants.startSec) {
                totalElapseTime = GalaxyPanelConstants.startSec - endSec;
            } else {
                totalElapseTime = GalaxyPanelConstants.startSec - endSec;
            }
            // An elapsed time larger than the timeout gives the excess, not a negative remainder.
            if (totalElapseTime > GalaxyPanelConstants.remoteExitTimeout) {
                lastSecond = totalElapseTime - GalaxyPanelConstants.remoteExitTimeout;
            } else if (totalElapseTime < GalaxyPanelConstants.remoteExitTimeout) {
                lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalElapseTime;
            } else {
                lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalElapseTime;
            }
        }
        return lastSecond;
    }

    /**
     * Same arithmetic as getLastSecond(), but the start second comes from the group's first record
     * in groupStatusData. A stored start time of -1 returns the full remote exit time. If the
     * group has no record, a new GroupStatus is used in its place.
     */
    private int getLastSecond(short GroupNumber) {
        int lastSecond = 0;
        int endSec = Calendar.getInstance().get(Calendar.SECOND);
        GroupStatus groupStatus = null;
        GroupStatus groupEntry = new GroupStatus();
        if (GalaxyPanelConstants.groupStatusData != null) {
            for (int i = 0; i < GalaxyPanelConstants.groupStatusData.size(); i++) {
                groupStatus = GalaxyPanelConstants.groupStatusData.get(i);
                if (groupStatus.getGroupNumber() == GroupNumber) {
                    groupEntry = groupStatus;
                    groupStatus = null;
                    break;
                }
            }
        }
        if (groupEntry.getStartTime() >= 0) {
            if (groupEntry.getStartTime() > GalaxyPanelConstants.remoteExitTimeout && endSec < groupEntry.getStartTime()) {
                int remSec = 60 - groupEntry.getStartTime();
                int totalElapseTime = remSec + endSec;
                lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalElapseTime;
            } else {
                int totalElapseTime = 0;
                if (GalaxyPanelConstants.remoteExitTimeout > 30) {
                    if (groupEntry.getStartTime() > endSec && groupEntry.getStartTime() < GalaxyPanelConstants.remoteExitTimeout) {
                        int remSec = 60 - groupEntry.getStartTime();
                        int totalSec = remSec + endSec;
                        lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalSec;
                        return lastSecond;
                    } else if (endSec > groupEntry.getStartTime()) {
                        totalElapseTime = endSec - groupEntry.getStartTime();
                    } else if (endSec < groupEntry.getStartTime()) {
                        totalElapseTime = groupEntry.getStartTime() - endSec;
                    } else {
                        totalElapseTime = groupEntry.getStartTime() - endSec;
                    }
                } else if (endSec > groupEntry.getStartTime()) {
                    totalElapseTime = endSec - groupEntry.getStartTime();
                } else if (endSec < groupEntry.getStartTime()) {
                    totalElapseTime = groupEntry.getStartTime() - endSec;
                } else {
                    totalElapseTime = groupEntry.getStartTime() - endSec;
                }

                if (totalElapseTime > GalaxyPanelConstants.remoteExitTimeout) {
                    lastSecond = totalElapseTime - GalaxyPanelConstants.remoteExitTimeout;
                } else if (totalElapseTime < GalaxyPanelConstants.remoteExitTimeout) {
                    lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalElapseTime;
                } else {
                    lastSecond = GalaxyPanelConstants.remoteExitTimeout - totalElapseTime;
                }
            }
        } else {
            lastSecond = GalaxyPanelConstants.remoteExitTimeout;
        }
        return lastSecond;
    }

    /**
     * Implemented in native code; FetchFavGroupNameAsynchTask calls it with type 1 and falls back
     * to a default label when the result is blank.
     */
    private native String getFavGroupName(int groupNumber, int type);

}
