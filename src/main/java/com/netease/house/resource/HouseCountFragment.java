/*
 * Shows a statistics page as HTML in a WebView. onCreateView inflates the layout and starts a
 * background thread that downloads the HTML through DownloadUtils.getHtmlback. The thread stores
 * the result in the shared html field and then sends TYPE_WEEKVISIT to the handler. The handler
 * runs on the thread that created the fragment, where it sets up the WebView and loads that HTML.
 */
package com.netease.house.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.house.R;
import com.netease.house.util.DownloadUtils;

/**
 * 流量统计的fragment
 */
public class HouseCountFragment extends Fragment {

    /**
     * Set by the constructor or by onAttach; used both for inflating and for the download.
     */
    private HouseResourceActivity mActivity;
    private WebView webView;
    /**
     * Written by the download thread before it sends its message, so the handler reads the
     * finished text.
     */
    private String html = "";
    private final int TYPE_WEEKVISIT = 0;  //一周访问
    public HouseCountFragment(){};
    
    /**
     * onAttach overwrites this activity with the one the fragment is actually attached to.
     */
    public HouseCountFragment(HouseResourceActivity activity) {
        mActivity = activity;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (HouseResourceActivity) activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater and no parent, so the layout's root parameters are
        // not applied against the pager.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.webview_layout, null);
        init(view);
        return view;
    }
    
    private void init(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
        // The download runs off the main thread; the handler message brings the result back.
        new Thread() {
            public void run() {
                html = DownloadUtils.getHtmlback(mActivity, 23);
                handler.sendEmptyMessage(TYPE_WEEKVISIT);
            };
        }.start();
    }
    
    @SuppressLint("HandlerLeak") 
    Handler handler = new Handler() {
        @SuppressLint("SetJavaScriptEnabled") 
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_WEEKVISIT:
                    // JavaScript, wide viewport and overview mode let the page scale to the screen
                    // width.
                    final WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    //根据手机分辨率自适应：
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    //根据当前焦点打开新窗口
                    webView.getSettings().setSupportMultipleWindows(true);
                    // With a null base URL the HTML is loaded as about:blank, so relative links in
                    // it have no base to resolve against.
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    break;
                default:
                    break;
            }
        };
    };

}
