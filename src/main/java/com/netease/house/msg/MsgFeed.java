/*
 * Message-list response: summaries in params, plus the xcontent, xtime and total fields read by
 * their @Key names.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

import java.util.List;

public class MsgFeed extends AbstractFeed {

	@Key
	public List<MsgData> params;

	@Key
	public String xcontent;

	@Key
	public long xtime;

	@Key
	public Integer total;

}
