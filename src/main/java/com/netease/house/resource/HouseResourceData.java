/*
 * Holds one house as parsed by the Google HTTP client, which fills each @Key field from the
 * response field of the same name.
 */
package com.netease.house.resource;

import com.google.api.client.util.Key;

/**
 * 房源
 */
public class HouseResourceData {

    @Key
    public String title;
    @Key
    public String cover;
    @Key
    public String hrefurl;
    @Key
    public String shareurl;
    @Key
    public String status;
    @Key
    public String xqid;
    @Key
    public String xqname;
    @Key
    public String layout;
    @Key
    public String hall;
    @Key
    public String productid;
    @Key
    public Integer price;
    @Key
    public Float area;
    @Key
    public String feature;

    public boolean isCheck = false;

}
