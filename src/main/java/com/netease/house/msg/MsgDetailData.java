/*
 * One chat message: sender id and name, head picture, creation time, and content rendered as HTML.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;

public class MsgDetailData {

	@Key
	public String fromuser;

	@Key
	public String headPic;

	@Key
	public long createtime;

	@Key
	public String content;

	@Key
	public String fromname;
}
