package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The wrong subjects collection of a user (a page of the statistics pager).
 */
@SuppressLint("ValidFragment")
public class TeachScheduleFragmentForWrongSubjects extends InfoFragment {

    public TeachScheduleFragmentForWrongSubjects() {
        this(0);
    }

    public TeachScheduleFragmentForWrongSubjects(long userId) {
        super("错题集");
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
