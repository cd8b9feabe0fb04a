// Stands in for the emotion detection library's camera screen (no camera): says detection is unavailable and closes.
package com.example.shuangke.emotiondetection;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class FaceEmojiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "面部识别不可用", Toast.LENGTH_SHORT).show();
        finish();
    }
}
