/*
 * Response wrapper whose params carries the CheckCodeData from a check-code reply.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

public class CheckCodeFeed extends AbstractFeed{

	@Key
	public CheckCodeData params;
}
