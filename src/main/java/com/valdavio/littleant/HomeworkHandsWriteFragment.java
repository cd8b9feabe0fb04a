/*
 * A multi-page handwriting answer screen. Each page is a vector file in mSvgFiles, and index marks
 * the page currently drawn through mHelper. Every page move (newPage, prePage, nextPage) saves the
 * canvas to the current file, shifts index, refreshes the previous/next buttons via showIndicator
 * and updateIndicator, clears the canvas and reloads the target file if it exists. Saving stores
 * the current page and then, in a background task, replays each non-empty file, snapshots it to a
 * JPEG and returns a page-to-image map through finishForResult. onActivityPrepared calls newPage
 * so the list holds a page before any other save runs.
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
import com.valdavio.littleant.student.R;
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

@SuppressLint("ValidFragment")
public class HomeworkHandsWriteFragment extends NotesFragment implements PopupMenuCompat.OnMenuItemClickListener {
    protected View mPrepage;
    protected View mPrepagezhihei;
    protected View mNextPage;
    protected View mNextpageZhihei;
    protected View mNewPage;
    protected View mSeeSubject;
    protected View mSave;
    /**
     * Page files in page order; a file only exists on disk once its page has been saved.
     */
    protected List<File> mSvgFiles = new ArrayList<File>();
    /**
     * Position in mSvgFiles of the page shown on the canvas; newPage sets it to the last entry.
     */
    private int index = 0;
    private long mSid;
    /**
     * Also passed to the superclass; when true, onResume places a lined background behind the
     * notes.
     */
    private boolean mEmptyPage;

    public HomeworkHandsWriteFragment(String uuid, long sid, boolean emptyPage) {
        super(uuid, emptyPage);
        this.mSid = sid;
        this.mEmptyPage = emptyPage;
    }

    private LineFrameLayout line;

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        right_logo.setVisibility(View.GONE);
        // The old line view is removed before a new one is added, so repeated resumes leave
        // exactly one; inserting at position 0 keeps it beneath the other children.
        if (mEmptyPage) {
            if (line != null) {
                mNotesContainer.removeView(line);
            }
            line = new LineFrameLayout(getActivity());
            line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mNotesContainer.addView(line, 0);
        }
    }

    @Override
    protected boolean hasLine() {
        return true;
    }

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
        updateIndicator();
        newPage();
    }

    /**
     * Picks which arrows are usable from the page count and index: with 3 pages, index 0 gives
     * RIGHT, index 2 gives LEFT, index 1 gives ALL; with 0 or 1 page it gives EMPTY.
     */
    private Indicator showIndicator() {
        return mSvgFiles.size() < 2 ? Indicator.EMPTY : (index == 0 ? Indicator.RIGHT
                : (index == mSvgFiles.size() - 1 ? Indicator.LEFT : Indicator.ALL));
    }


    @SuppressLint("WrongConstant")
    private void updateIndicator() {
        Indicator indicator = showIndicator();
        // For each side exactly one of the active button and its zhihei view is visible, so a
        // hidden active button cannot be tapped past the first or last page.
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


    public enum Indicator {
        LEFT, RIGHT, ALL, EMPTY
    }

    private PopupWindow window;

    private void showPopwindow() {
        ViewGroup root = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.hand_write_show_subject, (ViewGroup) getView(), false);
        View close = root.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopwindow();
            }
        });
        WebView website = (WebView) root.findViewById(R.id.webview);
        // The popup is as wide as the screen and 10/16 of the fragment's view height, e.g. 800 px
        // gives 500 px.
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 16);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.pop_anim_style);
        window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The window is dimmed while the popup is up; the dismiss listener below restores full
        // opacity whichever way the popup closes.
        setWindowAlpha(0.5f);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // Shows the subject page for mSid from the education server in the popup's WebView.
        website.loadUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectShow?sid="
                + mSid);
    }

    private void dismissPopwindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's height was fixed from the view height when it opened, so it is closed rather
        // than left at the old size.
        dismissPopwindow();
    }

    @Override
    public void onClick(View v) {
        // Each view is compared by identity; any view not matched here goes to the superclass
        // handler.
        if (v == right_logo) {
            PopupMenuCompat pop = PopupMenuCompat.newInstance(getActivity(), right_logo);
            pop.inflate(R.menu.menu_dati_dangqianye);
            pop.setOnMenuItemClickListener(this);
            pop.show();
        } else if (v == mPrepage) {
            prePage();
        } else if (v == mNextPage) {
            nextPage();
        } else if (v == mNewPage) {
            newPage();
        } else if (v == mSeeSubject) {
            showPopwindow();
        } else if (v == mSave) {
            // The current page is written first so the export reads its latest strokes.
            saveCurrentSvg();
            exportImagesBySvgs();
        } else {
            super.onClick(v);
        }
    }

    private void newPage() {
        // When the list is still empty, as on the first call, the get inside saveCurrentSvg throws
        // and is caught there, so nothing is written and the first page is simply added.
        saveCurrentSvg();
        // Only the name is chosen here; the file is created by the next saveCurrentSvg for this
        // page.
        mSvgFiles.add(new File(App.getSaveFolder(), UUID.randomUUID().toString() + ".vg"));
        index = mSvgFiles.size() - 1;
        updateIndicator();
        // The canvas is cleared so the new page starts blank.
        mHelper.eraseView();
    }

    private void saveCurrentSvg() {
        try {
            // Any failure, including an index outside the list, is printed and ignored, leaving
            // the page file as it was.
            mHelper.saveToFile(mSvgFiles.get(index).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only through mPrepage, which updateIndicator shows just when index is above 0.
     */
    private void prePage() {
        saveCurrentSvg();
        index--;
        updateIndicator();
        mHelper.eraseView();
        File loadFile = mSvgFiles.get(index);
        // A page never saved has no file, so its canvas stays blank.
        if (loadFile.exists()) {
            mHelper.loadFromFile(loadFile.getAbsolutePath());
        }
    }

    /**
     * Reached only through mNextPage, which updateIndicator shows just when index is below the
     * last position.
     */
    private void nextPage() {
        saveCurrentSvg();
        index++;
        updateIndicator();
        mHelper.eraseView();
        File loadFile = mSvgFiles.get(index);
        if (loadFile.exists()) {
            mHelper.loadFromFile(loadFile.getAbsolutePath());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_page) {
            newPage();
        } else if (item.getItemId() == R.id.menu_save) {
            saveCurrentSvg();
            exportImagesBySvgs();
        }
        // Returning true marks every menu click as handled, including ids this method ignores.
        return true;
    }

    protected void exportImagesBySvgs() {
        // onPreExecute shows the loading dialog, doInBackground renders the pages, and
        // onPostExecute closes the dialog and returns the map.
        new ExAsyncTask<Map<File, File>>() {
            @Override
            public void onPreExecute() {
                showLoadingDialog(false);
            }

            @Override
            public Map<File, File> doInBackground() {
                // A LinkedHashMap keeps the entries in page order for the receiver.
                Map<File, File> fileList = new LinkedHashMap<File, File>();
                if (mSvgFiles.size() > 0) {
                    for (File svg : mSvgFiles) {
                        // Zero-length files (missing or never written) are skipped, so the map has
                        // entries only for pages with saved content.
                        if (svg.length() != 0) {
                            mHelper.eraseView();
                            mHelper.loadFromFile(svg.getAbsolutePath());
                            // give the loaded page time to be drawn before taking the snapshot
                            try {
                                // Waits 600 ms per page when there are several and 1000 ms for a
                                // single page, so three pages add about 1.8 s.
                                Thread.sleep(mSvgFiles.size() > 1 ? 600 : 1000);
                            } catch (InterruptedException e) {
                            }
                            Bitmap bitmap = mHelper.snapshot();
                            File file = new File(App.getSaveImagesFolder(), UUID.randomUUID().toString() + ".jpg");
                            saveToFile(file, bitmap);
                            // saveToFile deletes the image on failure, so this check keeps broken
                            // images out of the map.
                            if (file.exists()) {
                                fileList.put(svg, file);
                            }
                        }
                    }
                }
                return fileList;
            }

            @Override
            public void onPostExecute(Map<File, File> result) {
                dismissLoadingDialog();
                Bundle bundle = new Bundle();
                // The cast holds because doInBackground always returns the LinkedHashMap it built;
                // the receiver reads it under the key "map".
                bundle.putSerializable("map", (LinkedHashMap<File, File>) result);
                finishForResult(bundle);
            }
        }.execute();
    }

    protected void saveToFile(File file, Bitmap bt) {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 100. On an error the file is removed, so the caller adds no map
            // entry for it. The stream is always closed.
            if (!bt.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG compress failed");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close may leave buffered bytes unwritten, so the partial file is
                    // deleted as well.
                    file.delete();
                }
            }
        }
    }
}
