/*
 * Takes a logged-in teacher through a three-step password change: confirm the current password,
 * verify a code sent to the account's bound phone, then set a new password. onClick handles each
 * button. The first button checks the typed current password against the stored login user and
 * asks the server for a code. The result feeds showYanZhengDialog, where a server-checked code
 * turns step 2 yellow and reveals the new-password panel. The second button applies local password
 * rules and calls the change service. On success it marks step 3, stops messaging, finishes the
 * activity and opens the login screen.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.lantavel.utils.Utils;

public class TeacherChangePassWordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The image, text and divider views numbered 2 and 3 form the step indicator; each is
     * recoloured yellow once its step is reached.
     */
    private ImageView image2;
    private ImageView image3;
    private TextView text2;
    private TextView text3;
    private View view2;
    private View view3;
    private EditText phoneNumber;
    private EditText password;

    /**
     * Despite its name, this field holds the current password the user types; onClick compares it
     * with getColPasswd of the logged-in user.
     */
    private EditText zhanghao;
    private EditText surePassword;
    private TextView sure_phoneNumber;
    private TextView sure_password;
    /**
     * Three panels, one per step; each success callback shows exactly one of them and hides the
     * other two.
     */
    private LinearLayout settingMimaLayout;
    private LinearLayout successLayout;
    private LinearLayout phoneNumberLayout;

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.teacher_change_password_layout, null);
        image2 = (ImageView) rootView.findViewById(R.id.image_2);
        image3 = (ImageView) rootView.findViewById(R.id.image_3);
        text2 = (TextView) rootView.findViewById(R.id.text_2);
        text3 = (TextView) rootView.findViewById(R.id.text_3);
        view2 = rootView.findViewById(R.id.view_2);
        view3 = rootView.findViewById(R.id.view_3);
        phoneNumber = (EditText) rootView.findViewById(R.id.phoneNumber);
        password = (EditText) rootView.findViewById(R.id.password);
        zhanghao = (EditText) rootView.findViewById(R.id.zhanghao);
        surePassword = (EditText) rootView.findViewById(R.id.surePassword);
        sure_phoneNumber = (TextView) rootView.findViewById(R.id.sure_phoneNumber);
        sure_password = (TextView) rootView.findViewById(R.id.sure_password);
        settingMimaLayout = (LinearLayout) rootView.findViewById(R.id.settingMimaLayout);
        successLayout = (LinearLayout) rootView.findViewById(R.id.successLayout);
        phoneNumberLayout = (LinearLayout) rootView.findViewById(R.id.phoneNumberLayout);
        // onActivityPrepared and onClick both use logo_container, so they rely on this assignment
        // having run first even though the field is declared further down.
        logo_container = (LinearLayout)  rootView.findViewById(R.id.logo_container);
        sure_phoneNumber.setOnClickListener(this);
        sure_password.setOnClickListener(this);
        logo_container.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // hasBackLogo returns false in this class, so the container always ends up GONE here.
        if (!hasBackLogo()) {
            logo_container.setVisibility(View.GONE);
        } else {
            logo_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
    private LinearLayout logo_container;

    @Override
    protected boolean hasBackLogo() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == sure_phoneNumber) {
            // Input is trimmed, so surrounding spaces are ignored; an empty entry shows an error
            // toast and no request is sent.
            String colAccount = zhanghao.getText().toString().trim();
            if ("".equals(colAccount)) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.password_error_please_re_enter));
            } else if (!colAccount.equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.the_original_password_is_incorrect));
            } else {
                Utils.closeSoftKeyboard(getActivity());
                // The request sends the account id of the logged-in user, not the typed text; the
                // loading dialog opens in onRequestStart and is closed in both the error and
                // success callbacks.
                WebService.getInsance(getActivity()).generateFindPasswordMsgCodeByAccount(new ObjectRequest<String, QXResponse<String>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<String> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // A null or empty result closes the loading dialog without opening the
                        // code dialog, so the user stays on step 1.
                        if (response.getResult() != null && !"".equals(response.getResult()))
                            showYanZhengDialog(response.getResult());

                    }

                }, App.getInstance(getActivity()).getLoginUsers().getColAccount());

            }

        } else if (v == sure_password) {
            // input_password comes from the new-password box and colAccount from the confirmation
            // box; both are trimmed before comparing.
            String input_password = password.getText().toString().trim();
            String colAccount = surePassword.getText().toString().trim();
            // Checks run in this order and stop at the first failure: both fields filled, fields
            // equal, length at least 8, contains a letter and a digit, differs from the stored
            // password. For example "abc123" fails on length, "abcdefgh" fails the
            // letter-and-digit rule, and "abcd1234" passes both.
            if (input_password.equals("")) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
            } else if (colAccount.equals("")) {
                ToastUtils.getInstance(getActivity()).show(getString(R.string.password_can_be_empty));
            } else if (!colAccount.equals(input_password)) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.two_passwords_are_inconsistent));
            } else if (colAccount.length() < 8) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.password_is_too_short));
            } else if (!hasNumberAndCharacter(colAccount)) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.passwords_should_have_both_letters_and_numbers));
            } else if (input_password.equals(App.getInstance(getActivity()).getLoginUsers().getColPasswd())) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_new_password_and_the_original_password));
            } else {
                //调用修改密码接口
                WebService.getInsance(getActivity()).changePasswordByAccount(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // Only a true result moves on; on false the loading dialog closes and the
                        // settings panel stays visible with no message.
                        if (response.getResult()) {
                            text3.setTextColor(Color.rgb(238, 196, 0));
                            view3.setBackgroundColor(Color.rgb(238, 196, 0));
                            image3.setImageResource(R.drawable.icon_yellow_3);

                            phoneNumberLayout.setVisibility(View.GONE);
                            settingMimaLayout.setVisibility(View.GONE);
                            successLayout.setVisibility(View.VISIBLE);
                            //保存登录信息并断开IM连接
                            App.getInstance(getActivity()).saveLoginUsers(App.getInstance(getActivity()).getLoginUsers());
                            MsgConnection.getInstance(getActivity()).disconnect();
                            Intent it = new Intent(getActivity(), MsgService.class);//服务
                            getActivity().stopService(it);
                            finishActivity();
                            Intent intent = null;
                            try {
                                // The login screen class is resolved by its fully qualified name
                                // when this line runs.
                                intent = new Intent(getActivity(), Class.forName("com.valdavio.littleant.LoginActivity"));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            NotificationUtils.clearAllNotifications(getActivity());
                            startActivity(intent);
                        }
                    }
                }, ""+App.getInstance(getActivity()).getLoginUsers().getColAccount(), input_password);
            }
        } else if (v == logo_container) {
            finish();
        }
    }

    /**
     * response is the text the code request returned; it appears in the dialog message and is sent
     * back as the first argument of the validation call together with the typed code.
     */
    private void showYanZhengDialog(String response) {
        final ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage("已给您账号所绑定的手机号为:" + response + "发送了验证码,请注意查收");
        // The dialog gets a numeric text field, so the keyboard offers digits for the code.
        exDialogUtils.setEditDialogAndShow(true, InputType.TYPE_CLASS_NUMBER, false);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }

            // Only this two-argument left-button handler does anything; an empty or null entry is
            // ignored and no request is made.
            @Override
            public void onLeftButtonClick(final AlertDialog dialog, String editTextInfo) {
                if (editTextInfo != null && !"".equals(editTextInfo)) {
                    WebService.getInsance(getActivity()).validateFindParentMsgCode(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onResponse(QXResponse<Boolean> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            // The code dialog is dismissed only when the server confirms the code,
                            // so after a wrong code it stays open for another try.
                            if (response.getResult()) {
                                dialog.dismiss();
                                text2.setTextColor(Color.rgb(238, 196, 0));
                                view2.setBackgroundColor(Color.rgb(238, 196, 0));
                                image2.setImageResource(R.drawable.icon_yellow_2);

                                phoneNumberLayout.setVisibility(View.GONE);
                                settingMimaLayout.setVisibility(View.VISIBLE);
                                successLayout.setVisibility(View.GONE);
                            } else {
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.verification_code_error));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }

                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }
                    }, response, editTextInfo);
                }
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });

    }

    /**
     * Back always finishes the screen and reports the event as handled, whatever step is showing.
     */
    @Override
    public boolean back() {
        finish();
        return true;
    }

    public void onBackPressed() {
    }

    //判断字符串是否同时包含数字和字母
    private boolean hasNumberAndCharacter(String str) {
        // Character.isDigit and isLetter accept any Unicode letter or digit, so a password of
        // Chinese characters plus digits counts as mixed; punctuation and spaces count as neither.
        boolean hasNumber = false, hasCharacter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) hasNumber = true;
            if (Character.isLetter(str.charAt(i))) hasCharacter = true;
        }
        return hasNumber && hasCharacter;
    }
}
