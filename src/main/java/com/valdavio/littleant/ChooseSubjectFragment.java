/*
 * Shows the list of courses returned by the web service's global course request in a
 * pull-to-refresh list, one row per course with its name and a fixed homework icon. The
 * RequestFragment base gets the refresh layout and list through the two onCreate hooks, which hand
 * back views that onCreateContentView has already inflated. onActivityPrepared then enables
 * refreshing, attaches the adapter and starts the first request. requestData supplies the web call
 * that fills the list.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 选择题库科目界面
 */
public class ChooseSubjectFragment extends RequestFragment<Course> implements
		AdapterView.OnItemClickListener {

	// 所有控件的引用
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView mListView;

	// 所有数据
	private ChooseCourseAdapter mAdapter;

	

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Refreshing is turned on here, which ChooseYiChaoWhiteNumFragment does not do for its
		// list.
		mPullToRefreshView.setCanRefresh(true);
		
		// The adapter has to be attached before requestFirstData so that the loaded courses have a
		// list to appear in.
		mAdapter = new ChooseCourseAdapter();
		mListView.setAdapter(mAdapter);
		requestFirstData();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;

	}

	@Override
	protected void requestData(ObjectRequest<Course, QXResponse<java.util.List<Course>>> request, Pagination pagination) {
		// The pagination argument is not forwarded, so this request only passes the callback
		// object.
		WebService.getInsance(getActivity()).getGlobalCourse(request);
	}


	private class ChooseCourseAdapter extends
			EXBaseAdapter<Course> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given, and the holder is kept in the
			// view's tag so that later binds skip the view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						com.valdavio.littleant.student.R.layout.homowork_tongji_list_item_layout, parent,
						false);
				ViewHolder holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				// The row layout's date field is hidden once when the row is created, and a
				// recycled row stays hidden because nothing sets it visible again.
				holder.date.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Course course = getItem(position);
			// Each bind sets the title and the icon again, so a recycled row never shows the
			// previous course's values.
			holder.title.setText(course.getColCourse());
			holder.image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_homework);
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(org.webrtc.R.id.image)
			private ImageView image;// 图标
			@ViewInject(org.webrtc.R.id.title)
			private TextView title;// 标题
			@ViewInject(com.valdavio.littleant.student.R.id.date)
			private TextView date;// 时间
		}
	}

	public ChooseSubjectFragment() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public String getTitle(Context context) {
		return  "请选择科目";
	}
}
