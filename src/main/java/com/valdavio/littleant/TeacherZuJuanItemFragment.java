package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.modle.ExmPaper;

/**
 * One test paper; 班级对比 compares the classes it was pushed to.
 */
@SuppressLint("ValidFragment")
public class TeacherZuJuanItemFragment extends InfoFragment {
    private final ExmPaper mPaper;

    public TeacherZuJuanItemFragment(ExmPaper paper) {
        super("试卷", paper.getTitle());
        mPaper = paper;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText(getString(R.string.class_comparison));
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new ParallerClassCompareListFragment("" + mPaper.getId()));
            }
        });
    }
}
