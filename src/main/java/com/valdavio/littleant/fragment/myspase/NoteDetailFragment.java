package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.R;
import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.NoteDetailAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.List;

/**
 * The pictures of a notes category, as a grid; a tap opens them in the photo viewer.
 */
@SuppressLint("ValidFragment")
public class NoteDetailFragment extends RequestFragment<HandOut> {
    private final String mNotesId;
    private boolean mHasActionBar;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private RefreshGridView mGridView;

    public NoteDetailFragment(String notesId) {
        mNotesId = notesId;
    }

    /** hasActionBar false when it goes into a class screen's content. */
    public static NoteDetailFragment newInstance(String notesId, boolean hasActionBar) {
        NoteDetailFragment fragment = new NoteDetailFragment(notesId);
        fragment.mHasActionBar = hasActionBar;
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return "笔记详情";
    }

    @Override
    protected boolean hasActionBar() {
        return mHasActionBar;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_refresh_gridview, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        mGridView = (RefreshGridView) view.findViewById(R.id.refresh_grid_view);
        return view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mGridView.setAdapter(new NoteDetailAdapter(this, mGridView, false, false));
        requestFirstData();
    }

    @Override
    protected void requestData(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getPictureNotesItems(request, mNotesId, pagination);
    }

    @Override
    protected String onCreateEmptyMessage() {
        return getString(R.string.no_notes);
    }
}
