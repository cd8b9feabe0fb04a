// Stands in for the ZXing library's camera scanner (no camera): returns the "result" text it is started with (result code 100), else cancels.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("result");
        if (result != null) setResult(100, new Intent().putExtra("result", result));
        else setResult(RESULT_CANCELED);
        finish();
    }
}
