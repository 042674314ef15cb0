/*
 * Response holding a single MsgDetailData in params, with AbstractFeed's status fields.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

public class MsgDetailBean extends AbstractFeed {

	@Key
	public MsgDetailData params;
}
