package com.netease.house;

import android.app.Application;

import com.netease.loginapi.NELoginAPIFactory;

public class HouseApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        String PUBLIC_KEY = "YOUR_LOGIN_API_PUBLIC_KEY";
        String PRIVATE_KEY = "YOUR_LOGIN_API_PRIVATE_KEY";
        // Sets up the login API once per process, before any activity runs.
        NELoginAPIFactory.createAPI(getApplicationContext(), "YOUR_LOGIN_PRODUCT_ID", PUBLIC_KEY, PRIVATE_KEY);
    }

}
