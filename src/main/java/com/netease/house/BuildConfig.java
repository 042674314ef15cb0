package com.netease.house;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
