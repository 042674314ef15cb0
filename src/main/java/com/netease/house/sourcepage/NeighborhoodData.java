/*
 * One neighborhood search hit: key, numeric id and display name.
 */
package com.netease.house.sourcepage;

import com.google.api.client.util.Key;

public class NeighborhoodData
{
	@Key
	public String unikey;
	@Key
	public Integer id;
	@Key
	public String name;
}
