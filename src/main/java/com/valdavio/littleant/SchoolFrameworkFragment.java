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

import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The school's structure at the current node: its roles on top, each opening the role's users,
 * then its child nodes page by page, each opening one level down.
 */
@SuppressLint("ValidFragment")
public class SchoolFrameworkFragment extends RequestFragment<Structure> implements AdapterView.OnItemClickListener {
    private final Structure mRoot;
    private final Structure mCurrent;
    private final boolean mEditable;
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Structure> mAdapter = new EXBaseAdapter<Structure>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position).getName());
            return row;
        }
    };

    public SchoolFrameworkFragment(Structure root, Structure current, boolean editable) {
        mRoot = root;
        mCurrent = current;
        mEditable = editable;
    }

    @Override
    public String getTitle(Context context) {
        return mCurrent.getName();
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
    protected void requestData(ObjectRequest<Structure, QXResponse<List<Structure>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getStructureChildren(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                "" + mCurrent.getId(), pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mPull = new ExSwipeRefreshLayout(inflater.getContext());
        mList = new ListView(inflater.getContext());
        for (StructureRole role : mCurrent.getRoles()) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, mList, false);
            row.setText(role.getName() + " 角色");
            mList.addHeaderView(row, role, true);
        }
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

    /** The roles are rows too: a node without children shows the empty view only without roles. */
    @Override
    public void showEmptyView() {
        if (mList.getHeaderViewsCount() == 0) {
            super.showEmptyView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (position < mList.getHeaderViewsCount()) {
            final StructureRole role = (StructureRole) parent.getItemAtPosition(position);
            startFragment(new StructrureRoleListFragment(role) {
                @Override
                public void onDeleteFinish() {
                    super.onDeleteFinish();
                    mCurrent.getRoles().remove(role);
                    mList.removeHeaderView(view);
                }
            });
        } else {
            startFragment(new SchoolFrameworkFragment(mRoot, mAdapter.getItem(position - mList.getHeaderViewsCount()), mEditable));
        }
    }
}
