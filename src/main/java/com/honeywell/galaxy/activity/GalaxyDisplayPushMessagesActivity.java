/*
 * Lists stored push messages grouped under site-name header rows, lets the user swipe a message
 * left to delete it, and reloads the list after each swipe and on each local broadcast. Every load
 * runs AsyncLoadMessageData: doInBackground reads the rows through the site manager, groups them
 * by site and flattens them into one list of headers and messages, and onPostExecute gives that
 * list to a new adapter. Swipe handling needs pushMessageList and the adapter to hold the same
 * rows in the same order, because a swiped adapter position is used directly as an index into
 * pushMessageList to find the database id. A first-use overlay is shown until the user dismisses
 * it, which is recorded in shared preferences.
 */
package com.honeywell.galaxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.galaxy.adapter.CustomRecyclerViewAdapter;
import com.honeywell.galaxy.adapter.HeaderViewHolder;
import com.honeywell.galaxy.communication.GalaxyPanelConstants;
import com.honeywell.galaxy.dao.impl.GalaxySiteManagerDaoImpl;
import com.honeywell.galaxy.model.PushMessageData;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GalaxyDisplayPushMessagesActivity extends GalaxyBaseActivity {

    /**
     * Replaced by every finished load; it is null until the first load finishes, which is why the
     * broadcast receiver checks it before use.
     */
    CustomRecyclerViewAdapter customAdapter;
    private RecyclerView addHeaderRecyclerView;
    /**
     * Each reload creates a new task here, since an AsyncTask instance can be executed only once.
     */
    private AsyncLoadMessageData mLoadAsync;
    private GalaxySiteManagerDaoImpl siteMgr;
    /**
     * Raw rows from the most recent database read; onBackPressed only checks whether it is empty.
     */
    private List<PushMessageData> siteArrayList = new ArrayList<PushMessageData>();
    /**
     * Flattened header and message rows; index i here is the row at adapter position i, which
     * deleteSwipedMessage relies on.
     */
    private ArrayList<PushMessageData> pushMessageList = new ArrayList<PushMessageData>();
    /**
     * Empty-state text, made visible by onPostExecute when a load returns no rows.
     */
    public TextView txtMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        setActivityName(getString(R.string.push_notification));
        siteMgr = GalaxySiteManagerDaoImpl.getSiteManagerDaoImpl(getApplicationContext());
        //display overlay for the first time use
        int mCount = mSharedPreferences.getInt(GalaxyPanelConstants.VIEW_COUNT_PUSH_DISPLAY, 0);
        // The stored count stays 0 until hideOverLay writes 1, so the overlay appears on every
        // start until the user dismisses it once.
        if (mCount == 0) {
            showOverLay();
        }
        // initViews attaches the swipe helper before any adapter exists; the first adapter arrives
        // in onPostExecute.
        initViews();
        mLoadAsync = new GalaxyDisplayPushMessagesActivity.AsyncLoadMessageData();
        mLoadAsync.execute();
    }

    private void initViews() {
        addHeaderRecyclerView = (RecyclerView) findViewById(R.id.add_header);
        txtMsg = (TextView)findViewById(R.id.txtMsgID);
        // define a layout
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        addHeaderRecyclerView.setLayoutManager(linearLayoutManager);
        // A fixed size lets RecyclerView skip re-measuring itself when rows are added or removed,
        // as happens on a swipe removal.
        addHeaderRecyclerView.setHasFixedSize(true);
        // ItemTouchHelper enables touch behavior for RecyclerView like swipe and move (drag & drop) ...
        setUpItemTouchHelper();
    }

    private void setUpItemTouchHelper() {
        // Drag directions of 0 turn dragging off; LEFT is the only swipe direction any non-header
        // row gets.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // Created in init on the first onChildDraw call; the initiated flag makes init run
            // once instead of on every frame.
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(getResources().getColor(R.color.dullwhite));
                xMark = ContextCompat.getDrawable(GalaxyDisplayPushMessagesActivity.this, R.drawable.ic_clear_24dp);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // A pixel value, since Drawable bounds are in pixels; it is not scaled for screen
                // density.
                xMarkMargin = 16;
                initiated = true;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // Keeps the field pointing at the adapter currently attached. The allowed
                // direction still comes from the callback's LEFT setting; a site header row has
                // none.
                customAdapter = (CustomRecyclerViewAdapter) recyclerView.getAdapter();
                if (viewHolder instanceof HeaderViewHolder) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            // The database delete must run before the adapter removes the row, because both look
            // the row up by the same position in lists that must still match.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // get the swiped item position
                int swipedPosition = viewHolder.getAdapterPosition();
                // delete the swiped message from the database
                boolean isDeleted = deleteSwipedMessage(swipedPosition);
                // delete the item from recycler view
                // get adapter
                customAdapter = (CustomRecyclerViewAdapter) addHeaderRecyclerView.getAdapter();
                // remove the item from recycler view
                customAdapter.remove(swipedPosition);

                // The fresh load rebuilds headers from the rows left in the database, so after a
                // successful delete a site whose last message was removed loses its header here;
                // if the delete returned false the row comes back.
                mLoadAsync = new AsyncLoadMessageData();
                mLoadAsync.execute();
            }

            // Paints a background strip and an X mark under the row while it is swiped;
            // super.onChildDraw then moves the row itself by dX.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // this method can get called for viewholders that are already swiped away
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // not interested in those
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // dX is negative when swiping left, so the bounds set above cover only the strip
                // the row has uncovered: with a right edge of 1080 and dX of -300 the background
                // spans x 780 to 1080.
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();

                // The mark sits xMarkMargin inside the right edge and is centred vertically: an
                // item from y 200 to 320 with a 48-pixel icon gives top 200 + (120 - 48) / 2 = 236
                // and bottom 284. Its position does not follow dX, so it shows once the swipe
                // uncovers that corner.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // Applies the row's own translation; without this call the row would not follow
                // the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        // Attaching binds the callback to this RecyclerView's touch events; the adapter is set
        // separately by each load.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(addHeaderRecyclerView);
    }


    /**
     * Maps an adapter position to a database id through pushMessageList; -1 marks that no id was
     * found, so with an empty list the method returns false without touching the database. Header
     * rows never reach here because getSwipeDirs gives them no swipe direction.
     */
    private boolean deleteSwipedMessage(int swipedPosition) {
        int rowId = -1;
        boolean status = false;
        if (pushMessageList.size() > 0) {
            rowId = pushMessageList.get(swipedPosition).getId();
        }
        //delete the row from the table
        if (rowId != -1)
            status = siteMgr.deletePushMessage(rowId);
        return status;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createHeaderMenu(getString(R.string.notification));
        return true;
    }


    @Override
    public void onBackPressed() {
        // Runs only when the last load read at least one row.
        if (siteArrayList.size() > 0)
            siteMgr.updatePushMessage(0);
        GalaxyPanelConstants.isHomeScreen = true;
        GalaxyPanelConstants.isRefresh = true;
        // From the login flow this screen just closes; otherwise the home page starts with
        // CLEAR_TOP, which removes any activities above an existing home page instance in the
        // task, and then this screen finishes.
        if (GalaxyPanelConstants.isLoginPage)
            finish();
        else {
            Intent intent = new Intent(getApplicationContext(), GalaxyHomepageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // Dispalying the Overlay for the first time use
    private void showOverLay() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout_display);
        frameLayout.setVisibility(View.VISIBLE);
    }

    //onclick remove all the overlays the single touch
    public void hideOverLay(View view) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout_display);
        frameLayout.setVisibility(View.GONE);
        // Writing 1 makes the check in onCreate skip the overlay on later starts; commit writes
        // synchronously, so the value is stored before the method returns.
        SharedPreferences.Editor mPreferenceEditor = mSharedPreferences.edit();
        mPreferenceEditor.putInt(GalaxyPanelConstants.VIEW_COUNT_PUSH_DISPLAY, 1);
        mPreferenceEditor.commit();
    }

    // Registers to listen the broadcast
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts trigger reloads only while this
        // screen is in the foreground; the action string must match the one the sender uses.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
    }

    // Removes to listen the broadcast
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // Broadcast listener
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is cleared before the reload starts, and the rows come back when
            // onPostExecute installs a new adapter; runOnUiThread keeps these adapter changes on
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (customAdapter != null) {
                        customAdapter.clear();
                        customAdapter.notifyDataSetChanged();
                    }
                    mLoadAsync = new AsyncLoadMessageData();
                    mLoadAsync.execute();
                }
            });
        }
    };

    /**
     * A raw AsyncTask: doInBackground returns the flattened rows as Object and onPostExecute casts
     * them back, so both sides must agree on ArrayList<PushMessageData>.
     */
    private class AsyncLoadMessageData extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Both lists are replaced, not cleared, at the start of every load. The rows are built
            // in this load's own list and take the field's place in onPostExecute, so a swipe
            // meanwhile still reads the rows shown.
            siteArrayList = new ArrayList<>();
            ArrayList<PushMessageData> pushMessageList = new ArrayList<>();
            // Get site list from sqlite db
            siteArrayList = siteMgr.getPushMessageList();
            // Groups messages by site name, and LinkedHashMap keeps sites in the order their first
            // message was read: for rows A:m1, B:m2, A:m3 the map becomes A -> [m1, m3], B ->
            // [m2].
            LinkedHashMap<String, ArrayList<PushMessageData>> msgData = new LinkedHashMap<>();
            for (int i = 0; i < siteArrayList.size(); i++) {
                String sitName = siteArrayList.get(i).getSiteName();
                if (i == 0) {
                    ArrayList<PushMessageData> msgArr = new ArrayList<>();
                    // The copies keep only the text and id; the site name lives in the map key.
                    PushMessageData msgPushData = new PushMessageData();
                    msgPushData.setPushMsg(siteArrayList.get(i).getPushMsg());
                    msgPushData.setId(siteArrayList.get(i).getId());
                    msgArr.add(msgPushData);
                    msgData.put(siteArrayList.get(i).getSiteName(), msgArr);
                } else {
                    if (sitName != null && sitName.trim().equalsIgnoreCase(siteArrayList.get(i).getSiteName())) {
                        if (msgData != null && msgData.size() > 0) {
                            if (msgData.containsKey(siteArrayList.get(i).getSiteName())) {
                                ArrayList<PushMessageData> msgArr = new ArrayList<>();
                                msgArr = msgData.get(siteArrayList.get(i).getSiteName());
                                PushMessageData msgPushData = new PushMessageData();
                                msgPushData.setPushMsg(siteArrayList.get(i).getPushMsg());
                                msgPushData.setId(siteArrayList.get(i).getId());
                                msgArr.add(msgPushData);
                                msgData.put(siteArrayList.get(i).getSiteName(), msgArr);
                            } else {
                                ArrayList<PushMessageData> msgArr = new ArrayList<>();
                                PushMessageData msgPushData = new PushMessageData();
                                msgPushData.setPushMsg(siteArrayList.get(i).getPushMsg());
                                msgPushData.setId(siteArrayList.get(i).getId());
                                msgArr.add(msgPushData);
                                msgData.put(siteArrayList.get(i).getSiteName(), msgArr);
                            }
                        }
                    } else {
                        ArrayList<PushMessageData> msgArr = new ArrayList<>();
                        PushMessageData msgPushData = new PushMessageData();
                        msgPushData.setPushMsg(siteArrayList.get(i).getPushMsg());
                        msgPushData.setId(siteArrayList.get(i).getId());
                        msgArr.add(msgPushData);
                        msgData.put(siteArrayList.get(i).getSiteName(), msgArr);
                    }
                }
            }

            // Flattens the map: each site adds one header row holding only the site name, then one
            // row per message holding text and id. The example above becomes header A, m1, m3,
            // header B, m2, so adapter position 2 is m3.
            for (String siteNameKey : msgData.keySet()) {
                ArrayList<PushMessageData> msgArrData = new ArrayList<>();
                PushMessageData messageData = new PushMessageData();
                ArrayList<PushMessageData> msgArr = msgData.get(siteNameKey);
                messageData.setHeader(true);
                messageData.setSiteName(siteNameKey);
                pushMessageList.add(messageData);
                for (int j = 0; j < msgArr.size(); j++) {
                    PushMessageData messageData1 = new PushMessageData();
                    messageData1.setHeader(false);
                    messageData1.setPushMsg(msgArr.get(j).getPushMsg());
                    messageData1.setId(msgArr.get(j).getId());
                    pushMessageList.add(messageData1);
                }
            }

            return pushMessageList;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The field now points at this load's list, keeping swipe lookups in step with the
            // adapter created below.
            pushMessageList = (ArrayList<PushMessageData>) o;
            if (pushMessageList != null && pushMessageList.size() > 0) {
                txtMsg.setVisibility(View.GONE);
            } else {
                txtMsg.setVisibility(View.VISIBLE);
            }
            // A new adapter is built on every load instead of updating the old one; the else
            // branch builds the views first if the RecyclerView is not set yet.
            if (addHeaderRecyclerView != null) {
                customAdapter = new CustomRecyclerViewAdapter(pushMessageList);
                addHeaderRecyclerView.setAdapter(customAdapter);
                customAdapter.notifyDataSetChanged();
            } else {
                initViews();
                customAdapter = new CustomRecyclerViewAdapter(pushMessageList);
                addHeaderRecyclerView.setAdapter(customAdapter);
            }
        }
    }

}
