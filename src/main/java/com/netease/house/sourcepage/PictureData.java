/*
 * One picture entry: a numeric type and its url, both mapped by @Key.
 */
package com.netease.house.sourcepage;

import com.google.api.client.util.Key;

public class PictureData {
	
	@Key
	public Short type;
	
	@Key
	public String url;

}
