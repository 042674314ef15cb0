/*
 * Response wrapper whose params carries a single NewPersonData.
 */
package com.netease.house.personal.edit;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

public class NewPersonFeed extends AbstractFeed{

	@Key
	public NewPersonData params;
}
