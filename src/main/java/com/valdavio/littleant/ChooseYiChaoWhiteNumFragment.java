/*
 * Lets the user choose which of their classes can see something, and optionally keep a list of
 * individual users who are allowed to see it. A header above the class list offers "whole class"
 * and "partial" radio buttons, which exclude each other by hand, plus a title that opens a contact
 * picker and a count that opens the chosen-user list. Checked classes are kept in checkclazz by id
 * and the chosen users in mChooseWhiteUserList. Both are seeded by the constructor and both are
 * handed to finish4Result when the user taps "sure". The adapter is built in init, and the radio
 * listeners use it, so they must not fire before init has run.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择可看已抄人Fragment
 */
public class ChooseYiChaoWhiteNumFragment extends
		RequestFragment<PBClazz> implements AdapterView.OnItemClickListener {
	/**
	 * 控件的引用
	 */
	private LinearLayout yichaoSelect;

	private TextView title;// title
	private TextView selectNum;// 已选人数
	private LinearLayout ll_choose_all;// 全班可见
	private RadioButton rb_all;// 全班
	private RadioButton rb_bufen;// 部分
	private LinearLayout ll_choose_bufen;// 部分按钮
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView listview;
	/**
	 * Maps class id to class, so checking the same class twice keeps a single entry. The adapter
	 * reads it for checkbox state.
	 */
	private HashMap<Long, PBClazz> checkclazz = new HashMap<Long, PBClazz>();
	/**
	 * Users chosen through the contact picker. Only entries whose type is 0 are passed back to the
	 * picker screens.
	 */
	private List<ShareUser> mChooseWhiteUserList = new ArrayList<ShareUser>();// 选中的白名单

	/**
	 * 班级列表
	 */
	private ChooseAdapter mAdapter;

	/**
	 * 构造方法,初始化已选班级和白名单用户
	 * 
	 * @param unCopyediters
	 *            已经选择的可见班级
	 * @param whiteUsers
	 *            已经选择的白名单用户
	 */
	public ChooseYiChaoWhiteNumFragment(List<PBClazz> unCopyediters,
			List<ShareUser> whiteUsers) {
		// whiteUsers must not be null because addAll is called on it without a check.
		if (unCopyediters != null && unCopyediters.size() != 0)
			initChecked(unCopyediters);
		mChooseWhiteUserList.addAll(whiteUsers);
	}

	/**
	 * 已经选择的可见人数，在fragment激活后用来初始化数据
	 * 
	 */
	private void initCheckedUser() {
		// Only refreshes the count text. The users themselves were already copied in by the
		// constructor.
		notifySelectNum();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(
				R.layout.chosee_not_see_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		listview = (ListView) rootView.findViewById(R.id.list_view);
		listview.setDividerHeight(0);//取消分割线
		
		// 头视图
		View headView = inflater.inflate(
				R.layout.choose_yichao_all_see_layout,
				listview, false);
		// The header is not selectable, so its clicks do not reach onItemClick. List positions are
		// shifted by one, which is why onItemClick asks the parent for the item.
		listview.addHeaderView(headView, null, false);
		rb_bufen = (RadioButton) headView.findViewById(R.id.rb_bufen);
		title = (TextView) headView.findViewById(R.id.title);
		selectNum = (TextView) headView.findViewById(R.id.selectNum);
		rb_all = (RadioButton) headView.findViewById(R.id.rb_all);
		ll_choose_bufen = (LinearLayout) headView
				.findViewById(R.id.ll_bufen_see);
		ll_choose_all = (LinearLayout) headView
				.findViewById(R.id.ll_choose_all);
		yichaoSelect = (LinearLayout) headView
				.findViewById(R.id.yichaoSelect);

		ll_choose_all.setOnClickListener(this);
		ll_choose_bufen.setOnClickListener(this);

		selectNum.setOnClickListener(this);
		title.setOnClickListener(this);

		// The two radio buttons exclude each other only through these listeners: each one clears
		// the other when it becomes checked.
		rb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// "Whole class" hides the partial-selection area and every row's content section.
				if (isChecked) {// 全部
					rb_bufen.setChecked(false);
					yichaoSelect.setVisibility(View.GONE);
					mAdapter.setisShow(false);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		rb_bufen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rb_all.setChecked(false);
					yichaoSelect.setVisibility(View.VISIBLE);
					mAdapter.setisShow(true);

				}
				// The list is refreshed even when this button becomes unchecked, for example after
				// "whole class" clears it.
				mAdapter.notifyDataSetChanged();
			}
		});

		return rootView;
	}

	@Override
	protected View onCreateAbsListView() {
		return listview;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void requestData(ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> request, Pagination pagination) {
		// The classes are loaded for the logged-in user's uid, and the pagination argument is not
		// forwarded.
		WebService.getInsance(getActivity()).getClazzesByUserId(request, App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
	}


	@Override
	public String getTitle(Context context) {
		return "谁可以看";
	} 

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		//禁止刷新
		mPullToRefreshView.setCanRefresh(false);
		if (mChooseWhiteUserList != null && mChooseWhiteUserList.size() != 0)
			initCheckedUser();// 为选择的人数赋值

		init();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the views are compared against this
		// fragment's own header controls.
		super.onClick(v);
		if (v == getRightText()) {
			// 点击sure按钮
			parseId2Finish();
		}

		else if (v == ll_choose_all) {
			// 全班可见
			boolean check = rb_all.isChecked();
			if (!check) {
				// Since check is false inside this branch, the button becomes checked. Tapping an
				// area that is already checked does nothing.
				rb_all.setChecked(check ? false : true);
			}
		} else if (v == ll_choose_bufen) {
			boolean check = rb_bufen.isChecked();
			// When "partial" is already on, a tap shows or hides the rows' content sections.
			// Otherwise the tap just turns "partial" on.
			if (check) {
				boolean b = mAdapter.getisShow();
				mAdapter.setisShow(b ? false : true);
				mAdapter.notifyDataSetChanged();
			} else {
				rb_bufen.setChecked(check ? false : true);
			}
		} else if (v == title) {
			// 标题 跳到选择联系人
			Map<Long, ShareUser> mChooseWhiteUserMap = new LinkedHashMap<>();
			for (int i = 0; i < mChooseWhiteUserList.size(); i++) {
				if (mChooseWhiteUserList.get(i).getType() == 0) {
					mChooseWhiteUserMap.put(mChooseWhiteUserList.get(i)
							.getUser().getColUid(), mChooseWhiteUserList.get(i));
				}
			}
			startFragment(new SelectContactsFragment(mChooseWhiteUserMap, 1) {
				@Override
				protected void finishForResult(Bundle bundle) {
					super.finishForResult(bundle);
					List<ShareUser> users = (List<ShareUser>) bundle
							.getSerializable("shareUsers");
					// A null or empty result keeps the previous selection. Any other result
					// replaces it and switches the mode to "partial".
					if (users == null || users.size() == 0)
						return;
					mChooseWhiteUserList.clear();

					mChooseWhiteUserList.addAll(users);
					rb_all.setChecked(false);
					rb_bufen.setChecked(true);
					notifySelectNum();
				}
			});
		} else if (v == selectNum) {
			// 已选按钮
			if (mChooseWhiteUserList.size() == 0)
				ToastUtils.getInstance(getActivity()).show("暂没有选人!");
			else {
				Map<Long, ShareUser> mChooseWhiteUserMap = new LinkedHashMap<>();
				for (int i = 0; i < mChooseWhiteUserList.size(); i++) {
					if (mChooseWhiteUserList.get(i).getType() == 0) {
						mChooseWhiteUserMap.put(
								mChooseWhiteUserList.get(i).getUser()
										.getColUid(), mChooseWhiteUserList
										.get(i));
					}
				}
				startFragment(new UserChooseFragment(mChooseWhiteUserMap) {
					@Override
					public void notifyContacts(ShareUser share) {
						// Removing a user on the chosen-user screen removes it here too and
						// updates the count.
						if (mChooseWhiteUserList.contains(share)) {
							mChooseWhiteUserList.remove(share);
							notifySelectNum();
						}
					}
				});
			}
		}
	}

	/**
	 * 刷新已选人数显示
	 */
	public void notifySelectNum() {
		// For example, three chosen users give "已选3人".
		selectNum.setText("已选" + mChooseWhiteUserList.size() + "人");
	}

	/**
	 * 班级列表方法适配器
	 */
	private class ChooseAdapter extends
			EXBaseAdapter<PBClazz> {

		/**
		 * Controls whether every row shows its ll_content section. It is applied to all rows on
		 * the next bind, so each change needs notifyDataSetChanged.
		 */
		private boolean isShow;

		/**
		 * 是否显示列表项内容
		 * 
		 * @param isShow
		 */
		public void setisShow(boolean isShow) {
			this.isShow = isShow;
		}

		/**
		 * 获取是否显示列表项内容
		 * 
		 * @return
		 */
		public boolean getisShow() {
			return isShow;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.chosse_no_see_item_layout,
								parent, false);
				holder.ck = (CheckBox) convertView.findViewById(R.id.check);
				holder.tv_title = (TextView) convertView.findViewById(R.id.title);
				holder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_content);

				convertView.setTag(holder);
			}
			holder = (Holder) convertView.getTag();
			PBClazz clazz = getItem(position);
			
			// The title is the grade name followed by the class name. Without a grade, only the
			// class name is shown.
			if (clazz.getGrade() != null) {
				String d = clazz.getGrade().getName();
				holder.tv_title
						.setText(d + clazz.getName());
			} else {
				holder.tv_title.setText(clazz.getName());
			}

			if (isShow)
				holder.ll_content.setVisibility(View.VISIBLE);
			else
				holder.ll_content.setVisibility(View.GONE);

			// The checkbox reflects membership in checkclazz, looked up by class id.
			holder.ck.setChecked(checkclazz.containsKey(clazz.getId()));
			return convertView;
		}

		private class Holder {
			CheckBox ck;
			TextView tv_title;
			LinearLayout ll_content;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition accounts for the header view, so the position maps to the right class.
		PBClazz item = (PBClazz) parent.getItemAtPosition(position);
		if (checkclazz.containsKey(item.getId())) {
			checkclazz.remove(item.getId());
		} else {
			checkclazz.put(item.getId(), item);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化已选择班级
	 * 
	 * @param unCopyediters
	 */
	private void initChecked(List<PBClazz> unCopyediters) {
		int size = unCopyediters.size();
		// Classes with the same id collapse into one entry, and the later one is kept.
		for (int i = 0; i < size; i++) {
			PBClazz pbClazz = unCopyediters.get(i);
			long id = pbClazz.getId();
			checkclazz.put(id, pbClazz);
		}
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		getRightLogo().setVisibility(View.GONE);
		getRightText().setVisibility(View.VISIBLE);
		getRightText().setText(getString(R.string.sure));
		getRightText().setOnClickListener(this);

		mAdapter = new ChooseAdapter();
		listview.setOnItemClickListener(this);
		listview.setAdapter(mAdapter);
		// The adapter is attached before the first request so that the loaded classes have a list
		// to appear in.
		requestFirstData();
		//默认选择部分可见
		yichaoSelect.setVisibility(View.VISIBLE);
		// The rows' content sections start visible, which matches the partial-selection area being
		// shown.
		mAdapter.setisShow(true);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 收集选中的班级并返回结果
	 */
	private void parseId2Finish() {
		if (checkclazz.size() == 0)
			EXToastUtils.getInstance(getActivity()).show("请选择可见班级");
		else {
			// The chosen classes come back in HashMap key order, which need not match the list
			// order.
			Set<Long> strings = checkclazz.keySet();
			List<PBClazz> chooseClazz = new ArrayList<>();
			for (Long s : strings) {
				PBClazz pbClazz = checkclazz.get(s);
				chooseClazz.add(pbClazz);
			}
			finish4Result(chooseClazz, mChooseWhiteUserList);
		}
	}

	/**
	 * 子类可以重写这个方法向父fragment传数据 This metode should be override!
	 * 
	 * @param chooseClazz
	 *            选择的班级
	 * @param mChooseWhiteUserList2
	 *            选择的白名单用户
	 */
	public void finish4Result(List<PBClazz> chooseClazz,
			List<ShareUser> mChooseWhiteUserList2) {
		// The default only closes the screen, so the selections reach a caller only through an
		// override.
		finish();
	}

}
