/*
 * Broadcast receiver on the SDK's base receiver class; it hands the base class a fixed app id
 * string and does nothing after start.
 */
package com.netease.house.open.yixin;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * 易信分享的广播接收
 * 
 * 
 */
public class AppRegister extends YXAPIBaseBroadcastReceiver {
	@Override
	protected String getAppId() {
		return "YOUR_YIXIN_APP_ID";
	}

	@Override
	protected void onAfterYixinStart(YXMessageProtocol message) {

	}
}
