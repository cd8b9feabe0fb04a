package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

/**
 * The ant cloud (the user's cloud files and groups); 传输列表 opens the upload and download tasks.
 */
@SuppressLint("ValidFragment")
public class AntCloudAndGroupFragment extends InfoFragment {

    public AntCloudAndGroupFragment() {
        super("蚂蚁云");
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText("传输列表");
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new TaskUploadAndDownloadFragment());
            }
        });
    }
}
