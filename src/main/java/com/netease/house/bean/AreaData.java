package com.netease.house.bean;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * One district together with its plates.
 */
public class AreaData {

	@Key
	public String id;

	@Key
	public String name;

	/**
	 * Read from the JSON key "plates"; null, not empty, when the key is absent.
	 */
	@Key
	public List<PlatesData> plates;

}
