/*
 * Loads a personal-info feed on a worker thread and shows it through a PersonalDetailView. The
 * fetch runs in onCreate and again in onRestart, so coming back from the edit screen reloads the
 * data. The worker stores the result in feed and then posts GET_DATA_FINISH. The handler runs
 * dealData on the main thread, which closes the progress dialog and then either fills the view or
 * shows an error toast.
 */
package com.netease.house.personal.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.personal.PersonalInfoBaseFeed;
import com.netease.house.personal.PersonalInfoFeed;
import com.netease.house.personal.edit.MydetailsEditActivity;
import com.netease.house.util.DownloadUtils;

/**
 * 个人信息详情
 * 
 * @ClassName: PersonalDetailActivity
 * 
 */
public class PersonalDetailActivity extends BaseTitleActivity {

	private PersonalDetailView mDetailView;

	/**
	 * Written by the worker thread in getDataFromNet and read by dealData only after the finish
	 * message arrives; dealData treats null as a failure.
	 */
	private PersonalInfoBaseFeed feed;

	private static final int GET_DATA_FINISH = 0;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_FINISH:
				dealData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailView = new PersonalDetailView(this);

		getDataFromNet();
	}

	/**
	 * Reloads on restart so changes saved in MydetailsEditActivity show when the user returns.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getDataFromNet();
		Log.d("PersonalDetailRestart", "here");
	}

	/**
	 * The view is filled only when feed, its params and an errorCode of "0" (any case) are all
	 * present; every other outcome shows get_error.
	 */
	private void dealData() {
		dismissDialog();
		if (feed != null && feed.params != null
				&& feed.errorCode.equalsIgnoreCase("0")) {
			PersonalInfoFeed infoFeed = feed.params;

			mDetailView.fillDataView(infoFeed);
		} else {
			showToast(R.string.get_error);
		}
	}

	private void getDataFromNet() {
		showDialogRes(R.string.upload_dialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				feed = DownloadUtils.getObject(
						PersonalInfoBaseFeed.class, PersonalDetailActivity.this,
						9, new String[] { "" });
				// Handing off to the handler moves view updates off this worker thread and onto
				// the main thread.
				handler.obtainMessage(GET_DATA_FINISH).sendToTarget();
			}
		}).start();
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
			Intent intent = new Intent();
			intent.setClass(this, MydetailsEditActivity.class);
			startActivity(intent);
			break;
		}
	}

}
