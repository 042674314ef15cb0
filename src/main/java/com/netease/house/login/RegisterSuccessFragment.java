/*
 * Shows the last registration step: the account and password gathered by the hosting
 * RegisterActivity, each after its label. The label-plus-value strings are built once in onCreate
 * from the activity's getters. The text therefore reflects the values as they were when this
 * fragment was created, and the host must be a RegisterActivity.
 */
package com.netease.house.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.house.R;

public class RegisterSuccessFragment extends Fragment{
    private TextView mAccount, mPassword;

    private RegisterActivity mActivity;

    private String account, password;

    public RegisterSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (RegisterActivity) getActivity();
        // The cast throws ClassCastException under any other host. A later setAccount or
        // setPassword on the activity does not change these strings.
        account = getString(R.string.account) + mActivity.getAccount();
        password = getString(R.string.password) + mActivity.getPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.register_success_layout, container, false);
        mAccount = (TextView) view.findViewById(R.id.account);
        mPassword = (TextView) view.findViewById(R.id.password);
        initView();
        return view;
    }

    private void initView(){
        SpannableString accountSpan = new SpannableString(account);
        // The color span runs from offset 3 to the end, so the first three characters (the label)
        // keep the view's own color. For a label of three characters followed by "abc", only "abc"
        // is drawn in the span color.
        accountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 3, account.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAccount.setText(accountSpan);

        SpannableString passwordSpan = new SpannableString(password);
        passwordSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 3, password.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPassword.setText(passwordSpan);
    }
}
