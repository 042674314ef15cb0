/*
 * Response envelope: the error code comes from its base class, and the profile payload sits under
 * the params key.
 */
package com.netease.house.personal;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

public class PersonalInfoBaseFeed extends AbstractFeed {
	@Key("params")
	public PersonalInfoFeed params;

}
