package com.netease.house;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.house.config.ActivityStack;
import com.netease.mobidroid.DATracker;

/**
 * Base for plain activities, the twin of BaseFragmentActivity: each instance registers with
 * ActivityStack on create and unregisters on destroy, so logout can close every live screen.
 * The lifecycle methods stay protected because subclasses re-override them as protected.
 */
public class BaseActivity extends Activity {
    /**
     * The tracker is enabled before the activity registers, so every screen has started it before
     * onResume calls resume().
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", "1.0", "baidu");
        // Removed again in onDestroy; closeAllActivity relies on the list holding only screens not
        // yet destroyed.
        ActivityStack.getInstance().addActivity(this);
    }

    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    protected void onPause() {
        super.onPause();
        // Paired with resume() in onResume so tracking stops whenever the activity leaves the
        // foreground.
        DATracker.getInstance().close();
    }

    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }
}
