/*
 * Response listing MsgDetailData chat messages in params, plus AbstractFeed's status fields.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

import java.util.List;

public class MsgDetailFeed extends AbstractFeed {

	@Key
	public List<MsgDetailData> params;
}
