/*
 * Holds the list of listing records that a feed response returns under params.
 */
package com.netease.house.resource;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

import java.util.List;

public class HouseResourceFeed extends AbstractFeed {

	@Key
	public List<HouseResourceData> params;
}
