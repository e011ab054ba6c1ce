/*
 * Binds Site objects to swipeable rows and wires the back view's buttons to a GalaxySiteListener,
 * which must be non-null for the clicks. Each row is inflated once, with its views cached in a
 * holder on the row's tag, and is refilled on reuse. The parent must be a SwipeListView, or the
 * cast throws ClassCastException, and the row layout needs views with R.id.front and R.id.back for
 * recycle.
 */
package com.honeywell.galaxy.swipelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.honeywell.galaxy.listeners.GalaxySiteListener;
import com.honeywell.galaxy.model.Site;
import com.honeywell.galaxyapp.R;

import java.util.List;

/**
 * Rows of the site list in a SwipeListView. The front view shows the site's name and panel
 * address; the back view's edit and delete buttons hand the row's site to the listener's onModify
 * and onDelete.
 */
public class ItemAdapter extends ArrayAdapter<Site> {
	private int layoutResourceId;
	private GalaxySiteListener siteListener;

	public ItemAdapter(Context context, int layoutResourceId, List<Site> data,
			GalaxySiteListener siteListener) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.siteListener = siteListener;
	}

	/**
	 * Views are looked up once per inflated row, so reused rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView siteName;
		TextView siteAddress;
		Button edit;
		Button delete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			// The row is inflated against the parent for its layout params but not attached; the
			// list adds it itself.
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.siteName = (TextView) row.findViewById(R.id.site_name);
			holder.siteAddress = (TextView) row.findViewById(R.id.site_address);
			holder.edit = (Button) row.findViewById(R.id.btn_edit);
			holder.delete = (Button) row.findViewById(R.id.btn_delete);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final Site site = getItem(position);
		holder.siteName.setText(site.getName());
		holder.siteAddress.setText(site.getPanelIP());
		// Listeners are replaced on every bind, since a reused row would otherwise still act on
		// the site it showed before.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				siteListener.onModify(site);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				siteListener.onDelete(site);
			}
		});
		// The list places the front view for this position's open state and hooks up its taps.
		((SwipeListView) parent).recycle(row, position);
		return row;
	}
}
