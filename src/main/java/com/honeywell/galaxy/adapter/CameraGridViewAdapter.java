package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.galaxy.model.IRVCamera;
import com.honeywell.galaxy.progressbar.DotsProgressBar;
import com.honeywell.galaxyapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is Camera Grid Adapter where the grid view 
 * items are loaded and placed particularly applies the 
 * required styles and other operation for every grid layout
 *
 */
public class CameraGridViewAdapter extends ArrayAdapter<IRVCamera> {
	Context context;
	int layoutResourceId;
	/**
	 * The initial list is replaced by the constructor argument, the same list given to super, so
	 * getCount and getItem see what ArrayAdapter holds.
	 */
	List<IRVCamera> data = new ArrayList<IRVCamera>();
	String internalPath;
	
	public CameraGridViewAdapter(Context context, int layoutResourceId,
			List<IRVCamera> data, String path) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.internalPath = path;
	}

	/**
	 * Get the count of rows
	 * 
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Get the item object from the position
	 * @param position
	 * 
	 */
	@Override
	public IRVCamera getItem(int position) {
		return data.get(position);
	}

	/**
	 * Get the Id from the position
	 * @param position
	 * 
	 */
	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when items move.
		return position;
	}

	/**
	 * Main Class Override for gridview, 
	 * based on the need of refreshing every item of the grid
	 * getView is triggered, Low memory consuming and reliable 
	 * is ViewHolder Class Pattern used here
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) view.findViewById(R.id.grid_text);
			holder.imageItem = (ImageView) view.findViewById(R.id.grid_image);
			holder.imgLayout = (RelativeLayout) view.findViewById(R.id.img_layout);
			holder.textCapture = (TextView) view.findViewById(R.id.text_capture);
			holder.dotProgressBar = (DotsProgressBar) view.findViewById(R.id.dot_progress);			
			holder.mImageExpand = (ImageView) view.findViewById(R.id.grid_image_expand);
			holder.mButtonRecapture = (Button) view.findViewById(R.id.grid_image_recapture);
			holder.textRecapture = (TextView) view.findViewById(R.id.text_recapture);
			holder.textExpand = (TextView) view.findViewById(R.id.text_expand);
			
			view.setTag(holder);
		}
		else {
            // Recycled cells carry the holder tagged when they were first inflated.
            holder = (ViewHolder)convertView.getTag();
        }
		IRVCamera cameraObj = data.get(position);
		
		// The title falls back through description, zone index and serial number, using the first
		// that is non-blank; if all are blank the title is empty.
		if (cameraObj.getDescription() != null
				&& cameraObj.getDescription().trim().length() > 0) {
			holder.txtTitle.setText(cameraObj.getDescription());
		} else if (cameraObj.getCameraZoneIndex() != null
				&& cameraObj.getCameraZoneIndex().trim().length() > 0) {
			holder.txtTitle.setText(cameraObj.getCameraZoneIndex());
		} else if (cameraObj.getSerialNumber() != null
				&& cameraObj.getSerialNumber().trim().length() > 0) {
			holder.txtTitle.setText(cameraObj.getSerialNumber());
		} else {
			holder.txtTitle.setText("");
		}
		
		// The snapshot file is named from the camera index, so index 3 reads "test3.bmp" under
		// internalPath.
		File imgFile = new File(internalPath,"test"+cameraObj.getIndex()+".bmp");
		// Once a snapshot exists, the placeholder image, caption and progress dots are hidden and
		// the bitmap becomes the cell background. Without one, a recycled cell gets the layout's
		// placeholder, empty caption and background back.
		if (imgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			holder.imageItem.setVisibility(View.INVISIBLE);
			holder.textCapture.setVisibility(View.INVISIBLE);
			holder.dotProgressBar.setVisibility(View.INVISIBLE);
			holder.imgLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			holder.imageItem.setImageResource(R.drawable.ic_camera_selected);
			holder.imageItem.setTag(null);
			holder.imageItem.setVisibility(View.VISIBLE);
			holder.textCapture.setText("");
			holder.textCapture.setVisibility(View.VISIBLE);
			holder.imgLayout.setBackgroundResource(R.color.dullwhite);
		}
		
		
		
		return view;
	}

	/**
	 * This is the holder class where all views in 
	 * single grid cell saved and simple loads here from xml reference
	 * 
	 *
	 */
	static class ViewHolder {
		TextView txtTitle;
		ImageView imageItem;
		RelativeLayout imgLayout;
		TextView textCapture;
		DotsProgressBar dotProgressBar;		
		ImageView mImageExpand;
		Button mButtonRecapture;
		TextView textRecapture;
		TextView textExpand;
	}

}
