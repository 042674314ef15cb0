/*
 * Response feed that adds a params list of plates, each nesting its areas, to the status fields
 * inherited from AbstractFeed.
 */
package com.netease.house.selectlocation;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

import java.util.List;

/**
 * 商圈获取信息实体类
 * 
 */
public class LocationInfoFeed extends AbstractFeed {

	@Key
	public List<PlatesInfo> params;
}
