package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

/**
 * Finds a teacher account's password again: a code goes to the account's phone, and with the
 * right code the new password is set.
 */
@SuppressLint("ValidFragment")
public class TeacherFoundPassWordFragment extends PagerItemFragment implements View.OnClickListener {
    private final String mAccount;
    private String mPhone;
    private Button mSendCode, mSure;
    private EditText mCode, mPassword;

    public TeacherFoundPassWordFragment(String account) {
        mAccount = account;
    }

    @Override
    public String getTitle(Context context) {
        return "找回密码";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView account = new TextView(context);
        account.setText("账号：" + mAccount);
        root.addView(account);
        mSendCode = new Button(context);
        mSendCode.setText("获取验证码");
        root.addView(mSendCode);
        mCode = new EditText(context);
        mCode.setHint("验证码");
        mCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(mCode);
        mPassword = new EditText(context);
        mPassword.setHint("新密码");
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mPassword);
        mSure = new Button(context);
        mSure.setText(R.string.sure);
        root.addView(mSure);
        mSendCode.setOnClickListener(this);
        mSure.setOnClickListener(this);
        return root;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v == mSendCode) {
            WebService.getInsance(getActivity()).generateFindPasswordMsgCodeByAccount(new Request<String>() {
                @Override
                public void onResponse(QXResponse<String> response) {
                    super.onResponse(response);
                    mPhone = response.getResult();
                    ToastUtils.getInstance(getActivity()).show("验证码已发送至" + mPhone);
                }
            }, mAccount);
        } else if (mPhone == null || mPassword.length() == 0) {
            ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
        } else {
            WebService.getInsance(getActivity()).validateFindParentMsgCode(new Request<Boolean>() {
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    if (!response.getResult()) {
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.verification_code_error));
                        return;
                    }
                    WebService.getInsance(getActivity()).changePasswordByAccount(new Request<Boolean>() {
                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            if (response.getResult()) {
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.Reset_success));
                                finish();
                            }
                        }
                    }, mAccount, mPassword.getText().toString().trim());
                }
            }, mPhone, mCode.getText().toString().trim());
        }
    }

    /** Shows the loading dialog while a request runs and the server's message if it fails. */
    private class Request<T> extends ObjectRequest<T, QXResponse<T>> {
        @Override
        public void onRequestStart() {
            showLoadingDialog();
        }

        @Override
        public void onResponse(QXResponse<T> response) {
            dismissLoadingDialog();
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            dismissLoadingDialog();
            ToastUtils.getInstance(getActivity()).show(error.getMessage());
        }
    }
}
