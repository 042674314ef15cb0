package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;

/**
 * Login API: every request returns its transaction id at once and reports its result later to the
 * registered handlers (what = result code, arg1 = server or HTTP code, arg2 = transaction id).
 */
public interface INELoginAPI {

    Context getApplicationContext();

    void registerHandler(Handler handler);

    void removeHandler(Handler handler);

    /**
     * Asks the service for the id and key that NEConfig.needMobInit checks; logins and tickets
     * wait on this init.
     */
    int requestInitMobApp();

    int requestGetTickets();

    int requestExchangeToken(String ticket);

    int requestURSLogin(String account, String passwd);

    int requestCheckToken();

    int requestLogout();
}
