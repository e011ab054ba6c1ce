/*
 * Feeds a GridView with the offered output icons. getCount and getItem read mThumbIds, and
 * getItemId is the position itself. getView makes or reuses a square ImageView that shows the icon
 * at that position.
 */
package com.honeywell.galaxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.honeywell.galaxyapp.R;

/**
 * Grid adapter of the icons an output can be given. A grid position indexes mThumbIds, and the
 * drawable resource id found there is what the icon screen stores for the output.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;

	/** The icons offered, in grid order */
	public Integer[] mThumbIds = {
			R.drawable.ic_menu_output_selected,
			R.drawable.ic_event_alam,
			R.drawable.ic_event_set_color,
			R.drawable.ic_event_unset_color,
			R.drawable.ic_event_partset_color,
			R.drawable.ic_event_night_color,
			R.drawable.ic_camera_selected,
			R.drawable.ic_event_info,
			R.drawable.ic_fav,
			R.drawable.ic_fav_selected
	};

	public ImageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Cells are 72 dp square: on a screen of density 2.0 that is 144 px, and the padding
			// below is 144 / 8 = 18 px on every side.
			int size = Math.round(72 * mContext.getResources().getDisplayMetrics().density);
			int padding = size / 8;
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(padding, padding, padding, padding);
		} else {
			// A recycled cell already has its size, scale type and padding, so only its image
			// changes below.
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}
}
