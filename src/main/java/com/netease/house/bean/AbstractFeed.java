package com.netease.house.bean;

import com.google.api.client.util.Key;

/**
 * Envelope every response shares: errorCode "0" with errorMsg "ok" is success, anything else
 * a failure whose errorMsg is shown to the user. Concrete, because calls that only need the
 * status are parsed straight into it.
 */
public class AbstractFeed {

	@Key
	public String errorCode;

	/**
	 * Compared case-insensitively with "ok" to decide success, as MsgListViewActivity does.
	 */
	@Key
	public String errorMsg;

}
