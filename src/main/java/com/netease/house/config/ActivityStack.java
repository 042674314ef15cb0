package com.netease.house.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live activity (base classes add themselves on create and remove themselves on
 * destroy) so that logout can close them all at once.
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Holds strong references, so an activity stays reachable until its onDestroy removes it.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity and empties the stack.
     */
    public void closeAllActivity() {
        // finish() only schedules destruction, so the removeActivity calls from onDestroy come
        // after this loop, and clear() empties the list at once.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
