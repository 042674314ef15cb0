package com.netease.house.bean;

import com.google.api.client.util.Key;

/**
 * Update info for the Android app; androidlevel is "force" or "recommend".
 */
public class AppUpdateBean {

	/**
	 * Field names are the JSON keys, so renaming a field stops it parsing.
	 */
	@Key
	public String androidlevel;

	@Key
	public String androidversion;

	@Key
	public String androidupdateContent;

	@Key
	public String androiddownloadUrl;

}
