/*
 * Person record from a reply, mapped by @Key names. It covers contact, location, documents, photo
 * and a nested NewCompanyDetailFeed; absent Integer fields stay null.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;

public class NewPersonData {
	@Key
	public String avgscore;
	
	@Key
	public String cel;
	
	@Key
	public String cityename;
	
	@Key
	public String code;
	
	@Key
	public String company;
	
	@Key
	public NewCompanyDetailFeed companydetail;
	
	@Key
	public Integer districtId;
	
	@Key
	public String districtName;
	
	@Key
	public String identityCard;
	
	@Key
	public String name;
	
	@Key
	public String passport;
	
	@Key
	public String photoUrl;
	
	@Key
	public String plates;
	
	@Key
	public Integer status;
	
	@Key
	public String workCard;
}
