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

import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The user's classes (no class given), or the members of the given class, page by page, to
 * contact them: a class opens its members, a member opens the chat with them.
 */
@SuppressLint("ValidFragment")
public class SelectClazzContactFragment extends RequestFragment<Object> implements AdapterView.OnItemClickListener {
    private final PBClazz mClazz;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Object> mAdapter = new EXBaseAdapter<Object>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            Object item = getItem(position);
            row.setText(item instanceof PBClazz ? name((PBClazz) item) : ((Users) item).getName());
            return row;
        }
    };

    public SelectClazzContactFragment(PBClazz clazz) {
        mClazz = clazz;
    }

    @Override
    public String getTitle(Context context) {
        return mClazz == null ? "我的班级" : name(mClazz);
    }

    /** A class's name after its grade's, as the app's other class rows show it. */
    private static String name(PBClazz clazz) {
        return (clazz.getGrade() == null ? "" : clazz.getGrade().getName()) + clazz.getName();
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
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void requestData(ObjectRequest<Object, QXResponse<List<Object>>> request, Pagination pagination) {
        String uid = "" + App.getInstance(getActivity()).getLoginUsers().getColUid();
        if (mClazz == null) {
            WebService.getInsance(getActivity()).getClazzesByUserId((ObjectRequest) request, uid);
        } else {
            WebService.getInsance(getActivity()).getClazzUsers((ObjectRequest) request, uid, "" + mClazz.getId(), pagination);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mPull = new ExSwipeRefreshLayout(inflater.getContext());
        mList = new ListView(inflater.getContext());
        mList.setOnItemClickListener(this);
        mPull.addView(mList);
        return mPull;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        if (item instanceof PBClazz) {
            startFragment(new SelectClazzContactFragment((PBClazz) item));
        } else {
            startFragment(new UserChatFragment((Users) item));
        }
    }
}
