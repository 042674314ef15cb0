/*
 * Handles the account step of RegisterActivity. registerOver appends the mail suffix to the typed
 * name and checks it and both password fields locally. When all checks pass, a worker thread asks
 * the server whether the account exists and posts a message, and confirmAccountFinish reads the
 * raw reply by its leading status code. Only a free account stores the account and password on the
 * activity and moves it on; other replies show the conflict label or a toast.
 */
package com.netease.house.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.util.DownloadUtils;
import com.netease.house.util.TypeValidateUtil;

public class RegisterAccountFragment extends Fragment
{

    private static final int CONFIRM_ACCOUNT_FINISH = 0;

    private EditText mAccount;
    private TextView mAccountConflict;
    private EditText mPassword;
    private EditText mConfirmPassword;
    /**
     * Raw server reply, written by the worker thread and read after the handler message.
     */
    private String returnData;
    private RegisterActivity mActivity;
    private String account;
    private String password;
    private String confirmPassword;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CONFIRM_ACCOUNT_FINISH:
                    confirmAccountFinish();
                default:
                    break;
            }
        }
    };

    public RegisterAccountFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = (RegisterActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.register_account, container, false);
        mAccount = (EditText) view.findViewById(R.id.account);
        mAccountConflict = (TextView) view.findViewById(R.id.account_conflict);
        mPassword = (EditText) view.findViewById(R.id.pass_word);
        mConfirmPassword = (EditText) view.findViewById(R.id.pass_word_confirm);
        return view;
    }

    private void confirmAccountFinish()
    {
        // An empty or null reply shows nothing at all.
        if (!TextUtils.isEmpty(returnData))
        {
            // A 201 reply containing neither flag changes nothing on screen.
            if (returnData.startsWith("201"))
            {
                if (returnData.contains("flag=0"))
                {
                    // 账号未占用,跳转到下一页面
                    mAccountConflict.setVisibility(View.GONE);
                    // Account and password reach the activity only here, after the server
                    // confirms, so later steps get the checked values.
                    mActivity.setAccount(account);
                    mActivity.setPassword(password);
                    mActivity.refreshUI(1);

                }
                else if (returnData.contains("flag=1"))
                {
                    // 账号已占用
                    mAccountConflict.setVisibility(View.VISIBLE);
                }
            }
            else if (returnData.startsWith("425"))
            {
                // 账号非法
                mActivity.showToast(R.string.account_format_error);
            }
            else if (returnData.startsWith("422"))
            {
                // 账号锁定
                mActivity.showToast(R.string.account_locked);
            }
            else
            {
                // Other codes besides 500 and 503 are ignored without feedback.
                if (returnData.startsWith("500") || returnData.startsWith("503"))
                    mActivity.showToast(R.string.server_error);
            }
        }
    }

    public void registerOver()
    {
        // The R.string.com suffix is appended to the typed name, so the result is checked as a
        // full mail address; the emptiness check looks at the typed name itself.
        account = mAccount.getEditableText().toString() + getString(R.string.com);
        if (TextUtils.isEmpty(mAccount.getEditableText()))
        {
            mActivity.showToast(R.string.please_input_account);
        }
        else if (!TypeValidateUtil.isMail(account))
        {
            mActivity.showToast(R.string.account_type_invalidate);
        }
        else
        {
            password = mPassword.getEditableText().toString();
            confirmPassword = mConfirmPassword.getEditableText().toString();
            // Checks run in order: both filled, then equal, then format, so the format message
            // appears only for matching passwords.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword))
            {
                mActivity.showToast(R.string.please_input_password);
            }
            else if (!password.equals(confirmPassword))
            {
                mActivity.showToast(R.string.password_not_equal);
            }
            else if (!TypeValidateUtil.isPasswd(password))
            {
                mActivity.showToast(R.string.password_type_invalidate);
            }
            else
            {
                // check on the server whether the account is already taken
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Blocking call on the worker thread; returnData is assigned before the
                        // message is sent, so the handler reads the fresh reply.
                        returnData =
                            DownloadUtils.getAccountExist(mActivity, 1, 19,
                                account, "1");
                        handler.sendEmptyMessage(CONFIRM_ACCOUNT_FINISH);
                    }
                }).start();

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
