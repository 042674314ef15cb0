/*
 * Shows a full-screen splash that fades in over three seconds, then routes the user onward. The
 * saved App-Token and App-Id are read in onCreate right after the animation starts, and the
 * animation-end callback uses them. A first launch goes to the welcome screen, missing credentials
 * go to login, and otherwise the main tabs open. The splash then finishes so Back does not return
 * to it.
 */
package com.netease.house.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.netease.house.BaseActivity;
import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.maintab.TabMainActivity;
import com.netease.house.welcome.WelcomeActivity;

public class LogoActivity extends BaseActivity
{

    private String appToken = "";
    private String appId = "";
    /**
     * Fade duration in milliseconds; the redirect waits for it to end.
     */
    public static final int ANIMATION_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.logo_layout);
        // start animation
        startAnimation();
        // check login state
        checkLogin();
    }

    private void checkLogin()
    {
        // The empty default means a missing key is treated as logged out.
        appToken = HouseSharedPreference.getSharedValue(this, "App-Token", "");
        appId = HouseSharedPreference.getSharedValue(this, "App-Id", "");
    }

    private void startAnimation()
    {
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(ANIMATION_TIME);
        findViewById(R.id.root_view).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {

            }

            public void onAnimationRepeat(Animation animation)
            {

            }

            public void onAnimationEnd(Animation animation)
            {
                // jump
                Intent intent;
                // The first-launch check wins even when saved credentials exist.
                if (HouseSharedPreference.getIsFirstInsert(LogoActivity.this))
                {
                    intent = new Intent(LogoActivity.this, WelcomeActivity.class);
                }
                else if (TextUtils.isEmpty(appToken) || TextUtils.isEmpty(appId))
                {
                    intent = new Intent(LogoActivity.this, URSLoginActivity.class);
                }
                else
                {
                    intent = new Intent(LogoActivity.this, TabMainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
