/*
 * Check-code reply data; PhoneEditActivity treats any non-null field as the phone already being in
 * use.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;

public class CheckCodeData {
	
	@Key
	public String oagentcode;//占用经纪人编码
	
	@Key
	public String opassport;//占用身份证号
	
	@Key
	public String ocityename;//占用城市
}
