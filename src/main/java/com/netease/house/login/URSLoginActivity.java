/*
 * Logs a user in through the login API, then routes them according to their personal status. On
 * success it stores the token and id, then fetches a push signature and the status on two
 * background threads. Login results and both worker results all arrive as messages on one
 * main-thread handler, and the workers pass their data through the feed fields. The push service
 * starts in onCreate and again in onRestart, and the account is bound to it once a signature has
 * been stored. onDestroy unregisters the handler, clears and nulls it, and the workers check for
 * null before posting.
 */
package com.netease.house.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.house.BaseActivity;
import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.maintab.TabMainActivity;
import com.netease.house.msg.SignatureData;
import com.netease.house.msg.SignatureFeed;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.TypeValidateUtil;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

public class URSLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtUserName;
	private EditText mEtPassWord;
	private TextView mTvLogin;
	private TextView mTvFindPassword;
	private TextView mTvRegister;

	private PersonalStatusFeed feed;
	private SignatureFeed signatureFeed;

	/**
	 * Message codes for the worker results; they differ from 106, 406, 501 and 502, which the same
	 * handler receives from the login API.
	 */
	private final static int GETPUSHSIGNATURE = 100;
	private final static int STATUS = 11;

	private ServiceManager serviceManager;

    /**
     * Set in onDestroy so that any message already being dispatched is ignored.
     */
    private boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any login request can be made, so login results reach this handler.
		NELoginAPIFactory.getInstance().registerHandler(handler);

		serviceManager = ServiceManager.getInstance();
		serviceManager.init("android.push.126.net", 6002, this);
		serviceManager.startService(this);

		setContentView(R.layout.login_activity);

		mEtUserName = (EditText) findViewById(R.id.username);
		mEtPassWord = (EditText) findViewById(R.id.password);
		mTvLogin = (TextView) findViewById(R.id.login);
		mTvFindPassword = (TextView) findViewById(R.id.find_password);
		mTvRegister = (TextView) findViewById(R.id.register);

		mTvLogin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mTvFindPassword.setOnClickListener(this);

		// Prefills the user name with any value stored under "accountid"; an empty value leaves
		// the field blank.
		String account = HouseSharedPreference.getSharedValue(getApplicationContext(), "accountid", "") ;
		if (!TextUtils.isEmpty(account)) {
			mEtUserName.setText(account);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        isDestroyed = true;
		NELoginAPIFactory.getInstance().removeHandler(handler);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
            if (!isDestroyed) {
                switch (msg.what) {
                    // Starts two independent requests, each posting its own message, so
                    // GETPUSHSIGNATURE and STATUS can arrive in either order.
                    case 106:
                        // URS login succeeded
                        showToast(R.string.login_success);
                        HouseSharedPreference.setAccountId(URSLoginActivity.this, mEtUserName
                                .getEditableText().toString());
                        // The token and id are read from the login API's config after it reports
                        // success, then stored for later requests.
                        HouseSharedPreference.setShraredValue(getApplicationContext(), "App-Token", NEConfig.getToken());
                        HouseSharedPreference.setShraredValue(getApplicationContext(), "App-Id", NEConfig.getId());
                        getPushSignature();
                        getStatus();
                        break;
                    case 406:
                        showToast(R.string.password_error);
                        break;
                    case GETPUSHSIGNATURE:
                        // Binds only when the feed exists, its errorMsg equals "ok" ignoring case,
                        // and params is present. Otherwise nothing happens and no toast is shown.
                        if (signatureFeed != null && signatureFeed.errorMsg.equalsIgnoreCase("ok") && signatureFeed.params != null) {
                            SignatureData data = signatureFeed.params;
                            HouseSharedPreference.setPushSignature(URSLoginActivity.this, data.signature);
                            HouseSharedPreference.setPushExpireTime(URSLoginActivity.this, data.expireTime);
                            HouseSharedPreference.setPushNonce(URSLoginActivity.this, data.nonce);
                            bindAccount();
                        }
                        break;
                    case STATUS:
                        dealData();
                        break;
                    case 502:
                        showToast(R.string.tip_network_err);
                        break;
                    case 501:
                        showToast(R.string.no_worknet);
                        break;
                }
            }
		}
	};

	private void dealData() {
		// Acts only on errorCode "0" with params present; any other result is silent.
		if (feed != null && feed.params != null && feed.errorCode.equalsIgnoreCase("0")) {
			PersonalStatusData data = feed.params;
			int status = data.status;
			// Status 0 opens the review screen and keeps this one. Statuses 1 and 4 open the main
			// tabs and finish this screen. Status 3 reopens registration. Any other status does
			// nothing.
			switch (status) {
			case 0:
				Intent reviewIntent = new Intent(this, ReviewInformationActivity.class);
				startActivity(reviewIntent);
				break;
			case 1:
			case 4:
				Intent mainIntent = new Intent(this, TabMainActivity.class);
				startActivity(mainIntent);
				finish();
				break;
			case 3:
				Intent registerIntent = new Intent(this, RegisterActivity.class);
				// Index 1 starts registration at its second page, skipping account creation.
				registerIntent.putExtra(RegisterActivity.CURRENT_INDEX, 1);
				startActivity(registerIntent);
				break;
			}

		}
	}

	private void getStatus() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Written on the worker thread and read in dealData on the main thread after the
				// STATUS message is handled.
				feed = DownloadUtils.getObject(
                        PersonalStatusFeed.class, URSLoginActivity.this,
						18, "");
				// Copied into a local because onDestroy can null the field between the check and
				// the send.
				Handler target = handler;
				if (target != null) {
					target.obtainMessage(STATUS).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEtPassWord.getWindowToken(), 0);
			String account = mEtUserName.getEditableText().toString();
			String password = mEtPassWord.getEditableText().toString();
			// The account is checked first, so when both fields are invalid only the account
			// format error shows.
			if (TypeValidateUtil.isAccount(account)) {
				if (TypeValidateUtil.isPasswd(password)) {
					NELoginAPIFactory.getInstance().requestURSLogin(account, password);
				} else {
					showToast(R.string.password_format_error);
				}
			} else {
				showToast(R.string.email_format_error);
			}
			break;
		case R.id.find_password:
			Intent intentFind = new Intent(this, FindPasswordActivity.class);
			startActivity(intentFind);
			break;
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Index 0 starts registration at the account page.
			intent.putExtra(RegisterActivity.CURRENT_INDEX, 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 请求后台的出具数字签名
	 */
	private void getPushSignature() {
		new Thread() {
			public void run() {
				// Read by the GETPUSHSIGNATURE branch on the main thread once the message is
				// posted.
				signatureFeed = DownloadUtils.getObject(SignatureFeed.class, URSLoginActivity.this,
						20);
				Handler target = handler;
				if (target != null) {
					target.sendEmptyMessage(GETPUSHSIGNATURE);
				}
			}
		}.start();
	}

	private void bindAccount() {
		// 绑定推送账号
		if (serviceManager != null) {
			// The account id, signature, nonce and expire time come from preferences just written
			// in the GETPUSHSIGNATURE branch.
			serviceManager.bindAccount(URSLoginActivity.this,
					HouseSharedPreference.getAccountId(URSLoginActivity.this), // 用户帐号
					serviceManager.getProperty("NETEASE_DOMAIN"),
					serviceManager.getProperty("NETEASE_PRODUCT_KEY"),
					serviceManager.getProperty("NETEASE_PRODUCT_VERSION"),
					HouseSharedPreference.getPushSignature(URSLoginActivity.this), // 数字签名
					HouseSharedPreference.getPushNonce(URSLoginActivity.this), // 随机串
					String.valueOf(HouseSharedPreference.getPushExpireTime(URSLoginActivity.this)), false, null, new EventHandler() {

						@Override
						public void processEvent(Event event) {
							if (!event.isSuccess()) {
							}
						}
					});
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Starts the push service again when the user comes back to this screen.
		serviceManager.startService(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
