/*
 * Shows a paged list of the current user's exam papers as a timeline, where consecutive rows whose
 * creation dates format to the same pretty date share one date block. In browse mode, tapping a
 * row opens a detail fragment, and the compose button opens an editor. Both child fragments call
 * autoRefreshData when destroyed, so the list reloads on return. A subclass whose isSelect returns
 * true hides the compose button, keeps the tapped row as the single checked paper, and hands it
 * back through finishForResult when the right action-bar text is pressed.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TeacherZuJuanListFragment extends RequestFragment<ExmPaper> implements AdapterView.OnItemClickListener {
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ZuJuanAdapter mAdapter;
	private ListView mListView;
	/**
	 * Checked papers keyed by id; in select mode it holds at most one entry, because onItemClick
	 * clears it before every put.
	 */
	private Map<Long, ExmPaper> mChechedSubjects = new LinkedHashMap<Long, ExmPaper>();
	private LinearLayout zujuan;
	private ImageView zujuanImage;

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_zujuan_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		zujuan = (LinearLayout) rootView.findViewById(R.id.zujuan);
        zujuanImage = (ImageView) rootView.findViewById(R.id.zujuanImage);
        zujuanImage.setImageResource(R.drawable.icon_zujuan_new);
		zujuan.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	public void onClick(View v) {
		if (v == zujuan) {
			// Anonymous subclass so that closing the editor reloads this list.
			startFragment(new TeacherMakeShiJuanFragment() {
				@Override
				public void onDestroy() {
					super.onDestroy();
					TeacherZuJuanListFragment.this.autoRefreshData();
				}
			});
		} else if (v == getRightText()) {
			if (mChechedSubjects.size() > 0) {
				Bundle bundle = new Bundle();
				Set<Entry<Long, ExmPaper>> entries = mChechedSubjects.entrySet();
				ExmPaper exmPaper = null;
				// Walks to the last entry; since select mode stores only one, this is the tapped
				// paper.
				for (Iterator<Entry<Long, ExmPaper>> itr = entries.iterator(); itr.hasNext();) {
					Entry<Long, ExmPaper> entry = itr.next();
					exmPaper = entry.getValue();
				}
				// The result bundle is sent only when a paper was found; otherwise the press does
				// nothing.
				if (exmPaper != null) {
					bundle.putSerializable("shijuan", exmPaper);
					finishForResult(bundle);
				}
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void requestData(ObjectRequest<ExmPaper, QXResponse<List<ExmPaper>>> request, Pagination pagination) {
		// Page number is sent as a string, together with the user identity from App.
		WebService.getInsance(getActivity()).getUserExmPapers(request, App.getInstance(getActivity()).getIdent(),
				pagination.getPageNo() + "");
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The right text gets this fragment as its listener, so that presses reach the
		// getRightText branch of onClick.
		if (isSelect()) {
			getRightLogo().setVisibility(View.GONE);
			setRightText(getString(R.string.sure));
			getRightText().setOnClickListener(this);
			zujuan.setVisibility(View.GONE);
		} else {
			zujuan.setVisibility(View.VISIBLE);
		}
		// The adapter is null only on the first preparation, which also starts the first request;
		// later calls just redraw the existing rows.
		if (mAdapter == null) {
			mPullToRefreshView.setCanRefresh(true);
			mAdapter = new ZuJuanAdapter();
			mListView.setAdapter(mAdapter);
			requestFirstData();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hook for subclasses; returning false here keeps this class in browse mode.
	 */
	protected boolean isSelect() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isSelect()) {
			startFragment(new TeacherZuJuanItemFragment(mAdapter.getItem(position)) {
				@Override
				public void onDestroy() {
					super.onDestroy();
					TeacherZuJuanListFragment.this.autoRefreshData();
				}
			});
		} else {
			// Clearing first makes selection single: tapping row 2 and then row 5 leaves only row
			// 5's paper checked.
			mChechedSubjects.clear();
			ExmPaper mat = mAdapter.getItem(position);
			mChechedSubjects.put(mat.getId(), mat);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds papers to timeline rows, deciding per row whether its date block is shown or merged
	 * with the row above.
	 */
	private class ZuJuanAdapter extends EXBaseAdapter<ExmPaper> {
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holders are built only for newly inflated views; recycled views carry theirs in the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_zujuan_time_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
				holder.content_line = convertView.findViewById(R.id.content_line);
				holder.view_head = convertView.findViewById(R.id.view_head);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ExmPaper exmPaper = getItem(position);
			holder.title.setText(exmPaper.getTitle());

			// Clock time of creation, for example 14:05, shown beside the title.
			SimpleDateFormat f = new SimpleDateFormat("HH:mm");
			holder.tv_time.setText(f.format(exmPaper.getCreateTime()));
			holder.date.setText(DateUtil.formatPretty(exmPaper.getCreateTime(), false));

			// Each row compares its pretty date with the previous row's. If rows 3 and 4 both
			// format to the same date, row 4 hides its date and icon and draws a connecting line
			// instead. Only row 0 shows view_head, because both branches below hide it.
			if (position > 0) {
				ExmPaper proItem = getItem(position - 1);
				// Same paper as exmPaper above, fetched again for the comparison.
				ExmPaper afItem = getItem(position);
				String proTime = DateUtil.formatPretty(proItem.getCreateTime(), false);
				String afTime = DateUtil.formatPretty(afItem.getCreateTime(), false);

				if (afTime.equals(proTime)) {// 与上一条相同
					holder.view_head.setVisibility(View.GONE);
					hideToSame(holder);
				} else {
					holder.view_head.setVisibility(View.GONE);
					showToDiff(holder);
				}
			} else {
				holder.view_head.setVisibility(View.VISIBLE);
				showToDiff(holder);
			}
			return convertView;
		}

		/**
		 * Merged state: no date or icon, connecting line visible, and content pulled up to a zero
		 * top margin.
		 */
		private void hideToSame(ViewHolder holder) {
			holder.date.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.content_line.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
			lp.topMargin = 0;
			holder.rl_content.setLayoutParams(lp);
		}

		/**
		 * Separate state: the date block is shown and content is pushed down by the dp_70_80
		 * dimension. Recycled views can arrive in either state, so each row sets one state
		 * explicitly.
		 */
		private void showToDiff(ViewHolder holder) {
			holder.content_line.setVisibility(View.GONE);
			holder.date.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
			lp.topMargin = App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
			holder.rl_content.setLayoutParams(lp);
		}

		private class ViewHolder {
			private TextView date;
			private TextView tv_time;
			private TextView title;
			private ImageView image;
			private RelativeLayout rl_content;
			private View content_line;
			private View view_head;
		}
	}

}
