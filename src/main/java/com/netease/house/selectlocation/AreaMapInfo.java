/*
 * Area entry whose id and name are filled from JSON through @Key; parsing leaves parentId unset.
 */
package com.netease.house.selectlocation;

import com.google.api.client.util.Key;

/**
 * 小区名称
 */
public class AreaMapInfo {

	@Key
	public Integer id;

	@Key
	public String name;
	
	public Integer parentId;
	
}
