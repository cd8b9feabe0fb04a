package com.valdavio.littleant.activity;

import android.os.Bundle;

import com.valdavio.littleant.TiniVideoPreViewFragment;
import com.valdavio.littleant.base.BaseActivity;

/**
 * Plays back the short video just recorded (extra "path"); closing the preview closes this too.
 */
public class TiniVideoPreViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                new TiniVideoPreViewFragment(getIntent().getStringExtra("path")) {
                    @Override
                    public void finish() {
                        TiniVideoPreViewActivity.this.finish();
                    }
                }).commitAllowingStateLoss();
    }
}
