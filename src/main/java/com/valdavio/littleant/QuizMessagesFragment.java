package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.PublicChatAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The messages of a quiz (its answers and replies) from the server, oldest first, in chat rows.
 */
@SuppressLint("ValidFragment")
public class QuizMessagesFragment extends RequestFragment<Message> {
    private final long mQuizId;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;

    public QuizMessagesFragment(long quizId) {
        mQuizId = quizId;
    }

    @Override
    public String getTitle(Context context) {
        return "问答消息";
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
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getQuizMessages(request, mQuizId + "", pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mListView.setAdapter(new PublicChatAdapter(mListView));
        requestFirstData();
    }
}
