/*
 * Profile payload mapped by JSON key. The settings view reads name, company, cel, plates, passport
 * and photoUrl; company details nest as a CompanyDetailFeed. Note that avgscore is a String here,
 * while the nested company object maps its own avgscore as a Float.
 */
package com.netease.house.personal;

import com.google.api.client.util.Key;

public class PersonalInfoFeed {

	@Key("identityCard")
	public String identityCard;

	@Key("cel")
	public String cel;

	@Key("workCard")
	public String workCard;

	@Key("code")
	public String code;

	@Key("name")
	public String name;

	@Key("districtId")
	public Integer districtId;

	@Key("districtName")
	public String districtName;

	@Key("passport")
	public String passport;

	@Key("unikey")
	public String unikey;

	@Key("photoUrl")
	public String photoUrl;

	@Key("cityename")
	public String cityename;

	@Key("companydetail")
	public CompanyDetailFeed companydetail;
	
	@Key("company")
	public String company;
	
	@Key("plates")
	public String plates;
	
	@Key("avgscore")
	public String avgscore;
}
