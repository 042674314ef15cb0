/*
 * Shows a chat with one peer, named by the launching intent's extras. History loads on background
 * threads through DownloadUtils and reaches initLayout via the handler. Pulling the list down
 * loads older messages (direct 1, oldest time as cursor) and puts them in front, while a push
 * broadcast received while resumed loads newer ones (direct 0, newest time) and appends them.
 * Sending posts the text, and on success appends the message as the server returned it. Deleting
 * asks for confirmation, then deletes the conversation on the backend and closes the screen once
 * that is confirmed.
 */
package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CustomListView;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseTitleActivity {
    /**
     * Public extra keys. init reads the same strings as literals.
     */
    public static final String USERSOURCE = "userSource";
    public static final String USERNAME = "username";

    private TextView sendButton;
    private EditText sendContent;

    /**
     * Messages kept oldest first and newest last, which is what the refresh and push cursors rely
     * on.
     */
    private List<MsgDetailData> detailDatas;
    private MsgDetailData msgData;
    private MsgDetailFeed msgDetailFeed;
    /**
     * Result of the last send, written by the send thread and read by the handler on TYPE_SENDMSG.
     */
    private MsgDetailBean msgDetailBean;
    private Intent intent;
    private ChatMsgAdapter chatMsgAdapter;
    private CustomListView listView;

    /**
     * The peer's user source and display name, both read from the launching intent.
     */
    private String userSource = "";
    private String userName = "";
    /**
     * Request direction: refresh sets 1, while push loads and onResume set 0. lasttime is the
     * createtime cursor, and an empty string means no cursor.
     */
    private int direct = 0;
    private String lasttime = "";
    /**
     * Set by a push broadcast so the next load appends newer messages after the current list
     * instead of prepending history. Each load takes it along to its result, which sets it again
     * while initLayout handles that result.
     */
    private boolean isReceive = false;

    /**
     * Handler message codes for delete, send and load results.
     */
    private static final int TYPE_DELMSG = 0;
    private static final int TYPE_SENDMSG = 1;
    private static final int TYPE_SHOWMSG = 2;
    private ServiceManager serviceManager;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");
            
            LogUtil.d("register receivce", "topic: " + topic + ", message: " + message);
            // Only topics ending in "specify" reload the chat (appending, as isReceive tells) and
            // get acknowledged. A broadcast without a topic extra throws here.
            if (topic.endsWith("specify")) {
                isReceive = true;
                startLoadView();
                if (topic.endsWith("specify")) {
                    // Acknowledges the push to the service with its message body after starting
                    // the reload.
                    serviceManager.ackMessage(context, "house.163.com", message);
                }
            }
        };
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case TYPE_SHOWMSG:
                msgDetailFeed = (MsgDetailFeed) msg.obj;
                // arg1 carries the push flag of the load that produced this feed.
                isReceive = msg.arg1 == 1;
                initLayout();
                // Cleared again because initLayout returns without clearing it on a null or failed
                // feed. Otherwise a later refresh would be treated as a push load.
                isReceive = false;
                break;
            case TYPE_SENDMSG:
                // Closes the progress dialog from sendMsg in every case. A null result shows
                // nothing else.
                dismissDialog();
                if (msgDetailBean != null) {
                    // The backend reports success as "ok", compared without regard to case.
                    if (msgDetailBean.errorMsg.equalsIgnoreCase("ok")) {
                        sendSuccess();
                    } else {
                        Toast.makeText(ChatActivity.this,
                                msgDetailBean.errorMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                }

                break;
            case TYPE_DELMSG:
                AbstractFeed delFeed = (AbstractFeed) msg.obj;
                if (delFeed == null) {
                    Toast.makeText(ChatActivity.this, R.string.tip_network_err, Toast.LENGTH_LONG).show();
                } else if (!"ok".equalsIgnoreCase(delFeed.errorMsg)) {
                    Toast.makeText(ChatActivity.this, delFeed.errorMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChatActivity.this, R.string.delete_success,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);
        init();
    }

    private void init() {

        intent = getIntent();
        // Missing extras give null for these fields.
        userSource = intent.getStringExtra("userSource");
        userName = intent.getStringExtra("username");

        setLeftBtnImg(R.drawable.leftbtn);
        setLeftText(userName);
        setRight1BtnImg(R.drawable.msg_delete);
        setRight2BtnImg(R.drawable.msg_housesrc);
        // All title buttons route to this activity's onClick, which dispatches by view id.
        setLeftOnClickListener(this);
        setLeftTextOnClickListener(this);
        setRight1OnClickListener(this);
        setRight2OnClickListener(this);

        initView();
    }


    /**
     * Starts the push service for this context. The inner registerReceiver call is the framework's
     * two-argument method, listening only for the filter's action.
     */
    private void registerReceiver() {
        serviceManager = ServiceManager.getInstance();
        serviceManager.init(this);
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("house.163.com_G6");
        registerReceiver(receiver, msgFilter);
    }

    private void initView() {
        sendButton = (TextView) findViewById(R.id.btn_send);
        sendContent = (EditText) findViewById(R.id.et_sendmessage);
        listView = (CustomListView) findViewById(R.id.chat_listview);
        // The first load runs with direct 0 and an empty cursor.
        startLoadView();

        sendButton.setOnClickListener(this);

        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            public void onRefresh() {
                // Asks for older messages using the oldest loaded time. With nothing loaded,
                // lasttime keeps whatever value it already had.
                direct = 1;
                if (detailDatas != null && !detailDatas.isEmpty()) {
                    lasttime = detailDatas.get(0).createtime + "";
                }
                startLoadView();
            }
        });
    }

    private void startLoadView() {
        // After a push, the newest loaded message's time becomes the cursor and the newer messages
        // are asked for. This overwrites the values set by a refresh.
        if (isReceive && detailDatas != null && !detailDatas.isEmpty()) {
            lasttime = detailDatas.get(detailDatas.size() - 1).createtime + "";
            direct = 0;
        }
        // Each load takes its arguments and whether it is a push load now, and hands its own result
        // to the handler, so overlapping loads don't mix.
        final String[] args = new String[] { "showmsg", userSource, userName, direct + "", lasttime };
        final int receive = isReceive ? 1 : 0;
        isReceive = false;
        new Thread() {
            public void run() {
                MsgDetailFeed feed = DownloadUtils.getObject(MsgDetailFeed.class, ChatActivity.this,
                        17, args);
                // Hands both the feed and this load's push flag to the main thread.
                handler.obtainMessage(TYPE_SHOWMSG, receive, 0, feed).sendToTarget();
            }
        }.start();
    }

    public void initLayout() {
        // The refresh header is reset before the result is checked, so it stops even when the load
        // failed.
        listView.onRefreshComplete();
        listView.setCanRefresh(true);

        if (msgDetailFeed == null) {
            Toast.makeText(ChatActivity.this, R.string.tip_network_err, Toast.LENGTH_LONG).show();
        } else {
            if (!msgDetailFeed.errorMsg.equalsIgnoreCase("ok")) {
                Toast.makeText(ChatActivity.this, msgDetailFeed.errorMsg, Toast.LENGTH_LONG)
                        .show();
                return;
            } else {
                List<MsgDetailData> list = msgDetailFeed.params;
                // An empty server list is replaced by a new list.
                if (list.isEmpty()) {
                    list = new ArrayList<MsgDetailData>();
                }
                // Reversed so the list runs oldest to newest, matching detailDatas.
                Collections.reverse(list);
                if (isReceive) {
                    isReceive = false;
                    // A push-triggered load goes at the end; with nothing loaded yet, it is the list.
                    if (detailDatas == null) {
                        detailDatas = new ArrayList<MsgDetailData>();
                    }
                    // Newer messages go at the end, then a new adapter is set and the list scrolls
                    // to the newest message.
                    detailDatas.addAll(detailDatas.size(), list);
                    chatMsgAdapter = new ChatMsgAdapter(ChatActivity.this, detailDatas, System.currentTimeMillis());
                    listView.setAdapter(chatMsgAdapter);
                    listView.setSelection(detailDatas.size() - 1);
                } else {
                    if (detailDatas != null) {
                        // Older messages go in front. Selecting list.size() - 1 keeps the view at
                        // the last of them, which sits just above what was shown before; with 5
                        // loaded, position 4 is selected.
                        detailDatas.addAll(0, list);
                        chatMsgAdapter.notifyDataSetChanged();
                        listView.setSelection(list.size() - 1);
                    } else {
                        // First successful load: the list itself becomes detailDatas, and the view
                        // scrolls to the newest entry.
                        detailDatas = list;
                        chatMsgAdapter = new ChatMsgAdapter(ChatActivity.this, detailDatas, System.currentTimeMillis());
                        listView.setAdapter(chatMsgAdapter);
                        listView.setSelection(detailDatas.size() - 1);
                    }
                }
            }
        }
    }

    private void sendSuccess() {
        sendContent.setText("");

        // 下面这段是将发送的信息组合一下，然后加入调用adapter刷新list
        msgData = new MsgDetailData();
        msgData.content = msgDetailBean.params.content;
        msgData.createtime = msgDetailBean.params.createtime;
        msgData.fromname = msgDetailBean.params.fromname;
        msgData.fromuser = msgDetailBean.params.fromuser;
        msgData.headPic = msgDetailBean.params.headPic;
        if (msgData != null) {
            if (detailDatas == null) {
                detailDatas = new ArrayList<MsgDetailData>();
            }
            detailDatas.add(msgData);
        }
        // A new adapter is set rather than notifying the old one, then the list scrolls to the
        // sent message.
        chatMsgAdapter = new ChatMsgAdapter(ChatActivity.this, detailDatas, System.currentTimeMillis());
        listView.setAdapter(chatMsgAdapter);
        listView.setSelection(detailDatas.size() - 1);
        msgData = null;
    }

    private void sendMsg() {
        String content = sendContent.getText().toString();
        // Only an exactly empty string is rejected; text of spaces only is sent.
        if ("".equals(content)) {
            Toast.makeText(ChatActivity.this, R.string.msg_cantbenull, Toast.LENGTH_LONG).show();
        } else {
            showDialog();
            new Thread() {
                public void run() {
                    // Posts the text and the peer's user source as form fields with request code
                    // 16.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("content", sendContent.getText().toString());
                    map.put("touser", userSource);
                    msgDetailBean = DownloadUtils.postObject(MsgDetailBean.class, ChatActivity.this, map,
                            16);
                    handler.sendEmptyMessage(TYPE_SENDMSG);
                };
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver and push service are active only while resumed, so pushes arriving while
        // paused don't reload the chat.
        registerReceiver();
        // Resets the cursor so the next load without refresh or push sends direct 0 and no time.
        direct = 0;
        lasttime = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        unregisterReceiver(receiver);
        serviceManager.removeEventHandler(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        serviceManager.startService(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        case R.id.left_text:
            finish();
            break;
        case R.id.right_btn1:
            // Confirmation dialog: the positive button deletes on a background thread, and the
            // negative one just closes the dialog.
            new AlertDialog.Builder(this).setMessage(R.string.delmsg).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new Thread() {
                                public void run() {
                                    // The screen closes only when the backend confirms the delete.
                                    AbstractFeed feed = DownloadUtils.getObject(AbstractFeed.class, ChatActivity.this, 4, new String[] {
                                            "delmsg", userSource, "1" });
                                    handler.obtainMessage(TYPE_DELMSG, feed).sendToTarget();
                                };
                            }.start();
                        }
                    }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create().show();
            break;
        case R.id.right_btn2:
            Intent intent = new Intent();
            // Opens the peer's house listings, passing the same user source.
            intent.putExtra("userSource", userSource);
            intent.setClass(this, ChatHouSourceActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_send:
            sendMsg();
        }
    }
}
