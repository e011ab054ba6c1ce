package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.enums.GalaxyConnectionStates;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.slidingmenu.SlidingMenuBuilderBase;
import com.honeywell.galaxy.utils.GalaxyWidgets;
import com.honeywell.galaxyapp.R;

import java.io.File;

public class GalaxyCameraDisplayActivity extends GalaxyBaseActivity implements
		GalaxyConnectionListener {
	Button mButtonCamera;
	ImageView mImageViewCamera;
	TextView mTextViewdesc;
	String imagePath, imageSerialNumber, imgDesc,storagePath;
	String displayName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_image_display);
		setActivityName(getString(R.string.btn_title_camera_display));
		// Initialization
		mImageViewCamera = (ImageView) findViewById(R.id.imageView_camera);
		mTextViewdesc = (TextView) findViewById(R.id.img_desc);
		mButtonCamera = null;
		storagePath = getFilesDir().getAbsolutePath();

		if (mButtonCamera != null) {

			mButtonCamera.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.ic_camera_selected),
					null, null);
		}
		if (mButtonCamera != null) {
			mButtonCamera.setTextColor(getResources().getColor(R.color.red));
			// Set the button to be non-clickable.
			mButtonCamera.setClickable(false);
		}
		// Without extras, imagePath, imageSerialNumber and imgDesc stay null, so no image is set
		// and the label stays empty.
		if (getIntent().getExtras() != null) {
			imagePath = getIntent().getExtras().getString(
					"IMG_PATH");
			imageSerialNumber = getIntent().getExtras().getString(
					"IMG_SERIAL_NO");
			imgDesc = getIntent().getExtras().getString(
					"IMG_DESC");
	

		}

		// Get the image from the path specified.
		if (imagePath != null) {
			// decodeFile returns null when the file is missing or cannot be decoded. In that case
			// the image view is left unchanged.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			// If image exists set it to the imageview
			if (bitmap != null) {

				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams((int) getResources()
						.getDimension(R.dimen.camera_image_size),
						(int) getResources().getDimension(
								R.dimen.camera_image_size));
				mImageViewCamera.setImageBitmap(bitmap);
			}

		}
		// Set the description based on the image desc sel by
		// the user, falling back to the serial number.
		if (imgDesc != null && imgDesc.trim().length() != 0) {

			displayName = imgDesc ;
		} else if (imageSerialNumber != null && imageSerialNumber.trim().length() != 0) {
			displayName = imageSerialNumber;

		}
		// displayName starts as "" and is only replaced by non-null values, so trim() never sees
		// null. Without a non-blank description or serial number, the label is empty.
		mTextViewdesc.setText(displayName.trim());

	}

	/**
	 * Deletes the displayed image file, if there is one and it still exists, before opening the
	 * list screen. FROM_DISPLAY_SCREEN tells the list screen where it was opened from.
	 */
	public void ViewCameraActivity(View v) {
		File file = imagePath != null ? new File(imagePath) : null;
		if (file != null && file.exists()) {
			file.delete();
		}
		Intent intent = new Intent(this,
				GalaxyCameraListActivity.class);
		
		intent.putExtra("FROM_DISPLAY_SCREEN", true);
		startActivity(intent);
	}

	/**
	 * Called when a message is received from the GALAXY panel.
	 * <p>
	 * <b>Method:</b> This method overrides the interface GalaxyConnectionListener
	 * 
	 * @param meesage
	 *            The received message
	 */
	@Override
	public void onMessage(String meesage) {

	}

	/**
	 * Called when a change in status occurs.
	 * <p>
	 * <b>Method:</b> This method overrides the interface GalaxyConnectionListener
	 * 
	 * @param status
	 *            The status of GALAXY panel
	 */
	@Override
	public void onStatusChange(short status) {

	}

	/**
	 * The event trigerred when the connection to the GALAXY panel changes it
	 * State.
	 * <p>
	 * <b>Method:</b> This method overrides the interface GalaxyConnectionListener
	 * to send the state of the GALAXY panel
	 * 
	 * @param state
	 *            The current state of GALAXY panel (connected or disconnected)
	 */
	@Override
	public void onConnectionState(int state) {
		// Any state other than CONNECTED is passed to onErrorState.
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
	
	  @Override
	  protected void onStart() {
		  super.onStart();
		  activityRunning = true;
		  // Both onStart and onResume pass true to this native call, and this class never passes
		  // false.
		  IRVSessionActivate(true);
		  
	  }
	  
	
	
	@Override
	protected void onStop() {
		super.onStop();
		activityRunning = false;
		Log.i("onstop camera display activity..", "called..");
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		activityRunning = false;
		// The listener is removed here and added again in onResume, so panel callbacks only arrive
		// while this screen is in the foreground.
		GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
		GalaxyWidgets.dismissAlert();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// When killApp is set, the screen finishes instead of registering for panel callbacks
		// again.
		if (GalaxyPanelConstants.killApp)
			finish();
		else {
			activityRunning = true;
			GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);
			IRVSessionActivate(true);
		}
	}

	
	@Override
	public void onBackPressed() {
		activityRunning = false;
		if (GalaxyWidgets.mProgressDialog != null) {
			GalaxyWidgets.dismissAlert();
		}
		super.onBackPressed();
	}
	private native void IRVSessionActivate(boolean active);

}
