/*
 * Shows the panel's event log for a chosen time range, fetched through native calls, in a list
 * with user and zone names filled in. onCreate builds the screen and then reaches
 * loadLastHourEvents, either directly or after FetchZoneIndexAsynchTask has built the static zone
 * address table. The from/to date fields are shared state: loadLastHourEvents, the preset buttons
 * in fetchEvents and the date-time dialog write them, and UpdateEventLogsTask reads them on its
 * background thread. That task polls entries until the native status ends, then collects user ids
 * and zone addresses and caches their names in static tables before onPostExecute shows the list.
 * activityRunning stops both the polling and the display once the screen is stopped or left.
 */
package com.honeywell.galaxy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.EventLogAdapter;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.datetimepicker.DateTimePicker;
import com.honeywell.galaxy.segmentview.SegmentedGroup;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.AsyncTaskTools;
import com.honeywell.galaxy.utils.GalaxyPanelUtils;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GalaxyEventsActivity extends GalaxyBaseActivity implements OnClickListener {
	private ListView eventListView;
	TextView eventmsg;
	private List<String> eventList;
	private EventLogAdapter eventLogAdapter;
	/**
	 * Index passed to getEventLog; the task resets it to 0 for each fetch and advances it only
	 * after a usable entry.
	 */
	private int eventNumber;
	Calendar calendar;
	SimpleDateFormat df;
	String formattedToDayDate;
	private Button mButtonEvents,mButtonFromDate,mButtonToDate,mButtonAlert;
	/**
	 * Month fields are kept 1-based (Calendar.MONTH + 1) because they go straight to the native
	 * fetch calls.
	 */
	private int year,month,day,hour,min,fromYear,fromMonth,fromDay,fromHour,fromMin,toYear,toMonth,toDay,toHour,toMin;
	LinearLayout mLayoutAlert,mLayoutCustomDateSearch;
	/**
	 * Reply from getEventLog that ends a fetch at once with result 1.
	 */
	private static final String TXCOMFAIL = "TxComFail";
	private String phoneNo;

	private SharedPreferences mSettingPrefs;
	private EditText phoneNoView;

	boolean tabletSize;
	/**
	 * Older-firmware fetch: only the start of the range is sent, which is why the To button is
	 * hidden in that case.
	 */
	public native int fetchLogNativeFunction(int min,int hour,int day,int month,int year);
	public native int fetchLogNativeFunctionNewFirmware(int FromMin,int FromHour,int FromDay,int FromMonth,int FromYear,int ToMin,int ToHour,int ToDay,int ToMonth,int ToYear);
	/**
	 * getEventLog is polled by index for as long as getEventLogStatus returns true.
	 */
	public native String getEventLog(int index);
	public native boolean getEventLogStatus();
	/**
	 * Takes zero-based user indices and returns strings of the form "index|name".
	 */
	public native String[] getUserName( int[] Index,int i5Size);
	/**
	 * Takes zone indices looked up from EVENT_ZONES_ADDRESS_TABLE and returns "index|name"
	 * strings.
	 */
	public native String[] getZonesName(int[] Index,int i5Size);
	public native void exitEventLog();
	/**
	 * This class only adds to these two lists, so ids from earlier fetches stay in them;
	 * contains() keeps each id once.
	 */
	List<Integer> userIdList = new ArrayList<Integer >();
	List<Integer> zoneAddressList = new ArrayList<Integer >();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);
		tabletSize = getResources().getBoolean(R.bool.isTablet);
		setActivityName(getString(R.string.btn_title_events));

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Zero means the coach overlay has not been dismissed yet; hideOverLay stores 1.
		int ViewCount= mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_EVENTS, 0);
		if(ViewCount==0)
		{
		showOverLay();
		}

		calendar = Calendar.getInstance();
		df = new SimpleDateFormat("dd MMM yyyy   HH:mm");
		// Taken once here, so the "to" labels in loadLastHourEvents and OnDateTimeReset show the
		// time the screen was created, not the time of the tap.
		formattedToDayDate = df.format(calendar.getTime());

		activityRunning=true;
		eventNumber=0;
		eventListView = (ListView)findViewById(R.id.event_list);
		mButtonEvents = (Button) findViewById(R.id.menulog);
		mButtonFromDate = (Button) findViewById(R.id.button_Fromdate);
		mButtonToDate = (Button) findViewById(R.id.button_Todate);
		mButtonAlert = (Button) findViewById(R.id.btnAlert);
		mLayoutCustomDateSearch = (LinearLayout) findViewById(R.id.layout_date);

		// Runs before eventList is created, which is why clearBuffer checks for null; here it only
		// resets the button text colours.
		clearBuffer();
		
		if(mButtonEvents!=null){
			mButtonEvents.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_events_selected), null, null);
		}
		mButtonEvents.setTextColor(getResources().getColor(R.color.red));
		mButtonEvents.setClickable(false);
		eventmsg = (TextView)findViewById(R.id.noevents);

		// Old firmware sends no end time, so the To button is hidden; showDateTimeDialog checks
		// this visibility to decide whether to chain a second dialog.
		if(!GalaxyPanelConstants.isNewFirmware)
		{
			mButtonToDate.setVisibility(View.GONE);	
		}
       
		eventList = new ArrayList<String>();
		// The address table is static. When it is empty it is built first, because the zone-name
		// step of UpdateEventLogsTask maps addresses to indices through it.
		if(GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.size() == 0){
			AsyncTaskTools.execute(new FetchZoneIndexAsynchTask(this));
		}else{
			loadLastHourEvents();
		}

	}

	private void loadLastHourEvents() {
		
		// The end of the range is read before the shared calendar is moved back an hour. After
		// this, calendar stays one hour back, and OnDateTimeReset("TODAY") formats its date from
		// it.
		toDay = calendar.get(Calendar.DAY_OF_MONTH);
		toMonth=calendar.get(Calendar.MONTH)+1;
		toYear =calendar.get(Calendar.YEAR);
		toHour =calendar.get(Calendar.HOUR_OF_DAY);
		toMin =calendar.get(Calendar.MINUTE);


		// Adding -1 hour crosses day, month and year boundaries as needed: 00:30 becomes 23:30 of
		// the previous day, so the from and to day fields differ.
		calendar.add(Calendar.HOUR,-1);
		String LastHour = df.format(calendar.getTime());

        mButtonToDate.setText(getString(R.string.to_date)+ "\n" +formattedToDayDate);    	
		mButtonFromDate.setText(getString(R.string.from_date)+ "\n" +LastHour);    	

		fromDay=calendar.get(Calendar.DAY_OF_MONTH);
		fromMonth=calendar.get(Calendar.MONTH)+1;
		fromYear=calendar.get(Calendar.YEAR);
		fromHour=calendar.get(Calendar.HOUR_OF_DAY);
		fromMin = calendar.get(Calendar.MINUTE);

    	// The fetch starts only if the network check passes; otherwise an alert is shown and the
    	// list stays empty.
    	if(GalaxyPanelUtils.checkNetworkConnection(this)){
    		 AsyncTaskTools.execute(new UpdateEventLogsTask("OTHER"));
    	}else{
    		GalaxyAlert(this, getString(R.string.connection_no_network));
    	}
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderBase.class;
	}
	@Override
	protected void onStart() {
		super.onStart();   
		activityRunning=true;
		if(GalaxyPanelConstants.checkDimension()){

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityRunning = false;
	}

	@Override
	public void onBackPressed() {
		// Clearing the flag makes the background poll loop stop at its next check and makes
		// onPostExecute skip the display.
		activityRunning = false;
		//Dismiss the progress dialog if it is still shown.
		if(GalaxyWidgets.mProgressDialog != null){
			GalaxyWidgets.dismissAlert();
		}
		super.onBackPressed();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
		/**
		 * Custom picks turn the date buttons blue, so this resets them to the default colour and
		 * empties both the list and the adapter.
		 */
		public void clearBuffer() {
		
		mButtonFromDate.setTextColor(getResources().getColor(R.color.textcolor));
		mButtonToDate.setTextColor(getResources().getColor(R.color.textcolor));
		
		if(eventList!=null){
			eventList.clear();
		}
		
		if(eventLogAdapter!=null){
			eventLogAdapter.clear();
		}
	}

	@Override
	public void onClick(View v) {
		showDateTimeDialog(v);
	}
	
	/**
	 * finish() removes this screen from the back stack, so Back from the alerts screen does not
	 * return here.
	 */
	public void alertClicked(View v){
		Intent intent= new Intent(GalaxyEventsActivity.this,GalaxyAlertsActivity.class);
		startActivity(intent);
		finish();
	}
	
    /**
     * Builds a new dialog on each tap. Confirming From opens a second dialog for To when the To
     * button is visible, so a custom range picks both ends before any fetch. With To hidden, the
     * fetch starts right after From.
     */
    private void showDateTimeDialog(View view){

    	final Dialog mDateTimeDialog = new Dialog(this);    	
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
    	final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
    	mDateTimePicker.setIs24HourView(true);

    	final Button titleFromDate = (Button) mDateTimeDialogView.findViewById(R.id.Title_From_Date);
    	final Button titleToDate = (Button) mDateTimeDialogView.findViewById(R.id.Title_To_Date);
    	// The dialog shows both ends of the range in its titles; the end being edited is
    	// highlighted in blue.
    	if(mButtonToDate.getVisibility()!=View.VISIBLE)
    	{
    		titleToDate.setVisibility(View.INVISIBLE);
    	}
 
	Button btnOk = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
	
    	if(view == mButtonFromDate){
        	if(mButtonFromDate.getText() !=null){
        		titleFromDate.setText(mButtonFromDate.getText());
        	}
    		titleFromDate.setBackgroundColor(getResources().getColor(R.color.blue));
    		titleToDate.setText(mButtonToDate.getText());
    		titleFromDate.setTextColor(getResources().getColor(R.color.white));
    	}
    	if(view == mButtonToDate){
        	if(mButtonToDate.getText() !=null)
        	{
        		titleFromDate.setText(mButtonFromDate.getText());
        	}
    		titleToDate.setText(mButtonToDate.getText());
    		titleToDate.setBackgroundColor(getResources().getColor(R.color.blue));
        	titleToDate.setTextColor(getResources().getColor(R.color.white));
        	// On the To step the confirm button reads Done, because this is the last step.
        	btnOk.setText(getString(R.string.btn_Done));
    	}
    	
    	if(view == mButtonFromDate)
    	{
    		Button btnFinal = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
    		btnFinal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the preset selection and the list, and hides both the list and the empty
				// message; onPostExecute shows one of them again.
				OnCustomTimeReset(); //segment group reset done.
				eventListView.setVisibility(View.INVISIBLE);
				eventmsg.setVisibility(View.INVISIBLE);
				mDateTimePicker.clearFocus();
				// The picker's month is 0-based like Calendar, so 1 is added to match the other
				// month fields.
				fromDay = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
				fromMonth = mDateTimePicker.get(Calendar.MONTH)+1;
				fromYear = mDateTimePicker.get(Calendar.YEAR);
				fromHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
				fromMin = mDateTimePicker.get(Calendar.MINUTE);
				mButtonFromDate.setText(getString(R.string.from_date)+"\n"+mDateTimePicker.getFormattedDateTime());   
				titleFromDate.setText(getString(R.string.from_date)+"\n"+mDateTimePicker.getFormattedDateTime());   
				mButtonFromDate.setTextColor(getResources().getColor(R.color.blue));
				if(mButtonToDate.getVisibility()==View.VISIBLE)
				{
					// The fetch is left to the To dialog's confirm button; this From dialog is
					// still dismissed below.
					showDateTimeDialog(mButtonToDate);
				}
				else
				{
					new UpdateEventLogsTask("OTHER").execute();
			    		
				}
    				mDateTimeDialog.dismiss( );
			}
		});
    	}
    	if(view == mButtonToDate){
    		Button btnFinal = (Button) mDateTimeDialogView.findViewById(R.id.SetDateTime);
    		btnFinal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnCustomTimeReset(); //segment group reset done.
				eventListView.setVisibility(View.INVISIBLE);
				eventmsg.setVisibility(View.INVISIBLE);
				mDateTimePicker.clearFocus();
				toDay = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
				toMonth = mDateTimePicker.get(Calendar.MONTH)+1;
				toYear = mDateTimePicker.get(Calendar.YEAR);
				toHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
				toMin = mDateTimePicker.get(Calendar.MINUTE);
				mButtonToDate.setText(getString(R.string.to_date)+"\n" + mDateTimePicker.getFormattedDateTime());   
				titleToDate.setText(getString(R.string.to_date)+"\n" + mDateTimePicker.getFormattedDateTime());   
				mButtonToDate.setTextColor(getResources().getColor(R.color.blue));
				mDateTimeDialog.dismiss( );
				// The key "OTHER" makes onPostExecute keep the labels set just above.
				new UpdateEventLogsTask("OTHER").execute();
			}
		});
    	}

		Button btnCancel = (Button) mDateTimeDialogView.findViewById(R.id.CancelDialog);
    	btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
				// Cancelling also empties the list and resets the button colours.
				clearBuffer();
			}
		});
    	
    	mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mDateTimeDialog.setContentView(mDateTimeDialogView);
    	mDateTimeDialog.show();
    }
	

	/**
	 * Preset ranges. Each case fills all from/to fields from the current time and passes its
	 * preset name as the key, so onPostExecute rewrites the button labels.
	 */
	public void fetchEvents(View view) {
		
		Calendar calc = java.util.Calendar.getInstance();
		calc.setTime(new Date());
		eventList.clear();
		eventmsg.setVisibility(View.INVISIBLE);
		switch (view.getId()) {
		case R.id.btnToday://Today

			clearBuffer();
			fromDay = calc.get(Calendar.DAY_OF_MONTH);
			fromMonth = calc.get(Calendar.MONTH)+1;
			fromYear = calc.get(Calendar.YEAR);
			// Today runs from midnight to the current hour and minute.
			fromHour =0;
			fromMin = 0;
			toDay =fromDay;
			toMonth =fromMonth;
			toYear =fromYear;
			toHour =calc.get(Calendar.HOUR_OF_DAY);
			toMin =calc.get(Calendar.MINUTE);
			
						
			new UpdateEventLogsTask("TODAY").execute();

			break;
		case R.id.btnYesterday://Yesterday

			clearBuffer();
			// Calendar.DATE -1 rolls the month and year too: the 1st of a month becomes the last
			// day of the previous month. The range covers that whole day, 00:00 to 23:59.
			calc.add(Calendar.DATE, -1);
			fromDay = calc.get(Calendar.DAY_OF_MONTH);
			fromMonth = calc.get(Calendar.MONTH)+1;
			fromYear = calc.get(Calendar.YEAR);
			fromHour =0;
			fromMin = 0;
			toDay =fromDay;
			toMonth =fromMonth;
			toYear =fromYear;
			toHour =23;
			toMin =59;

			new UpdateEventLogsTask("YESTERDAY").execute();

		    break;
		case R.id.btnLastweek://Last Week
			

			clearBuffer();			
			toDay =calc.get(Calendar.DAY_OF_MONTH);
			toMonth =calc.get(Calendar.MONTH)+1;
			toYear =calc.get(Calendar.YEAR);
			toHour =calc.get(Calendar.HOUR_OF_DAY);
			toMin =calc.get(Calendar.MINUTE);
			
			// Last week runs from midnight seven days back up to now; the end is read before the
			// calendar is moved.
			calc.add(Calendar.DATE, -7);
			fromDay = calc.get(Calendar.DAY_OF_MONTH);
			fromMonth = calc.get(Calendar.MONTH)+1;
			fromYear = calc.get(Calendar.YEAR);
			fromHour =0;
			fromMin = 0;
			
			new UpdateEventLogsTask("LASTWEEK").execute();

			break;
		}
	}	
	
	/**
	 * Fetches and resolves one range. KEY is "TODAY", "YESTERDAY" or "LASTWEEK" to relabel the
	 * date buttons afterwards, or "OTHER" to leave them as they are.
	 */
	public class UpdateEventLogsTask extends AsyncTask<Void, String, Integer> {

		String KEY;
		protected UpdateEventLogsTask(String key) {
			KEY =key;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			eventNumber = 0; // each fetch's entries are numbered from 0
			// The native fetch call starts the transfer, and the loop below then pulls the entries
			// one by one.
			if(GalaxyPanelConstants.isNewFirmware)
			{
				fetchLogNativeFunctionNewFirmware(fromMin,fromHour,fromDay,fromMonth,fromYear,toMin,toHour,toDay,toMonth,toYear);
			}
			else
			{
				fetchLogNativeFunction(fromMin,fromHour,fromDay,fromMonth,fromYear);
			}
			Log.i("GALAXY", "UpdateEventLogsTask");
			// Polls every 30 ms. A null reply does not advance eventNumber, so the same index is
			// asked for again.
			while (getEventLogStatus()&& activityRunning) {
				String result = null;
				result = getEventLog(eventNumber);
				if (result != null) {
					Log.i("GALAXY", "event != null");
					//Communication failure response for all events
					if (result.equals(TXCOMFAIL)){ 
						return 1;
					}

					eventList.add(result);
					eventNumber++;
				}else{
					Log.i("GALAXY", "UpdateEventLogsTask getEventLog result..null..");
				}
				
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Log.i("GALAXY", "getEventLogStatus.."+getEventLogStatus());
			Log.i("GALAXY", "UpdateEventLogsTask event list size"+eventList.size());

			// fetch the user name from API.
			Collections.reverse(eventList);
			
			// Character-class regex for a literal "|". The second field is the event type code,
			// and the second-to-last field holds a user id or a zone address.
			String delims = "[|]";
			String[] tokens ;

			if(eventList.size()>0){
			
			for (String string : eventList) {
				tokens = string.split(delims);
				int event = Integer.parseInt(tokens[1]);
				
				
				if(tokens.length>0){
					
									//User events; user 2048 is skipped
									if(event == GalaxyPanelConstants.EventTypeEnum.USER_EVENT ||
										event == GalaxyPanelConstants.EventTypeEnum.SET_EVENT || event == GalaxyPanelConstants.EventTypeEnum.UNSET_EVENT || event == GalaxyPanelConstants.EventTypeEnum.TEST_EVENT){
								// For user-type events the second-to-last field is the user id
								// unless it equals INVALIAD_USER_ADDRESS. Ids that fail to parse
								// are printed and skipped.
								if(!tokens[tokens.length-2].trim().equals(GalaxyPanelConstants.ModDescEnum.INVALIAD_USER_ADDRESS)){

									int userId = -1;
									try {
										if(tokens[tokens.length-2]!=null && !tokens[tokens.length-2].isEmpty()){
											userId = Integer.parseInt(tokens[tokens.length-2].trim());
										}
										if(userId!=-1){
										if(!userIdList.contains(userId)){
											userIdList.add(userId);
										}}
									} 
									catch (Exception e){
										System.out.println("NumberFormatException: " + e.getMessage());
									}
									}
								}
					
					//Zone events
					//Get zone names from API
					if(event == GalaxyPanelConstants.EventTypeEnum.KEYSWITCH_EVENT || event == GalaxyPanelConstants.EventTypeEnum.KEYSWITCH_UNSET_EVENT || event == GalaxyPanelConstants.EventTypeEnum.KEYSWITCH_SET_EVENT || event == GalaxyPanelConstants.EventTypeEnum.ZONE_EVENT){
						
						int zoneAddress =-1;
						try {
							// Zone-type entries need more than two fields before the
							// second-to-last one is read as an address.
							if(tokens.length>2){
							if(tokens[tokens.length-2]!=null && !tokens[tokens.length-2].isEmpty()){
								zoneAddress = Integer.parseInt(tokens[tokens.length-2].trim());
							}
							//add zone address to list for fetch its names from API

							if(zoneAddress!=-1){
							if(!zoneAddressList.contains(zoneAddress)){
								zoneAddressList.add(zoneAddress);
							}}
							}
						}
						catch (Exception e){
							System.out.println("zone NumberFormatException: " + e.getMessage());
						}
					}
				}
			}
			}
			
			// Only ids missing from the static name table are sent to the native call. The table
			// outlives this screen, so names already known are not fetched again.
			if(userIdList.size()>0){
			int[] eventUserIdArray;
			List<Integer> listUserEvents = new  ArrayList<Integer>();
			//Let check if locally we have names for userId`s from event log
			for (int j = 0; j < userIdList.size(); j++) {
				
				//if no user name is stored for the user id, add that id to listUserEvents
				if(!GalaxyPanelConstants.EVENT_USER_NAME_TABLE.containsKey(Integer.toString(userIdList.get(j)))){
					listUserEvents.add(userIdList.get(j));
				}
			}

			if(listUserEvents.size()>0){
				
				eventUserIdArray = new int[listUserEvents.size()];
				for(int i=0;i<listUserEvents.size();i++){
					// Ids are sent 0-based: user 5 is sent as 4, and the reply "4|name" is stored
					// back under "5".
					eventUserIdArray[i] =listUserEvents.get(i)-1;
				}
				
				String[] username = getUserName(eventUserIdArray,eventUserIdArray.length);
				//Change API return data like 1234|username
				for (int j = 0; j < username.length; j++) {
					String[] name = username[j].split("\\|");
					int userIndex = 0;
						userIndex =  Integer.parseInt(name[0]);
						// The reply index is 0-based, so 1 is added back. A reply of "4|name" is
						// stored under key "5"; "4|" (no name) stores "".
						GalaxyPanelConstants.EVENT_USER_NAME_TABLE.put(String.valueOf(userIndex + 1), name.length > 1 ? name[1] : "");
				}
				}else{
					Log.i("user names...","already available locally..");
				}
			
			}

			
			if(zoneAddressList.size()>0){
			int[] eventZoneAddressArray;
			List<Integer> listZoneEvents = new  ArrayList<Integer>();
			//Let check if locally we have names for zone address from event log
			for (int j = 0; j < zoneAddressList.size(); j++) {
				
				//if no zone name is stored for the zone address, add that address to listZoneEvents
				if(!GalaxyPanelConstants.EVENT_ZONES_NAME_TABLE.containsKey(Integer.toString(zoneAddressList.get(j)))){
					Log.i("zone address before add...",Integer.toString(zoneAddressList.get(j)));
					listZoneEvents.add(zoneAddressList.get(j));
				}
			}

			if(listZoneEvents.size()>0){
				
				eventZoneAddressArray = new int[listZoneEvents.size()];
				for(int i=0;i<listZoneEvents.size();i++){
					// Maps each address to its zone index. An address missing from the table
					// leaves its array slot at 0.
					if(GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.get(listZoneEvents.get(i)) != null)
					{
						eventZoneAddressArray[i] =GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.get(listZoneEvents.get(i));
					}
					
				}
				
				String[] zonenames = getZonesName(eventZoneAddressArray,eventZoneAddressArray.length);
				//Change API return data like 1234|username
				for (int k = 0; k < zonenames.length; k++) {
					Log.i("zone names...",zonenames[k]);
					String[] name = zonenames[k].split("\\|");
					int zoneIndex = 0;
					String zoneNamevalue = "";
					zoneIndex =  Integer.parseInt(name[0]);
					// A reply ending in "|" has no name, and split drops trailing empty strings,
					// so name[1] would not exist.
					if(zonenames[k].trim().endsWith("|"))
					{
						zoneNamevalue ="";
					}
					else
					{
						zoneNamevalue = name[1];
					}
					//address
					int zoneAddress = 0;
					zoneAddress = ZoneIndextoAddress(zoneIndex);

				GalaxyPanelConstants.EVENT_ZONES_NAME_TABLE.put(Integer.toString(zoneAddress),zoneNamevalue);
				}
			}
			else{
				Log.i("zone names...","already available locally..");
			}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Display happens only while the screen is running; otherwise the progress dialog is
			// left to onBackPressed.
			if(activityRunning){
				GalaxyWidgets.dismissAlert();
				if (!KEY.equals("OTHER"))
				{
					OnDateTimeReset(KEY);
				}
				if (eventList.size() == 0) {
					eventmsg.setVisibility(View.VISIBLE);
				}
				else{
					eventListView.setVisibility(View.VISIBLE);
					// A new adapter is built each time over the same eventList object.
					eventLogAdapter = new EventLogAdapter(getApplicationContext(), getLayoutInflater(), eventList);
					eventListView.setAdapter(eventLogAdapter);
					eventLogAdapter.notifyDataSetChanged();
				}
			}
			System.out.println("user name table.."+GalaxyPanelConstants.EVENT_USER_NAME_TABLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog covers the whole fetch; onPostExecute dismisses it.
			GalaxyWidgets.customAlert(GalaxyEventsActivity.this);
		}

	}
	/**
	 * Rewrites both date labels for a preset. A null or unknown key leaves only the "from"/"to"
	 * captions with empty dates.
	 */
	private void OnDateTimeReset(String day) {
		String fromDateToDisplay = "";
		String toDateToDisplay  = "";
		SimpleDateFormat df=new SimpleDateFormat("dd MMM yyyy");
		if(day != null){
		if(day.equals("TODAY"))
		{
			// Uses the shared calendar, which loadLastHourEvents moved back one hour, for the date
			// part of the label.
			fromDateToDisplay = df.format(calendar.getTime())+"  00:00";
			toDateToDisplay= formattedToDayDate;
		}
		else if(day.equals("YESTERDAY"))
		{
			Calendar calYesday = Calendar.getInstance();
			calYesday.add(Calendar.DATE, -1);
			fromDateToDisplay = df.format(calYesday.getTime())+"  00:00";
			toDateToDisplay= df.format(calYesday.getTime())+"  23:59";
		}
		else  if(day.equals("LASTWEEK"))
		{
			Calendar calLast = Calendar.getInstance();
			calLast.add(Calendar.DATE, -7);
			fromDateToDisplay = df.format(calLast.getTime())+"  00:00";
			toDateToDisplay= formattedToDayDate;
			
		}
		}
		
		mButtonFromDate.setText(getString(R.string.from_date)+"\n"+fromDateToDisplay);    	
		mButtonToDate.setText(getString(R.string.to_date)+"\n" +toDateToDisplay);
   		
	}
	private void OnCustomTimeReset() {
		SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentGroup);
	    // Unchecks the preset segments so that no preset appears selected for a custom range.
	    segmentedGroup.clearCheck(); //reset Button Segment
		eventList.clear(); // the custom range replaces the list shown
		if(eventLogAdapter!=null) eventLogAdapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * Builds the static address-to-index table for every panel zone, then starts the last-hour
	 * load on the UI thread.
	 */
	private class FetchZoneIndexAsynchTask extends AsyncTask<Void, Void, Void>{
		Activity mContex;

		public FetchZoneIndexAsynchTask(Activity contex) {
			mContex = contex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skips the progress dialog if the activity is already finishing.
			if(!mContex.isFinishing()){
				GalaxyWidgets.customAlert(mContex);
			}
		}

		@Override
		protected Void doInBackground(Void... val) {
				// With 16 zones, indices 0–7 map to 1001–1008 and indices 8–15 map to 1011–1018.
				int noOfZones = GalaxyPanelConstants.getPanelZonesCount();
				for(int index=0;index<noOfZones;index++){
					int address = ZoneIndextoAddress(index);
					GalaxyPanelConstants.EVENT_ZONES_ADDRESS_TABLE.put(address, index);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			GalaxyWidgets.dismissAlert();
			loadLastHourEvents();
		}
	}
	
	private int ZoneIndextoAddress(int index) {
		int rio = GetRioIndexFromZoneIndex(index);
		int address   = (GetLineIndexFromRioIndex(rio) * 1000) + ((rio % 16) * 10) + ((index % 8) + 1);
		return address;
	}
	
	  /**
	   * Eight zones per rio: zones 0–7 give 0, zones 8–15 give 1.
	   */
	  int GetRioIndexFromZoneIndex(int nZone)
	    {
	       int value  = 8;
	       value = nZone / 8;
	        return value;
	   }
	  /**
	   * Sixteen rios per line, numbered from 1: rios 0–15 give 1, rio 16 gives 2.
	   */
	  int GetLineIndexFromRioIndex(int nRio)
	   {
	       int value  = 8;
	       value = (nRio / 16) + 1;
	       return value;
	   }
	
	/**
	 * Shows the first-visit coach overlay. On old firmware one arrow is hidden, and which arrow
	 * that is depends on the tablet flag.
	 */
	private void showOverLay()
	{
		FrameLayout frameLayout = ((FrameLayout) findViewById(R.id.frameLayout_events));
		frameLayout.setVisibility(View.VISIBLE);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.coach_events);
		ImageView imageTodate=(ImageView)layout.findViewById(R.id.image_arrow_right);
		ImageView imageFromdate=(ImageView)layout.findViewById(R.id.image_arrow_left);
		if(!GalaxyPanelConstants.isNewFirmware){
			if(tabletSize){
				imageFromdate.setVisibility(View.INVISIBLE);
			}else{
				imageTodate.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Stores 1 so that onCreate does not show the overlay again; commit() writes synchronously.
	 */
	public void hideOverLay(View v)
	{
		FrameLayout frameLayout = ((FrameLayout) findViewById(R.id.frameLayout_events));
		frameLayout.setVisibility(View.GONE);
		Editor editor = mSharedPreferences.edit();
		editor.putInt(GalaxyPanelConstants.VIEW_COUNT_EVENTS, 1);
		editor.commit();
	}

}
