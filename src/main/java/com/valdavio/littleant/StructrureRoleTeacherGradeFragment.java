/*
 * Shows a paged list of the grades in the logged-in user's school, lets the user tick any number
 * of them, and submits the ticked grade ids for one role user. The grades passed to the
 * constructor seed the checked map before the first page is requested. Row clicks and the
 * action-bar select-all toggle both edit that same map, and the adapter reads it on every row
 * bind, so the ticks always follow the map. The confirm view sends the map's keys as JSON, and a
 * true result finishes the screen with an isRefresh flag in the result bundle.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.PBGrade;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StructrureRoleTeacherGradeFragment extends RequestFragment<PBGrade>
		implements AdapterView.OnItemClickListener {

	private ListView listView;
	private PbGradeItemAdapter mAdapter;
	private TextView sure;
	private ExSwipeRefreshLayout pull_to_refresh;
	/**
	 * Checked grades keyed by grade id, so a grade that is preselected and then selected again
	 * stays one entry; only the key set is submitted.
	 */
	private Map<Long, PBGrade> mChechedSubjects = new HashMap<>();
	private long roleUserId;
	private List<PBGrade>pbGrades;

	/**
	 * pbGrades may be null or empty, and then no grade starts checked.
	 */
	public StructrureRoleTeacherGradeFragment(long roleUserId, List<PBGrade>pbGrades){
		this.roleUserId=roleUserId;
		this.pbGrades=pbGrades;
	}
	/**
	 * This and onCreatePullToRefreshView return fields that are assigned in onCreateContentView,
	 * so they are null if called before it.
	 */
	@Override
	protected View onCreateAbsListView() {
		return listView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return pull_to_refresh;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.role_teacher_grade_layout,
				container, false);
		pull_to_refresh = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		listView = (ListView) rootView.findViewById(R.id.list_view);
		sure = (TextView) rootView.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return "修改所属年级";
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mAdapter = new PbGradeItemAdapter();
		listView.setAdapter(mAdapter);
		// Seeding happens before requestFirstData, so rows bound from the first page already show
		// the preselected ticks.
		if (pbGrades != null && pbGrades.size() != 0) {
			for (int i = 0; i < pbGrades.size(); i++) {
				mChechedSubjects.put(pbGrades.get(i).getId(), pbGrades.get(i));
			}
		}
		// The right action-bar text also serves as the select-all toggle's state; onClick compares
		// the current text to pick the direction.
		setRightText("全选");
		getRightText().setOnClickListener(this);
		requestFirstData();
	}

	@Override
	public void onClick(View v) {
		if (v == sure) {
			// An empty selection is rejected on the device and no request is sent.
			if (mChechedSubjects.size() == 0) {
				ToastUtils.getInstance(getActivity()).show("请选择年级");
				return;
			} else {
				ArrayList<Long> ids = new ArrayList<Long>();
				// Ids are sent in HashMap iteration order, not in list order.
				ids.addAll(mChechedSubjects.keySet());
				ItemData itemData = new ItemData();
				itemData.setCreateType(5);
				itemData.setRoleUserId(roleUserId);
				itemData.setDatas(ids);
				String json = JSON.toJSONString(itemData);
				WebService.getInsance(getActivity())
						.updateStrcutreRoleUsersExtend(
								new ObjectRequest<Boolean, QXResponse<Boolean>>() {

									@Override
									public void onResponse(
											QXResponse<Boolean> response) {
										super.onResponse(response);
										dismissLoadingDialog();
										// A false result only dismisses the dialog and leaves the
										// screen open.
										if (response.getResult()) {
											ToastUtils.getInstance(
													getActivity()).show("修改成功");
											Bundle bundle = new Bundle();
											bundle.putBoolean("isRefresh", true);
											finishForResult(bundle);
										}
									}

									@Override
									public void onErrorResponse(
											VolleyError error) {
										super.onErrorResponse(error);
										dismissLoadingDialog();
										ToastUtils.getInstance(getActivity())
												.show(error.getMessage());
									}

									@Override
									public void onRequestStart() {
										super.onRequestStart();
										showLoadingDialog();
									}
								}, json);
			}
		} else if (v == getRightText()) {
			// Select-all adds only the grades already loaded into the adapter, so grades on pages
			// not yet fetched stay unticked.
			if (getRightText().getText().toString().equals("全选")) {
				for (int i = 0; i < mAdapter.getDatas().size(); i++) {
					mChechedSubjects.put(mAdapter.getDatas().get(i).getId(),
							mAdapter.getDatas().get(i));
				}
				mAdapter.notifyDataSetChanged();
				setRightText("取消全选");
			} else if (getRightText().getText().toString().equals("取消全选")) {
				// Clearing also drops preselected grades, including any that sit on pages not yet
				// loaded.
				mChechedSubjects.clear();
				setRightText("全选");
			}
			mAdapter.notifyDataSetChanged();
		}
		// The base handler still runs for every clicked view after the local handling.
		super.onClick(v);
	}

	@Override
	protected void requestData(final ObjectRequest<PBGrade, QXResponse<List<PBGrade>>> request,
			Pagination pagination) {
		// School id and page number are sent as strings by concatenating them with an empty
		// string, so page 2 is sent as "2".
		WebService.getInsance(getActivity()).getGradesBySchoolId(request,
				"" + App.getInstance(getActivity()).getLoginUsers().getSchoolId(),"" + pagination.getPageNo());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PBGrade item = mAdapter.getItem(position);
		if (item != null) {
			// Toggles membership: a checked grade is removed and an unchecked one is added, then
			// every visible row is rebound.
			if (mChechedSubjects.containsKey(item.getId())) {
				mChechedSubjects.remove(item.getId());
			} else {
				mChechedSubjects.put(item.getId(), item);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public class PbGradeItemAdapter extends EXBaseAdapter<PBGrade> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The date is hidden and the checkbox shown only when a row is first inflated;
			// recycled rows keep those settings.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.homowork_tongji_list_item_layout, parent,
						false);
				ViewHolder holder = new ViewHolder();
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.date.setVisibility(View.GONE);
				holder.check.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			PBGrade item = getItem(position);
			// Check state is recomputed from the map on each bind, so recycled rows never carry a
			// stale tick; the checkbox does not write back, and all changes go through
			// onItemClick.
			holder.check
					.setChecked(mChechedSubjects.containsKey(item.getId()));
			holder.title.setText(item.getName());
			holder.arrow.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.teacher_note);
			return convertView;
		}

		private class ViewHolder {
			private TextView title, date;
			private ImageView image;
			private ImageView arrow;
			private CheckBox check;
		}
	}

	/**
	 * Request body that fastjson serializes through its getters into createType, roleUserId and
	 * datas.
	 */
	public class ItemData {
		private long createType;
		private long roleUserId;
		private List<Long> datas;

		public long getCreateType() {
			return createType;
		}

		public void setCreateType(long createType) {
			this.createType = createType;
		}

		public long getRoleUserId() {
			return roleUserId;
		}

		public void setRoleUserId(long roleUserId) {
			this.roleUserId = roleUserId;
		}

		public List<Long> getDatas() {
			return datas;
		}

		public void setDatas(List<Long> datas) {
			this.datas = datas;
		}

	}
}
