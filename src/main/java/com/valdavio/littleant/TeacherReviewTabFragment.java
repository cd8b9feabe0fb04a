package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

/**
 * The tabs under a teacher's class review video: the class's handouts and its subjects'
 * statistics, as the class-review list (VClassListFragment) opens them.
 */
@SuppressLint("ValidFragment")
public class TeacherReviewTabFragment extends PagerFragment {
    private final long mVid;
    private final String mTitle;

    public TeacherReviewTabFragment(long vid, String title) {
        mVid = vid;
        mTitle = title;
    }

    @Override
    public String getTitle(Context context) {
        return mTitle;
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        addFragment(new HandoutNotesDetailFragment("" + mVid) {
            @Override
            public String getTitle(Context context) {
                return "讲义回顾";
            }
        });
        addFragment(new WebViewFragment(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&vid=" + mVid) {
            @Override
            public String getTitle(Context context) {
                return context.getString(R.string.homework_tongj);
            }
        });
    }
}
