/*
 * One xiaoerge chat message: its text and creation time.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;

public class ErgeData {

	@Key
	public String content;

	@Key
	public long createtime;
}
