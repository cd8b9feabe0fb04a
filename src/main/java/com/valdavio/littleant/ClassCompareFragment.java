package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Compares the classes of the chosen pushes of one paper: per class the server's average,
 * highest and lowest score and how many handed in.
 */
@SuppressLint("ValidFragment")
public class ClassCompareFragment extends RequestFragment<ExmPush> {
    private final LinkedHashMap<Long, ExmPush> mExams;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private CompareAdapter mAdapter;

    public ClassCompareFragment(LinkedHashMap<Long, ExmPush> exams) {
        mExams = exams;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.class_comparison);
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
    protected void requestData(ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> request, Pagination pagination) {
        // The chosen pushes' ids, comma separated, e.g. "2,1".
        StringBuilder ids = new StringBuilder();
        for (Long id : mExams.keySet()) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        WebService.getInsance(getActivity()).getExmCompare(request, ids.toString(), "" + pagination.getPageNo());
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new CompareAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class CompareAdapter extends EXBaseAdapter<ExmPush> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_compare_result_item_layout, parent, false);
            }
            ExmPush exam = getItem(position);
            // Grade name and class name are joined as the push list joins them.
            ((TextView) convertView.findViewById(R.id.clazzName)).setText(exam.getClazz().getGrade().getName() + exam.getClazz().getName());
            ((TextView) convertView.findViewById(R.id.average)).setText("平均分: " + exam.getAverage());
            ((TextView) convertView.findViewById(R.id.highest)).setText("最高分: " + exam.getHighest());
            ((TextView) convertView.findViewById(R.id.lowest)).setText("最低分: " + exam.getLowest());
            ((TextView) convertView.findViewById(R.id.count)).setText("人数: " + exam.getCount());
            return convertView;
        }
    }
}
