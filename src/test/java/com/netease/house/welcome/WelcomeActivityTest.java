/*
 * Builds the welcome screen under Robolectric, moves its three-page pager to the last page and
 * clicks the text view heading that page's indicators row. It then checks that the login screen
 * was started, that the welcome screen is finishing and that the first-launch flag, true before,
 * now reads false.
 */
package com.netease.house.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.login.URSLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The welcome pages on a first launch lead to the login screen and clear the flag. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void lastPageEntersLoginAndClearsFirstLaunch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(HouseSharedPreference.getIsFirstInsert(welcome));
        // The pager is taken to be the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Runs the main looper's pending work so the pager lays out the page at index 2 before its
        // children are searched.
        shadowOf(Looper.getMainLooper()).idle();
        TextView enter = null;
        // The pager can hold neighbouring pages too, so the loop keeps the page whose indicators
        // row starts with a TextView; if none does, enter stays null and the assertion below
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup indicators = pager.getChildAt(i).findViewById(R.id.indicators);
            if (indicators.getChildAt(0) instanceof TextView) {
                enter = (TextView) indicators.getChildAt(0);
            }
        }
        assertEquals(welcome.getString(R.string.cancel_wel), enter.getText().toString());
        enter.performClick();
        // The shadow records started intents, so nothing is actually launched.
        assertEquals(URSLoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertFalse(HouseSharedPreference.getIsFirstInsert(welcome));
    }
}
