package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import com.valdavio.littleant.InfoFragment;

/**
 * A notes category.
 */
@SuppressLint("ValidFragment")
public class NoteDetailFragment extends InfoFragment {

    public NoteDetailFragment(String notesId) {
        super("笔记详情", "笔记：" + notesId);
    }

    private boolean mHasActionBar;

    /** hasActionBar false when it goes into a class screen's content. */
    public static NoteDetailFragment newInstance(String notesId, boolean hasActionBar) {
        NoteDetailFragment fragment = new NoteDetailFragment(notesId);
        fragment.mHasActionBar = hasActionBar;
        return fragment;
    }

    @Override
    protected boolean hasActionBar() {
        return mHasActionBar;
    }
}
