/*
 * Shows a read-only list of what a Topic whitelists: its classes first, then its users, each
 * non-null entry becoming one row. Rows are built once in init from the Topic given to the
 * constructor, and pull-to-refresh is switched off. The adapter picks a class or user layout per
 * row from the row's type.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.PBGrade;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class YiChaoWhiteNumFragment extends RequestFragment<PBClazz> {
	/**
	 * The pull to refresh view.
	 */
	private ExSwipeRefreshLayout mPullToRefreshView;

	/**
	 * The list view.
	 */
	private ListView listview;

	/**
	 * Source of both whitelists; must be set through the constructor, since init reads it without
	 * a null check.
	 */
	private Topic topic;
	private ChooseAdapter mAdapter;

	public YiChaoWhiteNumFragment(Topic topic) {
		this.topic = topic;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.chosee_not_see_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		listview = (ListView) rootView.findViewById(R.id.list_view);
		listview.setDividerHeight(0);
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
	protected void requestData(ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> clazzTopicRequest, Pagination pagination) {

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		init();
	}

	private void text() {
	}

	/**
	 * Classes are added before users, so all class rows come first in the list; null entries in
	 * either list are skipped.
	 */
	private void init() {
		ArrayList<ItemData> itemDatas = new ArrayList<ItemData>();
		if(topic.getWhiteList()!=null&&topic.getWhiteList().size()!=0){
			for(int i=0;i<topic.getWhiteList().size();i++) {
				if(topic.getWhiteList().get(i)!=null){
					ItemData itemData = new ItemData();
					itemData.setType(1);
					itemData.setPbClazz(topic.getWhiteList().get(i));
					itemDatas.add(itemData);
				}
			}
		}
		if(topic.getWhiteUserList()!=null&&topic.getWhiteUserList().size()!=0){
			for(int i=0;i<topic.getWhiteUserList().size();i++) {
				if(topic.getWhiteUserList().get(i)!=null){
					ItemData itemData = new ItemData();
					itemData.setType(0);
					itemData.setUsers(topic.getWhiteUserList().get(i));
					itemDatas.add(itemData);
				}
			}
		}

		// The list is filled from the topic alone, so refreshing is disabled.
		mPullToRefreshView.setCanRefresh(false);
		mAdapter = new ChooseAdapter();
		listview.setAdapter(mAdapter);
		mAdapter.addAll(itemDatas);
	}

	private class ChooseAdapter extends EXBaseAdapter<ItemData> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when none is recycled; either way the holder is then read
			// back from the row's tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.white_num_item_layout, parent, false);
				holder.tv_title = ((TextView) convertView.findViewById(R.id.title));
				holder.clazzImage = ((ImageView) convertView.findViewById(R.id.clazzImage));
				holder.userAvatar = ((ImageView) convertView.findViewById(R.id.userAvatar));
				convertView.setTag(holder);
			}
			holder = (Holder) convertView.getTag();
			ItemData item = getItem(position);
			// Type 1 shows the class name, prefixed by the grade name and a space when a grade is
			// set, with the class icon in place of an avatar.
			if(item.getType()==1){
			if(item.getPbClazz()!=null){
				PBGrade grade = item.getPbClazz().getGrade();
				if(grade!=null)
					holder.tv_title.setText(grade.getName()+" "+item.getPbClazz().getName());
				else
					holder.tv_title.setText(item.getPbClazz().getName());
				holder.userAvatar.setVisibility(View.GONE);
				holder.clazzImage.setVisibility(View.VISIBLE);
			}
			}else if(item.getType()==0){
				if(item.getUsers()!=null){
					holder.tv_title.setText(item.getUsers().getName());
					holder.userAvatar.setVisibility(View.VISIBLE);
					holder.clazzImage.setVisibility(View.GONE);
					ExUploadImageUtils.getInstance(getActivity()).display(item.getUsers().getAvatar(), holder.userAvatar);
				}
			}
			return convertView;
		}

		private class Holder {
			TextView tv_title;
			//班级
			ImageView clazzImage;
			//用户
			ImageView userAvatar;

		}
	}

	/**
	 * One list row: type 1 holds a PBClazz, type 0 holds a Users, and the adapter reads only the
	 * field that matches the type.
	 */
	private class ItemData{
		private int type;

		private PBClazz pbClazz;

		private Users users;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public PBClazz getPbClazz() {
			return pbClazz;
		}

		public void setPbClazz(PBClazz pbClazz) {
			this.pbClazz = pbClazz;
		}

		public Users getUsers() {
			return users;
		}

		public void setUsers(Users users) {
			this.users = users;
		}
	}
}
