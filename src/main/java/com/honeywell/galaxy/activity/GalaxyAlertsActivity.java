/*
 * Lists the SMS inbox messages received from a phone number the user enters, as the event alerts
 * screen. The number is restored from the "SettingPrefs" preferences in onCreate and saved there
 * on each search. UpdateAlertLogsTask then reads the inbox off the main thread and fills the
 * shared alertList, which onPostExecute binds to the list or replaces with a no-alerts message.
 * The activityRunning flag is cleared in onPause, onStop and on back, so a task that finishes late
 * does not touch the views. The connection listener is held only between onResume and onPause.
 */
package com.honeywell.galaxy.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.List;

public class GalaxyAlertsActivity extends GalaxyBaseActivity implements GalaxyConnectionListener,
		View.OnClickListener {

	private ListView alertListView;
	private List<String> alertList;
	private SharedPreferences mSettingPrefs;
	private String phoneNo;
	private EditText phoneNoView;
	TextView resultmsg;
	private Button mButtonEvents;
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts);
		activityRunning = true;


		mButtonEvents = (Button) findViewById(R.id.menulog);

		setActivityName(getString(R.string.event_alert));

		alertList = new ArrayList<String>();

		mSettingPrefs = getSharedPreferences("SettingPrefs", Context.MODE_PRIVATE);
		phoneNo = mSettingPrefs.getString("PhoneNumber", "");
		phoneNoView = (EditText) findViewById(R.id.editText_mobile_number);
		phoneNoView.setText(phoneNo);
		alertListView = (ListView) findViewById(R.id.alert_list);
		resultmsg=(TextView)findViewById(R.id.noalerts);

		// Marks the Events menu button as the current selection: red, with the selected icon, and
		// not clickable.
		if (mButtonEvents != null) {
			mButtonEvents.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_events_selected), null, null);
			mButtonEvents.setTextColor(getResources().getColor(R.color.red));
			mButtonEvents.setClickable(false);
		}


	}

	/** {@inheritDoc} */
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderBase.class;
	}

	/**
	 * Opens the events log and finishes this screen, so the two screens do not stack.
	 */
	public void ViewEventActivity(View v) {
		Intent intent = new Intent(this, GalaxyEventsActivity.class);
		startActivity(intent);
		finish();
	}

	public void onAlertSearchClicked(View v) {
		phoneNoView.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneNoView.getWindowToken(), 0);
		phoneNo = phoneNoView.getText().toString().trim();
		// A blank or all-space number only shows a toast; nothing is saved or queried.
		if (phoneNo.length() == 0) {
			GalaxyToast(getApplicationContext(),
					getString(R.string.setup_valid_phone_no));
		} else {
			// Clears the previous results before the task starts, because the task appends to
			// alertList rather than replacing it.
			alertList.clear();
			resultmsg.setVisibility(View.INVISIBLE);
			alertListView.setAdapter(null);
			SharedPreferences.Editor e = mSettingPrefs.edit();
			e.putString("PhoneNumber", phoneNo);
			// commit writes synchronously, so the number is stored before the search begins.
			e.commit();
			new UpdateAlertLogsTask(phoneNo).execute();

		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {

	}

	/** {@inheritDoc} */

	@Override
	protected void onStart() {
		super.onStart();
		activityRunning = true;
		
		if (GalaxyPanelConstants.checkDimension()) {
			
		}

	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		activityRunning = false;
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		activityRunning = false;
		// Paired with onResume, which adds the listener back unless killApp is set.
		GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
		GalaxyWidgets.dismissAlert();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		// When killApp is set, the screen closes instead of registering for connection events
		// again.
		if (GalaxyPanelConstants.killApp) {
			finish();
		} else {
			activityRunning = true;
			GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		activityRunning = false;
		super.onBackPressed();
	}

	/** {@inheritDoc} */
	@Override
	public void onMessage(String meesage) {
	}

	/** {@inheritDoc} */
	@Override
	public void onStatusChange(short status) {
	}

	@Override
	public void onConnectionState(int state) {
		// Every state other than CONNECTED is passed to onErrorState.
		if (state != GalaxyConnectionStates.CONNECTED.getValue()){
		
			onErrorState(state);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPollResponseChanges() {

	}

	public class UpdateAlertLogsTask extends AsyncTask<Void, String, Integer> {
		/**
		 * The count of matching messages. onPostExecute uses it to choose between the list and the
		 * no-alerts text, because the returned Integer is always 0.
		 */
		int msgCount = 0;
		String phone;

		public UpdateAlertLogsTask(String phone) {
			super();
			this.phone = phone;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ContentResolver cr = getApplicationContext().getContentResolver();
			Uri uri = Uri.parse("content://sms/inbox");
			Cursor messagesCursor = cr.query(uri, new String[] { "_id",
					"address", "body", "person" }, null, null, null);

			// moveToFirst finds no row on an empty cursor, so the count check guards the do-while,
			// which reads the first row before it advances.
			messagesCursor.moveToFirst();
			if (messagesCursor.getCount() > 0) {
				do {
					String address = messagesCursor.getString(messagesCursor
							.getColumnIndex("address"));
					// The sender must match the entered text exactly apart from letter case, so
					// "+15550100" and "5550100" count as different senders.
					if (address.equalsIgnoreCase(phone)) {
						String msgBody = messagesCursor.getString(messagesCursor
								.getColumnIndex("body"));
						alertList.add(msgBody);
						msgCount++;
					}
				} while (messagesCursor.moveToNext());

			}
			messagesCursor.close();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Skipped once the screen has paused or stopped; in that case onPause has already
			// dismissed the progress alert.
			if (activityRunning) {
				
				GalaxyWidgets.dismissAlert();
				if (msgCount>0) {
					alertListView.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getApplicationContext(), R.layout.listitem_alertmsg,
							alertList);
					alertListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					resultmsg.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress alert shown here is dismissed in onPostExecute or in onPause.
			GalaxyWidgets.customAlert(GalaxyAlertsActivity.this);
		}
	}

}
