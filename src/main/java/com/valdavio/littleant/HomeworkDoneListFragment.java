/*
 * Lists the logged-in user's completed homework in a paged, pull-to-refresh list driven by
 * RequestFragment. onCreateContentView builds the views, and the two onCreate hooks hand them to
 * the base class. requestData fetches each page for the user. Tapping a row opens a homework
 * history web page built from that row's course data. How the page is opened depends on whether
 * the user is in a class and whether they entered it from video.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.HomeWorkTongJiListAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class HomeworkDoneListFragment extends RequestFragment<Course> implements AdapterView.OnItemClickListener {

    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;

    private HomeWorkTongJiListAdapter mAdapter;
    private View mRootView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Course course = mAdapter.getItem(position);
        // For example, leader uid 5, course 12 and class 3 give
        // ".../edu/homework_history_web?uid=5&cid=12&clazzId=3&date=" followed by the course's use
        // date.
        String url = App.ANT_SERVICE_ROOT + "/edu/homework_history_web?uid=" + course.getColLeaderUid() + "&cid=" + course.getColCid() + "&clazzId=" + course.getColClazzId() + "&date=" + course.getUseDate();
        String ul = url;
        WebViewFragment fragment = new WebViewFragment(ul) {
            @Override
            public String getTitle(Context context) {
                return context.getString(R.string.homework_tongji);
            }

            @Override
            protected boolean hasActionBar() {
                // The web page shows its own action bar only when the user is not in a class.
                return !App.getInstance(getActivity()).isInclass();
            }
        };
        // In a class not entered from video, the page is added with the extra true flag. In a
        // class entered from video, it is added without the flag. Outside a class it is started as
        // a normal fragment.
        if (App.getInstance(getActivity()).isInclass() && !App.getInstance(getActivity()).isInVideoClass()){
            // 在推送的课程听课，并且不是从视频 进入到这个课程的
            addContentFragment(fragment,true);
        }else if (App.getInstance(getActivity()).isInclass() && App.getInstance(getActivity()).isInVideoClass()){
            // 在推送的课程听课，并且是从视频 进入到这个课程的
            addContentFragment(fragment);
        }else {
            startFragment(fragment);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // The inflater comes from the container's context, so this needs a non-null container.
        mRootView = LayoutInflater.from(container.getContext())
                .inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) mRootView.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
        mListView = (ListView) mRootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
        mListView.setOnItemClickListener(this);
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces a new layout pass after rotation or other configuration changes.
        mRootView.requestLayout();
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<Course, QXResponse<List<Course>>> request, Pagination pagination) {
        // The user's id is sent as a string along with the pagination object for the page being
        // requested.
        WebService.getInsance(getActivity()).getDoneHomeworkList(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(com.valdavio.littleant.student.R.string.done_homework);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // On the first preparation, refresh is enabled, the adapter is created and the first page
        // is requested. Later preparations with an adapter already present only redraw and send no
        // request.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new HomeWorkTongJiListAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
