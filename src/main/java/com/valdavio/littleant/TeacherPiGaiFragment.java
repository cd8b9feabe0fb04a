package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.util.List;

/**
 * A student's marked paper of one exam (paperId is the exam's id): each question with the
 * student's answer, the right answer and the score the server gave, and the total above them.
 */
@SuppressLint("ValidFragment")
public class TeacherPiGaiFragment extends RequestFragment<PushSubject> {
    private final Users mStudent;
    private final String mPaperId;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private TextView mTotal;
    private AnswersAdapter mAdapter;

    public TeacherPiGaiFragment(Users student, String paperId, double score, boolean finished) {
        mStudent = student;
        mPaperId = paperId;
    }

    @Override
    public String getTitle(Context context) {
        return "批改";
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
        mTotal = new TextView(inflater.getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mTotal.setPadding(padding, padding, padding, padding);
        mListView.addHeaderView(mTotal, null, false);
        return rootView;
    }

    @Override
    protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getExmAnswers(request, "" + mStudent.getColUid(), mPaperId, "" + pagination.getPageNo());
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new AnswersAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The total is the sum of the scores given so far; an unmarked question adds nothing. */
    @Override
    protected void onGetRsCount(int rsCount) {
        double total = 0;
        for (PushSubject sub : mAdapter.getDatas()) {
            total += sub.getScore() == null ? 0 : sub.getScore();
        }
        mTotal.setText(mStudent.getName() + "  总分：" + total);
    }

    private class AnswersAdapter extends EXBaseAdapter<PushSubject> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_pigai_item_layout, parent, false);
            }
            PushSubject sub = getItem(position);
            ((TextView) convertView.findViewById(R.id.subject_type_tv)).setText((position + 1) + ". " + sub.getTypeName());
            ((WrapcontentWebView) convertView.findViewById(R.id.web)).loadData(sub.getContent(), "text/html; charset=UTF-8", null);
            ((TextView) convertView.findViewById(R.id.answer)).setText("答案：" + (sub.getAnswer() == null ? "未作答" : sub.getAnswer()));
            TextView rightAnswer = (TextView) convertView.findViewById(R.id.right_answer);
            // Answer-type questions have no key; their score comes from the marking.
            rightAnswer.setVisibility(sub.getRightAnswer() == null ? View.GONE : View.VISIBLE);
            rightAnswer.setText("正确答案：" + sub.getRightAnswer());
            ((TextView) convertView.findViewById(R.id.score)).setText("得分：" + (sub.getScore() == null ? "待批改" : sub.getScore()));
            return convertView;
        }
    }
}
