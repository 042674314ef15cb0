/*
 * Gives BaseActivity screens the same title-bar wrapper as BaseFragmentTitleActivity.
 * setContentView puts base_title at the root and places the caller's content in content_layout.
 * baseInit then binds the title, two text views, four image buttons and bar layout, and sends all
 * six clickable views to onClick. One progress dialog created in onCreate backs the dialog
 * helpers, and since the fields start null, nothing here works before both onCreate and
 * setContentView have run.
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

public class BaseTitleActivity extends BaseActivity implements OnClickListener {

    private ImageView left_btn = null;
    public ImageView right_btn1 = null;
    /**
     * Protected, so subclasses may edit this view directly; title_layout below is public for any
     * caller.
     */
    protected TextView left_text = null;
    private TextView right_text = null;
    private ImageView right_btn2 = null;
    private ImageView right_btn3 = null;
    private TextView title = null;
    public RelativeLayout title_layout = null;
    /**
     * Created in onCreate and shared by every dialog helper, which are all protected here.
     */
    private ProgressDialog mProgressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);
    }

    protected void onDestroy() {
        // Dismissed first so the dialog is gone before the activity is torn down, which avoids a
        // leaked-window error.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The caller's layout does not become the root; base_title always does.
        super.setContentView(R.layout.base_title);

        LinearLayout llt = (LinearLayout) findViewById(R.id.content_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // With content_layout as root the inflated tree is attached there, so
        // setContentView(R.layout.list) shows the bar above the list. Calling again replaces the
        // whole window and baseInit rebinds all fields, so bar texts and listeners set earlier are
        // gone.
        inflater.inflate(layoutResID, llt);
        baseInit();
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(R.layout.base_title);
        LinearLayout llt = (LinearLayout) findViewById(R.id.content_layout);
        // Same wrapping for an already built view, appended to content_layout.
        llt.addView(contentView);
        baseInit();
    }

    @Override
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
        // Each clickable bar view starts on this activity's onClick; the setters below swap that
        // per view.
        left_btn.setOnClickListener(this);
        right_btn1.setOnClickListener(this);
        right_btn2.setOnClickListener(this);
        right_btn3.setOnClickListener(this);
        left_text.setOnClickListener(this);
        right_text.setOnClickListener(this);

    }

    /****************************************************** 
     *       获取标题顶栏的高度 
     ******************************************************/
    public int getHeight() {
        // Zero until the first layout pass, so reading it in onCreate gives 0.
        return title_layout.getHeight();
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        // Overrides the default onClick routing for the left image button only.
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

    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    /**
     * Hiding uses GONE, removing the view from the bar's layout entirely.
     */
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
     * Image and text setters first make the view visible, so a hidden view reappears when given
     * new content.
     */
    public void setLeftBtnImg(int resid) {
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

    public void setLeftText(String val) {
        left_text.setVisibility(View.VISIBLE);
        left_text.setText(val);
    }

    public String getLeftText() {
        // Copies the shown text into a String via toString, whatever CharSequence type the view
        // holds.
        String leftText = left_text.getText().toString();
        return leftText;
    }

    public void setRightText(String val) {
        right_text.setVisibility(View.VISIBLE);
        right_text.setText(val);
    }

    public String getRightText() {
        String rightText = right_text.getText().toString();
        return rightText;
    }

    public void setTitleVal(int resid) {
        title.setVisibility(View.VISIBLE);
        title.setText(resid);
    }

    protected void setTitleVal(String val) {
        title.setVisibility(View.VISIBLE);
        title.setText(val);
    }

    public String getTitleVal() {
        // Reads the title back from the view, so it reflects the last setTitleVal call or the
        // layout's own text.
        String titleText = title.getText().toString();
        return titleText;
    }

    /****************************************************** 
     *       隐藏标题栏 
     ******************************************************/
    protected void hideTitleLayout() {
        // GONE on the whole bar lets the content below take over its space.
        title_layout.setVisibility(View.GONE);
    }

    /****************************************************** 
     *       显示标题栏 
     ******************************************************/
    protected void showTitleLayout() {
        title_layout.setVisibility(View.VISIBLE);
    }

    protected void setDialog(int id) {
        // Sets the title, then showDialog replaces the message with R.string.dealwithing and shows
        // the dialog.
        mProgressDialog.setTitle(id);
        showDialog();
    }

    protected void setDialog(CharSequence title) {
        mProgressDialog.setTitle(title);
        showDialog();
    }

    protected void showDialog() {
        // Shows even when already visible, overwriting any message passed to the overloads below.
        mProgressDialog.setMessage(getString(R.string.dealwithing));
        mProgressDialog.show();
    }

    protected void showDialog(String msg) {
        // Guarded by isShowing, so a second call while visible keeps the first message: "A" then
        // "B" leaves "A" on screen.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    protected void showDialogRes(int resId) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(resId));
            mProgressDialog.show();
        }
    }

    protected void dismissDialog() {
        // Does nothing when hidden, which lets onDestroy call it without a check.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Empty handler behind all six bar views; taps do nothing until a subclass overrides it or a
     * setter replaces a listener.
     */
    @Override
    public void onClick(View v) {

    }
}
