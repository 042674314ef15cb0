/*
 * Edits the mobile number with a verification code. Requesting a code checks the format and saves
 * the number in HouseSharedPreference. It then sends a sendcode request on a worker thread and
 * starts a 60-second countdown on the send button. Saving sends the typed code with the stored
 * number in a checkcode request. mHandler then either reports the number as taken, reports an
 * error, or returns the stored number as "phone_str". Cancel and Back clear the stored number
 * first.
 */
package com.netease.house.personal.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.util.DownloadUtils;

public class PhoneEditActivity extends BaseTitleActivity {

	private TextView title;
	private TextView tv;
	private EditText edit;
	private ImageView image;
	private LinearLayout checklayout;
	private View line;
	private EditText checkEdit;
	private TextView checkNum_button;
	/**
	 * Countdown for the send button; started only after a sendcode request has returned.
	 */
	private TimeCount timeCount;
	/**
	 * What codes for mHandler: CHECKNUMBER follows a sendcode request, SAVE follows a checkcode
	 * request.
	 */
	private static final int CHECKNUMBER = 0x00;
	private static final int SAVE = 0x01;
	/**
	 * Written by the save thread before SAVE is posted, and read only in mHandler.
	 */
	private CheckCodeFeed checkFeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydetails_basicinfo);
		init();
	}

	/**
	 * Reuses the basic-info layout but hides the description and shows the code row and its
	 * divider.
	 */
	private void init() {
		setLeftText(getString(R.string.cancel));
		setRight1BtnImg(R.drawable.save);
		setRight1OnClickListener(this);
		setLeftTextOnClickListener(this);
		// 60000 ms in steps of 1000 ms gives a one-minute countdown shown in whole seconds.
		timeCount = new TimeCount(60000, 1000);
		edit = (EditText) findViewById(R.id.basicdetails_edit);
		image = (ImageView) findViewById(R.id.basicdetails_del);
		tv = (TextView) findViewById(R.id.basicdetails_describe);
		title = (TextView) findViewById(R.id.basicdetails_title);
		checklayout = (LinearLayout) findViewById(R.id.basicdetails_checklayout);
		line = (View) findViewById(R.id.basicdetails_line);
		checkEdit = (EditText) findViewById(R.id.basicdetails_checkedit);
		checkNum_button = (TextView) findViewById(R.id.basicdetails_checkimage);
		image.setOnClickListener(this);
		tv.setVisibility(View.GONE);
		checklayout.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);

		// The caller must supply a "phone" extra, because toString is called on it.
		edit.setText(getIntent().getStringExtra("phone").toString());
		title.setText(R.string.mobilephone);
		checkNum_button.setText(R.string.get_confirm_num);
		checkNum_button.setOnClickListener(this);
		// No sign and a decimal point allowed, so the field accepts digits and '.'.
		edit.setKeyListener(new DigitsKeyListener(false, true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			// Clears the number saved by a code request so it does not outlive this screen.
			HouseSharedPreference.setDetailPhoneText(PhoneEditActivity.this, "");
			finish();
			break;
		case R.id.right_btn1:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			final String checkCode = checkEdit.getText().toString();
			// An empty code is rejected with a toast and no request is made.
			if (!checkCode.equalsIgnoreCase("")) {
				Thread thread = new Thread() {
					public void run() {
						// Verifies the number saved when the code was requested, not the field's
						// current text, so edits made after requesting a code are not what gets
						// checked.
						checkFeed = DownloadUtils.getObject(
								CheckCodeFeed.class, PhoneEditActivity.this,
								7, new String[] {
										"checkcode",
										HouseSharedPreference
												.getDetailPhoneText(PhoneEditActivity.this),
										checkCode });
						mHandler.sendEmptyMessage(SAVE);
					}
				};
				thread.start();
			} else {
				Toast.makeText(PhoneEditActivity.this,
						R.string.input_confirm_num, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.basicdetails_del:
			edit.setText("");
			break;
		case R.id.basicdetails_checkimage:
			final String phoneNumber = edit.getText().toString();
			// Only 11-character text starting with "1" passes; "12345678901" is accepted, while
			// "1234567890" (10 characters) is rejected.
			if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
				// Saved before sending so the later checkcode request and the returned result use
				// this same number.
				HouseSharedPreference.setDetailPhoneText(
						PhoneEditActivity.this, phoneNumber);
				Thread checkThread = new Thread() {
					public void run() {
						// The sendcode reply is not read; the countdown starts once the call
						// returns, whatever its outcome.
						DownloadUtils
								.getObject(AbstractFeed.class,
										PhoneEditActivity.this,
										8,
										new String[] { "sendcode",
												phoneNumber });
						mHandler.sendEmptyMessage(CHECKNUMBER);
					}
				};
				checkThread.start();
			} else {
				Toast.makeText(PhoneEditActivity.this,
						R.string.input_num_format, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	// 计时类，用于实现发送验证码按钮倒计时效果
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the full minute the button works again, so a new code can be requested.
			checkNum_button.setClickable(true);
			checkNum_button.setText(R.string.send_again);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the button disabled and shows remained, the whole seconds left and second;
			// 42999 ms left shows 42.
			checkNum_button.setClickable(false);
			checkNum_button.setText(getString(R.string.remained)
					+ millisUntilFinished / 1000 + getString(R.string.second));
		}

	}

	/**
	 * Created on the main thread, so the toasts, countdown and finish calls here run on it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECKNUMBER:
				timeCount.start();
				break;
			case SAVE:
				// A reply counts as accepted when errorCode is "0" or errorMsg is "ok", both
				// compared ignoring case.
				if (checkFeed != null
						&& (checkFeed.errorCode.equalsIgnoreCase("0")
						|| checkFeed.errorMsg.equalsIgnoreCase("ok"))) {
					// A filled occupant field means the number is already in use; the screen stays
					// open for another try.
					if (checkFeed.params.oagentcode != null
							|| checkFeed.params.opassport != null
							|| checkFeed.params.ocityename != null) {
						Toast.makeText(PhoneEditActivity.this,
								R.string.confirm_repeatphone, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(PhoneEditActivity.this,
								R.string.confirm_success, Toast.LENGTH_LONG)
								.show();
						Intent intent = getIntent();
						// Returns the stored number, which is the one the code was sent to and
						// verified against.
						intent.putExtra("phone_str", HouseSharedPreference
								.getDetailPhoneText(PhoneEditActivity.this));
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					Toast.makeText(PhoneEditActivity.this,
							R.string.checkcode_erroe, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the stored number as cancel does, then finishes; the key event still goes on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HouseSharedPreference.setDetailPhoneText(PhoneEditActivity.this,
					"");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
