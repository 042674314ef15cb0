/*
 * Wraps a listing's detail fields under the response's params key.
 */
package com.netease.house.sourcepage;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

public class HouseResDetailFeed extends AbstractFeed
{
	@Key
	public HouseResDetailData params;
}
