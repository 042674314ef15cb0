/*
 * One district of a city, mapped from the reply by the @Key field names.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;

public class CityAreaData {
	
	@Key
	public int id;//区域id
	
	@Key
	public String name;//区域名称
	
}
