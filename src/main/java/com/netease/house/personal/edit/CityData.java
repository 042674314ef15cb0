/*
 * One city entry with its names and its district list, mapped by the @Key field names.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;

import java.util.List;

public class CityData {
	@Key
	public String cityename;//城市英文名称
	
	@Key
	public String cityname;//城市名称
	
	@Key
	public List<CityAreaData> districts;//区域列表
}
