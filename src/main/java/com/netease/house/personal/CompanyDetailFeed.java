/*
 * Plain data holder whose public fields the HTTP client library fills from JSON keys of the same
 * names through its Key annotation; boxed types stay null when a key is absent.
 */
package com.netease.house.personal;

import com.google.api.client.util.Key;

public class CompanyDetailFeed {
	
	@Key("agentnum")
	public Integer agentnum;
	
	@Key("avgscore")
	public Float avgscore;
	
	@Key("companypic")
	public String companypic;
	
	@Key("esfnum")
	public Integer esfnum;
	
	@Key("faithscore")
	public Integer faithscore;
	
	@Key("servicescore")
	public Integer servicescore;
	
	@Key("speedscore")
	public Integer speedscore;

}
