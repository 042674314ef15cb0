package com.netease.house.config;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants and the few values screens share.
 */
public class Constant {

    /**
     * Backend base URL; requests go to SERVER_URL + "api/" + index.
     */
    public static final String SERVER_URL = "http://house.example/";

    /**
     * Picture URLs of the listing being edited, shared by HouseResEditActivity and
     * PicturesActivity. Always an ArrayList, because PicturesActivity passes it as one.
     */
    public static List<String> imageUris = new ArrayList<String>();

    /**
     * Time of the newest assistant (小二哥) message, and the one last seen; the badge on the
     * assistant row shows while they differ.
     */
    public static long ergeNewestTime;
    /**
     * 0 means nothing is pending; MsgListViewActivity then records the next newest time as already
     * seen.
     */
    public static long ergeSeenTime;
}
