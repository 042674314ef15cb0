/*
 * Company statistics block of a person reply, mapped by the @Key names; the Integer fields stay
 * null when absent.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;

public class NewCompanyDetailFeed {

	@Key
	public String companypic;

	@Key
	public Integer agentnum; //经纪人数
	
	@Key
	public Integer esfnum; //挂盘数
	
	@Key
	public Integer servicescore; //平均服务分
	
	@Key
	public Integer speedscore; //平均响应速度
	
	@Key
	public Integer faithscore; //诚信分

}
