/*
 * Shows the xiaoerge conversation and lets the user call the number shown in consulterge. The
 * conversation loads once on creation and again whenever the receiver gets a "house.163.com_G6"
 * broadcast. Each load fetches an ErgeFeed with code 21 on a worker thread, and the handler builds
 * a new ErgeChatAdapter from it on the UI thread. The receiver and push service are set up in
 * onResume and torn down in onPause, and onResume also resets Constant.ergeSeenTime.
 */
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.NetWorkUtil;
import com.netease.house.view.CustomListView;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ErgeChatActivity extends BaseTitleActivity {

	private TextView phoneNumber;
	private ErgeChatAdapter ergeChatAdapter;
	private List<ErgeData> msgDatas;
	private static final int TYPE_SHOWMSG = 2;
	private ErgeFeed ergeFeed;
	private ImageView phoneButton;
	private ServiceManager serviceManager;
	private CustomListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ergechat_layout);
		init();
	}

	private void init() {
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.xiaoerge);
		setLeftOnClickListener(this);
		setLeftTextOnClickListener(this);
		initView();
	}

	/**
	 * Any broadcast with the filtered action reloads the whole conversation; topic and message are
	 * only logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String topic = intent.getStringExtra("topic");
			String message = intent.getStringExtra("message");
			LogUtil.d("register receivce", "topic: " + topic + ", message: " + message);
			startLoadView();
		}
	};

	// 注册接收广播
	private void registerReceiver() {
		// Runs on every onResume, so the push service is initialised again each time the screen
		// comes back.
		serviceManager = ServiceManager.getInstance();
		serviceManager.init(this);
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("house.163.com_G6");
		// Registered in onResume and unregistered in onPause, so each registration is paired with
		// one removal.
		registerReceiver(receiver, msgFilter);
	}

	private void initView() {
		phoneButton = (ImageView) findViewById(R.id.btn_send);
		phoneNumber = (TextView) findViewById(R.id.consulterge);
		listView = (CustomListView) findViewById(R.id.chat_listview);
		startLoadView();
		phoneButton.setOnClickListener(this);
	}

	/**
	 * Fetches on a worker thread; the handler applies the result on the UI thread. Each load hands
	 * over its own result, so overlapping loads don't handle the same list twice.
	 */
	private void startLoadView() {
		new Thread() {
			public void run() {
				ErgeFeed feed = DownloadUtils.getObject(ErgeFeed.class, ErgeChatActivity.this, 21);
				handler.obtainMessage(TYPE_SHOWMSG, feed).sendToTarget();
			}
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_SHOWMSG:
				// A null object means the download returned nothing and leads to the network-error
				// toast.
				ergeFeed = (ErgeFeed) msg.obj;
				initLayout();
				break;
			default:
				break;
			}
		}
	};

	public void initLayout() {
		if (ergeFeed == null) {
			Toast.makeText(this, R.string.tip_network_err, Toast.LENGTH_LONG).show();
		} else if (!ergeFeed.errorMsg.equalsIgnoreCase("ok")) {
			Toast.makeText(this, ergeFeed.errorMsg, Toast.LENGTH_LONG).show();
		} else {
			List<ErgeData> list = ergeFeed.params;
			if (list.isEmpty()){
				list = new ArrayList<ErgeData>();
			}
			// The feed's order is reversed in place, so its first element becomes the last row,
			// and setSelection(size - 1) then scrolls to that row. For example, [c, b, a] becomes
			// [a, b, c] with c at the bottom.
			Collections.reverse(list);
			msgDatas = list;
			// Device time, not a value from the feed, is passed as the third argument.
			ergeChatAdapter = new ErgeChatAdapter(this, msgDatas, System.currentTimeMillis());
			listView.setAdapter(ergeChatAdapter);
			listView.setSelection(msgDatas.size() - 1);
		}

	}

	private void sendPhone() {
		String contents = phoneNumber.getText().toString();
		// Only an empty string is refused; anything else, including spaces, goes to
		// NetWorkUtil.phone.
		if ("".equals(contents)) {
			Toast.makeText(this, R.string.msg_cantbenull, Toast.LENGTH_LONG).show();
		} else {
			NetWorkUtil.phone(this, contents);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
		// Setting this to 0 changes MsgListAdapter's badge check, which shows the badge while
		// ergeNewestTime differs from ergeSeenTime.
		Constant.ergeSeenTime = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		serviceManager.removeEventHandler(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the push service when the screen returns from being stopped, before onResume
		// registers the receiver again.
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
		case R.id.btn_send:
			sendPhone();
			break;
		default:
			break;
		}
	}

}
