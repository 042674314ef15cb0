package com.netease.house.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.loginapi.protocol.NEProtocol;

/**
 * Shows the sign-in service's password recovery page; back returns to the login screen.
 */
public class FindPasswordActivity extends BaseTitleActivity {

    /**
     * Password recovery page of the sign-in service.
     */
    public static final String FIND_PASSWORD_URL = NEProtocol.BASE_DOMAIN_HTTPS + "/getpasswd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webview_layout must contain R.id.webview, which initView looks up.
        setContentView(R.layout.webview_layout);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        setLeftBtnImg(R.drawable.leftbtn);
        setLeftText(R.string.find_password);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Scripts are enabled for the recovery page, and through the client below for every page
        // it links to.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links of the page open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loads over HTTPS on top of the sign-in service's base domain.
        webView.loadUrl(FIND_PASSWORD_URL);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and its label both just finish, returning to the login screen with no
        // result.
        switch (v.getId()) {
            case R.id.left_btn:
            case R.id.left_text:
                finish();
                break;
            default:
                break;
        }
    }
}
