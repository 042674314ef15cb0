package com.netease.house.login;

import com.google.api.client.util.Key;

/**
 * The personal status data feed
 */
public class PersonalStatusData
{
    /**
     * Nullable Integer, so a status missing from the response stays null.
     */
    @Key
    public Integer status;
}
