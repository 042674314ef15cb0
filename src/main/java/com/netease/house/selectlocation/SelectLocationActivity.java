/*
 * Lets the user pick an area and returns that choice to the calling screen. onCreate reads the
 * "param" extra, builds the views and starts a worker thread that downloads a LocationInfoFeed.
 * The thread posts GET_DATA_FINISH to the handler, and dealData then runs on the main thread to
 * check the feed and attach a PlatesAdapter. Choosing a leaf returns its id under "result", and
 * the all label returns an empty string; both use RESULT_OK.
 */
package com.netease.house.selectlocation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.util.DownloadUtils;

import java.util.List;

/**
 * 选择商圈页面
 *
 */
public class SelectLocationActivity extends BaseTitleActivity{

	private static final String STATUS = "status";
	private static final int DEFAULT_EXPAND_LEVEL = 0; // 目前为0，即进入页面只展开一个
	private static final int GET_DATA_FINISH = 0;

	private LocationInfoFeed feed;
	private ProgressDialog mProgress;
	private ListView mListView;
	private PlatesAdapter mAdapter;
	private TextView mTvAll;
	/**
	 * Sent back under "result"; it stays empty when the all option is chosen.
	 */
	private String result = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_FINISH:
				dealData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_plate_activity);
		String param = getIntent().getStringExtra("param");
		initView();
		getDataFromNet(param);
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		title_layout.setBackgroundResource(R.color.white);
		setLeftBtnImg(R.drawable.left);
		setLeftText(R.string.house_location);
		left_text.setTextColor(Color.BLACK);
		mListView = (ListView) findViewById(R.id.listview);
		mTvAll = (TextView) findViewById(R.id.all);
		mTvAll.setOnClickListener(this);

		mProgress = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the left button and left text finish without
		// setResult, so the caller gets RESULT_CANCELED.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;
		case R.id.all:
			result = "";
			finishResult();
			break;
		}

	}

	/**
	 * Attached only once dealData has built the adapter, and the adapter calls it for leaf rows
	 * only.
	 */
	PlatesAdapter.OnTreeNodeClickListener listener = new PlatesAdapter.OnTreeNodeClickListener() {

		@Override
		public void onClick(Node node, int position) {
			result = String.valueOf(node.getId());
			finishResult();
		}

	};

	@Override
	protected void onDestroy() {
		// Dismissed before destroy so the dialog window is not leaked if the screen closes while
		// loading.
		mProgress.dismiss();
		super.onDestroy();
	}

	private void finishResult() {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void dealData() {
		mProgress.dismiss();
		// Any of these counts as failure: no feed, no params, or an error code other than "0"
		// (compared ignoring case).
		if (feed == null || feed.params == null || !feed.errorCode.equalsIgnoreCase("0")) {
			showToast(R.string.get_error);
			return;
		}
		List<PlatesInfo> plates = feed.params;
		// An empty plate list only shows a toast, and the list is left without an adapter.
		if(plates.size() == 0){
			showToast(R.string.no_data);
		} else {
			mAdapter = new PlatesAdapter(mListView, this,
					plates, DEFAULT_EXPAND_LEVEL);
			mListView.setAdapter(mAdapter);
			mAdapter.setOnTreeNodeClickListener(listener);
		}
	}

	private void getDataFromNet(String param) {
		mProgress.show();
		// For example, param "3" gives "&status=3"; a missing extra gives "&status=null" through
		// string concatenation.
		final String params = "&" + STATUS + "=" + param;

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread; feed is read only after the message below reaches the
				// handler.
				feed = DownloadUtils.getObject(LocationInfoFeed.class,
						SelectLocationActivity.this, 10, new String[]{params});
				handler.obtainMessage(GET_DATA_FINISH).sendToTarget();
			}
		}).start();
	}
}
