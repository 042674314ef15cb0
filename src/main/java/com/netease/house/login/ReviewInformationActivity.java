package com.netease.house.login;

import android.os.Bundle;
import android.view.View;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;

/**
 * Tells an agent whose registration is still under review to wait; the back actions return to
 * the login screen, which stays open below.
 */
public class ReviewInformationActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_layout);
        setLeftBtnImg(R.drawable.leftbtn);
        setLeftText(R.string.review);
        // back_login gets this activity as its listener; it closes the screen just as the
        // title-bar back actions do.
        findViewById(R.id.back_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
            case R.id.left_text:
            case R.id.back_login:
                // All three back actions only finish, so the login screen below sees no result.
                finish();
                break;
            default:
                break;
        }
    }
}
