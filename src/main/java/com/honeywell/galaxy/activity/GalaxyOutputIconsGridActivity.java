/*
 * Lets the user pick an image from a grid as the icon for one output of the current site, saves
 * the choice through the site DAO, then returns to GalaxyOutputsActivity. onCreate reads the
 * output index from the "output_index" extra and the site id from
 * GalaxyPanelConstants.currentSiteId, so both are set before any tap. A tap saves the chosen entry
 * of the adapter's mThumbIds. Only if the save succeeds does it reopen the outputs screen with
 * FROM_ICON_SCREEN "1", so that screen reuses its cached list instead of asking the panel again.
 */
package com.honeywell.galaxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.ImageAdapter;
import com.honeywell.galaxy.communication.GalaxyCommunicationAsyncTask;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.listeners.GalaxyConnectionListener;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxy.utils.I18nResource;
import com.honeywell.galaxyapp.R;

public class GalaxyOutputIconsGridActivity extends GalaxyBaseActivity implements GalaxyConnectionListener {
	TextView mButtonoutput;

	String imageName;
	/* Reference Dao */
	private GalaxySiteManagerDao siteManagerDao;
	int index;
	int siteId;
	Site currentSite;
	ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		siteManagerDao = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());

        mButtonoutput = (TextView) findViewById(R.id.btnoutputs);


		GridView gridview = (GridView) findViewById(R.id.gridview);

		mAdapter=new ImageAdapter(this);

		gridview.setAdapter(mAdapter);

		siteId = GalaxyPanelConstants.currentSiteId;
		if( getIntent().getExtras() != null)
		{
			// Falls back to 0 when the extra is missing, and index keeps its field default of 0
			// when there are no extras at all, so the icon then goes to output 0.
			index  = getIntent().getIntExtra("output_index",0);
		}

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
				setImage(position);
			}
		});

        mButtonoutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GalaxyOutputIconsGridActivity.this, GalaxyOutputsActivity.class);
				// "1" makes GalaxyOutputsActivity show Global.OUTPUT_LIST instead of fetching from
				// the panel, as long as that list is non-empty.
				intent.putExtra("FROM_ICON_SCREEN", "1");
                GalaxyOutputIconsGridActivity.this.startActivity(intent);
                finish();
            }
        });
	}

	private void setImage(int position) {

		// The grid position is used as an index into mThumbIds, and the value stored is that
		// entry, not the position itself.
		int resId = mAdapter.mThumbIds[position];
		Log.i("selected imageName..", String.valueOf(resId));

        String outputIndex = String.valueOf(index);
        if (outputIndex != null) {

            boolean res = siteManagerDao.saveOutputImageDetails(siteId,outputIndex, resId);

            // When the save fails the grid stays open and nothing is shown to the user.
            if(res)
            {
                Intent intent = new Intent(this, GalaxyOutputsActivity.class);
				intent.putExtra("FROM_ICON_SCREEN", "1");
                startActivity(intent);
                finish();
            }
        }


	}


    @Override
    public void onMessage(String meesage) {
	}

    @Override
    public void onStatusChange(short status) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String title = I18nResource.getMessage(getApplicationContext(),R.string.title_choose_op_image,"Select Image");
		CreateOptionMenu(title);
		return true;
	}

	@Override
	public void onBackPressed() {
		// No FROM_ICON_SCREEN extra is sent here, so GalaxyOutputsActivity keeps its default "0"
		// and fetches the outputs from the panel again.
		Intent intent = new Intent(GalaxyOutputIconsGridActivity.this, GalaxyOutputsActivity.class);
        startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityRunning = false;
    }

	@Override
	protected void onPause() {
		super.onPause();
		activityRunning = false;
		// The listener is only registered between onResume and onPause, and onResume registers it
		// only when killApp is not set.
		GalaxyCommunicationAsyncTask.removeGalaxyConnectionListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GalaxyPanelConstants.killApp == true) {
			finish();
		} else {
			activityRunning = true;
			GalaxyCommunicationAsyncTask.addGalaxyConnectionListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		activityRunning = true;
		if (GalaxyPanelConstants.checkDimension()) {
		}
	}

	@Override
	public void onConnectionState(int state) {

	}

	@Override
	public void onPollResponseChanges() {

	}

}
