package com.netease.house.login;

import static com.netease.house.maintab.RealTabs.until;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.NELoginAPIFactory;

import java.util.ArrayList;
import java.util.List;

/** For the login tests: a handler registered with the login API that keeps what it reports. */
final class Replies extends Handler {
    private final List<Message> got = new ArrayList<Message>();

    Replies() {
        super(Looper.getMainLooper());
        NELoginAPIFactory.getInstance().registerHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // The copy is needed because the looper recycles msg once handleMessage returns.
        got.add(Message.obtain(msg));
    }

    /** The next report, waiting for the worker thread. */
    Message next() {
        until(() -> !got.isEmpty());
        return got.remove(0);
    }

    /**
     * The login API instance is shared, so a handler left registered keeps receiving reports from
     * later tests.
     */
    void close() {
        NELoginAPIFactory.getInstance().removeHandler(this);
    }
}
