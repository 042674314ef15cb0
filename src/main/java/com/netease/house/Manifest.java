/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.netease.house;

public final class Manifest {
    public static final class permission {
        public static final String SEND_NETEASE_POMELO_PUSH_MESSAGE_SERVICE="com.android.permission.SEND_NETEASE_POMELO_PUSH_MESSAGE_SERVICE";
    }
}
