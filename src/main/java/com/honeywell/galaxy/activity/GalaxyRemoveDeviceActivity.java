/*
 * Lets the user tick devices from a list handed in by the launching screen and asks the server to
 * unsubscribe them from an account. onCreate turns the incoming DeviceListResponse items into
 * unselected Device rows shown through RemoveListAdapter. The Remove button gathers the ticked
 * names into selDeviceList and, with a network present, unSubscribeDevice posts them. The
 * removeDeviceResponse callback stores the removed and failed names, drops them from the rows and
 * shows a dialog; an INVALID_SESSION reply runs authenticateApi, which retries with the same
 * selDeviceList. The cancel header, back key and closing dialogs return result code 2 with the
 * collected names under "REMOVE-DEVICE".
 */
package com.honeywell.galaxy.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.RemoveListAdapter;
import com.honeywell.galaxy.communication.ApiClient;
import com.honeywell.galaxy.model.Device;
import com.honeywell.galaxy.retrofit.AuthenticationResponse;
import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.retrofit.DeviceListResponse;
import com.honeywell.galaxy.retrofit.DeviceRemoveResponse;
import com.honeywell.galaxy.retrofit.RequestResponse;
import com.honeywell.galaxy.retrofit.UnsubscribeRequestBody;
import com.honeywell.galaxy.utils.Configuration;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GalaxyRemoveDeviceActivity extends GalaxyBaseActivity {
    RemoveListAdapter Adapter;
    private Context mContext;
    private RequestResponse requestRespnse;
    private ListView deviceListView;
    private Button btnRemove;
    /**
     * Rows behind the adapter; updateList hands this same list object to RemoveListAdapter, so
     * removals here show after notifyDataSetChanged.
     */
    private ArrayList<Device> deviceList = new ArrayList<Device>();
    String accountId = "";
    /**
     * Names sent in the latest request, kept so authenticateApi can resend them after
     * re-authenticating; replaced by an empty list once a success reply is handled.
     */
    private ArrayList<String> selDeviceList = new ArrayList<String>();
    private ArrayList<DeviceListResponse> devList = new ArrayList<DeviceListResponse>();
    /**
     * Names reported back to the caller: removed and failed names from a success reply, and every
     * requested name after an INVALID_INPUTS reply.
     */
    private ArrayList<String> removedDevList = new ArrayList<String>();
    /**
     * Set from the server reply just before displaySuccessMessage or displayMessage reads them;
     * null until the first success reply.
     */
    private String[] removedDevices;
    private String[] failedDevices;

    /*Initializing the UI components and event listeners*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_device_list);
        mContext = this;
        requestRespnse = new RequestResponse(mContext);
        accountId = getIntent().getStringExtra("accountNumber");
        // May be null when the extra is absent; updateList treats null like an empty list.
        devList = getIntent().getParcelableArrayListExtra("deviceList");
        deviceListView = (ListView) findViewById(R.id.deviceList);
        btnRemove = (Button) findViewById(R.id.btnRemove);
        // Must follow the findViewById call, since updateList attaches the adapter to
        // deviceListView.
        updateList(devList);

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int count = 0;
                // A fresh list per tap so earlier selections are not resent; count ends equal to
                // its size. Example: three rows with two ticked gives count 2 and a request naming
                // those two devices.
                selDeviceList = new ArrayList<String>();
                for (Device dev : deviceList) {
                    if (dev.isSelected()) {
                        selDeviceList.add(dev.getDeviceName());
                        count++;
                    }
                }
                if (count > 0) {
                    if (GalaxyPanelUtils.checkNetworkConnection(GalaxyRemoveDeviceActivity.this)) {
                        unSubscribeDevice(selDeviceList);
                    } else {
                        displayErrorMessage(R.string.no_network_error);
                    }
                } else
                    displayErrorMessage(R.string.device_sel_error);
            }
        });
    }

    /*Remove the selected devices from the account*/
    private void unSubscribeDevice(final ArrayList<String> selDeviceList) {
        // The progress dialog stays up until one of the callbacks dismisses it.
        showProgressDialog(mContext, getString(R.string.removing_devices));
        UnsubscribeRequestBody requestBody = new UnsubscribeRequestBody();
        requestBody.setDeviceList(selDeviceList);
        final Retrofit retrofitApi = ApiClient.getApiClient();
        ConnectionApis connectionApis = retrofitApi.create(ConnectionApis.class);
        // Configuration.SESSION_ID is read each time the call is built, so a retry after
        // authenticateApi sends whatever value it holds then.
        Call<DeviceRemoveResponse> call = connectionApis.removeDevice(Configuration.SESSION_ID, "application/json", accountId, requestBody);
        // The callback gets the activity and the exact names of this request, which it adds to
        // removedDevList on INVALID_INPUTS.
        call.enqueue(new removeDeviceResponse(this, selDeviceList));
    }

    /*Calling the Authentication API to get the session ID*/
    private void authenticateApi() {
        // Closes the dialog opened by unSubscribeDevice; no dialog is shown while authentication
        // runs.
        dismissProgressDialog();

        // Basic credentials are built from "name:password". NO_WRAP keeps the value on one header
        // line, and the alphabet is the standard one, with '+' and '/'. For example, "a:b" becomes
        // "Basic YTpi".
        String userName = Configuration.USERNAME + ":" + Configuration.PASSWORD;
        String base64UserName = null;
        try {
            byte[] data = userName.getBytes("UTF-8");
            base64UserName = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This client carries the Basic header value; the removal client from getApiClient() takes
        // no credentials.
        Retrofit retrofit = ApiClient.getApiClient(base64UserName);
        ConnectionApis connectApi = retrofit.create(ConnectionApis.class);
        Call<AuthenticationResponse> call = connectApi.authenticate();
        call.enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                Log.i(getClass().getName(), "authenticateApi " + response);
                // "success" retries the removal with the stored selDeviceList, LOGIN_FAILED shows
                // a dialog leading to the push notification screen, and any other non-empty code
                // only closes the progress dialog.
                String resultCode = requestRespnse.statusCode(response);
                if (resultCode != null && !resultCode.trim().isEmpty()) {
                    dismissProgressDialog();
                    if (resultCode.equalsIgnoreCase("success")) {
                        // Each further INVALID_SESSION reply to this retry starts another
                        // authentication round.
                        unSubscribeDevice(selDeviceList);
                    } else if (resultCode.equalsIgnoreCase("LOGIN_FAILED")) {
                        displayAuthenticationError(getString(R.string.activate_acc));
                    }
                } else {
                    dismissProgressDialog();
                    displayErrorMessage(R.string.processing_error);
                }
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                Log.d("onFailure", String.valueOf(t.getMessage()));
                String errorMes = t.getMessage();
                dismissProgressDialog();
                // A message equal to "timeout" in any case shows processing_error, one containing
                // the host lookup text shows connection_error, and anything else, null included,
                // shows no_network_error.
                if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout"))
                    displayErrorMessage(R.string.processing_error);
                else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname"))
                    displayErrorMessage(R.string.connection_error);
                else
                    displayErrorMessage(R.string.no_network_error);
            }
        });
    }

    /**
     * The OK button opens GalaxyPushNotificationActivity and closes this screen without setting a
     * result; with a null message no listener is attached.
     */
    private void displayAuthenticationError(String infoMessage) {
        mGalaxyWidgets.CustomAlertDialog(mContext, infoMessage, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (infoMessage != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Intent newIntnt = new Intent(GalaxyRemoveDeviceActivity.this, GalaxyPushNotificationActivity.class);
                    startActivity(newIntnt);
                    finish();

                }
            });
        }
    }

    /**
     * Runs from the success dialog's OK. With rows left the list is only refreshed; with none the
     * adapter is emptied and no_dev_added is shown, whose OK returns to the caller.
     */
    private void updateDevcieList() {
        if (deviceList != null && deviceList.size() > 0) {
            Adapter.notifyDataSetChanged();
        } else {
            if (Adapter != null) {
                Adapter.clear();
                Adapter.notifyDataSetChanged();
            }
            AlertSuccessDialog(mContext, getString(R.string.no_dev_added));
        }
    }

    /*Create the menu icon*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The header is built by hand instead of from a menu resource; returning true keeps the
        // menu shown.
        createOptionMenu(getString(R.string.remove_device));
        return true;
    }

    /*Create the option menu and assign the text descriptions*/
    public void createOptionMenu(String title) {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_header, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        siteName = (TextView) mActionBarView.findViewById(R.id.sitename);
        siteName.setText(title);
        siteName.setTypeface(Typeface.DEFAULT_BOLD);
        siteName.setClickable(false);

        cancel = (TextView) mActionBarView.findViewById(R.id.cancel);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins names with a trailing newline each, so ["A", "B"] becomes "A\nB\n"; an
                // empty list gives "".
                StringBuilder remvedDev = new StringBuilder();
                for (int i = 0; i < removedDevList.size(); i++) {
                    remvedDev.append(removedDevList.get(i));
                    remvedDev.append("\n");
                }
                Intent intent = new Intent();
                intent.putExtra("REMOVE-DEVICE", remvedDev.toString());
                setResult(2, intent);
                finish();
            }
        });
    }

    /*Display the error message from the server*/
    private void displayErrorMessage(final int infoMessageId) {
        // Skipped while finishing so no dialog is attached to a closing window.
        if (!isFinishing()) {
            GalaxyAlert(GalaxyRemoveDeviceActivity.this, getString(infoMessageId));
        }
    }

    /*Display the success message from the server*/
    private void displaySuccessMessage(final int infoMessageId) {
        // Each removed and failed name goes into removedDevList and is matched against the rows
        // ignoring case; the rows vanish on screen only when updateDevcieList refreshes the
        // adapter after OK. From updateList both arrays are still null, so only the dialog
        // appears.
        if (removedDevices != null && removedDevices.length > 0) {
            for (int i = 0; i < removedDevices.length; i++) {
                removedDevList.add(removedDevices[i]);
                for (int j = 0; j < deviceList.size(); j++) {
                    if (deviceList.get(j).getDeviceName().equalsIgnoreCase(removedDevices[i])) {
                        deviceList.remove(j);
                    }
                }
            }
        }
        if (failedDevices != null && failedDevices.length > 0) {
            for (int i = 0; i < failedDevices.length; i++) {
                removedDevList.add(failedDevices[i]);
                for (int j = 0; j < deviceList.size(); j++) {
                    if (deviceList.get(j).getDeviceName().equalsIgnoreCase(failedDevices[i])) {
                        deviceList.remove(j);
                    }
                }
            }
        }
        AlertDialog(GalaxyRemoveDeviceActivity.this, getString(infoMessageId));
    }


    /**
     * Handles failed names only; its dialog's OK returns straight to the caller instead of
     * refreshing the list.
     */
    private void displayMessage(final int infoMessageId) {
        if (failedDevices != null && failedDevices.length > 0) {
            for (int i = 0; i < failedDevices.length; i++) {
                removedDevList.add(failedDevices[i]);
                for (int j = 0; j < deviceList.size(); j++) {
                    if (deviceList.get(j).getDeviceName().equalsIgnoreCase(failedDevices[i])) {
                        deviceList.remove(j);
                    }
                }
            }
        }
        AlertInvalidDevcieDialog(GalaxyRemoveDeviceActivity.this, getString(infoMessageId));
    }

    /**
     * OK keeps the screen open and refreshes the rows through updateDevcieList.
     */
    public void AlertDialog(Context mContext, String msg) {

        mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (msg != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    updateDevcieList();
                }
            });
        }
    }

    /**
     * OK sends the collected names back with result code 2 and closes the screen.
     */
    public void AlertInvalidDevcieDialog(Context mContext, String msg) {

        mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (msg != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    StringBuilder remvedDev = new StringBuilder();
                    for (int i = 0; i < removedDevList.size(); i++) {
                        remvedDev.append(removedDevList.get(i));
                        remvedDev.append("\n");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("REMOVE-DEVICE", remvedDev.toString());
                    setResult(2, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Shown when no rows remain; OK returns the collected names the same way as cancel.
     */
    public void AlertSuccessDialog(Context mContext, String msg) {

        mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
        mDialog = mGalaxyWidgets.mAlertDialog;
        if (msg != null) {
            Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
            mButtonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    StringBuilder remvedDev = new StringBuilder();
                    for (int i = 0; i < removedDevList.size(); i++) {
                        remvedDev.append(removedDevList.get(i));
                        remvedDev.append("\n");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("REMOVE-DEVICE", remvedDev.toString());
                    setResult(2, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each entry becomes an unselected Device holding only its name. The adapter is created once,
     * here, and shares deviceList; a null or empty list shows no_device_found instead.
     */
    private void updateList(ArrayList<DeviceListResponse> devList) {
        if (devList != null && devList.size() > 0) {
            for (int i = 0; i < devList.size(); i++) {
                Device device = new Device();
                device.setDeviceName(devList.get(i).getDeviceName());
                device.setSelected(false);
                deviceList.add(device);
            }
            Adapter = new RemoveListAdapter(this, deviceList);
            deviceListView.setAdapter(Adapter);
        } else {
            displaySuccessMessage(R.string.no_device_found);
        }
    }


    /**
     * The WeakReference keeps a pending call from holding the activity alive; DevList is this
     * request's names.
     */
    private class removeDeviceResponse implements Callback<DeviceRemoveResponse> {
        private WeakReference<GalaxyRemoveDeviceActivity> activityRef;
        private ArrayList<String> DevList;

        public removeDeviceResponse(GalaxyRemoveDeviceActivity activity, ArrayList<String> selDevList) {
            this.activityRef = new WeakReference<>(activity);
            this.DevList = selDevList;
        }

        @Override
        public void onResponse(Call<DeviceRemoveResponse> call, Response<DeviceRemoveResponse> response) {
            Log.i(getClass().getName(), "response " + response);
            GalaxyRemoveDeviceActivity activity = activityRef.get();
            // Replies for a collected or finishing activity are ignored.
            if (activity != null && !activity.isFinishing()) {

                String resultCode = requestRespnse.removeDeviceStatusCode(response);
                if (resultCode != null && !resultCode.trim().isEmpty()) {
                    if (resultCode.equalsIgnoreCase("success")) {
                        /*On successful removal of the devices*/
                        final DeviceRemoveResponse results = response.body();
                        dismissProgressDialog();
                        // Codes 1 and 3 show remove_success and code 2 shows invalid_dev; each
                        // stores both name arrays first. Any other code closes the progress dialog
                        // and shows nothing.
                        if (results.getCode() == 1) {
                            removedDevices = results.getRemovedDevices();
                            failedDevices = results.getFailedDevices();
                            selDeviceList = new ArrayList<>();
                            displaySuccessMessage(R.string.remove_success);
                        } else if (results.getCode() == 2) {
                            removedDevices = results.getRemovedDevices();
                            failedDevices = results.getFailedDevices();
                            selDeviceList = new ArrayList<>();
                            displaySuccessMessage(R.string.invalid_dev);
                        } else if (results.getCode() == 3) {
                            removedDevices = results.getRemovedDevices();
                            failedDevices = results.getFailedDevices();
                            selDeviceList = new ArrayList<>();
                            displaySuccessMessage(R.string.remove_success);
                        }
                    } else if (resultCode.equalsIgnoreCase("INVALID_INPUTS")) {
                        dismissProgressDialog();
                        displayMessage(R.string.invalid_dev);
                        // Runs after the dialog appears but before the user can tap OK, so these
                        // names are in the returned result.
                        removedDevList.addAll(DevList);
                    } else if (resultCode.equalsIgnoreCase("INVALID_SESSION")) {
                        // The progress dialog is left for authenticateApi to close.
                        authenticateApi();
                    } else {
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                    displayErrorMessage(R.string.processing_error);
                }
            }
        }

        @Override
        public void onFailure(Call<DeviceRemoveResponse> call, Throwable t) {
            // Here a "timeout" message and a failed host lookup both show connection_error;
            // anything else, null included, shows no_network_error.
            String errorMes = t.getMessage();
            dismissProgressDialog();
            if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.equalsIgnoreCase("timeout"))
                displayErrorMessage(R.string.connection_error);
            else if (errorMes != null && !errorMes.trim().isEmpty() && errorMes.contains("No address associated with hostname"))
                displayErrorMessage(R.string.connection_error);
            else
                displayErrorMessage(R.string.no_network_error);
        }
    }
    @Override
    public void onBackPressed() {
        // Returns the same result as the cancel header and finishes directly, without calling
        // super.
        StringBuilder remvedDev = new StringBuilder();
        for (int i = 0; i < removedDevList.size(); i++) {
            remvedDev.append(removedDevList.get(i));
            remvedDev.append("\n");
        }
        Intent intent = new Intent();
        intent.putExtra("REMOVE-DEVICE", remvedDev.toString());
        setResult(2, intent);
        finish();

    }
}
