/*
 * Lists the panel's IRV cameras in a grid, captures a still image from a chosen camera through
 * native calls, and opens the display screen on a stored image. On create, the grid is filled from
 * Global.CAMERA_LIST if it holds cameras. Otherwise FetchIRVTask reads pipe-separated entries from
 * getIRVList in the background and caches the result there. A grid click or RecaptureImage starts
 * FetchIRVImageTask, which configures the camera, shoots, polls, reads compressedbuffer.txt and
 * decodes into test<index>.bmp under the files directory. While that task is pending or running,
 * isImageFetchTaskCompleted blocks new captures, opening stored images, footer navigation and
 * back.
 */
package com.honeywell.galaxy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.CameraGridViewAdapter;
import com.honeywell.galaxy.adapter.IRVListAdapter;
import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.IRVCamera;
import com.honeywell.galaxy.progressbar.DotsProgressBar;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GalaxyCameraListActivity extends GalaxyBaseActivity implements
		GalaxyConnectionListener {

	private ListView mListView;
	/**
	 * Filled by FetchIRVTask in the background and, when non-empty, stored as Global.CAMERA_LIST
	 * itself, so the cache and this field are the same list object.
	 */
	private List<IRVCamera> irvList = new ArrayList<IRVCamera>();
	private IRVListAdapter adapter;
	GridView mGridView;
	TextView mTextViewEmptymsg;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	CameraGridViewAdapter customGridAdapter;
	Context instance;
	/**
	 * Absolute path of the app's private files directory; decoded images are looked up here as
	 * test<index>.bmp, and the click handler deletes compressedbuffer.txt here.
	 */
	String storagePath;
	Button mButtonCamera;
	boolean isCalledfromDisplayScreen = false;
	ImageView mImageViewCapture, mImageViewExpand, mImageViewRecapture;
	TextView mTextViewCapture;
	/**
	 * Grid position of the last camera clicked while a network was available; being static, it is
	 * shared by every instance of this activity.
	 */
	public static int currentCameraPos;
	/**
	 * Index of the camera whose capture was last started; FetchIRVImageTask.onPostExecute compares
	 * its result with this to tell a success from an error id, and it stays -1 until a capture
	 * starts.
	 */
	int CurrentCameraIndex = -1;
	DotsProgressBar dotProgressbar;
	/**
	 * Most recent capture task; it stays null until the first capture, which
	 * isImageFetchTaskCompleted treats as idle.
	 */
	FetchIRVImageTask fetchIRVImageTask;
	/**
	 * Camera index passed to cancelImageCapture when either alert dialog is confirmed.
	 */
	public int currentCameraIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_list);
		Log.i("onCreate..", "called");
		mGridView = (GridView) findViewById(R.id.gridView);
		mTextViewEmptymsg = (TextView) findViewById(R.id.text_empty);
		setActivityName(getString(R.string.btn_title_camera_list));
		storagePath = getFilesDir().getAbsolutePath();
		mButtonCamera = null;
		if (mButtonCamera != null) {
			mButtonCamera.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.ic_camera_selected),
					null, null);
			mButtonCamera.setTextColor(getResources().getColor(R.color.red));
			mButtonCamera.setClickable(false);
		}

		/*
		 * Whether this screen was opened from the camera display screen
		 */
		if (getIntent() != null && getIntent().getExtras() != null) {
			isCalledfromDisplayScreen = getIntent().getExtras().getBoolean(
					"FROM_DISPLAY_SCREEN");
		}
		// A non-empty cached list is reused without asking the panel, and the adapter is attached
		// only if the grid has none yet.
		if (Global.CAMERA_LIST.size() > 0) {
			if (mGridView.getAdapter() == null) {
				customGridAdapter = new CameraGridViewAdapter(
						getApplicationContext(), R.layout.camrea_grid_detail,
						Global.CAMERA_LIST, storagePath);
				mGridView.setAdapter(customGridAdapter);
			}
		} else {
			Log.i("customGridAdapter camera list size zero",
					"callled...");
			// With an empty cache, the list is fetched only when a network is active; otherwise
			// the no-network error is shown and the grid stays empty.
			if (checkNetworkConnection()) {

				new FetchIRVTask().execute();

			} else {

				onErrorState(R.string.connection_no_network);
			}
		}

		// Opens the stored image of the clicked camera if there is one, otherwise starts a capture
		// for it, with one capture at a time.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				mImageViewCapture = (ImageView) v
						.findViewById(R.id.grid_image);
				mTextViewCapture = (TextView) v.findViewById(R.id.text_capture);
				dotProgressbar=(DotsProgressBar)v.findViewById(R.id.dot_progress);

				Log.i("mGridView onItem Click...", "starts...");
				/**
				 * If a capture is already in progress for this item, only the navigation alert is shown.
				 */
				if(mImageViewCapture!=null&&mImageViewCapture.getTag()!=null&& mImageViewCapture.getVisibility() == View.VISIBLE){
					// The tag holds the drawable id set when a capture starts, so a visible
					// capture icon marks this cell as busy; a visible image with any other tag
					// makes the click do nothing.
					if ((Integer)mImageViewCapture.getTag() == R.drawable.ic_camera_process) {
						GalaxyAlertForNavigation(GalaxyCameraListActivity.this, getString(R.string.text_camera_navigation), R.id.menuOutput);
					}
				}else {


					// A compressed buffer left by an earlier capture is removed before this click
					// is handled.
					File fileBuf = new File(storagePath, "compressedbuffer.txt");
					if (fileBuf.exists()) {
						fileBuf.delete();
					}

					IRVCamera cam = (IRVCamera) parent.getItemAtPosition(position);

					// A decoded image for camera index 3 is stored as test3.bmp; if that file
					// exists, it is shown instead of being captured again.
					File imgFile = new File(storagePath, "test"+cam.getIndex()+".bmp");
					if (imgFile.exists()) {
						// Opening a stored image is also refused while another camera's capture is
						// still pending or running.
						if (!isImageFetchTaskCompleted()) {
							GalaxyToast(getApplicationContext(),
									getString(R.string.wait_previous_action));
						} else {
							Intent displayIntent = new Intent(GalaxyCameraListActivity.this,GalaxyCameraDisplayActivity.class);
							displayIntent.putExtra("IMG_PATH", imgFile.getAbsolutePath());
							displayIntent.putExtra("IMG_DESC", cam.getDescription());
							displayIntent.putExtra("IMG_SERIAL_NO",
									cam.getSerialNumber());
							startActivity(displayIntent);
						}
					} else {
						if (cam != null && cam.getIndex() != null) {
							// The index is held as a string; a value that is not a decimal integer
							// throws NumberFormatException here.
							int index = Integer.valueOf(cam.getIndex());
							if (checkNetworkConnection()) {
								// Both fields are set before the busy check, so they change even
								// when the click is then refused.
								currentCameraPos = position;
								currentCameraIndex=index;
								if (!isImageFetchTaskCompleted()) {
									GalaxyToast(getApplicationContext(),
											getString(R.string.wait_previous_action));
								} else {
									mTextViewCapture
											.setText(getString(R.string.text_camera_capturing));
									mImageViewCapture
											.setImageResource(R.drawable.ic_camera_process);
									// The tag records the capture icon so that the check above
									// recognises this cell as busy on a later click.
									mImageViewCapture.setTag(R.drawable.ic_camera_process);
									dotProgressbar.setVisibility(View.VISIBLE);
									// Set just before execute so that onPostExecute compares its
									// result with this camera's index.
									CurrentCameraIndex=index;
									fetchIRVImageTask=new FetchIRVImageTask(GalaxyCameraListActivity.this);
									fetchIRVImageTask.execute(index);

								}

							} else {
								onErrorState(R.string.connection_no_network);
							}
						}
					}
				}
			}

		});
	}

	/**
	 * Starts a new capture for a camera using views supplied by the caller: it sets the capture
	 * icon and tag on the button and shows the progress dots, refuses with a toast while a capture
	 * is pending or running, and shows the no-network error when offline.
	 */
	public void RecaptureImage(IRVCamera cam, TextView mTextView, Button mButton,DotsProgressBar progress) {
		Log.i("RecaptureImage..", "called");
		if (checkNetworkConnection()) {
			if (cam != null && cam.getIndex() != null) {
				int index = Integer.parseInt(cam.getIndex());
				if (!isImageFetchTaskCompleted()) {
					GalaxyToast(
							getApplicationContext(),
							getString(R.string.wait_previous_action));
				} else {
					mTextView.setText(getString(R.string.text_camera_capturing));
					Drawable image =getResources().getDrawable(R.drawable.ic_camera_process);
					mButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null,null);
					mButton.setTag(R.drawable.ic_camera_process);
					progress.setVisibility(View.VISIBLE);
					// Both indexes are set, as a grid click sets them, so the cancel dialogs cancel
					// this capture.
					currentCameraIndex=index;
					CurrentCameraIndex=index;
					fetchIRVImageTask=new FetchIRVImageTask(GalaxyCameraListActivity.this);
					fetchIRVImageTask.execute(index);
				}
			}
		} else {
			onErrorState(R.string.connection_no_network);
		}

	}

	/**
	 * Reads the camera list from the panel in the background behind a modal alert, turns each
	 * entry into an IRVCamera added to irvList, then fills the grid or shows the empty message.
	 */
	private class FetchIRVTask extends AsyncTask<Void, IRVCamera, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The alert is skipped if the activity is already finishing; onPostExecute dismisses
			// it in both of its branches.
			if (!isFinishing()) {
				GalaxyWidgets.customAlert(GalaxyCameraListActivity.this);
			}
		}

		@Override
		protected Integer doInBackground(Void... val) {

			String[] array = getIRVList();
			if (array != null && array.length > 0) {
				for (int i = 0; i < array.length; i++) {
					String data = array[i];
					// Entries are pipe-separated: index, serial number, then an optional
					// description, zone high byte, zone low byte and connection value, and every
					// entry needs at least the first two fields. For example "2|A1B2|Door" gives
					// index 2, serial A1B2 and description Door.
					String[] splitArray = data.trim().split("\\|");
					Log.i("split array length--->", "" + splitArray.length);
					IRVCamera camera = new IRVCamera();
					camera.setIndex(splitArray[0]);
					camera.setSerialNumber(splitArray[1]);
					if (splitArray.length == 2) {
						camera.setDescription("");
					} else if (splitArray.length > 2) {
						camera.setDescription(splitArray[2]);
					}

					// Fields 3 to 5 are read as far as the entry has them. "N/A" in a field means
					// that value is left unset on the camera.
					if (splitArray.length > 3) {
						if (splitArray.length > 4 && splitArray[3] != null && splitArray[4] != null
								&& !splitArray[3].equals("N/A")
								&& !splitArray[4].equals("N/A")) {
							
							// The zone index is the high byte times 256 plus the low byte, so
							// "1" and "2" give 258.
							String zoneMSB = splitArray[3];
							String zoneLSB = splitArray[4];
							if (zoneMSB != null && zoneLSB != null) {
								// Converting each decimal byte to hex and parsing it back with
								// radix 16 gives the same number, so "10" becomes "a" and then 10
								// again; a non-numeric field throws NumberFormatException.
								String hexMSB = Integer.toHexString(Integer
										.parseInt(zoneMSB));
								String hexLSB = Integer.toHexString(Integer
										.parseInt(zoneLSB));

								if (hexMSB != null && hexLSB != null) {
									int zoneIndex = Integer.parseInt(
											hexMSB.trim(), 16) * 256 + Integer.parseInt(hexLSB.trim(),
											16);
									camera.setCameraZoneIndex(String.valueOf(zoneIndex));
								}
							}
						}
						if (splitArray.length > 5 && splitArray[5] != null
								&& !splitArray[5].equals("N/A")) {
							// A present, non-"N/A" sixth field must be a decimal integer or
							// parseInt throws.
							camera.setIsConnected(Integer.parseInt(splitArray[5]));
						}
					}
					irvList.add(camera);
				}
			}
			// The result is always 0; onPostExecute decides by the size of irvList instead.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			if (irvList.size() == 0) {
				mTextViewEmptymsg.setVisibility(View.VISIBLE);
				GalaxyWidgets.dismissAlert();
			} else {

				// The cache shares this list object, so a later onCreate reuses it without asking
				// the panel.
				Global.CAMERA_LIST = irvList;
				customGridAdapter = new CameraGridViewAdapter(
						GalaxyCameraListActivity.this,
						R.layout.camrea_grid_detail, irvList, storagePath);
				mGridView.setAdapter(customGridAdapter);
				GalaxyWidgets.dismissAlert();
			}
		}
	}

	/*
	 * Sets the camera configuration, shoots an image, polls for it for up to a
	 * minute and then decodes it. Returns the camera index on success, or the
	 * string resource id of the error.
	 */
	public class FetchIRVImageTask extends AsyncTask<Integer, Void, Integer> {
		Context context;

		public FetchIRVImageTask(Context mContext) {
			context = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Integer... val) {
			int IRV_INDEX;
			try {
				// val[0] is the camera index given to execute, and it is also the result returned
				// on success.
				IRV_INDEX = (int) val[0];
				if (!checkNetworkConnection()) {
					return R.string.connection_no_network;
				}
				Log.i("camera settings  Global.isCameraConfigSet..", ""
						+ Global.isCameraConfigSet);
				// Configuration must succeed before the shot; on failure the error_camera_settings
				// resource id is returned instead of an index.
				boolean CameraConfigSet = setCameraConfig(IRV_INDEX);
				String storagePath = getFilesDir().getAbsolutePath();
				Log.i("camera settings response..", "" + CameraConfigSet);
				if (!CameraConfigSet) {
					return R.string.error_camera_settings;
				} else {
					// Global.isCameraConfigSet is set once any configuration succeeds and is only
					// logged in this task.
					Global.isCameraConfigSet = true;
					boolean res = shootCameraImage(IRV_INDEX, storagePath);
					Log.i("camera ack response..", "" + res);
					if (!res) {
						return R.string.error_camera_ack;
					} else {
						try {
							// A one-second pause follows the shot before the first poll.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						boolean isImageReady = false;
						// Polls getCameraImage every two seconds until it reports ready or 60
						// seconds have passed since polling began. With fast calls they start at
						// 0, 2, up to 58 seconds, which is 30 calls, and even a ready result is
						// followed by one more two-second sleep.
						long startTime = System.currentTimeMillis();
						while (!isImageReady
								&& (System.currentTimeMillis() - startTime) < 60 * 1000) {
							isImageReady = getCameraImage(IRV_INDEX);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (!isImageReady) {
							return R.string.error_camera_image_not_ready;
						} else {
							// A missing or empty buffer file gives length 0 and the decode error;
							// otherwise imageDecode must report a nonzero count.
							int length = readCompressedBufferContent(IRV_INDEX);
							if (length > 0) {
								int imgcount = imageDecode(IRV_INDEX);
								if (imgcount == 0) {
									return R.string.error_camera_image_decode;
								}
							} else {
								return R.string.error_camera_image_decode;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception along the way becomes the error_camera_exception id.
				e.printStackTrace();
				return R.string.error_camera_exception;
			}
			// Reached only on success, so the result is the camera index rather than a resource
			// id.
			return IRV_INDEX;
		}

		@Override
		protected void onPostExecute(Integer index) {
			super.onPostExecute(index);
			
			// A result other than the index of the running capture is taken as a string resource
			// id and shown. For example, a failed configuration for camera 3 returns
			// error_camera_settings, which differs from 3, so getString turns it into the message.
			if(index!=CurrentCameraIndex){
					DisplayAlertDialog(GalaxyCameraListActivity.this,
							getString(index));
			}else{
				// On success, notifyDataSetChanged makes the grid rebind its cells only if
				// test<index>.bmp was written; otherwise the decode error is shown.
				File imgFile = new File(storagePath, "test" + index + ".bmp");
				if (imgFile.exists()) {
					customGridAdapter.notifyDataSetChanged();
				}else{
					DisplayAlertDialog(
							GalaxyCameraListActivity.this,
							getString(R.string.error_camera_image_decode));
				}
			}
		}
	}

	/**
	 * Native methods implemented outside Java. FetchIRVImageTask calls setCameraConfig,
	 * shootCameraImage, getCameraImage and imageDecode in that order, and treats an imageDecode
	 * result of 0 as failure.
	 */
	private native int imageDecode(int IRV_INDEX);

	private native boolean shootCameraImage(int IRV_INDEX, String storagePath);

	/**
	 * FetchIRVTask treats a null or empty array from this call as no cameras.
	 */
	private native String[] getIRVList();

	private native boolean setCameraConfig(int IRV_INDEX);

	private native boolean getCameraConfig(int IRV_INDEX);

	private native boolean getCameraImage(int IRV_INDEX);

	private native boolean endIRVCameraSession();

	private native void IRVSessionActivate(boolean value);

	/**
	 * Called with currentCameraIndex when an alert dialog is confirmed; a true result restarts the
	 * activity.
	 */
	private native boolean cancelImageCapture(int IRV_INDEX);

	/**
	 * Reads compressedbuffer.txt from the private files directory and returns its length in
	 * characters after decoding with the platform charset; a missing file or read error is logged
	 * and gives 0.
	 */
	private int readCompressedBufferContent(int IRV_INDEX) {
		Log.i("readCompressedBufferContent..", "satrts");
		String content = "";
		try {
			FileInputStream fis = openFileInput("compressedbuffer.txt");
			// The buffer is sized from available() when the file is opened. The loop reads into
			// the same buffer until end of file, or at once for an empty file (read gives 0).
			byte[] input = new byte[fis.available()];
			while (fis.read(input) > 0) {
			}
			content += new String(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("readCompressedBufferContent content length :", ""
				+ content.length());
		Log.i("readCompressedBufferContent..", "ends");
		return content.length();
	}

	/**
	 * Logs the error text and does nothing else with it.
	 */
	public void irvErrorCallback(String errorMsg) {
		Log.i("irvErrorCallback..", "called" + errorMsg);
	}

	@Override
	public void onMessage(String meesage) {

	}

	@Override
	public void onStatusChange(short status) {

	}

	@Override
	public void onConnectionState(int state) {

		// Any state other than CONNECTED is passed straight to onErrorState as its argument.
		if (state != GalaxyConnectionStates.CONNECTED.getValue()) {

			onErrorState(state);
		}
	}

	@Override
	public void onPollResponseChanges() {

	}

	@Override
	public Class<?> setSlidingMenu() {

		return SlidingMenuBuilderBase.class;
	}

	/**
	 * True only when there is an active network that reports connected; a null NetworkInfo means
	 * no active network.
	 */
	public boolean checkNetworkConnection() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	@Override
	public void GalaxyAlert(Context mContext, String msg) {
		// Two-button alert: cancel only dismisses, while the positive button dismisses and then
		// tries cancelImageCapture for currentCameraIndex. If msg is null, the dialog is built but
		// no listeners are set.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 2);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (msg != null) {
			Button mButtonAlertPostive = mGalaxyWidgets.mButtonAlertPositive;
			Button mButtonAlertCancel = mGalaxyWidgets.mButtonAlertNegative;
			mButtonAlertCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mButtonAlertPostive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if(cancelImageCapture(currentCameraIndex)){
						// Finishing and then starting the same intent relaunches a fresh instance,
						// so the task and index fields start over while the grid is refilled from
						// Global.CAMERA_LIST.
						finish();
						startActivity(getIntent());
					}

				}
			});
		}
	}

	/**
	 * Shows an error message; on confirmation the current image capture is
	 * cancelled and, if that succeeds, the activity is restarted.
	 * 
	 * @param mContext
	 * @param msg
	 */
	public void DisplayAlertDialog(Context mContext, String msg) {
		// Type 1 is used here with mButtonAlertCenter, as in GalaxyAlertForNavigation, while
		// GalaxyAlert uses type 2 with the positive and negative buttons.
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;
		if (msg != null) {
			Button mButtonAlert = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if(cancelImageCapture(currentCameraIndex)){
						finish();
						startActivity(getIntent());
					}
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// activityRunning is cleared in onStop and onPause and set in onStart and onResume.
		activityRunning = false;
	}

	@Override
	protected void onStart() {

		super.onStart();
		activityRunning = true;
		Log.i("onStart..", "called");
		// The IRV session is activated in both onStart and onResume.
		IRVSessionActivate(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityRunning = false;
		// Removes the connection listener that onResume adds, and dismisses any list-loading alert
		// still showing.
		GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
		GalaxyWidgets.dismissAlert();
	}



	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume..", "called");
		// When killApp is set, the activity finishes on resume without registering the listener or
		// activating the session.
		if (GalaxyPanelConstants.killApp) {
			finish();
		} else {
			activityRunning = true;
			GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);
			IRVSessionActivate(true);
		}
	}



	@Override
	public void footerClickEvent(View v) {

		// Each of the four footer buttons navigates only when no capture is pending or running;
		// otherwise the navigation alert is shown and the screen stays. Targets start with
		// FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance forward by clearing the
		// activities above it.
		switch (v.getId()) {
		case R.id.menuSecurity:
			Log.i("footerClickEvent in camera..", "security");
			if (isImageFetchTaskCompleted()) {
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.ic_menu_security_selected), null,
						null);
				((Button) v).setTextColor(getResources()
						.getColor(R.color.red));
				Intent homepagIntent = new Intent(this,
						GalaxyHomepageActivity.class);
				homepagIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homepagIntent);

			} else {
				GalaxyAlertForNavigation(this, getString(R.string.text_camera_navigation), R.id.menuSecurity);
			}
			break;
		case R.id.menulog:
			Log.i("footerClickEvent in camera..", "events");
			if (isImageFetchTaskCompleted()) {
				// The events log also needs user level 4 or higher; lower levels get the
				// access-rights alert.
				if (GalaxyPanelConstants.userLevel >= 4) {

					Intent evenIntent = new Intent(this,
							GalaxyEventsActivity.class);
					evenIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(evenIntent);
					((Button) v)
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources()
											.getDrawable(
													R.drawable.ic_menu_events_selected),
									null, null);
					((Button) v).setTextColor(getResources().getColor(
							R.color.red));
				} else {
					GalaxyAlert(this,
							getString(R.string.Insufficient_Access_Rights));
				}

			} else {
				GalaxyAlertForNavigation(this, getString(R.string.text_camera_navigation), R.id.menulog);
			}
			break;

		case R.id.menuOutput:
			Log.i("footerClickEvent in camera..", "output");
			if (isImageFetchTaskCompleted()) {
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.ic_menu_output_selected), null,
						null);
				((Button) v).setTextColor(getResources()
						.getColor(R.color.red));
				Intent outputIntent = new Intent(this,
						GalaxyOutputsActivity.class);
				outputIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(outputIntent);
			} else {
				GalaxyAlertForNavigation(this, getString(R.string.text_camera_navigation), R.id.menuOutput);
			}
			break;

		case R.id.menuKeypad:
			Log.i("footerClickEvent in camera..", "keypad");

			if (isImageFetchTaskCompleted()) {
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.ic_menu_keypad_selected), null,
						null);
				((Button) v).setTextColor(getResources()
						.getColor(R.color.red));
				Intent keypadIntent = new Intent(this,
						GalaxyRemoteKeypadActivity.class);
				keypadIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(keypadIntent);
			} else {
				GalaxyAlertForNavigation(this, getString(R.string.text_camera_navigation), R.id.menuKeypad);
			}
			break;

		default:
			break;
		}
	}

	public boolean isImageFetchTaskCompleted() {
		// True when no capture has been started or the last task has FINISHED; PENDING also counts
		// as busy, so a task that is created but not yet started blocks too.
		return fetchIRVImageTask == null
				|| !(fetchIRVImageTask.getStatus().equals(AsyncTask.Status.RUNNING) || fetchIRVImageTask
						.getStatus().equals(AsyncTask.Status.PENDING));
	}

	/**
	 * Shows a message with a single center button that dismisses it. The id
	 * parameter is not used.
	 * 
	 * @param mContext
	 * @param msg
	 * @param id
	 */

	public void GalaxyAlertForNavigation(Context mContext, String msg, int id) {
		mGalaxyWidgets.CustomAlertDialog(mContext, msg, 1);
		mDialog = mGalaxyWidgets.mAlertDialog;

		if (msg != null) {
			Button mButtonAlertPostive = mGalaxyWidgets.mButtonAlertCenter;
			mButtonAlertPostive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation follows the same busy rule as the footer buttons, showing a toast
		// instead of leaving.
		if (!isImageFetchTaskCompleted()) {
			GalaxyToast(getApplicationContext(),
					getString(R.string.wait_previous_action));
		} else {
			super.onBackPressed();
		}

	}
}
