/*
 * Settings screen that shows the signed-in user's profile and leads to the sub-screens.
 * PersonalInfoView builds the layout and sends row clicks back to onClick here. getDataFromNet
 * downloads a PersonalInfoBaseFeed on a worker thread into the shared feed field, then posts
 * GET_DATA_FINISH. The main-thread handler then calls dealData, which fills the view or shows an
 * error toast. Exit unbinds the push account, blanks the stored token and id, closes the activity
 * stack and opens the login screen.
 */
package com.netease.house.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.ActivityStack;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.login.URSLoginActivity;
import com.netease.house.personal.action.AboutActivity;
import com.netease.house.personal.action.HonorActivity;
import com.netease.house.personal.action.NoticeActivity;
import com.netease.house.personal.detail.PersonalDetailActivity;
import com.netease.house.util.DownloadUtils;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.utils.LogUtil;

public class PersonalInfoActivity extends BaseTitleActivity {

	private ServiceManager serviceManager;
	private PersonalInfoView mInfoView;
	
	private PersonalInfoBaseFeed feed;
	/**
	 * Message code posted by the worker thread once the download returns, whether it succeeded or
	 * not.
	 */
	private static final int GET_DATA_FINISH = 0;
	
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
		// The view must be built before any fetch, because dealData writes into it as soon as the
		// first result arrives.
		mInfoView = new PersonalInfoView(this);
		getDataFromNet();
	}
	
	private void dealData() {
		// Success needs all three: a parsed feed, a non-null params payload and an error code
		// equal to "0", ignoring case; anything else gives the toast.
		if (feed != null && feed.params != null && feed.errorCode.equalsIgnoreCase("0")) {
			mInfoView.fillDataView(feed.params);
		} else {
			showToast(R.string.get_error);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so the first display starts two downloads; later returns to
		// this screen reload the profile.
		getDataFromNet();
	}

	private void getDataFromNet() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking request, kept off the main thread; the result is stored in the shared
				// feed field and read only after the message below is handled.
				feed = DownloadUtils.getObject(
						PersonalInfoBaseFeed.class,
						PersonalInfoActivity.this,
						9,
						new String[] { "" });
				// Sent even when the download gives null, so dealData still runs and shows the
				// error toast.
				handler.obtainMessage(GET_DATA_FINISH).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; then only the five ids below are acted on here.
		super.onClick(v);
		Intent intentInfo = null;
		switch (v.getId()) {
		case R.id.my_info:
			intentInfo = new Intent(PersonalInfoActivity.this,
					PersonalDetailActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.notice:
			intentInfo = new Intent(PersonalInfoActivity.this,
					NoticeActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.honor:
			intentInfo = new Intent(PersonalInfoActivity.this,
					HonorActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.about_us:
			intentInfo = new Intent(PersonalInfoActivity.this,
					AboutActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.exit:
			// The push unbind starts before the stored values are blanked, and its outcome comes
			// back later through the callback.
			cancelBindPushAccount();
			HouseSharedPreference.setShraredValue(this, "App-Token", "");
			HouseSharedPreference.setShraredValue(this, "App-Id", "");
			ActivityStack.getInstance().closeAllActivity();
			intentInfo = new Intent(PersonalInfoActivity.this,
					URSLoginActivity.class);
			startActivity(intentInfo);
			// Guarded because closing the activity stack may already have put this activity into
			// finishing.
			if (!PersonalInfoActivity.this.isFinishing()) {
				PersonalInfoActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The instance is kept in a field so the callback can reach it. Only a successful event
	 * removes this activity's handler and logs the event; an unsuccessful one is ignored. Any
	 * exception thrown while doing so is logged with its message.
	 */
	private void cancelBindPushAccount() {
		serviceManager = ServiceManager.getInstance();
		serviceManager.cancelBind(this, "house.163.com",
				HouseSharedPreference.getAccountId(this), new EventHandler() {
					@Override
					public void processEvent(Event event) {
						if (event.isSuccess()) {
							try {
								serviceManager.removeEventHandler(PersonalInfoActivity.this);
								LogUtil.d("cancelBindPush", "event success is: "
										+ event.isSuccess() + " event type: "
										+ event.getType().toString() + " event error: "
										+ event.getError());
							} catch (Exception e) {
								Log.e("cancelBindPushError", e.getMessage());
							}
						}
					}
				});
	}

}
