package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.util.List;

/**
 * One test paper: its questions, each shown as the subject lists show theirs; 班级对比 compares the
 * classes it was pushed to.
 */
@SuppressLint("ValidFragment")
public class TeacherZuJuanItemFragment extends RequestFragment<PushSubject> {
    private final ExmPaper mPaper;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private SubjectsAdapter mAdapter;

    public TeacherZuJuanItemFragment(ExmPaper paper) {
        mPaper = paper;
    }

    @Override
    public String getTitle(Context context) {
        return mPaper.getTitle();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getExmPaperSubjects(request, "" + mPaper.getId(), "" + pagination.getPageNo());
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
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new SubjectsAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class SubjectsAdapter extends EXBaseAdapter<PushSubject> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_subject_item_layout, parent, false);
                convertView.findViewById(R.id.check).setVisibility(View.GONE);
            }
            final PushSubject sub = getItem(position);
            TextView subjectType = (TextView) convertView.findViewById(R.id.subject_type_tv);
            // The type opens the question with its answer, as the subject lists open it.
            subjectType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + sub.getId() + "&type=1&fid=" + sub.getId()));
                }
            });
            subjectType.setText(sub.getTypeName() + "\n-->查看");
            ((WrapcontentWebView) convertView.findViewById(R.id.web)).loadData(sub.getContent(), "text/html; charset=UTF-8", null);
            return convertView;
        }
    }
}
