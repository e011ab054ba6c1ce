/*
 * A remote keypad screen that mirrors a panel's display text and sends key presses through native
 * methods. A background AsyncTask loops while activityRunning is true. Every 100 ms it sends any
 * key queued by a button click and asks the native layer for a reply. Once keypressReplyLen
 * becomes nonzero, as updateRemoteKpdText sets it, the task publishes progress, and the UI thread
 * renders and clears the buffer in displayText. The key fields, the reply buffer and
 * activityRunning are shared between the UI thread and the task thread. The lifecycle methods
 * switch the keypad on and off and restart the task when needed.
 */
package com.honeywell.galaxy.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.communication.GalaxyPanelFunctions;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.AsyncTaskTools;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxyapp.R;

import java.util.Arrays;

public class GalaxyRemoteKeypadActivity extends GalaxyBaseActivity {

    Button mButtonKeypad;
    TextView mTextViewKey;
    TextView remoteKpdTextView;

    /**
     * The buffer holds 256 entries, but updateRemoteKpdText fills at most 33 of them: 16
     * characters, a newline, then 16 more.
     */
    short[] keypressReplyBuff;
    int keypressReplyLen;
    String remoteKpdString;
    /**
     * keypress and SendKeyFlag are set by clicks and consumed by the task. If two clicks land
     * before the task checks the flag, only the last key is sent.
     */
    int keypress;
    String key;
    boolean SendKeyFlag;
    KeypadUpdateTask KeypadUpdate;

    private native void sendKeypressNative(int key);

    private native void sendMultiKeysArrayNative(int[] a, int size);

    private native void getKeypressReplyNative();

    private native void ActivateKeypadForNewFirmware(boolean isKeypadActivated);

    private native void SendDispCom();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_keypad);
        setActivityName(getString(R.string.btn_title_keypad));
        // The overlay shows until hideOverLay has stored a count of 1.
        int ViewCount = mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_KEYPAD,0);
        if(ViewCount==0) showOverLay();
        // Highlights the keypad entry in the menu and makes it unclickable on this screen.
        mButtonKeypad = (Button) findViewById(R.id.menuKeypad);
        if (mButtonKeypad != null) {
            mButtonKeypad.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                    R.drawable.ic_menu_keypad_selected), null,
                    null);
            mButtonKeypad.setTextColor(getResources().getColor(R.color.red));
            mButtonKeypad.setClickable(false);
        }

        remoteKpdTextView = (TextView) findViewById(R.id.keypadText);
        keypressReplyBuff = new short[256];
        keypressReplyLen = 0;
        SendKeyFlag = false;

        // Without a network no task is created, so KeypadUpdate stays null, and onResume will not
        // start one later.
        if(checkNetworkConnection()) {
            activityRunning=true;
            ActivateKeypadForNewFirmware(true);
            KeypadUpdate = new KeypadUpdateTask();
            AsyncTaskTools.execute(KeypadUpdate);
        }else{
            onErrorState(R.string.connection_no_network);
        }

    }

    protected void closeKeypad() { // Deactivates the keypad and sends ESC keys
        ActivateKeypadForNewFirmware(false);
        /* Send ESC key */
        int kpdlen1 = 0;
        // All eight entries get the same code, so kpdlen1 ends at 8.
        int[] kpdkey1 = new int[8];
        for (int i = 0; i < kpdkey1.length; i++) {
            kpdkey1[i] = 0x0D;
            kpdlen1++;
        } // ESC key code in HEX
        sendMultiKeysArrayNative(kpdkey1, kpdlen1);
    }

    public void onKeypadButtonClick(View aButton) { // The clicked button's tag holds its key code
        key = (String) aButton.getTag();
        // The tag must be a decimal string; a null or non-numeric tag makes parseInt throw
        // NumberFormatException.
        keypress = Integer.parseInt(key);
        SendKeyFlag = true;

    }

    /**
     * Skips the first three bytes and masks each byte to 0..255. For example, with reply_length
     * 40, bytes 3-18 fill the first row, a newline goes in at index 16, bytes 19-34 fill the
     * second row, and the loop stops at j 33. A reply_length of 1 to 3 sets the length to 0, and 0
     * or less leaves it unchanged.
     */
    public void updateRemoteKpdText(byte[] keypressReplyRaw,
                                    int reply_length) {
        if (reply_length > 0) {
            int j = 0;
            for (int i = 3; i < reply_length; i++) {
                keypressReplyBuff[j++] = (short) (keypressReplyRaw[i] & 0xFF);
                if (j == 16) {
                    keypressReplyBuff[j++] = 10; // Adding new line after the first row
                }
                if (j == 33)
                    break;
            }
            keypressReplyLen = j;
        }
    }

    /**
     * Runs on the UI thread. Clearing the buffer and length afterwards makes the poll loop wait
     * for a fresh reply. An empty result keeps the previous text on screen but still resets the
     * buffer.
     */
    public void displayText() {
        remoteKpdString = bytesToStringUTFCustom();
        if (remoteKpdString != null) {
            if (remoteKpdString.length() > 0) {
                remoteKpdTextView.setText(remoteKpdString);
            }
            remoteKpdString = "";
            Arrays.fill(keypressReplyBuff, (short) 0);
            keypressReplyLen = 0;
        }

    }

    /**
     * Values 0xB0 and 0xDB become box glyphs, and every other value is cast straight to a char.
     * Cyrillic mapping is tried first. Otherwise, language variant 0x5C or 0x03 selects the
     * Swedish decoding, and any other variant returns the characters unchanged.
     */
    public String bytesToStringUTFCustom() {
        char[] buffer = new char[keypressReplyLen];
        char charToAdd;
        for (int i = 0; i < buffer.length; i++) {
            if (keypressReplyBuff[i] == 0xB0)
                charToAdd = '\u25a1'; // WHITE SQUARE
            else if (keypressReplyBuff[i] == 0xDB)
                charToAdd = '\u2588'; // FULL BLOCK
            else
                charToAdd = (char) keypressReplyBuff[i];
            buffer[i] = charToAdd;
        }

        if (GalaxyPanelFunctions.isCyrillicMappingRequired()) {
          return GalaxyPanelUtils.decodeCp1251(buffer);
        }
        if ((GalaxyPanelFunctions.getLanguageVariant() == 0x5C)
                || (GalaxyPanelFunctions.getLanguageVariant() == 0x03)) {
            return GalaxyPanelUtils.decode_Swedish(buffer);
        }
        return new String(buffer);
    }

    private class KeypadUpdateTask extends AsyncTask<Boolean, Void, String> {

        @Override
        protected String doInBackground(Boolean... val) {

            // The outer loop ends only when activityRunning is false. The inner loop polls every
            // 100 ms until a reply has a length or activityRunning is false, and ignores
            // interrupts. A queued key is sent at most once per flag set.
            while (activityRunning) {
                // Poll until the panel returns a reply
                do {
                    // The key goes out before each sleep, so a click is sent within about 100 ms
                    // while the loop is polling.
                    if (SendKeyFlag) {
                        sendKeypressNative(keypress);
                        SendKeyFlag = false;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                    getKeypressReplyNative();
                } while (keypressReplyLen == 0 && activityRunning);

                setProgress(0);
                // publishProgress only schedules displayText. Since the do-while body always runs
                // once, the loop waits at least 100 ms before it can publish again.
                publishProgress();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A task that ended just as the screen came back (after onResume looked) is followed
            // by a new one.
            if (activityRunning) {
                KeypadUpdate = new KeypadUpdateTask();
                AsyncTaskTools.execute(KeypadUpdate);
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            displayText();
        }
    }

    @Override
    public void onDestroy() {

        // closeKeypad also runs in onStop, so a stop followed by destroy sends the deactivation
        // and key sequence twice.
        closeKeypad();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the flag here lets a task started in onResume loop again after a stop. The
        // keypad itself is switched on only in onResume.
        activityRunning = true;
        ActivateKeypadForNewFirmware(false);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag ends both polling loops and stops onPostExecute from restarting the
        // task.
        activityRunning = false;
        ActivateKeypadForNewFirmware(false);
        closeKeypad();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only deactivates the keypad. activityRunning stays true, so the task keeps polling while
        // paused.
        ActivateKeypadForNewFirmware(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivateKeypadForNewFirmware(true);
        // The polling task ends when the screen pauses or stops, so a new one starts here.
        if (KeypadUpdate != null && KeypadUpdate.getStatus() == AsyncTask.Status.FINISHED) {
            KeypadUpdate = new KeypadUpdateTask();
            AsyncTaskTools.execute(KeypadUpdate);
        }
    }

    @Override
    public Class<?> setSlidingMenu() {

        // This screen uses the base sliding-menu builder.
        return SlidingMenuBuilderBase.class;
    }

    public boolean checkNetworkConnection() {

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected.
        // getActiveNetworkInfo gives null when there is no default network.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void showOverLay(){
        ((FrameLayout)findViewById(R.id.frameLayout_keypad)).setVisibility(View.VISIBLE);
    }
    /**
     * Takes a View so it can be bound as a click handler. The stored 1 keeps onCreate from showing
     * the overlay again, and commit writes it synchronously.
     */
    public void hideOverLay(View view){
        ((FrameLayout)findViewById(R.id.frameLayout_keypad)).setVisibility(View.GONE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(GalaxyPanelConstants.VIEW_COUNT_KEYPAD, 1);
        editor.commit();
    }

}
