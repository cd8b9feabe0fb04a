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

import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The topics tab of the main screen: the topics of the user's school circle, newest first, page by
 * page (requestData); a tap opens the topic.
 */
@SuppressLint("ValidFragment")
public class TopicPagerFragment extends RequestFragment<Topic> implements AdapterView.OnItemClickListener {
    protected ExSwipeRefreshLayout mPull;
    protected ListView mList;
    private final TopicAdapter mAdapter = new TopicAdapter();

    @Override
    public String getTitle(Context context) {
        return "朋友圈";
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
    protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getCircleTopics(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object topic = parent.getItemAtPosition(position);
        if (topic instanceof Topic) {
            startFragment(new TopicDetailFragment((Topic) topic));
        }
    }

    /** A topic: its author and time, then its title (a shared link's) and text. */
    private static class TopicAdapter extends EXBaseAdapter<Topic> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Topic topic = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(topic.getFromUser().getName() + "  " + DateUtil.formatPretty(topic.getCreateTime(), true));
            ((TextView) row.findViewById(android.R.id.text2)).setText((topic.getTitle() == null ? "" : topic.getTitle() + "\n") + topic.getContent());
            return row;
        }
    }
}
