package com.netease.house.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.NELoginAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** For the login tests: a handler registered with the login API that keeps what it reports. */
final class Replies extends Handler {
    private final List<Message> got = new ArrayList<Message>();

    Replies() {
        super(Looper.getMainLooper());
        NELoginAPIFactory.getInstance().registerHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        got.add(Message.obtain(msg));
    }

    /** The next report, waiting for the worker thread. */
    Message next() {
        until(() -> !got.isEmpty());
        return got.remove(0);
    }

    void close() {
        NELoginAPIFactory.getInstance().removeHandler(this);
    }

    /** Idles the main looper until done, for at most about 5 s. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
