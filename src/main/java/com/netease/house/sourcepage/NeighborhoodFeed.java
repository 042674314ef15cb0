/*
 * Feed response whose params field holds a list of NeighborhoodData items.
 */
package com.netease.house.sourcepage;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

import java.util.List;

public class NeighborhoodFeed extends AbstractFeed {

	@Key
	public List<NeighborhoodData> params;
	
}
