/*
 * Lists the virtual classes returned for the logged-in user's colUid, and opens a class tab host
 * for the tapped class with its colVid and teacherId. Loading is driven by autoRefresh in every
 * onResume rather than by a first-data request in onActivityPrepared, so the list reloads whenever
 * the fragment comes back into view. The footer is turned off, and a string resource supplies the
 * empty-list message.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.modle.VirtualClassVo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.TeachingTeacherListAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class TeachingTeacherListFragment extends RequestFragment<VirtualClassVo> implements AdapterView.OnItemClickListener {
	private ExSwipeRefreshLayout mPullToRefreshView;
	private TeachingTeacherListAdapter mAdapter;
	private ListView mListView;

	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		VirtualClassVo vo = mAdapter.getItem(position);
		// Class id and teacher id from the tapped row are both needed by the tab host.
		startFragment(new ClassTabHostFragment(vo.getColVid(),vo.getTeacherId()));
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// Layout, ids and strings here come from the student package's R class, not from this
		// package's R.
		View rootView = LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;
	}
	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}
	@Override
	public String getTitle(Context context) {
		return context.getString(com.valdavio.littleant.student.R.string.in_class_teacher);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected AbsListView onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected boolean isIncreasingType() {
		return false;
	}

	@Override
	protected void requestData(ObjectRequest<VirtualClassVo, QXResponse<List<VirtualClassVo>>> request, Pagination pagination) {
		// The pagination argument is not used; the request carries only the user's colUid
		// converted to a string.
		WebService.getInsance(getActivity()).getCurrentVirtualClasses(request,App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume picks up classes opened or closed while another screen was
		// showing.
		mPullToRefreshView.autoRefresh();
	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The adapter is created once; later preparations only redraw it, leaving data loading to
		// onResume.
		if (mAdapter == null) {
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new TeachingTeacherListAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean hasFooterView() {
		return false;
	}

	@Override
	protected String onCreateEmptyMessage() {
		return this.getString(com.valdavio.littleant.student.R.string.no_teacher_openclass);
	}

}
