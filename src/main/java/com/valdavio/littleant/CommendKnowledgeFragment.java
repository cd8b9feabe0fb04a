/*
 * Shows the logged-in user's recommended knowledge points in a pull-to-refresh list, grouped by
 * day. onCreateContentView inflates the layout and stores the list and refresh views, which
 * onCreateAbsListView and onCreatePullToRefreshView then return to the RequestFragment base.
 * onActivityPrepared must run after that, because it attaches the adapter to those views and
 * starts the first request. requestData issues the web call for the request and pagination it is
 * given. Each row shows the entry's time, a day header when the day changes, and question and
 * material counts that open further screens when tapped.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.KnowledgeClassRecommend;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommendKnowledgeFragment extends RequestFragment<KnowledgeClassRecommend> {
	/**
	 * Assigned in onCreateContentView and null before it, so onActivityPrepared and both view
	 * getters depend on that method having run first.
	 */
	protected ListView mListView;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private CommendKnowledgeAdapter mAdapter;

	@Override
	protected View onCreateAbsListView() {

		return mListView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// Turns on the pull gesture, which the base class receives through
		// onCreatePullToRefreshView.
		mPullToRefreshView.setCanRefresh(true);
		mAdapter = new CommendKnowledgeAdapter();

		mListView.setAdapter(mAdapter);
		// Issued only after the adapter is attached, so the list is ready to show the first page
		// when it arrives.
		requestFirstData();
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void requestData(ObjectRequest<KnowledgeClassRecommend, QXResponse<List<KnowledgeClassRecommend>>> request, Pagination pagination) {
		// With no logged-in user, no web call is made for this request or page; otherwise the
		// user's id and the given pagination are passed on.
		if (App.getInstance(getActivity()).getLoginUsers() != null) {
			WebService.getInsance(getActivity()).getKnowledgeClassRecommend(request, App.getInstance(getActivity()).getLoginUsers().getColUid(),
					pagination);
		}

	}

	/**
	 * Returning null means onCreateContentView adds no header to the list.
	 */
	protected View onCreateHeaderView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
		// When a view is returned, the method is called a second time and that second result is
		// the one added.
		if (onCreateHeaderView(inflater) != null)
			mListView.addHeaderView(onCreateHeaderView(inflater));

		return rootView;
	}

	private class CommendKnowledgeAdapter extends EXBaseAdapter<KnowledgeClassRecommend> {

		private class ViewHolder {
			@ViewInject(com.valdavio.littleant.student.R.id.date)
			private TextView date;
			@ViewInject(com.valdavio.littleant.student.R.id.knowledge_date)
			private TextView knowledge_date;
			@ViewInject(com.valdavio.littleant.student.R.id.knowledge_name)
			private TextView knowledge_name;
			@ViewInject(com.valdavio.littleant.student.R.id.timu_layout)
			private LinearLayout timu_layout;
			@ViewInject(com.valdavio.littleant.student.R.id.cailiao_layout)
			private LinearLayout cailiao_layout;
			@ViewInject(com.valdavio.littleant.student.R.id.timu_name)
			private TextView timu_name;
			@ViewInject(com.valdavio.littleant.student.R.id.resource_name)
			private TextView resource_name;
			@ViewInject(com.valdavio.littleant.student.R.id.date_layout)
			private LinearLayout date_layout;
			@ViewInject(com.valdavio.littleant.student.R.id.line_head)
			private View line_head;
			@ViewInject(com.valdavio.littleant.student.R.id.line_jian)
			private View line_jian;

			@ViewInject(R.id.im_date)
			private ImageView im_date;

		}

		/**
		 * Returning false for every position makes rows non-selectable, so taps are handled only
		 * by the two layout listeners set in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflation and view injection happen once per new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.student.R.layout.knowledge_recommend, parent, false);
				ViewHolder holder = new ViewHolder();

				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final KnowledgeClassRecommend item = getItem(position);
			Date date = timestampToDate(item.getTime());
			// Shows only the time of day in the default locale format; the date part goes into the
			// day header.
			holder.knowledge_date.setText( DateFormat.getTimeInstance().format(date));
			// The day header is shown only for the first item of each day
			if (position > 0) {
				KnowledgeClassRecommend item_bf = getItem(position - 1);
				KnowledgeClassRecommend item_af = getItem(position);
				// Days are compared as formatted date strings, so entries at 09:00 and 17:30 on
				// the same date give equal strings and the header is hidden.
				if (getDayTime(item_af).equals(getDayTime(item_bf))) {
					holder.date_layout.setVisibility(View.GONE);
					holder.im_date.setVisibility(View.GONE);
					holder.line_head.setVisibility(View.GONE);
					holder.line_jian.setVisibility(View.GONE);
				} else {
					holder.date_layout.setVisibility(View.VISIBLE);
					holder.im_date.setVisibility(View.VISIBLE);
					// On later day headers the two line views stay hidden; only position 0 shows
					// them.
					holder.line_head.setVisibility(View.GONE);
					holder.line_jian.setVisibility(View.GONE);
				}
			} else {
				holder.date_layout.setVisibility(View.VISIBLE);
				holder.im_date.setVisibility(View.VISIBLE);
				holder.line_head.setVisibility(View.VISIBLE);
				holder.line_jian.setVisibility(View.VISIBLE);
			}
			holder.date.setText(getDayTime(getItem(position)));
			// The "cl" count feeds the material label and the "tm" count feeds the subject label;
			// a missing key is printed as "null".
			Map tongji = item.getTongji();
			Integer clNum = (Integer) tongji.get("cl");
			Integer tmNum = (Integer) tongji.get("tm");
			holder.timu_name.setText(getString(R.string.subject) + ": " + tmNum + "个");
			holder.resource_name.setText(getString(R.string.material_Science) + ": " + clNum + "个");
			holder.knowledge_name.setText(item.getKnowledgePoint().getDescription());
			// Listeners are set again on every getView because rows are recycled, and each one
			// must capture the current item.
			holder.cailiao_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the resources screen for this knowledge point, with its title replaced
					// by the recommended-resources string.
					startFragment(new KnowledgePPTAndVideoFragment(item.getKnowledgePoint()) {
						@Override
						public String getTitle(Context context) {
							return getString(R.string.recommended_resources);
						}
					});
				}
			});
			holder.timu_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the topic chooser for this knowledge point with its action bar
					// switched on.
					startFragment(new ChooseTopic_Fragment(item.getKnowledgePoint()) {
						
						@Override
						protected boolean hasActionBar() {
							return true;
						}
					});

				}
			});

			return convertView;
		}
	}

	/**
	 * Keeps the same millisecond value; a null timestamp throws a NullPointerException.
	 */
	public static Date timestampToDate(Timestamp tt) {
		return new Date(tt.getTime());
	}

	/**
	 * Returns a date-only string in the default locale, used both as header text and as the key
	 * for grouping rows by day.
	 */
	public static String getDayTime(KnowledgeClassRecommend tt) {
		Date date = timestampToDate(tt.getTime());

		return DateFormat.getDateInstance().format(date);
	}
}
