/*
 * Base for the app's fragment-hosting screens: each one enables the DATracker tracker and joins
 * the shared ActivityStack on create, resumes tracking on every resume and closes it on every
 * pause, and leaves the stack again on destroy.
 */
package com.netease.house;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.netease.house.config.ActivityStack;
import com.netease.mobidroid.DATracker;

public class BaseFragmentActivity extends FragmentActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", "1.0", "baidu");
        ActivityStack.getInstance().addActivity(this);
    }

    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    /**
     * Shows a short toast from a string resource id.
     */
    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }
    
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }
}
