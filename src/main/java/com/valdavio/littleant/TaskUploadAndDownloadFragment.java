/*
 * Entry screen with two rows, download and upload, each of which opens a TaskListFragment; the
 * right logo is hidden once the activity is prepared.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;

public class TaskUploadAndDownloadFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout downloadLayout,uploadLayout;

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView=inflater.inflate(R.layout.task_upload_download_layout,container,false);
        downloadLayout= (LinearLayout) rootView.findViewById(R.id.downloadLayout);
        uploadLayout= (LinearLayout) rootView.findViewById(R.id.uploadLayout);
        downloadLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getRightLogo().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity: the second TaskListFragment argument is false for
        // the download row and true for the upload row, and any other view does nothing.
        if (v == downloadLayout)
            startFragment(new TaskListFragment(null,false));
        else if (v == uploadLayout)
            startFragment(new TaskListFragment(null,true));
    }

    @Override
    public String getTitle(Context context) {
        return "传输列表";
    }
}
