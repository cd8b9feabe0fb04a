/*
 * Lists the current user's duels in a pull-to-refresh list grouped under date headers, and opens a
 * web page for a tapped duel. The views returned by onCreateAbsListView and
 * onCreatePullToRefreshView are the ones found in onCreateContentView, so that method must run
 * first. requestData forwards the supplied request and Pagination to getUserDuelsByType along with
 * the user's ident and the fixed type argument "1". onActivityPrepared attaches DoSubjectAdapter
 * before calling requestFirstData. The adapter decides each row's header by comparing its creation
 * day with the previous row's.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.Duel;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class ArenaFragment extends RequestFragment<Duel> implements
		AdapterView.OnItemClickListener {

	protected ListView mListView;
	private DoSubjectAdapter mAdapter;
	private ExSwipeRefreshLayout mPullToRefreshView;

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void requestData(
			ObjectRequest<Duel, QXResponse<List<Duel>>> objectRequest,
			Pagination pagination) {
		// The pagination arrives from the caller and is passed through unchanged with the request
		// callback.
		String userIdent = App.getInstance(getActivity()).getIdent();
		WebService.getInsance(getActivity()).getUserDuelsByType(objectRequest,
				userIdent, "1", pagination);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup container_view = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				R.layout.ex_homowork_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) container_view
				.findViewById(R.id.pull_to_refresh);

		mListView = (ListView) container_view.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		return container_view;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mPullToRefreshView.setCanRefresh(true);

		mAdapter = new DoSubjectAdapter();
		mListView.setAdapter(mAdapter);

		requestFirstData();

	}

	private class DoSubjectAdapter extends EXBaseAdapter<Duel> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated and its views injected into a new ViewHolder only when no recycled
			// view is given; recycled rows reuse the holder stored as their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.wanzhuan_xiti_list_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			Duel duel = getItem(position);
			String mTitlel = duel.getName();
			// On phones, long titles are shortened to 12 characters
			if (!ScreenUtils.isTablet(ArenaFragment.this.getActivity())) {
				// For example, a 15-character title becomes its first 12 characters plus "...", 15
				// characters in all; tablets always show the full title.
				if (mTitlel.length() > 12) {
					mTitlel = mTitlel.substring(0, 12) + "...";
				}
			}
			holder.title.setText(mTitlel);
			holder.image.setImageResource(R.drawable.icon_duel_new);

			Timestamp date = duel.getCreateTime();
			holder.date.setText(DateUtil.formatPretty(date, false));
			// The time of day is set on every row, while the date text uses DateUtil's pretty form
			// and is hidden again for later rows of the same day.
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            holder.time.setText(sdf1.format(date));
			// Only the first item of each day shows the date header
			if (position > 0) {
				// Days are compared as yyyy-MM-dd strings, so duels at 23:59 and 00:01 land under
				// different headers even though they are minutes apart.
				Duel proItem = getItem(position - 1);
				Duel afItem = getItem(position);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date1 = sdf.format(proItem.getCreateTime());
				String date2 = sdf.format(afItem.getCreateTime());
				// line_head is hidden on every row after the first; same-day and new-day rows
				// differ only in date icon, date text, connecting line and top margin.
				if (date2.equals(date1)) {
					holder.line_head.setVisibility(View.GONE);
					hideToSame(holder);
				} else {
					holder.line_head.setVisibility(View.GONE);
					showToDiff(holder);
				}
			} else {
				holder.line_head.setVisibility(View.VISIBLE);
				showToDiff(holder);
			}

			return convertView;
		}

		/**
		 * Same-day row: hides the date, shows the connecting line and drops the top margin so the
		 * content sits right under the previous row.
		 */
		private void hideToSame(ViewHolder holder) {
			holder.im_date.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
			holder.content_line.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rl_content
					.getLayoutParams();
			// Both helpers set the margin explicitly because a recycled row may still carry the
			// margin of the other state.
			params.topMargin = 0;
			holder.rl_content.setLayoutParams(params);
		}

		/**
		 * New-day row: shows the date icon and text and pushes the content down by the dp_70_80
		 * dimension.
		 */
		private void showToDiff(ViewHolder holder) {
			holder.content_line.setVisibility(View.GONE);
			holder.im_date.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rl_content
					.getLayoutParams();
			params.topMargin = App.getContext().getResources()
					.getDimensionPixelOffset(R.dimen.dp_70_80);
			holder.rl_content.setLayoutParams(params);
		}

		private class ViewHolder {

			@ViewInject(R.id.im_icon)
			private ImageView image;

			@ViewInject(R.id.title)
			private TextView title;
			@ViewInject(R.id.im_date)
			private ImageView im_date;
			@ViewInject(R.id.date)
			private TextView date;

			@ViewInject(R.id.content_line)
			private View content_line;
			@ViewInject(R.id.view_head)
			private View line_head;
			@ViewInject(R.id.rl_content)
			private RelativeLayout rl_content;

            @ViewInject(R.id.tv_time)
            private TextView time;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> v, View view, int p, long id) {
		// The page address is App.PHONE_SERVICE_ROOT followed by /play/duel/{id}/{userId}; a duel
		// with id 5 and user id 7 gives that root plus /play/duel/5/7.
		final Duel duel = mAdapter.getItem(p);
		startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT
				+ "/play/duel/" + duel.getId() + "/" + duel.getUserId()));
	}

}
