/*
 * One conversation summary; MsgListAdapter shows un as name and us as source.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;

public class MsgData {

	@Key
	public String un;

	@Key
	public String us;

	@Key
	public long createtime;

	@Key
	public Integer msgsum;

	@Key
	public String content;

}
