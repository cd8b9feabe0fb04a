/*
 * The login screen hosts one fragment that fills the whole window content, checks the typed
 * credentials and sends them to WebService.login. A successful response is accepted only for
 * account types STUD or PARE. The user is then stored together with the password that was typed,
 * and MainActivity replaces this screen. The field pw carries that password from login() to
 * saveUserAndStartMainActivity, because the stored user takes its password from what was typed
 * rather than from the server result. On the next launch, onActivityPrepared reads the stored user
 * back to prefill both fields; the screen also offers a forgot-password web page and a hidden
 * developer entry counted by taps.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.activity.ApiEnvironmentActivity;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExCustomDialogUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.lantavel.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class LoginActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is not checked, so every onCreate commits a fresh LoginFragment into
		// android.R.id.content, replacing any fragment the system restored there.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content,new LoginFragment()).commit();
	}
	
	
	
    public static class LoginFragment extends BaseFragment implements View.OnClickListener {

        /**
         * These fields stay null until ViewUtils.inject runs in onCreateContentView, so no
         * listener or text can be set on them earlier.
         */
        @ViewInject(com.valdavio.littleant.student.R.id.im_logo)
        private ImageView im_logo;
        @ViewInject(com.valdavio.littleant.student.R.id.tv_welcome)
        private TextView tv_welcome;

        @ViewInject(com.valdavio.littleant.student.R.id.username)
        private EditText userName;
        @ViewInject(com.valdavio.littleant.student.R.id.password)
        private EditText password;
        @ViewInject(com.valdavio.littleant.student.R.id.login)
        private TextView login;
        @ViewInject(com.valdavio.littleant.student.R.id.forgetPassword)
        private TextView forgetPassword;
        @ViewInject(com.valdavio.littleant.student.R.id.develop)
        private View mDevelopMode;
        @ViewInject(com.valdavio.littleant.student.R.id.zhuangyuan_container)
        private View zhuangyuanContainer;
        @ViewInject(com.valdavio.littleant.student.R.id.zhuangyuanip)
        private EditText zhuangyuanIp;

        /**
         * Set on every login attempt to the trimmed password, even when validation then fails;
         * only a successful response reads it.
         */
        private String pw;

        /**
         * The typed password is attached before saving so that onActivityPrepared can prefill it
         * next time. The activity is finished before MainActivity starts, so Back from the main
         * screen does not return to login.
         */
        private void saveUserAndStartMainActivity(QXResponse<LoginUser> response) {
            LoginUser users = response.getResult();
            users.setColPasswd(pw);
            App.getInstance(getActivity()).saveLoginUsers(users);
            getActivity().finish();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }

        private void showErrorTip() {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setMessage(getString(R.string.failed_to_save_user));
            WindowManager wm = getActivity().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            exDialogUtils.setDialogAndShow(false, width);
            exDialogUtils.setCancelable(false);
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    NotificationUtils.clearAllNotifications(getActivity());
                    ClazzConnection.getInstance(getActivity()).disconnect();
                    finish();
                    App.getInstance(getActivity()).reboot();
                }

            });
        }

        /**
         * Both inputs are trimmed first, so an entry of only spaces counts as empty. Username is
         * checked before password: if both are blank, only the enter_username dialog shows, and no
         * request is sent in either case.
         */
        private void login(View v) {
            final String un = userName.getText().toString().trim();
            pw = password.getText().toString().trim();
            if (un.equals("")) {
                showMessageDialog(ResUtils.getString(com.valdavio.littleant.student.R.string.enter_username));
            } else if (pw.equals("")) {
                showMessageDialog(ResUtils.getString(com.valdavio.littleant.student.R.string.enter_password));
            } else {
                // The request's own callbacks drive the loading indicator: onRequestStart shows
                // it, and both the error path and the success path dismiss it before showing
                // anything else.
                WebService.getInsance(getActivity()).login(new ObjectRequest<LoginUser, QXResponse<LoginUser>>() {

                    @Override
                    public void onRequestStart() {
                        showLoading();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // A message that is null, empty or only whitespace falls back to the
                        // generic network tip, so the dialog never appears blank.
                        if (error.getMessage() != null && !error.getMessage().trim().equals("")) {
                            showMessageDialog(error.getMessage());
                        } else {
                            showMessageDialog(ResUtils.getString(R.string.network_discoonect_tips));
                        }
                    }

                    @Override
                    public void onResponse(QXResponse<LoginUser> response) {
                        dismissLoading();
                        // Only the account type decides access here: any value other than STUD or
                        // PARE shows no_access and leaves the saved login untouched.
                        Users user = response.getResult();
                        if (!user.getColUtype().equals("STUD") && !user.getColUtype().equals("PARE")) {
                            showMessageDialog(ResUtils.getString(com.valdavio.littleant.student.R.string.no_access));
                        } else {
                            saveUserAndStartMainActivity(response);
                        }
                    }
                }, un, pw);
            }
        }


        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            // Injection must precede the three setOnClickListener calls below, since before it the
            // view fields are still null.
            View view = inflater.inflate(com.valdavio.littleant.student.R.layout.ex_login_layout, container, false);
            ViewUtils.inject(this, view);
            login.setOnClickListener(this);
            forgetPassword.setOnClickListener(this);
            mDevelopMode.setOnClickListener(this);
            return view;
        }

        @Override
        protected boolean hasActionBar() {
            // The login screen runs without an action bar; the forgot-password page overrides this
            // to show one.
            return false;
        }

        @Override
        public void onActivityPrepared(Bundle savedInstanceState) {
            // The status bar is tinted black. Phones are locked to an orientation that ignores the
            // sensor, while tablets keep the default rotation behaviour.
            StatusBarCompat.compat(getActivity(), Color.parseColor("#000000"), 0);
            if(!App.isTablet(getActivity())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
            // When a user was saved by an earlier successful login, both fields are refilled,
            // including the password stored in saveUserAndStartMainActivity.
            LoginUser loginUser = App.getInstance(getActivity()).getLoginUsers();
            if(loginUser != null) {
                userName.setText(loginUser.getColAccount());
                password.setText(loginUser.getColPasswd());
            }
        }


        private void initActionMenu() {
            setRightLogo(com.valdavio.littleant.student.R.drawable.icon_add_white);
            getRightLogo().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenuCompat card = PopupMenuCompat.newInstance(
                            getActivity(), getRightLogo());
                    card.inflate(com.valdavio.littleant.student.R.menu.menu_public);
                    card.getMenu().findItem(com.lantavel.view.R.id.menu_create_notes).setVisible(false);
                    card.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == com.valdavio.littleant.student.R.id.menu_sacn) {
                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                startActivityForResult(intent, 0);
                            }
                            return true;
                        }
                    });
                    card.show();
                }
            });
        }

        @Override
        protected boolean hasBackLogo() {
            return false;
        }

        @Override
        protected boolean hasCreateNotes() {
            return false;
        }

        /**
         * Counts taps on the develop view; it lives as long as this fragment instance and is not
         * reset by taps on other views.
         */
        private int count = 0;

        @Override
        public void onClick(View v) {
            // The click is dispatched by comparing the view reference with the injected fields, so
            // one listener serves the login, forgot-password and develop views.
            if(v == login) {
                login(v);
            } else if(v== forgetPassword) {
                // The keyboard is closed before the web page is pushed, so it does not stay open
                // over the new fragment.
                Utils.closeSoftKeyboard(getActivity());
                // The URL joins App.PHONE_SERVICE_ROOT, the path /pass/findPass/, this device's
                // UUID and the query findType=student. Unlike the login screen, this anonymous
                // WebViewFragment shows an action bar.
                startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+ "/pass/findPass/" + App.getInstance().getDeviceUUID(getActivity())+"?findType=student") {
                    @Override
                    protected boolean hasActionBar() {
                        return true;
                    }

                    @Override
                    protected void onActivityPrepared(Bundle data) {
                        super.onActivityPrepared(data);
                        // Runs after super.onActivityPrepared so that hiding the right logo is
                        // applied once the base setup has run.
                        getRightLogo().setVisibility(View.GONE);
                    }

                    @Override
                    protected boolean hasCreateNotes() {
                        return false;
                    }
                });
            } else if(v== mDevelopMode) {
                // Six taps on the develop view open the admin password prompt
                count++;
                // The increment comes before the check, so the sixth tap opens the prompt.
                // Resetting to zero means each later prompt needs six new taps: with count at 5,
                // one tap makes it 6, opens the dialog, and returns it to 0.
                if(count >= 6) {
                    count = 0;
                    ExCustomDialogUtils exCustomDialogUtils= new ExCustomDialogUtils(getActivity());
                    exCustomDialogUtils.setEditDialogAndShow(true, 1, null);
                    // With cancel disabled, Back and outside touches do not close the prompt; the
                    // right-button handler below dismisses it.
                    exCustomDialogUtils.setCancelable(false);
                    exCustomDialogUtils.setMessage("请输入管理员密码");
                    exCustomDialogUtils.setOnDiaLogClickListener(new ExCustomDialogUtils.OnDiaLogClickListener() {

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog) {

                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {
                            // Only text equal to the fixed string opens ApiEnvironmentActivity;
                            // any other input, including empty text, shows a short error toast
                            // instead.
                            if(editTextInfo.equals("ADMIN_PASSWORD_PLACEHOLDER")) {
                                startActivity(new Intent(getActivity(), ApiEnvironmentActivity.class));
                            } else {
                                android.widget.Toast.makeText(getActivity(), "密码输入错误", android.widget.Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                        }
                    });
                }
            }
        }
    }
}
