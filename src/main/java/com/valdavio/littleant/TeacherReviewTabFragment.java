package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The tabs under a teacher's class review video.
 */
@SuppressLint("ValidFragment")
public class TeacherReviewTabFragment extends InfoFragment {

    public TeacherReviewTabFragment(long vid, String title) {
        super(title, "课堂：" + vid);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
