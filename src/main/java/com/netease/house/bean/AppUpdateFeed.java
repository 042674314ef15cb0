package com.netease.house.bean;

import com.google.api.client.util.Key;

/**
 * App update check response.
 */
public class AppUpdateFeed extends AbstractFeed {

	/**
	 * Read from the JSON key "params"; stays null when the response omits it.
	 */
	@Key
	public AppUpdateBean params;

}
