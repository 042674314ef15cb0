/*
 * Runs the phone-check step of registration: it asks a server to text a code, then checks the
 * typed code and learns whether the number is already tied to an account. Clicking "get code"
 * checks the number and saves it in mNumber. It then starts a 60-second countdown that blocks
 * repeat requests and sends the request from a worker thread. Clicking "confirm" also checks the
 * fields, then fetches the result into feed on a worker thread. It posts CONFIRM_PHONE to handler,
 * so dealConfirmOver reads feed and changes views on the handler's thread. The host activity
 * supplies toasts and step switching and takes the checked number.
 */
package com.netease.house.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.personal.edit.CheckCodeData;
import com.netease.house.personal.edit.CheckCodeFeed;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.TypeValidateUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 确认手机号的Fragment
 * 
 * 该类主要负责对手机号的确认，如果未被绑定，保存对应的手机号并切换到下一界面。如果账号已经被注册过，
 * 显示出该账号对应的邮箱，需要用户另外注册账号
 */
public class ConfirmPhoneFragment extends Fragment implements View.OnClickListener {

	private EditText			mPhoneNumber;
	private EditText			mConfirmNumber;
	private TextView			mGetNumber;
	private TextView			mConfirmPhone;	// 确认登录按钮
	private LinearLayout		mConfirmView;	// 确认手机号的View
	private LinearLayout		mConfirmErrorView;	// 确认未成功的界面，输入手机号
	private TextView			mBackLogin;	// 返回登录界面，结束登录界面
	private TextView			mNewRegister;	// 重新注册新的账号
	private RegisterActivity	mActivity;	// 该Fragment所在激活Activity
	private Timer				mTimer;
	/**
	 * Set false when a countdown starts and true again only when the countdown reaches zero;
	 * onClick ignores "get code" clicks while it is false.
	 */
	private AtomicBoolean		mCanClickNumber	= new AtomicBoolean(true);
	private TextView			mErrorNumber;	// 已注册电话号码以错误的形式展现
	private TextView			mErrorAccount;	// 已注册账号以错误的形式展现
	private static final int	CONFIRM_PHONE	= 0x00;
	private String				mNumber;
	/**
	 * Written by the confirm worker thread and read only after the CONFIRM_PHONE message is
	 * handled, which orders the write before the read.
	 */
	private CheckCodeFeed		feed;

	public ConfirmPhoneFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host to be a RegisterActivity; any other host throws
		// ClassCastException here.
		this.mActivity = (RegisterActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.confirm_phone_layout, container,
				false);
		mConfirmView = (LinearLayout) view.findViewById(R.id.confirm_view);
		mPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
		mConfirmNumber = (EditText) view.findViewById(R.id.confirm_number);
		mGetNumber = (TextView) view.findViewById(R.id.get_confirm_number);
		mConfirmPhone = (TextView) view.findViewById(R.id.confirm_phone);
		mConfirmErrorView = (LinearLayout) view
				.findViewById(R.id.confirm_error_view);
		mErrorNumber = (TextView) view.findViewById(R.id.error_num);
		mErrorAccount = (TextView) view.findViewById(R.id.error_account);
		mBackLogin = (TextView) view.findViewById(R.id.back_login);
		mNewRegister = (TextView) view.findViewById(R.id.new_register);

		mGetNumber.setOnClickListener(this);
		mConfirmPhone.setOnClickListener(this);
		mBackLogin.setOnClickListener(this);
		mNewRegister.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_confirm_number :	// 获取验证码
				if (mCanClickNumber.get()) {
					getPhoneConfirmNum();
				}
				break;
			case R.id.confirm_phone :	// 确认手机号
				// 异步确认手机号码
				confirmPhoneNumber();

				// 此处确认之后，点击确认是需要隐藏小键盘
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(mActivity.INPUT_METHOD_SERVICE);
				// The keyboard is hidden after every confirm click, even when a validation toast
				// returned early.
				imm.hideSoftInputFromWindow(mConfirmNumber.getWindowToken(),
						0);
				break;
			case R.id.back_login :	// 重新登录
				mActivity.finish();
				break;
			case R.id.new_register :	// 新的注册
				// Passes step 0 to the activity and restores the input view, undoing what
				// showErrorView hid.
				mActivity.refreshUI(0);
				mConfirmView.setVisibility(View.VISIBLE);
				mConfirmErrorView.setVisibility(View.GONE);
				break;
			default :
				break;
		}
	}

	/**
	 * A Handler built with no Looper uses the looper of the thread that creates the fragment, so
	 * dealConfirmOver runs there and can touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler	handler	= new Handler() {

								@Override
								public void handleMessage(Message msg) {

									switch (msg.what) {
										case CONFIRM_PHONE :
											dealConfirmOver();
											break;
									}
								}
							};

	private void dealConfirmOver() {

		// 网络请求失败或者校验不成功
		if (feed == null || !feed.errorCode.equalsIgnoreCase("0")) {
			// A null feed covers a failed request, and any errorCode other than "0"
			// (case-insensitive) counts as a rejected code.
			mActivity.showToast(R.string.checkcode_erroe);
			return;
		}

		CheckCodeData data = feed.params;

		// 若未被绑定，保存手机号并切换界面
		if (null == data) {
			// A successful result with null params means the number is free, so the number saved
			// at code request time is handed to the activity and step 2 is requested.
			mActivity.setPhoneNumber(mNumber);
			mActivity.refreshUI(2);
		}
		// 若手机号码已经被注册，显示出已注册号码
		else {
			showErrorView(data);
		}
	}

	/**
	 * 显示错误的界面，该界面包含已注册电话号码以及被绑定的道邮箱
	 * 
	 * @param data
	 *            返回确认结果的数据
	 */
	private void showErrorView(CheckCodeData data) {
		mConfirmView.setVisibility(View.GONE);
		mConfirmErrorView.setVisibility(View.VISIBLE);
		String errorNum = mActivity.getString(R.string.phone_num) + " "
				+ mNumber;
		SpannableString ss = new SpannableString(errorNum);
		// Colors characters 4 through 14 of the combined text; setSpan throws if that text is
		// shorter than 15 characters.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#28c99f")), 4, 15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mErrorNumber.setText(ss);

		// 注册帐号
		if (null != data && null != data.opassport) {
			// Shows the account already bound to the number, or clears the field when the server
			// sent none.
			mErrorAccount.setText(data.opassport);
		}
		else {
			mErrorAccount.setText("");
		}
	}

	/**
	 * 通过确认号码，进一步确认该手机号是否已有账号绑定
	 */
	private void confirmPhoneNumber() {
		final String phoneNumber = mPhoneNumber.getEditableText().toString()
				.trim();
		final String confirmNumber = mConfirmNumber.getEditableText()
				.toString().trim();

		// 确认号码不能为空
		if (TextUtils.isEmpty(confirmNumber)) {
			mActivity.showToast(R.string.input_confirm_num);
			return;
		}

		// 手机号码不能为空
		if (TextUtils.isEmpty(phoneNumber)) {
			mActivity.showToast(R.string.input_num);
			return;
		}

		// 手机号码格式不对
		if (!TypeValidateUtil.isMobileNum(phoneNumber)) {
			mActivity.showToast(R.string.input_num_format);
			return;
		}

		// The request sends mNumber, the number saved by the last "get code" click, together with
		// the typed code; the number typed now is only validated.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 异步请求确认手机号码是否注册过
				feed = DownloadUtils.getObject(
						CheckCodeFeed.class, mActivity,
						7, new String[]{"checkcode",
								mNumber, confirmNumber});

				// Sent even when the request returned null, so dealConfirmOver always runs and
				// reports the failure.
				handler.obtainMessage(CONFIRM_PHONE).sendToTarget();
			}
		}).start();
	}

	/**
	 * 获取手机验证码，请求发送短信，同时通知界面显示倒计时
	 */
	private void getPhoneConfirmNum() {
		final String phoneNumber = mPhoneNumber.getEditableText().toString()
				.trim();

		// 手机号码不能为空
		if (TextUtils.isEmpty(phoneNumber)) {
			mActivity.showToast(R.string.input_num);
			return;
		}

		// 手机号码格式不对
		if (!TypeValidateUtil.isMobileNum(phoneNumber)) {
			mActivity.showToast(R.string.input_num_format);
			return;
		}
		// Saved only after both checks pass, so a rejected number never replaces the one a code
		// was sent to.
		mNumber = phoneNumber;

		// 计时器倒计时，期间不能再次获取验证码
		mCanClickNumber.set(false);
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			// The timer thread reads num while the posted runnables decrement it on the view's
			// thread, hence volatile.
			volatile int	num	= 60;

			@Override
			public void run() {

				// Worked: the first tick posts a change that shows 59. Once the posted decrements
				// bring num to 0, the next tick cancels the timer and restores the button text,
				// about 60 seconds later.
				if (0 == num) {
					mTimer.cancel();
					mCanClickNumber.set(true);
					mGetNumber.post(new Runnable() {

						@Override
						public void run() {
							mGetNumber.setText(R.string.get_confirm_num);
						}
					});

				}
				else {
					mCanClickNumber.set(false);
					mGetNumber.post(new Runnable() {

						@Override
						public void run() {
							mGetNumber.setText(String.valueOf(--num)
									+ mActivity
											.getString(R.string.after_send_again));
						}
					});

				}

			}
		};

		// Zero delay and a 1000 ms period make the first tick run at once and one tick run each
		// second after it.
		mTimer.schedule(timerTask, 0, 1000);
		// The SMS request runs off the calling thread and its result is discarded; the countdown
		// starts whether or not the request succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求获取验证码
				DownloadUtils.getObject(AbstractFeed.class, mActivity,
						8, new String[]{"sendcode",
								phoneNumber});
			}
		}).start();
	}
}
