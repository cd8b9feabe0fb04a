/*
 * Reopens a saved handwriting page for editing and saves it back in place. The navigation and
 * new-page buttons are hidden, and the drawing is loaded from svgFilePath after a 300 ms delay.
 * Save writes the drawing back to the same SVG plus a fresh JPEG snapshot, then finishes with that
 * JPEG's path. setSvgFilePath must be called before the delayed load runs.
 */
package com.valdavio.littleant;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.utils.ExAsyncTask;

import java.io.File;
import java.util.UUID;

public class HomeworkChangeHandWriteFragment extends HomeworkHandsWriteFragment {
    /**
     * This path is both the file loaded into the editor and the file the edited drawing is written
     * back to.
     */
    private String svgFilePath;

    public HomeworkChangeHandWriteFragment(String uuid, long sid, boolean emptyPage) {
        super(uuid, sid, emptyPage);
    }

    public void setSvgFilePath(String svgFilePath) {
        this.svgFilePath = svgFilePath;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setViewShowOrHide();
        getView().findViewById(com.valdavio.littleant.student.R.id.save).setOnClickListener(this);
        // The load is deferred by 300 ms after preparation rather than run immediately.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mHelper.loadFromFile(svgFilePath);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if (v == mSave) {
            // The snapshot is taken on the UI thread before the task starts. The background work
            // only writes files.
            final Bitmap bitmap = mHelper.snapshot();
            new ExAsyncTask<String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                public String doInBackground() {
                    mHelper.saveToFile(svgFilePath);
                    // Each save gets a new random name in the app's images folder, so earlier
                    // snapshots are never overwritten.
                    File file = new File(App.getSaveImagesFolder(), UUID.randomUUID().toString() + ".jpg");
                    saveToFile(file, bitmap);
                    // When the JPEG was not written, the result is an empty string, which the
                    // caller receives as "filePath".
                    return file.exists() ? file.getAbsolutePath() : "";
                }

                @Override
                public void onPostExecute(String result) {
                    super.onPostExecute(result);
                    Bundle bundle = new Bundle();
                    dismissLoading();
                    bundle.putString("filePath", result);
                    finishForResult(bundle);
                }
            }.execute();
        } else super.onClick(v);

    }

    /**
     * Editing one existing page, so the previous, next and new-page controls are all removed from
     * the layout.
     */
    private void setViewShowOrHide() {
        getView().findViewById(com.valdavio.littleant.student.R.id.pre_page).setVisibility(View.GONE);
        getView().findViewById(com.valdavio.littleant.student.R.id.pre_page_zhihei).setVisibility(View.GONE);
        getView().findViewById(com.valdavio.littleant.student.R.id.next_page).setVisibility(View.GONE);
        getView().findViewById(com.valdavio.littleant.student.R.id.next_page_zhihei).setVisibility(View.GONE);
        getView().findViewById(com.valdavio.littleant.student.R.id.new_page).setVisibility(View.GONE);
    }
}
