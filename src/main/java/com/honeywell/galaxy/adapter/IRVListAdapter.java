/*
 * Lists IRVCamera objects, one row per camera showing its description and serial number. getView
 * inflates a row from the parent's context only when no view is recycled and keeps the child views
 * in a ViewHolder tag. It then fills the texts from the camera at that position in cameraList.
 */
package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.galaxy.model.IRVCamera;
import com.honeywell.galaxyapp.R;

import java.util.List;

public class IRVListAdapter extends ArrayAdapter<IRVCamera> {

	private List<IRVCamera> cameraList;
	private Context context;

	public IRVListAdapter(Context context, LayoutInflater layoutInflater,
			List<IRVCamera> camList) {
		super(context, R.layout.listitem_camera, camList);
		cameraList = camList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count and the items both come from cameraList, the same list object that was passed
		// to the superclass.
		return cameraList.size();
	}

	@Override
	public IRVCamera getItem(int position) {
		return cameraList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so a camera's id changes whenever its position in the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.listitem_camera, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mTextViewDesc = (TextView) view
					.findViewById(R.id.camera_desc);
			viewHolder.mImageView = (ImageView) view
					.findViewById(R.id.camera_image);
			viewHolder.mTextViewSerialNumber = (TextView) view
					.findViewById(R.id.camera_serial_number);

			view.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		IRVCamera camera = cameraList.get(position);

		holder.mTextViewDesc.setText(camera.getDescription());
		holder.mTextViewSerialNumber.setText(camera.getSerialNumber());
		return view;

	}

	/**
	 * Child views are found once per inflated row and reused whenever the row is recycled.
	 */
	static class ViewHolder {
		protected TextView mTextViewDesc;
		protected TextView mTextViewSerialNumber;
		protected ImageView mImageView;
	}

}
