package com.netease.house.bean;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The plates of one district.
 */
public class PlatesFeed extends AbstractFeed {

	/**
	 * Same element type as AreaData.plates; the field must stay named params to parse.
	 */
	@Key
	public List<PlatesData> params;

}
