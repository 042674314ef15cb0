package com.netease.house.bean;

import com.google.api.client.util.Key;

/**
 * One plate (business area) of a district.
 */
public class PlatesData {

	/**
	 * Kept as a String, so ids are compared with equals, not ==.
	 */
	@Key
	public String id;

	@Key
	public String name;

}
