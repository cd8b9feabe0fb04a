/*
 * Edits an existing handwriting SVG page, reusing the parent handwriting fragment with its page
 * navigation buttons hidden. It loads svgFilePath into mHelper shortly after the fragment is
 * prepared. Saving writes the drawing back to the same SVG path, stores a snapshot as a new JPEG
 * and returns that JPEG's path to the caller.
 */
package com.valdavio.littleant;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.utils.ExAsyncTask;

import java.io.File;
import java.util.UUID;

public class ELearningHomeworkChangeHandWriteFragment extends ELearningHomeworkHandsWriteFragment {
    private String svgFilePath;
    public ELearningHomeworkChangeHandWriteFragment(String uuid, long sid, boolean emptyPage) {
        super(uuid, sid, emptyPage);
    }

    /**
     * Must be set before the delayed load and before any save, since both use this path.
     */
    public void setSvgFilePath(String svgFilePath) {
        this.svgFilePath = svgFilePath;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setViewShowOrHide();
        getView().findViewById(R.id.save).setOnClickListener(this);
        // The SVG load runs 300 ms after preparation rather than at once.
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
            // The bitmap is captured on the calling thread before the background task starts; only
            // the file writing happens in doInBackground.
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
                    // Each save gets a new random file name in the save images folder. The result
                    // is the absolute path, or an empty string if the file does not exist after
                    // writing, and it is passed back under the "filePath" key.
                    File file = new File(App.getSaveImagesFolder(), UUID.randomUUID().toString() + ".jpg");
                    saveToFile(file, bitmap);
                    return file.exists() ? file.getAbsolutePath() : "";
                }

                @Override
                public void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    Bundle bundle = new Bundle();
                    dismissLoading();
                    bundle.putString("filePath", filePath);
                    finishForResult(bundle);
                }
            }.execute();
        } else {
            super.onClick(v);
        }
    }

    private void setViewShowOrHide() {
        getView().findViewById(R.id.pre_page).setVisibility(View.GONE);
        getView().findViewById(R.id.pre_page_zhihei).setVisibility(View.GONE);
        getView().findViewById(R.id.next_page).setVisibility(View.GONE);
        getView().findViewById(R.id.next_page_zhihei).setVisibility(View.GONE);
        getView().findViewById(R.id.new_page).setVisibility(View.GONE);
    }
}
