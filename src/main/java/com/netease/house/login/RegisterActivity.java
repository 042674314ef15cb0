/*
 * Runs a four-step registration flow as pages of a pager. The current page index decides which
 * step label is highlighted and whether the right title action shows. The steps share the account,
 * password and phone number through this activity's getters and setters. Those values and the
 * index survive recreation through the saved state. onCreate must restore them before
 * super.onCreate, then build the views and the page list, and only then call refreshUI with the
 * saved index or the one from the launching intent.
 */
package com.netease.house.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.netease.house.BaseFragmentTitleActivity;
import com.netease.house.R;
import com.netease.house.resource.FragmentAdapter;
import com.netease.house.view.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseFragmentTitleActivity{
    private TextView mTvRegister, mTvPhone, mTVInformation, mTvSuccess;
    private ControlScrollViewPager mViewPager;
    private FragmentAdapter mAdapter;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentManager mFragManager;
    private RegisterAccountFragment mRegisterFragment;
    private ConfirmPhoneFragment mPhoneFragment;
    private FillInformationFragment mInformationFragment;
    private RegisterSuccessFragment mSuccessFragment;

    private String mAccount = "";
    private String mPassword = "";
    private String mPhoneNumber = "";

    private ProgressDialog mProgress;

    /**
     * Index of the page on screen, from 0 to 3. initIntentData seeds it and every refreshUI call
     * overwrites it, so it always matches the pager after onCreate.
     */
    private int mCurrentIndex = 0;
    /**
     * The same key serves as the intent extra (the login screen sends 0 or 1) and as the
     * saved-state key for the page index.
     */
    public static final String CURRENT_INDEX = "index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated screen keeps what the earlier steps gave; the pages restored in
        // super.onCreate read it.
        if (savedInstanceState != null){
            mAccount = savedInstanceState.getString("account");
            mPassword = savedInstanceState.getString("password");
            mPhoneNumber = savedInstanceState.getString("phone");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_layout);

        initIntentData();
        initView();
        initViewPager();
        // On a first launch the index comes from the intent. On recreation the saved index wins,
        // so a screen saved on page 2 reopens on page 2 whatever the intent extra says.
        refreshUI(savedInstanceState == null ? mCurrentIndex : savedInstanceState.getInt(CURRENT_INDEX));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads before super.onCreate; a mismatch would
        // bring back nulls for the restored pages.
        outState.putString("account", mAccount);
        outState.putString("password", mPassword);
        outState.putString("phone", mPhoneNumber);
        outState.putInt(CURRENT_INDEX, mCurrentIndex);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // A missing extra falls back to page 0, the account step.
        mCurrentIndex = intent.getIntExtra(CURRENT_INDEX, 0);
    }

    private void initView() {
        setLeftBtnImg(R.drawable.leftbtn);
        setLeftText(R.string.back);

        mTvRegister = (TextView) findViewById(R.id.register_account);
        mTvPhone = (TextView) findViewById(R.id.confirm_phone);
        mTVInformation = (TextView) findViewById(R.id.fill_information);
        mTvSuccess = (TextView) findViewById(R.id.register_success);
        mViewPager = (ControlScrollViewPager) findViewById(R.id.viewpager);

        // Not cancelable, so the back key cannot close it; only dismissProgressDialog does.
        mProgress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgress.setCancelable(false);
    }

    /**
     * The order in which fragments are added sets the pager indices 0 to 3 that CURRENT_INDEX,
     * refreshUI and changeTextColor depend on. Pages the fragment manager restored in a recreated
     * screen are already set by onAttachFragment, and the pager shows those.
     */
    public void initViewPager() {
        mFragManager = getSupportFragmentManager();
        if (mRegisterFragment == null) mRegisterFragment = new RegisterAccountFragment();
        if (mPhoneFragment == null) mPhoneFragment = new ConfirmPhoneFragment();
        if (mInformationFragment == null) mInformationFragment = new FillInformationFragment();
        if (mSuccessFragment == null) mSuccessFragment = new RegisterSuccessFragment();

        // A second call to this method would append four more entries; onCreate calls it once.
        mFragmentList.add(mRegisterFragment);
        mFragmentList.add(mPhoneFragment);
        mFragmentList.add(mInformationFragment);
        mFragmentList.add(mSuccessFragment);

        mAdapter = new FragmentAdapter(mFragManager, mFragmentList);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Points the fields at the instances the fragment manager actually attaches. This way
        // setPhoneNumber and the right action reach the live pages rather than the unattached ones
        // initViewPager would create.
        if (fragment instanceof RegisterAccountFragment) mRegisterFragment = (RegisterAccountFragment) fragment;
        else if (fragment instanceof ConfirmPhoneFragment) mPhoneFragment = (ConfirmPhoneFragment) fragment;
        else if (fragment instanceof FillInformationFragment) mInformationFragment = (FillInformationFragment) fragment;
        else if (fragment instanceof RegisterSuccessFragment) mSuccessFragment = (RegisterSuccessFragment) fragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.left_text:
                finish();
                break;
            case R.id.right_text:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                // Only page 0 reacts to the right action, matching refreshUI, which shows that
                // action only on page 0.
                if (mCurrentIndex == 0){
                    mRegisterFragment.registerOver();
                }
                break;
        }
    }

   public void showProgressDialog(){
        mProgress.show();
    }

    public void dismissProgressDialog(){
        // Does nothing when the dialog is not showing, so a dismiss without a prior show is
        // harmless.
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Moves the pager to the index, recolors the step labels and toggles the right action. For
     * example, refreshUI(1) shows the phone page, turns its label green and hides the right text.
     */
    public void refreshUI(int index){
        mCurrentIndex = index;
        mViewPager.setCurrentItem(mCurrentIndex);
        changeTextColor();

        if (mCurrentIndex == 0){
            setRightText(R.string.over);
        }else {
            setRightTextGone();
        }
    }

    private void changeTextColor(){
        // All four labels are reset to black first, so only the current one ends up green after
        // the switch.
        mTvRegister.setTextColor(getResources().getColorStateList(R.color.font_black));
        mTvPhone.setTextColor(getResources().getColorStateList(R.color.font_black));
        mTVInformation.setTextColor(getResources().getColorStateList(R.color.font_black));
        mTvSuccess.setTextColor(getResources().getColorStateList(R.color.font_black));

        // An index outside 0 to 3 matches no case and leaves all four labels black.
        switch (mCurrentIndex){
            case 0:
                mTvRegister.setTextColor(getResources().getColorStateList(R.color.msgpo_green));
                break;
            case 1:
                mTvPhone.setTextColor(getResources().getColorStateList(R.color.msgpo_green));
                break;
            case 2:
                mTVInformation.setTextColor(getResources().getColorStateList(R.color.msgpo_green));
                break;
            case 3:
                mTvSuccess.setTextColor(getResources().getColorStateList(R.color.msgpo_green));
                break;
        }
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        // Also pushes the number into the information page. This needs mInformationFragment to be
        // set already, by initViewPager or onAttachFragment, before this setter is called.
        mInformationFragment.setPhoneNumber(mPhoneNumber);
    }
}
