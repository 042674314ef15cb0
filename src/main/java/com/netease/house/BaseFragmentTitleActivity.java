/*
 * Wraps each content layout of a fragment activity in a shared title bar, with helpers to show,
 * hide, label and wire its title, two text views and four image buttons. setContentView inflates
 * base_title and nests the caller's content in its content_layout. baseInit then binds the bar
 * views and routes all six clickable ones to this activity's onClick. Bar helpers work only after
 * setContentView, and dialog helpers only after onCreate has built the progress dialog.
 */
package com.netease.house;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseFragmentTitleActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * These stay null until setContentView runs baseInit, so any bar helper called earlier throws
     * NullPointerException.
     */
    private ImageView left_btn = null;
    /**
     * Public, unlike the other bar views, so outside code can reach this button without the
     * helpers.
     */
    public ImageView right_btn1 = null;
    private TextView left_text = null;
    private TextView right_text = null;
    private ImageView right_btn2 = null;
    private ImageView right_btn3 = null;
    private TextView title = null;
    private RelativeLayout title_layout = null;
    /**
     * One dialog serves every dialog helper and is created in onCreate.
     */
    private ProgressDialog mProgressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
    }

    protected void onDestroy() {
        // Closing the dialog before super.onDestroy avoids Android's leaked-window error for a
        // dialog still showing when its activity goes away.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_title);

        LinearLayout llt = (LinearLayout) findViewById(R.id.content_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing content_layout as root attaches the inflated views to it, so
        // setContentView(R.layout.x) yields the bar with x below it. A second call inflates a
        // fresh bar and rebinds the fields, dropping earlier labels and listeners.
        inflater.inflate(layoutResID, llt);
        baseInit();
    }

    public void setContentView(View contentView) {
        super.setContentView(R.layout.base_title);
        LinearLayout llt = (LinearLayout) findViewById(R.id.content_layout);
        // A prebuilt view is added as the last child of content_layout.
        llt.addView(contentView);
        baseInit();
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    private void baseInit() {
        title = (TextView) findViewById(R.id.title);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        right_btn1 = (ImageView) findViewById(R.id.right_btn1);
        right_btn2 = (ImageView) findViewById(R.id.right_btn2);
        right_btn3 = (ImageView) findViewById(R.id.right_btn3);
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        // This default routing holds until a set*OnClickListener method replaces a view's
        // listener.
        left_btn.setOnClickListener(this);
        right_btn1.setOnClickListener(this);
        right_btn2.setOnClickListener(this);
        right_btn3.setOnClickListener(this);
        left_text.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    /**
     * Returns 0 until the bar has been laid out, for example when called directly from onCreate.
     */
    public int getHeight(){
       return  title_layout.getHeight();
       
    
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        left_btn.setOnClickListener(listener);
    }

    public void setRight1OnClickListener(OnClickListener listener) {
        right_btn1.setOnClickListener(listener);
    }
    
    public void setRight2OnClickListener(OnClickListener listener) {
        right_btn2.setOnClickListener(listener);
    }

    public void setRight3OnClickListener(OnClickListener listener) {
        right_btn3.setOnClickListener(listener);
    }

    
    public void setLeftTextOnClickListener(OnClickListener listener) {
        left_text.setOnClickListener(listener);
    }
    
    public void setRightTextOnClickListener(OnClickListener listener) {
        right_text.setOnClickListener(listener);
    }

    protected void showTitle() {
        title.setVisibility(View.VISIBLE);
    }

    protected void showLeftText() {
        left_text.setVisibility(View.VISIBLE);
    }

    protected void showRightText() {
        right_text.setVisibility(View.VISIBLE);
    }

    protected void showLeftBtn() {
        left_btn.setVisibility(View.VISIBLE);
    }

    protected void showRight1Btn() {
        right_btn1.setVisibility(View.VISIBLE);
       
    }

    public void showRight2Btn() {
        right_btn2.setVisibility(View.VISIBLE);
    }

    public void showRight3Btn() {
        right_btn3.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the view's space in the bar, unlike INVISIBLE.
     */
    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void hideLeftText() {
        left_text.setVisibility(View.GONE);
    }

    public void hideRightText() {
        right_text.setVisibility(View.GONE);
    }

    public void hideLeftBtn() {
        left_btn.setVisibility(View.GONE);
    }

    public void hideRight1Btn() {
        right_btn1.setVisibility(View.GONE);
    }

    protected void hideRight2Btn() {
        right_btn2.setVisibility(View.GONE);
    }

    protected void hideRight3Btn() {
        right_btn3.setVisibility(View.GONE);
    }

    /**
     * Every image and text setter also makes its view visible, so no separate show call is needed.
     */
    protected void setLeftBtnImg(int resid) {
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setImageResource(resid);
    }

    public void setRight1BtnImg(int resid) {
        right_btn1.setVisibility(View.VISIBLE);
        right_btn1.setImageResource(resid);
    }

    public void setRight2BtnImg(int resid) {
        right_btn2.setVisibility(View.VISIBLE);
        right_btn2.setImageResource(resid);
    }

    public void setRight3BtnImg(int resid) {
        right_btn3.setVisibility(View.VISIBLE);
        right_btn3.setImageResource(resid);
    }

    public void setLeftText(int resid) {
        left_text.setVisibility(View.VISIBLE);
        left_text.setText(resid);
    }

    public void setRightText(int resid) {
        right_text.setVisibility(View.VISIBLE);
        right_text.setText(resid);
    }

    /**
     * Same effect as hideRightText.
     */
    public void setRightTextGone() {
        right_text.setVisibility(View.GONE);
    }

    public void setLeftText(String val) {
        left_text.setVisibility(View.VISIBLE);
        left_text.setText(val);
    }

    public void setRightText(String val) {
        right_text.setVisibility(View.VISIBLE);
        right_text.setText(val);
    }

    public void setTitleVal(int resid) {
        title.setVisibility(View.VISIBLE);
        title.setText(resid);
    }

    protected void setTitleVal(String val) {
        title.setVisibility(View.VISIBLE);
        title.setText(val);
    }

    protected void hideTitleLayout() {
        title_layout.setVisibility(View.GONE);
    }

    protected void showTitleLayout() {
        title_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The title is kept, but showDialog resets the message to R.string.dealwithing each time.
     */
    public void setDialog(int titleId) {
        mProgressDialog.setTitle(titleId);
        showDialog();
    }
    
    public void setDialog(CharSequence title) {
        mProgressDialog.setTitle(title);
        showDialog();
    }

    /**
     * Unlike the overloads below, this always overwrites the message and calls show, even while
     * the dialog is up.
     */
    public void showDialog() {
        mProgressDialog.setMessage(getString(R.string.dealwithing));
        mProgressDialog.show();
    }

    /**
     * If the dialog is already showing, the new message is ignored rather than swapped in.
     */
    public void showDialog(String message) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public void showDialogRes(int resId) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(resId));
            mProgressDialog.show();
        }
    }

    /**
     * A no-op when the dialog is hidden, so onDestroy can call it unconditionally.
     */
    public void dismissDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Empty default for all six bar views, so taps do nothing unless a subclass overrides this or
     * a listener is replaced.
     */
    @Override
    public void onClick(View v) {

    }
}
