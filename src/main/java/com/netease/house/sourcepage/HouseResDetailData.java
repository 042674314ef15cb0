/*
 * Holds one listing's detail fields, filled from JSON by the Google HTTP client parser through the
 * @Key annotations and carried in HouseResDetailFeed.
 */
package com.netease.house.sourcepage;

import com.google.api.client.util.Key;

import java.util.List;

public class HouseResDetailData
{
	@Key
	public String productid;
	@Key
	public String status;
	@Key
	public String title;	
	@Key
	public String layout;	
	@Key
	public String hall;
	@Key
	public String districtid;
	@Key
	public String districtname;
	@Key
	public String plateid;		
	@Key
	public String platename;	
	@Key
	public Integer price;
	@Key
	public List<PictureData> pictures;
	@Key
	public String feature;
	@Key
	public String decorate;
	@Key
	public Float area;	
	@Key
	public String towards;	
	@Key
	public String buystatus;
	@Key
	public String infor;
	/**
	 * Unlike the boxed price and area, the floor fields are primitives, so they read 0 rather than
	 * null when not filled.
	 */
	@Key
	public short curfloor;
	@Key
	public short totalfloor;
	@Key
	public String cover;
	@Key
	public String xqid;
	@Key
	public String xqname;
}
