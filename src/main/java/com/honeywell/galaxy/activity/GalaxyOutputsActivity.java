/*
 * Lists the panel's outputs, lets the user filter them by type name or output name, and polls the
 * panel for status changes on a background thread. All panel traffic goes through the native
 * methods at the end. onCreate either runs an OutputAsynchTask, which clears outputList, fills it
 * in the background from GetOutput and then publishes it on the UI thread, or, when coming back
 * from the icon grid, reuses Global.OUTPUT_LIST. After a successful fetch StatusThread is started;
 * onPause and onStop close it and switch the firmware output modes off. A fetch that finishes
 * while the screen is not running is repeated in onResume. Back and the footer buttons only
 * navigate once isAllOutputsSetInPanel returns true.
 */
package com.honeywell.galaxy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.OutputListAdapter;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.model.Output;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.AsyncTaskTools;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalaxyOutputsActivity extends GalaxyBaseActivity {

	private Button mButtonOutput;

	private ListView outputListView;
	private OutputListAdapter adapter;
	private List<Output> outputList= new ArrayList<Output>();
	TextView outputMsg;
	private EditText outputSearch;
	static int count = 0;
	StatusThread statusThread;
	/**
	 * Loop flag of StatusThread. It is set on the polling thread and cleared from the UI thread by
	 * close() and outputStatusChangeCallback, so it is volatile.
	 */
	volatile boolean resultUpdated = false;
	/**
	 * Set when OutputAsynchTask finishes while activityRunning is false; onResume then clears it
	 * and starts the fetch again.
	 */
	boolean fetchDropped = false;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
    ArrayList<Output> sortedList;
	/**
	 * Stays "0" when the intent has no extras, which sends onCreate down the panel-fetch path.
	 */
	String isIconScreen = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_output);
		sortedList = new ArrayList<Output>();
        outputSearch = (EditText) findViewById(R.id.outputSearch);
		preferences = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
		mButtonOutput = (Button) findViewById(R.id.menuOutput);
		outputList = new ArrayList<Output>();
		outputListView = (ListView) findViewById(R.id.output_list);
		outputMsg = (TextView) findViewById(R.id.nooutput);
		outputSearch.addTextChangedListener(new SearchTextWatcher());
		setActivityName(getString(R.string.btn_title_output));
		int ViewCount=mSharedPreferences.getInt(
				GalaxyPanelConstants.VIEW_COUNT_OUTPUT, 0);
		// The overlay appears until hideOverLay stores 1 under VIEW_COUNT_OUTPUT, so it is only
		// seen on visits before it is dismissed.
		if (ViewCount == 0) {
			showOverLay();
		}

		if(mButtonOutput != null){
			mButtonOutput.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_output_selected),null, null);
		}
		mButtonOutput.setTextColor(getResources().getColor(R.color.red));
		mButtonOutput.setClickable(false);

        // check whether the output screen is shown from the image grid activity
		if(getIntent() != null && getIntent().getExtras() != null)
		{
            isIconScreen = getIntent().getExtras().getString("FROM_ICON_SCREEN");
		}
        // "0" fetches from the panel. "1" (return from the icon grid) shows and filters
        // Global.OUTPUT_LIST, if it is non-empty.
        if(isIconScreen.equals("0"))
        {
              // With no connected network the screen shows the error state and no fetch is
              // started.
              if(checkNetworkConnection()){
                  ActivateOutputForNewFirmware(true);
                  Log.i("GALAXY-OUTPUT","OutputAsynchTask called...");
                  AsyncTaskTools.execute(new OutputAsynchTask(1));
              }else{
                  onErrorState(R.string.connection_no_network);
              }
        }
        else if(isIconScreen.equals("1") && Global.OUTPUT_LIST.size() > 0)
        {
            // outputList and Global.OUTPUT_LIST become the same list object, so clearing one
            // empties the other.
            outputList = Global.OUTPUT_LIST;
            if(outputListView.getAdapter() == null)
		    {
		     	Log.i("GALAXY-OUTPUT","called...");
		    	adapter = new OutputListAdapter(getApplicationContext(), getLayoutInflater(),Global.OUTPUT_LIST);
		    	outputListView.setAdapter(adapter);
		    }
		    else{
		    	Log.i("GALAXY-OUTPUT","called...");
            }

        }
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderBase.class;
	}

	/**
	 * outputList can be the same object as Global.OUTPUT_LIST (see onCreate and onPostExecute), so
	 * this also empties the global cache.
	 */
	public void clearBuffer(){
		if(outputList!=null){
			outputList.clear();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityRunning=true;
		Log.i("GALAXY-OUTPUT","onStart called...");
		if(GalaxyPanelConstants.checkDimension()){
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityRunning=false;
		ActivateOutputForNewFirmware(false);
		ActivateOutputStatusForNewFirmware(false);
		Log.i("GALAXY-OUTPUT","onStop called...");
		// Runs on every stop, so isAfterLogin is false from the first time this screen leaves the
		// foreground.
		Global.isAfterLogin=false;
		if(statusThread != null){
			statusThread.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityRunning=false;
		ActivateOutputForNewFirmware(false);
		ActivateOutputStatusForNewFirmware(false);
		GalaxyWidgets.dismissAlert();
		if(statusThread != null)
		{
			statusThread.close();
		}
		Log.i("GALAXY-OUTPUT","onPause called...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GalaxyPanelConstants.killApp == true) {
			finish();
			Log.i("GALAXY-OUTPUT","onResume called...");
		} else {
			Log.i("GALAXY-OUTPUT","onResume called...");
			// A fetch whose outputs came in while the screen was paused is made again.
			if (fetchDropped) {
				fetchDropped = false;
				ActivateOutputForNewFirmware(true);
				AsyncTaskTools.execute(new OutputAsynchTask(1));
			}
		}
	}

	/**
	 * Clearing resultUpdated ends StatusThread's loop once its current GetOutputStatusChange call
	 * returns. After that, status mode is switched on and the native status update is stopped.
	 */
	public void outputStatusChangeCallback() {
		resultUpdated = false;
		Log.i("GALAXY-OUTPUT","outputStatusChangeCallback called...");
		ActivateOutputStatusForNewFirmware(true);
		OutputStatusUpdateStop();
	}

    @Override
    public void onBackPressed() {
		Log.i("GALAXY-OUTPUT","onBackPressed called...");
		// While the panel reports outputs still being set, back is refused and a "wait" toast is
		// shown.
		if(isAllOutputsSetInPanel()){
			activityRunning=false;
			super.onBackPressed();
			if(statusThread != null){
				statusThread.close();
			}
		}else{
			GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
		}
    }

	/**
	 * Each call starts a new thread and replaces the reference in statusThread. Because
	 * resultUpdated is shared, close() on any StatusThread stops every loop that is running.
	 */
	private void checkForUpdates() {
		statusThread = new StatusThread();
		statusThread.start();
	}

	public void setOutputStatusInFirmware(int status, int outputIndex) {
		Log.i("GALAXY-OUTPUT",status +" "+outputIndex);
		setOutputStatus(status, outputIndex);
	}

	/**
	 * id is used directly as an array index, and checkDimension picks between the Dimension and
	 * Flex tables of type names.
	 */
	private String getOutputTypeString(int id){
		String result;
		if(GalaxyPanelConstants.checkDimension()){
			result=Global.OutputTypeArrayDimension[id];
		}else{
			result=Global.OutputTypeArrayFlex[id];
		}
		return result;
	}


	private void showOverLay() {
		((FrameLayout) findViewById(R.id.frameLayout_output)).setVisibility(View.VISIBLE);
	}

	public void hideOverLay(View v) {
		((FrameLayout) findViewById(R.id.frameLayout_output)).setVisibility(View.GONE);
		// Writing 1 is what keeps showOverLay from running in later onCreate calls.
		SharedPreferences.Editor edit=mSharedPreferences.edit();
		edit.putInt(GalaxyPanelConstants.VIEW_COUNT_OUTPUT, 1);
		edit.commit();

	}

	public boolean checkNetworkConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// Returns false when there is no active network as well as when the network is not
		// connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void GalaxyAlert(Context mContext, String msg) {
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		// The OK button only gets its handler when msg is non-null. Its handler sets isRefresh and
		// opens the homepage with "Adding" set to 0.
		if(msg != null){
		Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
		mButtonAlert.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				GalaxyPanelConstants.isRefresh = true;
				Intent i = new Intent(GalaxyOutputsActivity.this,
						GalaxyHomepageActivity.class);
				i.putExtra("com.honeywell.galaxy.Adding", 0);
				startActivity(i);
			}
		});
		}
	}

	@Override
	public void footerClickEvent(View v) {
		switch (v.getId()) {
		case R.id.menuSecurity:
			Log.i("GALAXY-OUTPUT","footerClickEvent in output..security");
			// Each footer action first checks that no output change is pending in the panel, and
			// shows the same "wait" toast if one is.
			if(isAllOutputsSetInPanel()){
				if(statusThread != null){
					statusThread.close();
				}
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_menu_security_selected), null,null);
				((Button) v).setTextColor(getResources().getColor(R.color.red));
				if (!Global.GROUP_CHOICE_DISABLED) {
					GalaxyPanelConstants.isHomeScreen = true;
				}

				Intent homepagIntent = new Intent(this,GalaxyHomepageActivity.class);
				homepagIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homepagIntent);
			}else{
				GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
			}
			break;
		case R.id.menulog:
			GalaxyPanelConstants.isHomeScreen = false;
			Log.i("footerClickEvent"," in output..events");
			if(isAllOutputsSetInPanel()){
				// The events screen needs user level 4 or higher; lower levels get the
				// insufficient-rights alert.
				if (GalaxyPanelConstants.userLevel >= 4) {
					Intent evenIntent = new Intent(this,GalaxyEventsActivity.class);
					evenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(evenIntent);
					((Button) v).setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_menu_events_selected),null, null);
					((Button) v).setTextColor(getResources().getColor(R.color.red));
				} else {
					GalaxyAlert(this,getString(R.string.Insufficient_Access_Rights));
				}
			}else{
				GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
			}
			break;
		case R.id.menuKeypad:
			GalaxyPanelConstants.isHomeScreen = false;
			Log.i("footerClickEvent"," in output..keypad");
			if(isAllOutputsSetInPanel()){
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_menu_keypad_selected),null, null);
				((Button) v).setTextColor(getResources().getColor(R.color.red));
				Intent keypadIntent = new Intent(this,GalaxyRemoteKeypadActivity.class);
				keypadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(keypadIntent);
			}else{
				GalaxyToast(getApplicationContext(), getString(R.string.wait_previous_action));
			}
			break;
		}
	}


	public boolean CheckAllOutputsSetInPanelSide() {
		return isAllOutputsSetInPanel();
	}

	/**
	 * Calls GetOutputStatusChange again and again, ignoring its result, until resultUpdated is
	 * cleared.
	 */
	private class StatusThread extends Thread {
		@Override
		public void run() {
			// The flag is set at the start of run so the loop keeps going until close() or
			// outputStatusChangeCallback clears it.
			resultUpdated = true;
			while (resultUpdated) {
				Log.i("GALAXY-OUTPUT","outputs...");
				GetOutputStatusChange();
			}
		}

		public void close() {
			resultUpdated = false;
			OutputStatusUpdateStop();
		}
	}

	private class OutputAsynchTask extends
	AsyncTask<Integer, Output, Integer> {
		int type;
		public OutputAsynchTask(int reqType) {
			type = reqType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			clearBuffer();
			// Type 1, the only type this class creates, also shows the progress alert, but not
			// while the activity is finishing.
			if (type == 1) {
				if(!isFinishing()){
					GalaxyWidgets.customAlert(GalaxyOutputsActivity.this);
				}
			}
		}

		@Override
		protected Integer doInBackground(Integer... val) {
			int noOfOutputs=0;
			Integer result = 0;
			// The count only decides whether GetOutput is called; the rights check below can still
			// end the task with 404.
			noOfOutputs =GetOutputCount();
			boolean validUserlevel=GetOutputUserLevel();
			if(!validUserlevel){
				// 404 is this class's own marker for insufficient rights, which onPostExecute
				// turns into an alert.
				result=404;
				return result;
			}
			// A count of 0, or GetOutputReceivedStatus returning false, returns 0 with an empty
			// list, which onPostExecute shows as the "no output" message.
			if(noOfOutputs > 0){
				boolean receivedStatus=GetOutputReceivedStatus();
				if(receivedStatus){
					Output [] array=GetOutput();
					for(int i =0; i < array.length;i++){
						outputList.add(array[i]);
					}

					if(outputList != null && outputList.size() > 0)
			    	{
						for (Output ob: outputList) {
							Log.i("GALAXY-OUTPUT", "OUTPUT_FLAG op index from panel..index "+ob.getOutputIndex());
							Log.i("GALAXY-OUTPUT", "OUTPUT_FLAG op staus from panel..status "+ob.getStatus());
						}
			    	}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			if (status == 404) {
				GalaxyAlert(GalaxyOutputsActivity.this,
						getString(R.string.Insufficient_Access_Rights));
			} else {
				// Results are applied only while the activity is running; otherwise onResume
				// fetches them again.
				if(activityRunning) {
					// The cache becomes the same object as outputList, so a later clearBuffer also
					// empties Global.OUTPUT_LIST.
					Global.OUTPUT_LIST = outputList;
					if(outputList.size() == 0){
						outputMsg.setVisibility(View.VISIBLE);
						outputSearch.setEnabled(false);
						// The progress alert is dismissed on both the empty and the filled path,
						// but not on the dropped path.
						GalaxyWidgets.dismissAlert();
					}
					else{
						outputListView.setVisibility(View.VISIBLE);
						if(outputListView.getAdapter() == null)
						{
							Log.i("GALAXY-OUTPUT","OUTPUT_FLAG op adapter null..called..");
							adapter = new OutputListAdapter(getApplicationContext(), getLayoutInflater(),outputList);
							outputListView.setAdapter(adapter);
						}
						else{
							Log.i("GALAXY-OUTPUT","OUTPUT_FLAG op adapter before refill ..called..");
							Log.i("GALAXY-OUTPUT","OUTPUT_FLAG op adapter list size .."+outputList.size());
							// An existing adapter is kept and notified instead of being replaced.
							adapter.notifyDataSetChanged();
						}
						GalaxyWidgets.dismissAlert();
						/* Status thread will start if the User Level is sufficient */
						checkForUpdates();
					}
				} else {
					// Nothing is shown and the alert stays up. onResume sees this flag and repeats
					// the fetch.
					fetchDropped = true;
				}

			}
		}
	}

	/**
	 * Filters outputList case-insensitively using the default locale and rebinds the list with a
	 * new adapter on every edit. With text "ab", an output whose type name contains "ab" is added
	 * first; its name is then skipped because sortedList already holds it. An output whose type
	 * name does not match but whose name contains "ab" is added by the second test. Empty text
	 * restores the full outputList.
	 */
	private class SearchTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			String text = outputSearch.getText().toString().toLowerCase(Locale.getDefault());
			int textlength = text.length();
			Log.i("GALAXY-OUTPUT",text);
			sortedList.clear();
			if(textlength == 0){
				outputListView.setAdapter(new OutputListAdapter(GalaxyOutputsActivity.this,
	                    getLayoutInflater(),outputList));
			}else{
				if(outputList.size() > 0){
					for(int i=0;i < outputList.size();i++){
						// This only skips type names shorter than the query, which could not
						// contain it anyway.
						if(textlength <= getOutputTypeString(outputList.get(i).getOutputType()).length()) {
							if (getOutputTypeString(outputList.get(i).getOutputType()).toLowerCase(Locale.getDefault()).contains(text))
							{
								sortedList.add(outputList.get(i));
							}
						}
						// Outputs with a null or empty name take part only in type matching, and an
						// output already matched by type is not added again.
						if(!sortedList.contains(outputList.get(i)) && outputList.get(i).getOutputName() != null &&
								textlength <= outputList.get(i).getOutputName().length() &&
								outputList.get(i).getOutputName().length() > 0) {
							if (outputList.get(i).getOutputName().toLowerCase(Locale.getDefault()).contains(text))
							{
								sortedList.add(outputList.get(i));
							}
						}
					}
				}
				outputListView.setAdapter(new OutputListAdapter(GalaxyOutputsActivity.this,
	                    getLayoutInflater(),sortedList));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	private native int GetOutputCount();

	private native Output[] GetOutput();

	private native boolean GetOutputUserLevel();

	private native boolean isAllOutputsSetInPanel();

	private native Output[] GetOutputStatus();

	/**
	 * Switched on before each fetch and switched off in onPause and onStop.
	 */
	private native void ActivateOutputForNewFirmware(boolean status);

	private native boolean ActivateOutputStatusForNewFirmware(boolean status);

	private native boolean GetOutputReceivedStatus();

	/**
	 * StatusThread calls this repeatedly while resultUpdated is true, and does not use the boolean
	 * it returns.
	 */
	private native boolean GetOutputStatusChange();

	private native void OutputStatusUpdateStop();

	private native void setOutputStatus(int outputStatus ,int index);
}
