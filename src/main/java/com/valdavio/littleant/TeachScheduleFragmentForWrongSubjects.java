package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The wrong subjects collection of a user (a page of the statistics pager; userId 0 is the
 * logged-in user): the subjects the user answered wrongly, page by page; a tap opens the subject's
 * detail page.
 */
@SuppressLint("ValidFragment")
public class TeachScheduleFragmentForWrongSubjects extends RequestFragment<PushSubject> implements AdapterView.OnItemClickListener {
    private final long mUserId;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<PushSubject> mAdapter = new EXBaseAdapter<PushSubject>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            PushSubject subject = getItem(position);
            row.setText("[" + subject.getTypeName() + "] " + subject.getContent());
            return row;
        }
    };

    public TeachScheduleFragmentForWrongSubjects() {
        this(0);
    }

    public TeachScheduleFragmentForWrongSubjects(long userId) {
        mUserId = userId;
    }

    @Override
    public String getTitle(Context context) {
        return "错题集";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPull = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mList = (ListView) rootView.findViewById(R.id.list_view);
        mList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPull;
    }

    @Override
    protected View onCreateAbsListView() {
        return mList;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination pagination) {
        long uid = mUserId != 0 ? mUserId : App.getInstance(getActivity()).getLoginUsers().getColUid();
        WebService.getInsance(getActivity()).getWrongSubjects(request, "" + uid, pagination);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushSubject subject = mAdapter.getItem(position);
        startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + subject.getId() + "&type=1" + "&fid=" + subject.getId()));
    }
}
