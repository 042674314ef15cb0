/*
 * Xiaoerge chat response: AbstractFeed status plus the message list in params.
 */
package com.netease.house.msg;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

import java.util.List;

public class ErgeFeed extends AbstractFeed {

	@Key
	public List<ErgeData> params;
}
