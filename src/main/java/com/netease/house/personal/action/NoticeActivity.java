/*
 * Notification settings for sound and vibration, each shown as an on/off switch image backed by a
 * shared-preference flag. onResume draws both switches from the stored flags. A tap on a switch
 * goes to setSwitchState, which reads the flag, shows the opposite image and stores the opposite
 * value. The back button and the back text finish the screen.
 */
package com.netease.house.personal.action;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;

public class NoticeActivity extends BaseTitleActivity {
	private ImageView voiceSwitch;
	private ImageView shockSwitch;
	/**
	 * Set to this in onCreate and used for every preference read and write.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.notice_layout);
		initView();
	}

	public void initView() {
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.notice_alert);
		voiceSwitch = (ImageView) findViewById(R.id.voice_switch);
		shockSwitch = (ImageView) findViewById(R.id.shock_switch);
		setLeftOnClickListener(this);
		voiceSwitch.setOnClickListener(this);
		shockSwitch.setOnClickListener(this);
	}

	/**
	 * 设置音频和震动的状态
	 * 
	 * @param id
	 */
	private void setSwitchState(int id) {
		// Toggle trace: if the stored voice flag is true, the switch shows switchoff and false is
		// saved; if it is false, it shows switchon and true is saved. The image and the stored
		// flag change together, so they stay in step.
		switch (id) {
		case R.id.voice_switch:
			if (HouseSharedPreference.getNoticeVoice(context)) {
				voiceSwitch.setBackgroundResource(R.drawable.switchoff);
				HouseSharedPreference.setNoticeVoice(context, false);
			} else {
				voiceSwitch.setBackgroundResource(R.drawable.switchon);
				HouseSharedPreference.setNoticeVoice(context, true);
			}
			break;
		case R.id.shock_switch:
			if (HouseSharedPreference.getNoticeShock(context)) {
				shockSwitch.setBackgroundResource(R.drawable.switchoff);
				HouseSharedPreference.setNoticeShock(context, false);
			} else {
				shockSwitch.setBackgroundResource(R.drawable.switchon);
				HouseSharedPreference.setNoticeShock(context, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreate, so the switches are drawn on first display and redrawn
		// whenever the screen comes back to the front.
		if (HouseSharedPreference.getNoticeVoice(context)) {
			voiceSwitch.setBackgroundResource(R.drawable.switchon);
		} else {
			voiceSwitch.setBackgroundResource(R.drawable.switchoff);
		}

		if (HouseSharedPreference.getNoticeShock(context)) {
			shockSwitch.setBackgroundResource(R.drawable.switchon);
		} else {
			shockSwitch.setBackgroundResource(R.drawable.switchoff);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two switch ids reach setSwitchState; other ids are ignored.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;

		case R.id.voice_switch:
			setSwitchState(R.id.voice_switch);
			break;
		case R.id.shock_switch:
			setSwitchState(R.id.shock_switch);
			break;
		default:
			break;
		}

	}
}
