package com.netease.house.bean;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Every district with its plates; total is the number of districts in params.
 */
public class AreaFeed extends AbstractFeed {

	@Key
	public List<AreaData> params;

	/**
	 * Stays 0 when the response omits the key, since an int cannot be null.
	 */
	@Key
	public int total;

}
