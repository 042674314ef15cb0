package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.maintab.TabMainActivity;
import com.netease.house.util.DownloadUtils;
import com.netease.pushservice.utils.LogUtil;

import java.util.List;

/**
 * Message tab: the conversations with their unread counts, the assistant (小二哥) row on top, and
 * the unread total on the tab badge. Reloads on every resume and on each push broadcast while shown.
 */
public class MsgListViewActivity extends BaseTitleActivity {

    private static final int TYPE_SHOWMSG = 0;

    private ListView listView;
    private MsgFeed msgFeed;

    /**
     * The push broadcast the chat screens listen to; any message may change the list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");
            // The extras are only logged; any broadcast triggers a full reload.
            LogUtil.d("register receivce", "topic: " + topic + ", message: " + message);
            startLoadView();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_SHOWMSG:
                    msgFeed = (MsgFeed) msg.obj;
                    initLayout();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_layout);
        setTitleVal(R.string.message);
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Fetches on a worker thread; the handler applies the result on the UI thread. Each load hands
     * over its own result, so overlapping loads don't handle the same list twice.
     */
    private void startLoadView() {
        new Thread() {
            public void run() {
                // A null result is reported as a network error by initLayout.
                MsgFeed feed = DownloadUtils.getObject(MsgFeed.class, MsgListViewActivity.this, 3);
                // msgFeed is assigned only in the handler, so it is written from the UI thread
                // alone.
                handler.obtainMessage(TYPE_SHOWMSG, feed).sendToTarget();
            }
        }.start();
    }

    private void initLayout() {
        if (msgFeed == null) {
            Toast.makeText(this, R.string.tip_network_err, Toast.LENGTH_LONG).show();
        } else if (!"ok".equalsIgnoreCase(msgFeed.errorMsg)) {
            Toast.makeText(this, msgFeed.errorMsg, Toast.LENGTH_LONG).show();
        } else {
            List<MsgData> list = msgFeed.params;
            // E.g. first load with xtime 500: seen 500, newest 500, no badge; a later load with
            // 800 keeps seen at 500, so the badge shows.
            updateErgeTime(msgFeed.xtime);
            // The assistant's latest message heads the list; MsgListAdapter recognises the row by
            // its name and opens ErgeChatActivity for it.
            MsgData erge = new MsgData();
            erge.un = getString(R.string.xiaoerge);
            erge.createtime = msgFeed.xtime;
            // No unread count for this row; its badge follows the two Constant times instead.
            erge.msgsum = 0;
            erge.content = msgFeed.xcontent;
            // Inserted into params itself; every load parses a new feed, so the assistant row is
            // added once per list.
            list.add(0, erge);
            listView.setAdapter(new MsgListAdapter(this, list));
            showUnreadNum(msgFeed.total);
        }
    }

    /**
     * ergeNewestTime is the time of the assistant's newest message, ergeSeenTime the newest
     * one already seen; the assistant row shows its badge while they differ. ErgeChatActivity sets
     * ergeSeenTime to 0 when its messages are shown, so 0 means all messages up to now are seen (as
     * at the first load).
     */
    private void updateErgeTime(long xtime) {
        if (Constant.ergeSeenTime == 0) {
            Constant.ergeSeenTime = xtime;
        }
        Constant.ergeNewestTime = xtime;
    }

    /**
     * The unread total goes on the message tab's badge, hidden at 0.
     */
    private void showUnreadNum(int total) {
        if (total > 0) {
            // Runs from the handler, so the tab badge is only touched on the UI thread.
            TabMainActivity.unMsgNum.setText(String.valueOf(total));
            TabMainActivity.unMsgNum.setVisibility(View.VISIBLE);
        } else {
            TabMainActivity.unMsgNum.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("house.163.com_G6");
        // Registered here and unregistered in onPause, so pushes reload only while the tab is in
        // front; unregistering a receiver that is not registered throws.
        registerReceiver(receiver, msgFilter);
        // Reloading on every resume shows counts that changed while a chat screen was open.
        startLoadView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
