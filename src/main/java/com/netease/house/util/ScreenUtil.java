package com.netease.house.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Screen size and window helpers.
 */
public class ScreenUtil {

    /**
     * Sets the window's alpha, e.g. 0.4 to dim it behind a popup and 1 to restore it.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The change shows only once the attributes are set back on the window.
        activity.getWindow().setAttributes(lp);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
