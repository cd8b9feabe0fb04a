package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.HomeWorkTongJiListAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * List of the student's homework still to do. Tapping a row opens the homework pager for that
 * course.
 */
public class HomeworkToDoListFragment extends RequestFragment<Course> implements
		AdapterView.OnItemClickListener {

	private HomeWorkTongJiListAdapter mAdapter;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView mListView;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Tablets and other devices both get HomeworkSubjectDoingPagerFragment, overriding
		// finishForResult to re-fetch this list 500 ms after the pager finishes with a result.
		if (App.isTablet(getActivity())) {
			startFragment(new HomeworkSubjectDoingPagerFragment(mAdapter
					.getItem(position)) {
				@Override
				protected void finishForResult(Bundle bundle) {
					super.finishForResult(bundle);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							autoRefreshData();
						}
					}, 500);
				}
			});
		} else {
			startFragment(new HomeworkSubjectDoingPagerFragment(mAdapter
					.getItem(position)) {
				@Override
				protected void finishForResult(Bundle bundle) {
					super.finishForResult(bundle);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							autoRefreshData();
						}
					}, 500);
				}
			});
		}
	}
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs this fragment,
	 * so the delayed refresh runs there.
	 */
	private Handler mHandler=new Handler();
	

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = LayoutInflater.from(container.getContext()).inflate(
				com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
		mListView.setOnItemClickListener(this);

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

	@Override
	protected void requestData(
			ObjectRequest<Course, QXResponse<List<Course>>> request,
			Pagination pagination) {
		// Pagination is not passed on; the whole list is fetched by user id.
		WebService.getInsance(getActivity()).getToDoHomeworkList(request,
				App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(com.valdavio.littleant.student.R.string.not_doing_homework);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// 刚进来的初始化
		if (mAdapter == null) {
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new HomeWorkTongJiListAdapter();
			mListView.setAdapter(mAdapter);
			requestFirstData();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	protected boolean hasFooterView() {
		return false;
	}


	@Override
	protected String onCreateEmptyMessage() {
		return getString(com.valdavio.littleant.student.R.string.no_homework_todo);
	}
	
}
