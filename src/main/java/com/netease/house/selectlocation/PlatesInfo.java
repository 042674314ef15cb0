/*
 * One plate from the JSON feed, with its id, its name and its areas under xqmap; parsing leaves
 * parentId unset.
 */
package com.netease.house.selectlocation;

import com.google.api.client.util.Key;

import java.util.List;

public class PlatesInfo {

	@Key
	public Integer id;

	@Key
	public String name;
	
	public Integer parentId;
	
	@Key
	public List<AreaMapInfo> xqmap ;
}
