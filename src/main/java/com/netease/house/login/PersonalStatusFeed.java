package com.netease.house.login;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;

/**
 * The personalStatus feed includes personalStatus result data
 */
public class PersonalStatusFeed extends AbstractFeed
{
    /**
     * Null when the response has no params.
     */
    @Key
    public PersonalStatusData params;
}
