/*
 * A handwriting answer screen built on NotesFragment that keeps each page as its own file and
 * exports the pages as JPEG images. The list mSvgFiles holds the page files, and index marks the
 * page on the canvas. Every page switch or new page first writes the current page through mHelper.
 * Then it moves index, refreshes the previous/next controls, clears the canvas and reloads the
 * target file if it exists. Saving runs a background task that renders each non-empty page to a
 * JPEG and returns an ordered page-to-image map through finishForResult.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.widget.LineFrameLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the popup menu listener so right_logo's menu items reach onMenuItemClick.
 */
@SuppressLint("ValidFragment")
public class ELearningHomeworkHandsWriteFragment extends NotesFragment implements PopupMenuCompat.OnMenuItemClickListener {
    
    /**
     * sid is later appended to the question URL in showPopwindow; isNew goes to the superclass and
     * is also kept as mEmptyPage, which onResume checks.
     */
    public ELearningHomeworkHandsWriteFragment(String title, long sid,boolean isNew) {
        super(title, isNew);
        mSid = sid;
        mEmptyPage = isNew;
    }

    private long mSid;
    private boolean mEmptyPage;
    protected View mPrepage, mNextPage, mSave, mSeeSubject, mNewPage;
    protected View mPrepagezhihei, mNextpageZhihei;
    /**
     * Ordered page files, each named with a random UUID plus ".vg" in App.getSaveFolder(); an
     * entry may not exist on disk until saveCurrentSvg writes it.
     */
    protected List<File> mSvgFiles = new ArrayList<File>();

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.dati_shouxie_layout, container, false);
        mNotesContainer = (ViewGroup) mRootView.findViewById(R.id.notes_container);
        mPrepage = mRootView.findViewById(R.id.pre_page);
        mPrepagezhihei = mRootView.findViewById(R.id.pre_page_zhihei);
        mNextPage = mRootView.findViewById(R.id.next_page);
        mNextpageZhihei = mRootView.findViewById(R.id.next_page_zhihei);
        mNewPage = mRootView.findViewById(R.id.new_page);
        mSeeSubject = mRootView.findViewById(R.id.see_subject);
        mSave = mRootView.findViewById(R.id.save);
        // The see-subject view is hidden here even though it still gets a click listener below.
        mSeeSubject.setVisibility(View.GONE);
        mPrepage.setOnClickListener(this);
        mNextPage.setOnClickListener(this);
        mNewPage.setOnClickListener(this);
        mSeeSubject.setOnClickListener(this);
        mSave.setOnClickListener(this);
        return mRootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // At this point the list is empty, so the indicator shows the EMPTY state; newPage then
        // adds the first page.
        updateIndicator();
        // 默认新建第一页
        newPage();
    }

    /**
     * Position of the current page in mSvgFiles, starting at 0.
     */
    private int index = 0;

    public enum Indicator {
        LEFT, RIGHT, ALL, EMPTY
    }

    /**
     * With three pages, index 0 gives RIGHT, 1 gives ALL and 2 gives LEFT; with fewer than two
     * pages the result is EMPTY whatever index is.
     */
    private Indicator showIndicator() {
        if (mSvgFiles.size() < 2) {
            return Indicator.EMPTY;
        } else if (index == 0) {
            return Indicator.RIGHT;
        } else if (index == mSvgFiles.size() - 1) {
            return Indicator.LEFT;
        } else {
            return Indicator.ALL;
        }
    }

    @SuppressLint("WrongConstant")
    private void updateIndicator() {
        Indicator indicator = showIndicator();
        if (indicator == Indicator.ALL) {
            mPrepagezhihei.setVisibility(View.GONE);
            mPrepage.setVisibility(View.VISIBLE);
            mNextPage.setVisibility(View.VISIBLE);
            mNextpageZhihei.setVisibility(View.GONE);
        } else if (indicator == Indicator.EMPTY) {
            mPrepagezhihei.setVisibility(View.VISIBLE);
            mPrepage.setVisibility(View.GONE);
            mNextPage.setVisibility(View.GONE);
            mNextpageZhihei.setVisibility(View.VISIBLE);
        } else if (indicator == Indicator.LEFT) {
            mPrepagezhihei.setVisibility(View.GONE);
            mPrepage.setVisibility(View.VISIBLE);
            mNextPage.setVisibility(View.GONE);
            mNextpageZhihei.setVisibility(View.VISIBLE);
        } else if (indicator == Indicator.RIGHT) {
            mPrepagezhihei.setVisibility(View.VISIBLE);
            mPrepage.setVisibility(View.GONE);
            mNextPage.setVisibility(View.VISIBLE);
            mNextpageZhihei.setVisibility(View.GONE);
        }
    }

    private PopupWindow window;

    private void showPopwindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.hand_write_show_subject,
                (ViewGroup) getView(), false);
        View close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopwindow();
            }
        });
        WebView webview = (WebView) contentView.findViewById(R.id.webview);
        // Width -1 is MATCH_PARENT; height is ten sixteenths of the fragment view, so a 1600 px
        // view gives a 1000 px popup.
        window = new PopupWindow(contentView, -1, getView().getHeight() * 10 / 16);
        window.setFocusable(true);
        // A ColorDrawable of color 0 is fully transparent.
        ColorDrawable dw = new ColorDrawable(0);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.pop_anim_style);
        window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The window is dimmed to half alpha while the popup shows, and the dismiss listener
        // restores full alpha.
        setWindowAlpha(0.5f);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        webview.loadUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectShow?sid=" + mSid);
    }

    private void dismissPopwindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup height was fixed from the view height when shown, so it is closed rather than
        // kept across a configuration change.
        dismissPopwindow();
    }

    @Override
    public void onClick(View v) {
        if (v == right_logo) {
            PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), right_logo);
            menu.inflate(R.menu.menu_dati_dangqianye);
            menu.setOnMenuItemClickListener(this);
            menu.show();
        } else if (v == mPrepage) {
            prePage();
        } else if (v == mNextPage) {
            nextPage();
        } else if (v == mNewPage) {
            newPage();
        } else if (v == mSeeSubject) {
            showPopwindow();
        } else if (v == mSave) {
            // The current page is written first so its latest strokes are on disk before the
            // export reads the files.
            saveCurrentSvg();
            exportImagesBySvgs();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The new page is always appended at the end, even when the current page is in the middle, and
     * its file is not created until it is saved.
     */
    private void newPage() {
        saveCurrentSvg();
        mSvgFiles.add(new File(App.getSaveFolder(), UUID.randomUUID().toString() + ".vg"));
        index = mSvgFiles.size() - 1;
        updateIndicator();
        mHelper.eraseView();
    }

    /**
     * Any exception is printed and ignored; on the first newPage call the list is still empty, so
     * get throws and is caught here.
     */
    private void saveCurrentSvg() {
        try {
            mHelper.saveToFile(mSvgFiles.get(index).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reachable through mPrepage, which updateIndicator shows only when index is above 0; a
     * page never saved has no file, so the canvas stays blank.
     */
    private void prePage() {
        saveCurrentSvg();
        index--;
        updateIndicator();
        mHelper.eraseView();
        File file = mSvgFiles.get(index);
        if (file.exists()) {
            mHelper.loadFromFile(file.getAbsolutePath());
        }
    }

    private void nextPage() {
        saveCurrentSvg();
        index++;
        updateIndicator();
        mHelper.eraseView();
        File file = mSvgFiles.get(index);
        if (file.exists()) {
            mHelper.loadFromFile(file.getAbsolutePath());
        }
    }

    private LineFrameLayout line;

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        // When mEmptyPage is set, any earlier LineFrameLayout is removed before a new one is
        // added, so repeated resumes do not stack layers; inserting at child index 0 places it
        // beneath the other children.
        right_logo.setVisibility(View.GONE);
        if (mEmptyPage) {
            if (line != null) {
                mNotesContainer.removeView(line);
            }
            line = new LineFrameLayout(getActivity());
            line.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mNotesContainer.addView(line, 0);
        }
    }

    @Override
    protected boolean hasLine() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu items repeat the new-page and save buttons.
        if (item.getItemId() == R.id.menu_new_page) {
            newPage();
        } else if (item.getItemId() == R.id.menu_save) {
            saveCurrentSvg();
            exportImagesBySvgs();
        }
        return true;
    }

    /**
     * 将svg保存成图片，并finishForResult
     */
    @SuppressWarnings("unchecked")
    protected void exportImagesBySvgs() {
        // Pages are rendered one at a time on the shared canvas: erase, load, wait, then snapshot.
        new ExAsyncTask<Map<File, File>>() {

            @Override
            public void onPreExecute() {
                showLoadingDialog(false);
            }

            @Override
            public Map<File, File> doInBackground() {
                // LinkedHashMap keeps the entries in page order.
                Map<File, File> mapFile = new LinkedHashMap<File, File>();
                if (mSvgFiles.size() > 0) {
                    for (File file : mSvgFiles) {
                        // File.length returns 0 for a missing file too, so pages that were never
                        // written are skipped along with empty ones.
                        if (file.length() == 0) {
                            continue;
                        }
                        // reset
                        mHelper.eraseView();
                        mHelper.loadFromFile(file.getAbsolutePath());
                        try {
                            // The pause between load and snapshot is 600 ms per page when there
                            // are several pages and 1000 ms for a single page, so three pages wait
                            // about 1.8 s in total.
                            Thread.sleep(mSvgFiles.size() > 1 ? 600 : 1000);
                        } catch (InterruptedException e) {
                        }
                        Bitmap bitmap = mHelper.snapshot();
                        File imageFile = new File(App.getSaveImagesFolder(), UUID.randomUUID()
                                .toString()
                                + ".jpg");
                        saveToFile(imageFile, bitmap);
                        // saveToFile deletes the image on failure, so only pages whose JPEG exists
                        // afterwards enter the map.
                        if (imageFile.exists()) {
                            mapFile.put(file, imageFile);//第一个参数为svg文件，第二个为其对应的截图
                        }
                    }
                }
                return mapFile;
            }

            @Override
            public void onPostExecute(Map<File, File> result) {
                dismissLoadingDialog();
                Bundle bundle = new Bundle();
                // The value is the LinkedHashMap built in doInBackground, stored under the key
                // "map".
                bundle.putSerializable("map", (LinkedHashMap<File, File>) result);
                finishForResult(bundle);
            }
        }.execute();
    }

    // 保存成图片
    protected void saveToFile(File file,Bitmap bitmap) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                throw new IOException("JPEG compress failed");
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
        }
    }

}
