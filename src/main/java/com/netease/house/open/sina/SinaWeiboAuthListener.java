package com.netease.house.open.sina;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.house.R;
import com.netease.house.sourcepage.HouseResDetailActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * Receives the Weibo sign-in of a listing share and then posts the listing as a status: title,
 * layout, price and features joined by full-width commas, followed by the share link.
 */
public class SinaWeiboAuthListener implements WeiboAuthListener {

    /**
     * The app key HouseResDetailActivity signs in with.
     */
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private Context mContext;
    private String mTitle;
    private String mLayoutHall;
    private String mPrice;
    private String mFeature;
    private String mShareUrl;

    /**
     * @param accessToken not kept: the sign-in hands over the token the status is posted with
     */
    public SinaWeiboAuthListener(Context context, Oauth2AccessToken accessToken, String title,
            String layouthall, String price, String feature, String shareUrl) {
        mContext = context;
        mTitle = title;
        mLayoutHall = layouthall;
        mPrice = price;
        mFeature = feature;
        mShareUrl = shareUrl;
    }

    @Override
    public void onComplete(Bundle values) {
        // The token comes from the sign-in result; the token given to the constructor plays no
        // part.
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        // An invalid or expired session gets the same error toast as a failed post.
        if (accessToken.isSessionValid()) {
            // E.g. title "Flat", layout "2 rooms", price "300", feature "new" give Flat，2
            // rooms，300，new followed by a space and the share link.
            String text = mTitle + HouseResDetailActivity.SPLT + mLayoutHall + HouseResDetailActivity.SPLT
                    + mPrice + HouseResDetailActivity.SPLT + mFeature + " " + mShareUrl;
            // The two nulls leave out the latitude and longitude of the status.
            new StatusesAPI(mContext, APP_KEY, accessToken).update(text, null, null, new RequestListener() {
                @Override
                public void onComplete(String response) {
                    Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        // Closing the sign-in gets its own message, distinct from a failure.
        Toast.makeText(mContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }
}
