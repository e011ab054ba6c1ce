/*
 * Lists devices with one checkbox each and stores every mark on the Device itself through
 * setSelected. getView rebinds the checkbox from isSelected on each bind. A tap on the checkbox or
 * anywhere on the row flips the selection, and clear empties the device list and redraws.
 */
package com.honeywell.galaxy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.honeywell.galaxy.model.Device;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;

public class RemoveListAdapter extends BaseAdapter {
	Activity context;
	private ArrayList<Device> deviceList;
	/**
	 * Sized once from the list given to the constructor; only checkbox taps write it, while row
	 * taps update just the Device.
	 */
	boolean[] itemChecked;

	public RemoveListAdapter(Activity context, ArrayList<Device> deviceList) {
		super();
		this.context = context;
		this.deviceList = deviceList;
		itemChecked = new boolean[deviceList.size()];

	}

	public void clear() {
		deviceList.clear();
		notifyDataSetChanged();

	}

	public int getCount() {

		return deviceList.size();
	}

	public Object getItem(int position) {

		return deviceList.get(position);
	}

	public long getItemId(int position) {

		// Every item reports id 0.
		return 0;
	}

	private class ViewHolder {
		TextView deviceName;
		CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();
		final ViewHolder holder ;
		if (convertView == null) {

			// Inflated with a null parent, so the layout params declared on the row's root element
			// are not applied.
			convertView = inflater.inflate(R.layout.remove_list_item, null);
			holder=new ViewHolder();

			holder.deviceName = (TextView) convertView
					.findViewById(R.id.textview_devicename);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Device device = deviceList.get(position);
		holder.deviceName.setText(device.getDeviceName());
		holder.checkBox.setChecked(false);
		if (device.isSelected()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		final ViewHolder holder1 = holder;
	
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The checkbox has already toggled itself when onClick runs, so its checked state
				// is copied into itemChecked and onto the Device.
				if (holder1.checkBox.isChecked()) {
					itemChecked[position] = true;
					holder1.checkBox.setChecked(true);
					deviceList.get(position).setSelected(true);
				} else {
					itemChecked[position] = false;
					holder1.checkBox.setChecked(false);
					deviceList.get(position).setSelected(false);
				}

			}
		});

		// A tap elsewhere on the row flips the checkbox by hand. The position is captured at bind
		// time, so each rebind replaces this listener on a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (holder1.checkBox.isChecked()) {
					holder1.checkBox.setChecked(false);
					deviceList.get(position).setSelected(false);
				} else {
					holder1.checkBox.setChecked(true);
					deviceList.get(position).setSelected(true);
				}

			}
		});
		return convertView;
	}

	

}
