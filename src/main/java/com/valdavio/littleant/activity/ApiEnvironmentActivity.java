/*
 * Lets the user pick a debug or release API mode and, in debug mode, enter server and web
 * addresses, keeping all of them in SharePreferencesUtils under the "changeMode" and
 * "changeApiUrl" groups. The fragment fills its fields from those stored values, writes a mode and
 * clears both addresses on each radio change, and on Save stores the typed addresses, drops the
 * local cache tables and closes. Closing the activity then calls App's changeApiEnvironment, so
 * the stored values are read when the screen goes away.
 */
package com.valdavio.littleant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Badge;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageUser;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class ApiEnvironmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment replaces android.R.id.content, so it fills the whole window and the
        // activity needs no layout of its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ApiEnvironmentFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including leaving by the back key without pressing Save, so
        // App acts on whatever values are stored at that moment.
        App.getInstance().changeApiEnvironment();
    }

    @SuppressLint("ValidFragment")
    public static class ApiEnvironmentFragment extends BaseFragment implements View.OnClickListener {

        private EditText mServerEditText;
        private EditText mWebEditText;
        private Button mSave;

        /**
         * These hold only text typed after the watchers are attached and stay null until then,
         * because the restored text is set before the watchers exist.
         */
        private String mServeIp;
        private String mWebIp;

        private LinearLayout mWebUrl;
        private LinearLayout mServerUrl;
        private RadioGroup mRadioGroup;

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(R.layout.fragment_api_enviroment, container, false);
            mServerEditText = (EditText) view.findViewById(R.id.server_edit_text);
            mWebEditText = (EditText) view.findViewById(R.id.web_edit_text);
            mWebUrl = (LinearLayout) view.findViewById(R.id.web_url);
            mServerUrl = (LinearLayout) view.findViewById(R.id.server_url);
            mSave = (Button) view.findViewById(R.id.save);
            mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            return view;
        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {
            // Order matters: the radio button is checked here before the change listener is
            // attached, so restoring the mode does not wipe the stored addresses.
            showBuildEnvironment();
            mSave.setOnClickListener(this);
            mServerEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit overwrites the field with the full current text, so after typing
                    // it holds what the box shows.
                    mServeIp = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mWebEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mWebIp = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any mode change first clears both stored addresses, so switching release to
                    // debug shows empty stored URLs until Save writes new ones.
                    SharePreferencesUtils.getInstance(getActivity()).put("changeApiUrl", "serverip", "");
                    SharePreferencesUtils.getInstance(getActivity()).put("changeApiUrl", "webip", "");
                    switch (checkedId) {
                        // Only the debug button stores "0" and shows the address rows; any other
                        // checked id is treated as release and stores "1".
                        case R.id.btn_debug:
                            mWebUrl.setVisibility(View.VISIBLE);
                            mServerUrl.setVisibility(View.VISIBLE);
                            SharePreferencesUtils.getInstance(getActivity()).put("changeMode", "isDebug", "0");
                            break;
                        default:
                            // INVISIBLE hides the rows but keeps their space, so the layout does
                            // not shift when switching modes.
                            mWebUrl.setVisibility(View.INVISIBLE);
                            mServerUrl.setVisibility(View.INVISIBLE);
                            SharePreferencesUtils.getInstance(getActivity()).put("changeMode", "isDebug", "1");
                            break;
                    }
                }
            });
        }

        private void showBuildEnvironment() {
            // Only "0" or "1" checks a button; an empty or other value leaves the group unchecked
            // and the rows at their layout defaults.
            if(!TextUtils.isEmpty(SharePreferencesUtils.getInstance(App.getInstance().getApplicationContext()).getString("changeMode", "isDebug"))) {
                String mode = SharePreferencesUtils.getInstance(App.getInstance().getApplicationContext()).getString("changeMode", "isDebug");
                if (mode.equals("0")) {
                    mRadioGroup.check(R.id.btn_debug);
                    mWebUrl.setVisibility(View.VISIBLE);
                    mServerUrl.setVisibility(View.VISIBLE);
                } else if(mode.equals("1")) {
                    mRadioGroup.check(R.id.btn_release);
                    mWebUrl.setVisibility(View.INVISIBLE);
                    mServerUrl.setVisibility(View.INVISIBLE);
                }
            }
            if(!TextUtils.isEmpty(SharePreferencesUtils.getInstance(App.getInstance().getApplicationContext()).getString("changeApiUrl", "serverip"))){
                String serverIp = SharePreferencesUtils.getInstance(App.getInstance().getApplicationContext()).getString("changeApiUrl", "serverip");
                mServerEditText.setText(serverIp);
            }
            if(!TextUtils.isEmpty(SharePreferencesUtils.getInstance(App.getInstance().getApplicationContext()).getString("changeApiUrl", "webip"))){
                String webIp = SharePreferencesUtils.getInstance(App.getInstance().getApplicationContext()).getString("changeApiUrl", "webip");
                mWebEditText.setText(webIp);
            }
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        public void onClick(View v) {
            if(!TextUtils.isEmpty(mServeIp)){
                SharePreferencesUtils.getInstance(getActivity()).put("changeApiUrl", "serverip", mServeIp);
            }
            if(!TextUtils.isEmpty(mWebIp)){
                SharePreferencesUtils.getInstance(getActivity()).put("changeApiUrl", "webip", mWebIp);
            }
            // The local cache tables are emptied so the next environment starts without their
            // rows.
            DbUtils dbUtils = App.getInstance().getDatabaseUtils();
            try {
                dbUtils.dropTable(MessageAttachMent.class);
                dbUtils.dropTable(RedEnvelopes.class);
                dbUtils.dropTable(ExpressionItem.class);
                dbUtils.dropTable(Message.class);
                dbUtils.dropTable(ChatGroup.class);
                dbUtils.dropTable(Badge.class);
                dbUtils.dropTable(Users.class);
                dbUtils.dropTable(MessageUser.class);
                dbUtils.dropTable(CloudFile.class);
                dbUtils.dropTable(UploadTransferFile.class);
                dbUtils.dropTable(DownloadTransferFile.class);

                Log.e("devuser","清空消息...");
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Finishing leads to onDestroy, which applies the stored environment.
            getActivity().finish();
        }
    }
}
