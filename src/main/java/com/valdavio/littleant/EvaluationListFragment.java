/*
 * Shows the logged-in user's evaluation records as a paged, pull-to-refresh list under a header
 * holding their total score. RequestFragment drives paging through requestData, and the score
 * header comes from a separate request.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.Evaluation;
import com.valdavio.littleant.modle.UserAntLevel;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class EvaluationListFragment extends RequestFragment<Evaluation> {

    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private EvaluationAdapter mAdapter;
    private TextView tv_score;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
        View headView = inflater.inflate(R.layout.evaluate_head, null);
        tv_score = (TextView) headView.findViewById(R.id.tv_score);
        tv_score.getPaint().setFakeBoldText(true);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
        // The header is added before setAdapter in onActivityPrepared, so the list accepts it and
        // keeps it above every record row.
        mListView.addHeaderView(headView);
        return rootView;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    /**
     * Every page is fetched for the logged-in user's colUid, with the pagination object supplied
     * by the base class.
     */
    @Override
    protected void requestData(ObjectRequest<Evaluation, QXResponse<List<Evaluation>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getEvaluations(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(com.valdavio.littleant.student.R.string.evaluation_record);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        initTotalSocre();
        // The adapter and the first request are created once per fragment instance; later calls
        // only redraw the existing data.
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new EvaluationAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hasFooterView() {
        return true;
    }

    /**
     * Fills the header with the user's score when the response carries a result; a null result or
     * an error leaves the header text unchanged.
     */
    private void initTotalSocre() {
        String uId = "" + App.getContext().getLoginUsers().getColUid();
        WebService.getInsance(getActivity()).getUserAntLevelByUserId(new ObjectRequest<UserAntLevel, QXResponse<UserAntLevel>>() {
            public void onRequestStart() {
                super.onRequestStart();
            }

            public void onResponse(QXResponse<UserAntLevel> response) {
                super.onResponse(response);
                UserAntLevel result = response.getResult();
                if (result != null) {
                    Log.d("kk", "result:" + result.getScore());
                    double score = result.getScore();
                    tv_score.setText("" + score);
                }
            }

            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

        }, uId);
    }

    private class EvaluationAdapter extends EXBaseAdapter<Evaluation> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_item, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Evaluation evaluation = getItem(position);
            String score = "" + evaluation.getScore();
            // Throwaway list with a header view; it is never attached
            ListView listView = new ListView(getActivity());
            View head = new View(getActivity());
            listView.addHeaderView(head);
            // The sign picks the arrow and colour, and the last two characters of the score text
            // are dropped. For example, a score shown as "-3.0" becomes "3" and displays as "-3",
            // while "5.0" displays as "+5".
            if (evaluation.getScore() < 0) {
                holder.image.setImageResource(R.drawable.evalute_down);
                String jian = score.substring(1, score.length() - 2);
                holder.jiafen.setText("-" + jian);
                holder.jiafen.setTextColor(Color.parseColor("#F56A55"));
            } else {
                holder.image.setImageResource(R.drawable.evalute_up);
                String jia = score.substring(0, score.length() - 2);
                holder.jiafen.setTextColor(Color.parseColor("#8DCA61"));
                holder.jiafen.setText("+" + jia);
            }
            // Splits the formatted date at its first space into a date part and a time part, so
            // the formatted string needs at least one space.
            String[] split = DateUtil.formatPretty(evaluation.getDate(), true).split(" ");
            String date = split[0];
            String time = split[1];
            holder.content.setText(evaluation.getComment());
            holder.date.setText(date);
            holder.time.setText(time);

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(com.valdavio.littleant.student.R.id.arrow)
            private ImageView image;
            @ViewInject(com.valdavio.littleant.student.R.id.tv_content)
            private TextView content;
            @ViewInject(com.valdavio.littleant.student.R.id.tv_date)
            private TextView date;
            @ViewInject(R.id.tv_jiafen)
            private TextView jiafen;
            @ViewInject(com.valdavio.littleant.student.R.id.tv_time)
            private TextView time;
        }
    }
}
