/*
 * Honor page that shows server-supplied HTML in a WebView. initView opens a loading dialog and
 * starts a worker thread that downloads the page into htmlStr, then posts TYPE_CREDIT. The
 * main-thread handler sets up the WebView, loads the string and closes the dialog. Both the back
 * button and the back text finish the screen.
 */
package com.netease.house.personal.action;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.util.DownloadUtils;

public class HonorActivity extends BaseTitleActivity {

	private WebView webView;
	/**
	 * Message code posted after the download; it is the only case the handler acts on.
	 */
	private final int TYPE_CREDIT = 0;
	/**
	 * Written by the worker thread and read on the main thread only after TYPE_CREDIT arrives.
	 */
	private String htmlStr = "";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_CREDIT:
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				// With JavaScript on, wide viewport and overview mode, the page is scaled to fit
				// the screen width.
				webView.getSettings().setSupportMultipleWindows(true);
				webView.loadDataWithBaseURL(null, htmlStr, "text/html",
						"utf-8", null);
				// The dialog opened in initView closes only here, once the message is handled.
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		initView();
	}

	public void initView() {
		showDialogRes(R.string.upload_dialog);
		webView = (WebView) findViewById(R.id.webview);
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(R.string.honor_title);
		setLeftOnClickListener(this);

		new Thread() {
			@Override
			public void run() {
				// Must run off the main thread, since the download blocks until the HTML string
				// returns.
				htmlStr = DownloadUtils.getHtmlback(HonorActivity.this, 22);
				handler.sendEmptyMessage(TYPE_CREDIT);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}

	}

}
