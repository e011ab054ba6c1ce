/*
 * Holds a site header row's title view, looked up once when the holder is made, so each rebind
 * only sets text.
 */
package com.honeywell.galaxy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.honeywell.galaxyapp.R;

/**
 * Keeps the header_title text view of a site header row so binding needs no lookup.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTitle;
    public HeaderViewHolder(View itemView) {
        super(itemView);
        // Null if the row layout has no header_title view.
        headerTitle = (TextView) itemView.findViewById(R.id.header_title);
    }
}
