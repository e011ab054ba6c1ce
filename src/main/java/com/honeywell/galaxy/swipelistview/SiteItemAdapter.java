/*
 * Shows Site objects as selectable account rows, reusing inflated rows through a holder kept in
 * each row's tag. The radio buttons in the rows belong to no RadioGroup, so how many show as on
 * depends only on the sites' flags.
 */
package com.honeywell.galaxy.swipelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import java.util.List;

/**
 * Rows of the panel account list: the account's name, number and server address, and a radio
 * button that is on for the site marked selected. The activity marks the tapped site and calls
 * notifyDataSetChanged, so the rows follow the sites' selected flags.
 */
public class SiteItemAdapter extends ArrayAdapter<Site> {
	/**
	 * The layout must contain the four ids read below, or those views are null and binding fails.
	 */
	private int layoutResourceId;

	public SiteItemAdapter(Context context, int layoutResourceId, List<Site> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	/**
	 * Cached views of one inflated row.
	 */
	private static class ViewHolder {
		TextView siteName;
		TextView accountNumber;
		TextView serverAddress;
		RadioButton selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			// The row is not attached here: the list adds it and uses the parent only for layout
			// params.
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.siteName = (TextView) row.findViewById(R.id.site_name);
			holder.accountNumber = (TextView) row.findViewById(R.id.site_account);
			holder.serverAddress = (TextView) row.findViewById(R.id.site_address);
			holder.selected = (RadioButton) row.findViewById(R.id.site_selected);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Site site = getItem(position);
		holder.siteName.setText(site.getName());
		holder.accountNumber.setText(site.getAccNo());
		holder.serverAddress.setText(site.getPanelIP());
		// Set on every bind, both on and off, because a reused row may still show the previous
		// site's check.
		holder.selected.setChecked(site.isSelected());
		return row;
	}
}
