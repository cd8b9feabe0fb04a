package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

/**
 * A homework topic: its content, how many answered and did not (updateCanyuCount), the answer
 * button (onCanyuCLick) and, page by page from requestData, the answers.
 */
@SuppressLint("ValidFragment")
public abstract class HuatiDetailListFragment extends RequestFragment<Topic> {
    private final Topic mTopic;
    private final HuatiAdapter mAdapter = new HuatiAdapter();
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    protected TextView mCanyuCount, mWeiCanyuCount;
    protected View mCanyu;

    public HuatiDetailListFragment(Topic topic) {
        mTopic = topic;
    }

    public Topic getTopic() {
        return mTopic;
    }

    public HuatiAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public String getTitle(Context context) {
        return mTopic.getTitle();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /** Shows the topic's content above the counts. */
    public boolean isDetail() {
        return false;
    }

    /** Adds the 比对 (compare answers) button, whose click goes to onClick. */
    protected boolean isVoiceHomework() {
        return false;
    }

    public void updateCanyuCount() {
    }

    protected void onCanyuCLick(Topic huati) {
    }

    /** For a subclass to call once an answer is published. */
    public void onHuaTiPublishFinish() {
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
        Context context = inflater.getContext();
        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.VERTICAL);
        if (isDetail()) {
            TextView content = new TextView(context);
            content.setText(mTopic.getContent());
            head.addView(content);
        }
        mCanyuCount = new TextView(context);
        mWeiCanyuCount = new TextView(context);
        head.addView(mCanyuCount);
        head.addView(mWeiCanyuCount);
        mCanyu = new TextView(context);
        mCanyu.setVisibility(View.INVISIBLE);
        mCanyu.setOnClickListener(this);
        head.addView(mCanyu);
        if (isVoiceHomework()) {
            TextView bidui = new TextView(context);
            bidui.setId(R.id.ll_bidui);
            bidui.setText("比对");
            bidui.setOnClickListener(this);
            head.addView(bidui);
        }
        mList = new ListView(context);
        mList.addHeaderView(head, null, false);
        mPull = new ExSwipeRefreshLayout(context);
        mPull.addView(mList);
        return mPull;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
        updateCanyuCount();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCanyu) {
            onCanyuCLick(mTopic);
        }
    }

    /** The answers: who answered and what. */
    public class HuatiAdapter extends EXBaseAdapter<Topic> {
        /** Once answering has closed answers may not be deleted; these rows offer no delete. */
        public void sethasHideDelete(boolean hideDelete) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            Topic answer = getItem(position);
            row.setText((answer.getFromUser() == null ? "" : answer.getFromUser().getName() + "：") + answer.getContent());
            return row;
        }
    }
}
