/*
 * Shows push messages in a RecyclerView, drawing each entry as a header with its site name or as
 * an item with its message text, chosen by the entry's header flag. getItemViewType picks the type
 * for a position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * from the same list position. The constructor keeps the caller's list itself, so remove and clear
 * change that list too.
 */
package com.honeywell.galaxy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.honeywell.galaxy.model.PushMessageData;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;

public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<PushMessageData> pushMsgList;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    public CustomRecyclerViewAdapter(ArrayList<PushMessageData> pushMsgData){
        pushMsgList = pushMsgData;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_layout, parent, false);
            holder = new HeaderViewHolder(layoutView);
        } else if (viewType == TYPE_ITEM) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, parent, false);
            holder = new MessageViewHolder(layoutView);
        } else {
            // getItemViewType returns only 0 or 1, so any other value stops here.
            throw new RuntimeException("No match for " + viewType + ".");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PushMessageData pushMessage = pushMsgList.get(position);
        // The holder's class, set by the view type, decides which field of the entry is shown.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTitle.setText(pushMessage.getSiteName());
        } else if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).itemContent.setText(pushMessage.getPushMsg());
        }
    }
    private PushMessageData getItem(int position) {
        return pushMsgList.get(position);
    }

    @Override
    public int getItemCount() {
        return pushMsgList.size();
    }
    @Override
    public int getItemViewType(int position) {
        return pushMsgList.get(position).isHeader()? TYPE_HEADER : TYPE_ITEM;
    }
    public void remove(int position) {
        PushMessageData item = pushMsgList.get(position);
        if (pushMsgList.contains(item)) {
            // Removing by index and then notifying lets the RecyclerView animate just that row
            // away; a position out of range throws at get first.
            pushMsgList.remove(position);
            notifyItemRemoved(position);
        }
    }
    public void clear() {
        // A null list is skipped rather than throwing.
        if(pushMsgList != null){
            pushMsgList.clear();
        }}
}
