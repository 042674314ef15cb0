/*
 * Shows a listing's web page and lets the user share it, open its editor, or switch its published
 * state. initView reads the listing fields from the launching intent, and the Weixin, Yixin and
 * Weibo senders reuse them; each sender closes the share popup and shows a progress dialog before
 * calling its SDK. The toggle button flips the status field and sends it from a background thread,
 * and the main-thread handler then reads the shared baseFeed result in switchFinish. finish
 * returns whether any switch succeeded. Coming back from the editor with the matching code reloads
 * the page.
 */
package com.netease.house.sourcepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.netease.house.BaseTitleActivity;
import com.netease.house.R;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.open.sina.SinaWeiboAuthListener;
import com.netease.house.util.AsyncDownloadPic;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.ProgressWebView;
import com.netease.house.view.SharePopupView;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.util.BitmapUtil;

/***************************
 * 
 * 功能：房源管理跳转到网页的详细内容页面
 *
 ***************************/
public class HouseResDetailActivity extends BaseTitleActivity 
{
	/**
	 * Used both as the request code for the editor and as the result code the editor must send
	 * back for onActivityResult to reload the page.
	 */
	public static final int REQUESTCODE = 100;
	public static final String PRODUCTID = "productid";
	public static final String STATUS = "status";
	public static final String HOUSETITLE = "title";
	public static final String HREFURL = "hrefurl";
	public static final String COVER = "cover";
	public static final String DESCRIPTION = "description";
	public static final String LAYOUTHALL = "layouthall";
	public static final String PRICE = "price";
	public static final String SHAREURL = "shareurl";
	/**
	 * Full-width comma placed between title, layout, price and description in every share text.
	 */
	public static final String SPLT = "，";
	/**
	 * Handler message codes: SWITCH_DATA_FINISH routes to switchFinish, and DISMISSDIALOG closes
	 * the progress dialog.
	 */
	public static final int SWITCH_DATA_FINISH = 0;
	public static final int DISMISSDIALOG = 1;
	
	private ProgressWebView webView;
	
	/**
	 * Published state sent to the server; only "pro" and "dow" get a toggle icon and a flip, and
	 * any other value is sent unchanged.
	 */
	private String status;
	private String title;
	private String url;
	private String mProductId;
	private String feature;
	private String layouthall;
	private String price;
	private String cover;
	private String shareUrl;
	/**
	 * Result of the last status switch, written by the worker thread in switchEsfDown and read on
	 * the main thread only after the SWITCH_DATA_FINISH message arrives.
	 */
	private AbstractFeed baseFeed;
	private SharePopupView sharePop;
	private IWXAPI weixin;
	private IYXAPI yixin;
	protected AsyncDownloadPic mDownload;
	/**
	 * Set once a switch succeeds and never cleared, so finish still reports true after a later
	 * failed switch.
	 */
	private boolean isSwitchResource = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		mDownload = AsyncDownloadPic.getInstance(this);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		// The dialog opened here is closed by the DISMISSDIALOG message that the thread at the end
		// of this method posts, so it does not wait for the page to load.
		showDialogRes(R.string.upload_dialog);
		Intent intent = getIntent();
		title = intent.getStringExtra(HOUSETITLE);
		url = intent.getStringExtra(HREFURL);
		status = intent.getStringExtra(STATUS);
		mProductId = intent.getStringExtra(PRODUCTID);
		feature = intent.getStringExtra(DESCRIPTION);
		layouthall = intent.getStringExtra(LAYOUTHALL);
		price = intent.getStringExtra(PRICE);
		cover = intent.getStringExtra(COVER);
		shareUrl = intent.getStringExtra(SHAREURL);
		webView = (ProgressWebView) findViewById(R.id.webview);
		sharePop = new SharePopupView(findViewById(R.id.web_layout), this);
		
		setLeftBtnImg(R.drawable.leftbtn);
		setLeftText(title);
		setRight1BtnImg(R.drawable.share);
		setRight2BtnImg(R.drawable.edit);
		// Icon and status stay paired as in the toggle branch of onClick: "pro" with down_detail,
		// "dow" with up_detail.
		if (status != null)
		{
			if (status.equalsIgnoreCase("pro"))
			{
				setRight3BtnImg(R.drawable.down_detail);
			}
			else if (status.equalsIgnoreCase("dow"))
			{
				setRight3BtnImg(R.drawable.up_detail);
			}
		}
		setLeftOnClickListener(this);
		setRight1OnClickListener(this);
		setRight2OnClickListener(this);
		setRight3OnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.loadUrl(url);

		// The message is handled on the main thread by the handler, which calls dismissDialog.
		new Thread()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(DISMISSDIALOG);
			};
		}.start();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_btn:
			HouseResDetailActivity.this.finish();
			break;

		case R.id.left_text:
			HouseResDetailActivity.this.finish();
			break;

		case R.id.right_btn1:
			sharePop.show();
			break;
			 
		case R.id.right_btn2:
			Intent intent = new Intent();
			intent.setClass(HouseResDetailActivity.this, HouseResEditActivity.class);
			intent.putExtra(PRODUCTID, getIntent().getStringExtra(PRODUCTID));
			startActivityForResult(intent, REQUESTCODE);
			break;

		// The status flips before switchEsfDown, so the request carries the new state: "pro"
		// becomes "dow", the icon turns to up_detail, and "status=dow" is sent.
		case R.id.right_btn3:
			if(status != null)
			{
				if (status.equalsIgnoreCase("pro"))
				{
					setRight3BtnImg(R.drawable.up_detail);
					status = "dow";
				}
				else if (status.equalsIgnoreCase("dow"))
				{
					setRight3BtnImg(R.drawable.down_detail);
					status = "pro";
				}
			}
			switchEsfDown();
			break;
			
		case R.id.share_bg:
			if (sharePop != null && sharePop.isShow())
			{
				sharePop.dismiss();
			}
			break;
		
		case R.id.yixin_layout:
			sendToYixin(true);
			break;
		
		case R.id.yixin_friend_layout:
			sendToYixin(false);
			break;
			
		case R.id.weibo_layout:
			sendToWeibo();
			break;
			
		case R.id.weixin_layout:
			sendToWeixin(true);
			break;
		case R.id.weixin_friend_layout:
			sendToWeixin(false);
			break;
		}
	}
	
	/**
	 * Cover image fetched by sendToWeixin; it stays null when the listing has no cover, and the
	 * message then goes without a thumbnail.
	 */
	protected Bitmap shareBitmap = null;
	
	private void sendToWeixin(final boolean isFriend)
	{
		sharePop.dismiss();
		showDialog();
		// The SDK object is created and registered on the first share and reused afterwards.
		if (weixin == null)
		{
			weixin = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
			weixin.registerApp("YOUR_WEIXIN_APP_ID");
		}
		if (weixin.isWXAppInstalled())
		{
			// With a cover, sending waits for the download callback, so the thumbnail exists
			// before the request is built.
			if (cover != null)
			{
				mDownload.loadDrawable(cover, new AsyncDownloadPic.ImageCallback()
				{
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl)
					{
						shareBitmap = bitmap;
						sendWeixinRequest(isFriend);
					}
				});
			}
			else
			{
				sendWeixinRequest(isFriend);
			}
		}
		else
		{
			Toast.makeText(this, R.string.share_install_weixin, Toast.LENGTH_LONG).show();
		}
	}
	
	private void sendWeixinRequest(boolean isFriend)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		byte[] bitmapByte = null;
		int size = 150;
		if (shareBitmap != null)
		{
			// shrink the thumbnail until it fits into 32 KB
			bitmapByte = bitmapToThumb(shareBitmap, size);
			// Integer division lets up to 33791 bytes pass: 34000 bytes gives 33 and shrinks the
			// side by 5 px, while 33500 gives 32 and stops.
			while (bitmapByte.length / 1024 > 32)
			{
				size -= 5;
				bitmapByte = bitmapToThumb(shareBitmap, size);
			}
		}
		msg.thumbData = bitmapByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Timeline shares put the joined text in the title, and chat shares (isFriend true) put it
		// in the description.
		if(!isFriend){
			msg.title = title + SPLT + layouthall + SPLT + price + SPLT + feature;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}else{
			msg.description = title + SPLT + layouthall + SPLT + price + SPLT + feature;
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		// The timestamp makes the transaction tag differ from one request to the next.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		weixin.sendReq(req);
	}
	
	private static byte [] bitmapToThumb(Bitmap src, int size)
	{
		// Cropping to a square first keeps the scale to size by size from distorting the image.
		Bitmap realImage = bitmapCrop(src);
		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, size, size, true);
		return BitmapUtil.bmpToByteArray(newBitmap, false);
	}
	
	/**
	 * Crops the centered square out of the bitmap.
	 */
	private static Bitmap bitmapCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Worked case: a 400 by 300 bitmap gives wh 300, retX 50 and retY 0, so columns 50 to 349
		// are kept.
		int wh = w > h ? h : w;
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh,
				null, false);
	}
	
	private void sendToYixin(boolean isFriend)
	{
		sharePop.dismiss();
		showDialog();
		if (yixin == null)
		{
			yixin = YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");
			yixin.registerApp();
		}
		// Yixin gets a plain text message: the prefix string, the joined listing fields, the
		// suffix string, then the share URL.
		if (yixin.isYXAppInstalled())
		{
			YXTextMessageData textObj = new YXTextMessageData();
			textObj.text = getString(R.string.shoufangzi_pre) + title + SPLT + layouthall + SPLT + price + SPLT + feature + SPLT + getString(R.string.shoufangzi_after) + shareUrl;
			YXMessage msg = new YXMessage();
			msg.messageData = textObj;
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = "text" + System.currentTimeMillis();
			req.message = msg;
			if(!isFriend){
				req.scene = 1;
			}else{
				req.scene = 0;
			}
			yixin.sendRequest(req);
		}
		else
		{
			Toast.makeText(this, R.string.share_install_yixin, Toast.LENGTH_LONG).show();
		}
	}
	
	private SsoHandler weiboSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private AuthInfo weiboAuthInfo;
	
	private void sendToWeibo()
	{
		sharePop.dismiss();
		showDialog();
		// A new auth object and SSO handler are built on every call; the handler is kept in a
		// field so that onActivityResult can pass the login result back to it.
		weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://redirect.example/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboSsoHandler = new SsoHandler(this, weiboAuthInfo);
		weiboSsoHandler.authorize(new SinaWeiboAuthListener(this, mAccessToken, title, layouthall, price, feature, shareUrl));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Once any Weibo login has started, every result is forwarded here, including results
		// meant for the editor.
		if (weiboSsoHandler != null)
		{
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only the editor launched with REQUESTCODE and answering REQUESTCODE triggers a reload of
		// the original URL.
		if (requestCode == REQUESTCODE && resultCode == REQUESTCODE)
		{
			webView.loadUrl(url);
		}
		
	}

	@Override
	public void finish()
	{
		// Runs on every exit path that calls finish, including both title buttons, so the caller
		// always receives the switch flag with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("switch", isSwitchResource);
		setResult(RESULT_OK, intent);
		super.finish();
	};

	/**
	 * Switch发布_下架成功
	 */
	private void switchFinish()
	{
		// Success requires a parsed feed with error code "0"; a null feed falls through to the
		// network-error toast.
		if (baseFeed != null && baseFeed.errorCode.equalsIgnoreCase("0"))
		{
			isSwitchResource = true;
			// status was already flipped in onClick, so the toast names the state just requested.
			if (status == "dow")
			{
				showToast(R.string.dow_success);
			}
			else if (status == "pro")
			{
				showToast(R.string.pro_success);
			}
		}
		else
		{
			showToast(R.string.tip_network_err);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Closes any progress dialog left by the share methods when the activity comes back from
		// the sharing app.
		dismissDialog();
	}
	
	public void switchEsfDown()
	{
		// For example, product 42 with status dow gives "&productids=42&status=dow".
		final String queryParams = "&productids=" + mProductId + "&status=" + status;
		new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Runs off the main thread; the result stays in baseFeed and is read only
						// after the message below is handled on the main thread.
						baseFeed = DownloadUtils.getObject(AbstractFeed.class, HouseResDetailActivity.this, 6, new String[]{queryParams});
						handler.obtainMessage(SWITCH_DATA_FINISH).sendToTarget();
					}
				}).start();
	}
	
	/**
	 * Created with the activity on the main thread, so both message codes are handled there and
	 * may touch the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DISMISSDIALOG:
				dismissDialog();
				break;
			case SWITCH_DATA_FINISH:
				switchFinish();
				break;
			}
		};
	};
}
