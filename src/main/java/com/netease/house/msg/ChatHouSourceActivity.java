/*
 * Shows a pull-to-refresh list of house resources tied to the userSource string from the launching
 * intent. Each resume and each pull starts a worker thread that downloads a HouseResourceFeed with
 * code 15 and the arguments "talkmsg" and userSource. The worker stores the result in the feed
 * field and posts GET_DATA. The handler then runs getInitData on the UI thread, which ends the
 * refresh, sets the title count and installs a new ChatHouAdapter.
 */
package com.netease.house.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.resource.HouseResourceData;
import com.netease.house.resource.HouseResourceFeed;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CustomListView;

import java.util.List;

public class ChatHouSourceActivity extends BaseTitleActivity {

	private CustomListView listView;
	private HouseResourceFeed feed;
	private Intent intent;
	private String userSource;
	private ChatHouAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_up_fragment);
		init();
	}

	private void init() {
		setLeftBtnImg(R.drawable.leftbtn);
		intent = getIntent();
		userSource = intent.getStringExtra("userSource");

		listView = (CustomListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(refreshListener);
	}

	private CustomListView.OnRefreshListener refreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			getDataFromNet();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate loads nothing, so this is the first fetch, and returning to the screen fetches
		// again.
		getDataFromNet();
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
		default:
			break;
		}
	}

	public void getDataFromNet() {
		new Thread() {
			public void run() {
				feed = DownloadUtils.getObject(HouseResourceFeed.class, ChatHouSourceActivity.this, 15, new String[] {
						"talkmsg", userSource });
				// Views may only be touched on the UI thread, so the worker only signals the
				// handler, which then reads the feed field stored just before.
				handler.sendEmptyMessage(GET_DATA);
			}

		}.start();
	}

	private static final int GET_DATA = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				getInitData();
				break;

			default:
				break;
			}
		}
	};

	private void getInitData() {
		// Ends the pull-to-refresh indicator whatever the outcome; load-more stays off because
		// each load fetches the whole list in one request.
		listView.onRefreshComplete();
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		// Failure covers a missing feed, missing params or an error code other than "0"; the title
		// then shows no count.
		if (feed == null || feed.params == null || !feed.errorCode.equalsIgnoreCase("0")) {
			setLeftText(R.string.house_seen);
			showToast(R.string.get_error);
		} else {
			List<HouseResourceData> datas = feed.params;
			// For example, three items give the title house_seen followed by （3）.
			setLeftText(getString(R.string.house_seen) + "（" + datas.size() + "）");
			// An empty list sets no adapter at first, and replaces rows from an earlier load.
			if (datas.size() != 0 || adapter != null) {
				adapter = new ChatHouAdapter(this, datas);
				listView.setAdapter(adapter);
			}
		}
	}

}
