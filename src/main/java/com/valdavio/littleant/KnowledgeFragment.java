package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The knowledge points of the user's subjects; the listener gets the one chosen, setpushSubjects the subjects picked so far.
 * With choose, a point opens its subjects with check marks, and the ones checked (at most six in all) are added to that
 * list before finishForResult.
 */
@SuppressLint("ValidFragment")
public class KnowledgeFragment extends RequestFragment<KnowledgePoint> implements AdapterView.OnItemClickListener {

    private final boolean mChoose;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;

    public KnowledgeFragment(boolean choose) {
        mChoose = choose;
    }

    private OnKnowledgeSelectListener mListener;
    private ArrayList<PushSubject> mPushSubjects;

    public void setOnKnowledgeSelectListener(OnKnowledgeSelectListener listener) {
        mListener = listener;
    }

    public void setpushSubjects(ArrayList<PushSubject> pushSubjects) {
        mPushSubjects = pushSubjects;
    }

    public interface OnKnowledgeSelectListener {
        void onKnowledgeSelect(KnowledgePoint point);
    }

    private final EXBaseAdapter<KnowledgePoint> mAdapter = new EXBaseAdapter<KnowledgePoint>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
                convertView.findViewById(R.id.date).setVisibility(View.GONE);
                ((ImageView) convertView.findViewById(R.id.image)).setImageResource(R.drawable.icon_knowledge_point);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getDescription());
            return convertView;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "知识点";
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
    protected void requestData(ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getUserKnowledgePoints(request, App.getInstance(getActivity()).getIdent(), pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final KnowledgePoint point = mAdapter.getItem(position);
        if (!mChoose) {
            mListener.onKnowledgeSelect(point);
            return;
        }
        // The point's subjects as the recommended point's 题目 shows them; the checked ones are
        // kept here, since that screen's own confirm sets a duel.
        startFragment(new ChooseTopic_Fragment(point) {
            private final List<PushSubject> checked = new ArrayList<>();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                PushSubject sub = (PushSubject) ((ListView) onCreateAbsListView()).getItemAtPosition(position);
                if (!checked.remove(sub)) {
                    checked.add(sub);
                }
            }

            @Override
            public void onClick(View v) {
                if (v != getRightText()) {
                    super.onClick(v);
                    return;
                }
                for (PushSubject sub : checked) {
                    boolean had = false;
                    for (PushSubject s : mPushSubjects) {
                        had |= s.getId() == sub.getId();
                    }
                    if (!had && mPushSubjects.size() >= 6) {
                        ToastUtils.getInstance(getActivity()).show("不能超过6个");
                        break;
                    }
                    if (!had) {
                        mPushSubjects.add(sub);
                    }
                }
                finish();
                KnowledgeFragment.this.finishForResult(new Bundle());
            }

            @Override
            protected boolean hasActionBar() {
                return true;
            }

            @Override
            public String getTitle(Context context) {
                return point.getDescription();
            }
        });
    }
}
