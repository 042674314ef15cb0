/*
 * Holds the comma-separated feature names that FeatureEditActivity splits into chips.
 */
package com.netease.house.sourcepage;

import com.google.api.client.util.Key;

public class FeatureData {

	@Key
	String features;
}
