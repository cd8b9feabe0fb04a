package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.ui.adapter.QuizeAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The quizzes the user asked, newest first, with their reward and state.
 */
@SuppressLint("ValidFragment")
public class UserAskedQuizFragment extends RequestFragment<Quiz> {
    private final long mUserId;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;

    public UserAskedQuizFragment(long userId) {
        mUserId = userId;
    }

    @Override
    public String getTitle(Context context) {
        return "我的提问";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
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
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPull = (ExSwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
        mList = (ListView) root.findViewById(R.id.list_view);
        return root;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPull.setCanRefresh(true);
        mList.setAdapter(new QuizeAdapter());
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<Quiz, QXResponse<List<Quiz>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getUserQuizzes(request, "" + mUserId, pagination);
    }
}
