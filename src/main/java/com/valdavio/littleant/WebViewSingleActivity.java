/*
 * Hosts one WebViewFragment for the URL in the "web_url" extra, after starting an update check
 * chosen by package name. The fragment shows a back logo and no right logo. When it finishes, it
 * closes this activity too. With an action bar, it also offers a logout text that returns result
 * code 15. Tapping its logo container closes it and sends the "finishSignleActivity" broadcast.
 * Back presses are ignored when the "cancelAble" extra is false.
 */
package com.valdavio.littleant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.utils.Updater;

public class WebViewSingleActivity extends LittleAntActivity {
    private String webUrl;
    /**
     * Defaults to true when the extra is absent, so back works unless the caller turns it off.
     */
    private boolean cancelAble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check is started before the intent extras are read and the fragment is
        // attached.
        checkAndUpdateIfNeeded();
        this.webUrl = getIntent().getStringExtra("web_url");
        cancelAble = getIntent().getBooleanExtra("cancelAble", true);
        startFragment(new WebViewFragment(webUrl) {
            @Override
            protected boolean hasRightLogo() {
                return false;
            }

            @Override
            protected boolean hasBackLogo() {
                return true;
            }

            @Override
            public void finish() {
                super.finish();
                if (WebViewSingleActivity.this != null) {
                    WebViewSingleActivity.this.finish();
                }
            }

            @Override
            protected void onActivityPrepared(Bundle savedInstanceState) {
                super.onActivityPrepared(savedInstanceState);
                // The logo is hidden and the logout text added only when an action bar exists; the
                // logo click listener below is set either way.
                if (hasActionBar()) {
                    getLogoContainer().setVisibility(View.GONE);
                    setRightText("退出账号");
                    getRightText().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Switches the user first, then returns code 15 with "isFinish" true,
                            // so the caller can tell a logout apart from a plain close.
                            App.getInstance(WebViewSingleActivity.this).changeUsers();
                            Intent intent = new Intent();
                            intent.putExtra("isFinish", true);
                            WebViewSingleActivity.this.setResult(15, intent);
                            finishActivity();
                        }
                    });
                }
                getLogoContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭这个界面
                        finish();
                        // 发送关闭广播
                        Intent intent = new Intent();
                        // Receivers must register this exact action string, spelling included, to
                        // hear the close.
                        intent.setAction("finishSignleActivity");
                        getActivity().sendBroadcast(intent);
                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When cancelAble is false, the press is swallowed and neither the fragment nor the
        // activity reacts.
        if (cancelAble) {
            super.onBackPressed();
        }
    }

    @Override
    protected void postFinish() {
        finish();
    }


    /**
     * Only three package names trigger a check; any other package skips it. For the teacher and
     * student builds the value passed depends on isHanWangType, while the parent build always
     * passes 9.
     */
    private void checkAndUpdateIfNeeded() {
        String packageName = getPackageName();
        if ("com.valdavio.littleant.teacher".equals(packageName)) {
            if (BaseActivity.isHanWangType(WebViewSingleActivity.this)) {// 翰王导布
                Updater.checkForUpdate(WebViewSingleActivity.this, 13);
            } else {
                Updater.checkForUpdate(WebViewSingleActivity.this, 3);
                Log.d("tp", "更新" + packageName + "----");
            }
        } else if ("com.valdavio.littleant.student".equals(packageName)) {
            if (BaseActivity.isHanWangType(WebViewSingleActivity.this)) {// 翰王导布
                Updater.checkForUpdate(WebViewSingleActivity.this, 14);
            } else {
                Updater.checkForUpdate(WebViewSingleActivity.this, 2);
                Log.d("tp", "更新" + packageName + "----");
            }
        } else if ("com.valdavio.littleant.parent".equals(packageName)) {
            Updater.checkForUpdate(WebViewSingleActivity.this, 9);
            Log.d("tp", "更新" + packageName + "----");
        }
    }

}
