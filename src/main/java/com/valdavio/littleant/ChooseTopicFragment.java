/*
 * Shows a pull-to-refresh list of recent subjects for the user to pick from, each row showing a
 * teacher's name and avatar. The base RequestFragment gets the list and refresh views through the
 * two onCreate hooks and calls requestData to fetch a page. requestData forwards that request to
 * WebService with the app's ident and the given Pagination. onActivityPrepared wires the adapter
 * and starts the first load, and tapping the right-hand text ends the fragment with a result
 * bundle.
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

import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.RecentSubjects;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopicFragment extends RequestFragment<RecentSubjects>
		implements AdapterView.OnItemClickListener {

	private RecentAdapter mAdapter;
	private ListView mListView;
	private ExSwipeRefreshLayout mPullToRefreshView;

	/**
	 * Returned under the key "choose" in the result bundle.
	 */
	private ArrayList<PushSubject> mSubjects = new ArrayList<PushSubject>();

	/**
	 * These return the views stored by onCreateContentView, so they are null if the base class
	 * asks for them before that method has run.
	 */
	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected void requestData(ObjectRequest<RecentSubjects, QXResponse<List<RecentSubjects>>> myReq,
							   Pagination pagination) {
		WebService.getInsance(getActivity()).getRecentSubjectsList(
				myReq,
				App.getInstance(getActivity()).getIdent(), "0", pagination);

	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);


		setRightText("确定");
		// The fragment itself listens here, and onClick tells this view apart by identity.
		getRightText().setOnClickListener(this);

		mAdapter = new RecentAdapter();
		mListView.setAdapter(mAdapter);
		requestFirstData();
	}

	@Override
	public void onClick(View v) {
		// Compares by reference with the right-hand text view; every other click goes to the base
		// class handler.
		if(v==getRightText()){
			Bundle bundle=new Bundle();
			bundle.putSerializable("choose",mSubjects);
			finishForResult(bundle);
		}else{
			super.onClick(v);
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// Inflates through the container's context rather than the given inflater, so container
		// must be non-null here.
		ViewGroup root=(ViewGroup) LayoutInflater.from(container.getContext())
				.inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container,false);

		mPullToRefreshView=(ExSwipeRefreshLayout) root.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
		mListView=(ListView) root.findViewById(com.valdavio.littleant.student.R.id.list_view);
		mListView.setOnItemClickListener(this);

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentSubjects subject=mAdapter.getItem(position);

	}

	/**
	 * Binds RecentSubjects rows with the holder pattern: each row's views are looked up once when
	 * it is inflated and reused through the view tag.
	 */
	private class RecentAdapter extends EXBaseAdapter<RecentSubjects> {

		private class ViewHolder {
			@ViewInject(touchvg.core.R.id.title)
			private TextView title;
			@ViewInject(com.valdavio.littleant.student.R.id.date)
			private TextView date;
			@ViewInject(touchvg.core.R.id.image)
			private ImageView image;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = LayoutInflater.from(parent.getContext()).inflate(
						com.valdavio.littleant.student.R.layout.ex_homowork_list_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				// The date view is hidden once, at inflation; recycled rows never show it again,
				// so it stays hidden on every row.
				holder.date.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final RecentSubjects recentSubjects = getItem(position);
			holder.title.setText(recentSubjects.getTeacher().getName());

			// Loads the teacher's avatar into the row image through the app's shared BitmapUtils.
			App.getInstance(getActivity()).getBitmapUtils()
					.display(holder.image, recentSubjects.getTeacher().getAvatar());
			return convertView;
		}

	}

	@Override
	public String getTitle(Context context) {
		return "选择老师";
	}

}
