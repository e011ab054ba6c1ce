/*
 * Holds one RecyclerView row and looks up its item_content text view once, when the holder is
 * created.
 */
package com.honeywell.galaxy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.honeywell.galaxyapp.R;

public class MessageViewHolder extends RecyclerView.ViewHolder{
    public TextView itemContent;
    public MessageViewHolder(View itemView) {
        super(itemView);
        itemContent = (TextView) itemView.findViewById(R.id.item_content);
    }
}
