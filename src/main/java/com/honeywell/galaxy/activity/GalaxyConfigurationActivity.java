/*
 * Shows a form for one Site's connection settings and, depending on an integer mode from the
 * launching intent, either connects with it, updates it, or adds it as new. Mode 0 is the connect
 * flow with an optional save checkbox, mode 1 edits an existing site through the Save button, and
 * mode 2 adds a new site through the Connect button relabelled as save. onCreate picks the Site,
 * fills the fields and wires the listener for the mode. Each listener validates the fields, copies
 * them into the shared site object, then writes it through siteManagerDao or passes it to the
 * connection screen.
 */
package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

public class GalaxyConfigurationActivity extends GalaxyBaseActivity {

    private EditText name;
    private EditText connectionPassword;
    private EditText userIndex;
    private EditText panelIP;
    private EditText userPin;
    private EditText panelPort;
    private CheckBox savecheck;
    private Button connect;
    private Button save;
    private Site site;
    private GalaxySiteManagerDao siteManagerDao;
    /**
     * Reset on every connect click and forwarded as IS_SAVED, so the connection screen knows
     * whether the site was stored.
     */
    private boolean isSaveChecked = false;
    /**
     * Only 0, 1 and 2 are handled; any other value matches no branch, so site stays null and the
     * fields are not filled.
     */
    int mode;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_configuration);

        Intent intent = getIntent();
        // Falls back to 0, the connect flow, when the extra is absent.
        mode = intent.getIntExtra("com.honeywell.galaxy.Adding", 0);
        String alertMsg = intent.getStringExtra("MSG");
        siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
        name = (EditText) findViewById(R.id.editSite);
        name.setOnFocusChangeListener(new EditClickListener());
        connectionPassword = (EditText) findViewById(R.id.editPassword);
        connectionPassword.setOnFocusChangeListener(new EditClickListener());
        userIndex = (EditText) findViewById(R.id.editIndex);
        userIndex.setOnFocusChangeListener(new EditClickListener());
        userPin = (EditText) findViewById(R.id.editUserPin);
        userPin.setOnFocusChangeListener(new EditClickListener());
        panelIP = (EditText) findViewById(R.id.editIPAddress);
        panelIP.setOnFocusChangeListener(new EditClickListener());
        panelPort = (EditText) findViewById(R.id.portNumber);
        panelPort.setOnFocusChangeListener(new EditClickListener());
        savecheck = (CheckBox) findViewById(R.id.checkBoxSave);
        connect = (Button) findViewById(R.id.btnConnect);
        save = (Button) findViewById(R.id.btnSave);
        title = getString(R.string.title_loginpage);
        // The alert is shown only in mode 0, and the inner trim check skips messages that are
        // empty or whitespace only.
        if ((alertMsg != null) & (mode == 0)) {
            if(alertMsg.trim().length() > 0) {
                GalaxyAlert(this, alertMsg);
            }
        }

        if (mode == 0) {
            try {
                // getExtras() returns null when the intent carries no extras; the resulting
                // exception is caught below and treated like a missing site.
                Site siteIntent = getIntent().getExtras().getParcelable("com.honeywell.galaxy.Site");
                if(siteIntent == null) {
                    title = getString(R.string.add_newsite);
                    site = new Site();
                } else {
                    // A stored site has its other fields filled below but never its PIN, so focus
                    // goes straight to the PIN field.
                    userPin.requestFocus();
                    site = siteIntent;
                }
            } catch (Exception e) {
                site = new Site();
            }
            connect.setOnClickListener(new ConnectClickListener());
            // In mode 0, storing happens only through the checkbox inside ConnectClickListener.
            save.setVisibility(View.GONE);
        } else if (mode == 1) {
            title = getString(R.string.modify);
            // Unlike mode 0, there is no fallback here: the Site extra is expected to be present.
            site = getIntent().getExtras().getParcelable("com.honeywell.galaxy.Site");

            connect.setVisibility(View.GONE);
            savecheck.setVisibility(View.INVISIBLE);
            save = (Button) findViewById(R.id.btnSave);
            save.setOnClickListener(new SaveClickListener());
            save.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            site = new Site();
            title = getString(R.string.add_newsite);
            // Mode 2 reuses the connect button as its save button, and the real save button stays
            // hidden.
            connect.setText(R.string.save);
            connect.setOnClickListener(new SaveNewClickListener());
            save.setVisibility(View.GONE);
            savecheck.setVisibility(View.INVISIBLE);

        }

        // The PIN is never pre-filled from the site; it must be typed each time.
        if (site != null) {
            name.setText(site.getName());
            connectionPassword.setText(site.getConnectionPassword());
            userIndex.setText(site.getUserIndex());
            panelIP.setText(site.getPanelIP());
            // An empty or null stored port shows the default 10001.
            if (site.getPortNumber() != null && !site.getPortNumber().isEmpty()) {
                panelPort.setText(site.getPortNumber());
            } else {
                panelPort.setText("10001");
            }
        }
        // Clears the shared static group list and flags that the login page is active; these
        // static values are shared beyond this activity.
        GalaxyPanelConstants.groupList = null;
        GalaxyPanelConstants.isLoginPage = true;
    }

    @Override
    public void onBackPressed() {
        GalaxyPanelConstants.isLoginPage = false;
        GalaxyPanelConstants.isHomeScreen = true;
        // Mode 2 simply returns to the screen that opened it, while the other modes rebuild the
        // site list as a fresh task, clearing every earlier activity.
        if (mode == 2) {
            GalaxyPanelConstants.isRcRunnig = true;
            finish();
        } else {
            Intent intent = new Intent(this, GalaxySiteListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the title chosen in onCreate, which differs for adding, modifying and connecting.
        CreateOptionMenu(title, true);
        return true;
    }

    /**
     * Checks the fields in a fixed order and shows only the first failing message, returning true
     * only if all pass. The PIN must be 4 to 6 characters, so "123" fails with incorrectpin. The
     * password is not checked, and the address must match Patterns.DOMAIN_NAME, which accepts host
     * names and IP addresses.
     */
    private boolean validateInputValues() {
        boolean ret = false;
        if (name.getText().toString().length() <= 0) {
            displayErrorMessage(R.string.name_your_site);
        } else if (userPin.getText().toString().length() < 4 || userPin.getText().toString().length() > 6) {
            displayErrorMessage(R.string.incorrectpin);
        } else if (userIndex.getText().toString().length() <= 0) {
            displayErrorMessage(R.string.incorrectuserindex);
        } else if(!Patterns.DOMAIN_NAME.matcher(panelIP.getText().toString()).matches()) {
            displayErrorMessage(R.string.incorrect_ipurl_format);
        } else if (panelPort.getText().toString().length() <= 0) {
            displayErrorMessage(R.string.blank_port);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Same checks as validateInputValues minus the PIN, since the save paths do not store a PIN.
     */
    private boolean validateInputValueToSave() {
        boolean ret = false;
        if (name.getText().toString().length() <= 0) {
            displayErrorMessage(R.string.name_your_site);
        } else if (userIndex.getText().toString().length() <= 0) {
            displayErrorMessage(R.string.incorrectuserindex);
        } else if(!Patterns.DOMAIN_NAME.matcher(panelIP.getText().toString()).matches()) {
            displayErrorMessage(R.string.incorrect_ipurl_format);
        } else if (panelPort.getText().toString().length() <= 0) {
            displayErrorMessage(R.string.blank_port);
        } else {
            ret = true;
        }
        return ret;
    }

    private void displayErrorMessage(int infoMessageId) {
        GalaxyAlert(this, getString(infoMessageId));
    }

    /**
     * Maps the tapped info icon to its help text; an id with no case leaves -1 and nothing is
     * shown. The port icon reuses the blank_port message.
     */
    public void displayInfo(View view) {
        int infoMessageId = -1;
        switch (view.getId()) {
            case R.id.imgInfoSite:
                infoMessageId = R.string.connection_sitename_info;
                break;
            case R.id.imgInfoPassword:
                infoMessageId = R.string.connection_pwd_info;
                break;
            case R.id.imgInfoUserPin:
                infoMessageId = R.string.connection_userpin_info;
                break;
            case R.id.imgInfoeditIndex:
                infoMessageId = R.string.connection_userindex_info;
                break;
            case R.id.imgInfoIPAddress:
                infoMessageId = R.string.connection_ipaddress_info;
                break;
            case R.id.imgInfoPort:
                infoMessageId = R.string.blank_port;
                break;
            default:
                break;
        }
        if (infoMessageId > 0)
            displayErrorMessage(infoMessageId);
    }

    /**
     * Copies every field except the PIN into site without trimming, unlike the connect path, which
     * trims PIN and port.
     */
    public void save() {
        site.setName(name.getText().toString());
        site.setConnectionPassword(connectionPassword.getText().toString());
        site.setUserIndex(userIndex.getText().toString());
        site.setPanelIP(panelIP.getText().toString());
        site.setPortNumber(panelPort.getText().toString());
    }

    /**
     * The site travels to the connection screen as an intent extra, and this screen finishes so
     * back does not return to the form.
     */
    private void startConnectionActivity(boolean isSaved) {

        Intent intent = new Intent(this, GalaxyConnectionActivity.class);
        intent.putExtra("com.honeywell.galaxy.Site", site);
        intent.putExtra("IS_SAVED", isSaved);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Mode 1 handler: a constraint failure on update shows the duplicate-site message and keeps
     * the form open for correction.
     */
    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
            	if(validateInputValueToSave()){
	                save();
	                siteManagerDao.updateSite(site);
	                GalaxyToast(getApplicationContext(), getString(R.string.modified_successfully));
	                finish();
            	}
            } catch (SQLiteConstraintException exception) {
                displayErrorMessage(R.string.site_already_added);
            }
        }
    }

    /**
     * Mode 2 handler: the screen closes only when addSite succeeds; a constraint failure leaves it
     * open with the duplicate message.
     */
    class SaveNewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	if(validateInputValueToSave()){
                save();
                try {
                    siteManagerDao.addSite(site);
                    GalaxyToast(getApplicationContext(), getString(R.string.sites_added_successfully));
                    finish();
                } catch (SQLiteConstraintException exception) {
                    displayErrorMessage(R.string.site_already_added);
                }
        	}

        }

    }

    /**
     * Mode 0 handler: validates, fills site including the trimmed PIN, optionally stores it, then
     * opens the connection screen.
     */
    class ConnectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (validateInputValues()) {
                try {
                    site.setName(name.getText().toString());
                    site.setConnectionPassword(connectionPassword.getText().toString());
                    site.setUserIndex(userIndex.getText().toString());
                    site.setPanelIP(panelIP.getText().toString());
                    site.setUserPin(userPin.getText().toString().trim());
                    site.setPortNumber(panelPort.getText().toString().trim());

                    isSaveChecked = false;
                    if (savecheck.isChecked()) {
                        isSaveChecked = true;
                        // A null or negative id means the site was never stored, so it is added;
                        // for example id 3 updates the stored row, while null inserts a new one.
                        Integer id = site.getId();
                        if (id != null && id.intValue() >= 0) {
                            siteManagerDao.updateSite(site);

                        } else {
                            siteManagerDao.addSite(site);
                            GalaxyToast(getApplicationContext(), getString(R.string.sites_added_successfully));
                        }

                    }


                    // Runs whether or not the box was checked, so connecting never depends on
                    // saving; only a constraint failure below stops it.
                    startConnectionActivity(isSaveChecked);
                } catch (SQLiteConstraintException exception) {
                    displayErrorMessage(R.string.site_already_added);
                }
            }
        }
    }

    /**
     * Shows the info icon beside whichever field has focus and hides it when focus leaves; each of
     * the six fields registered in onCreate has its own case.
     */
    class EditClickListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View imgInfo = null;
            switch (view.getId()) {
                case R.id.editSite:
                    imgInfo = findViewById(R.id.imgInfoSite);
                    break;
                case R.id.editPassword:
                    imgInfo = findViewById(R.id.imgInfoPassword);
                    break;
                case R.id.editIndex:
                    imgInfo = findViewById(R.id.imgInfoeditIndex);
                    break;
                case R.id.editIPAddress:
                    imgInfo = findViewById(R.id.imgInfoIPAddress);
                    break;
                case R.id.editUserPin:
                    imgInfo = findViewById(R.id.imgInfoUserPin);
                    break;
                case R.id.portNumber:
                    imgInfo = findViewById(R.id.imgInfoPort);
                    break;
            }
            if (hasFocus)
                imgInfo.setVisibility(View.VISIBLE);
            else
                imgInfo.setVisibility(View.INVISIBLE);
        }
    }


}
