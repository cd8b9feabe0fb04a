/*
 * Keeps a process-wide, uid-unique set of classroom users and shows it as a list whose header line
 * gives the head count. Static methods feed the set from outside and refresh the most recently
 * constructed fragment only while it is added and visible. A hidden fragment catches up when it is
 * shown again. Tapping a row opens a context menu whose items depend on the viewer's roles.
 * Choosing an item sends a kick or punish command over the class connection, and the server's
 * "punish_user" broadcast later updates the rows.
 */
package com.valdavio.littleant;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ErrorInfo;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.UserPunish;
import com.valdavio.littleant.modle.UserRole;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.modle.XunshiUsers;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class ELearningXunshiFragment extends BaseFragment implements
		BaseFragment.OnBroadcastRecieverListener {
	/**
	 * Points at the most recently constructed instance so the static add/remove methods can reach
	 * its adapter; it is nulled in onDestroy.
	 */
	private static ELearningXunshiFragment sKaoQin;
	private ListView mListView;

	/**
	 * One list row. The user id alone defines identity, so two entries with the same colUid count
	 * as the same user in sUsers.
	 */
	public static class KaoQinUsers implements Comparable<KaoQinUsers>,
			Serializable {
		private Users user;
		private boolean online;
		private long userId;
		private boolean JinYan;

		public boolean isJinYan() {
			return JinYan;
		}

		public void setIsJinYan(boolean jinYan) {
			JinYan = jinYan;
		}

		/**
		 * Marks the user as gagged if any punish code equals USER_GAG; for example, codes
		 * [USER_BLACKLIST, USER_GAG] give isJinYan() true.
		 */
		public KaoQinUsers(XunshiUsers xunshiUsers) {
			user = xunshiUsers;
			for (int i = 0; i < xunshiUsers.getPunishCode().size(); i++) {
				if (xunshiUsers.getPunishCode().get(i) == ErrorInfo.USER_GAG) {
					setIsJinYan(true);
				}
			}
			userId = user.getColUid();
		}

		public Users getUser() {
			return user;
		}

		public void setUser(Users user) {
			this.user = user;
		}

		public boolean isOnline() {
			return online;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		/**
		 * Orders by the online flag alone, false before true, so a sort puts offline users first;
		 * Collections.sort is stable, so users with the same flag keep their insertion order.
		 */
		@Override
		public int compareTo(KaoQinUsers another) {
			return Boolean.valueOf(isOnline()).compareTo(
					Boolean.valueOf(another.isOnline()));
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof KaoQinUsers
					&& ((KaoQinUsers) o).getUserId() == getUserId();
		}

		/**
		 * Uses the same high/low 32-bit fold as Long.hashCode, which keeps it consistent with
		 * equals on userId.
		 */
		@Override
		public int hashCode() {
			return (int) (userId ^ (userId >>> 32));
		}
	}

	private class KaoQinAdapter extends EXBaseAdapter<KaoQinUsers> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.xunshi_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.jinYanImage = (ImageView) convertView
						.findViewById(R.id.jinYanImage);
				holder.llBackGround = (LinearLayout) convertView
						.findViewById(R.id.do_homework);
				convertView.setTag(holder);
			}
			final KaoQinUsers kaoqinUser = getItem(position);
			final View actionView = convertView;
			// The listener is set again on every getView because rows are recycled; this keeps the
			// captured kaoqinUser matched to the row now shown.
			actionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionView
							.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

								@Override
								public void onCreateContextMenu(ContextMenu menu,
										View v, ContextMenu.ContextMenuInfo menuInfo) {
									// Each matching role adds its own item: "xunjing" adds kick,
									// "zhanghaoguanli" adds ban and "pindaoguanli" adds gag. With
									// a null or empty role list the menu has no items.
									if (userRoles != null
											&& userRoles.size() != 0) {
										for (int i = 0; i < userRoles.size(); i++) {
											if (userRoles.get(i)
													.getRole()
													.equals("xunjing")) {
												menu.add(
														0,
														menu_tiren,
														1,
														"踢出课堂");
											}
											if (userRoles.get(i)
													.getRole()
													.equals("zhanghaoguanli")) {
												menu.add(
														0,
														menu_fenghao,
														2,
														"封号");
											}
											if (userRoles.get(i)
													.getRole()
													.equals("pindaoguanli")) {
												menu.add(
														0,
														menu_jinyan,
														3,
														"禁言");
											}
										}
									}
									// The row's user travels to onContextItemSelected as a
									// Serializable intent extra on every menu item, which is why
									// KaoQinUsers implements Serializable.
									Intent intent = new Intent();
									intent.putExtra("user", kaoqinUser);
									for (int i = 0; i < menu.size(); i++) {
										menu.getItem(i).setIntent(intent);
									}
								}
							});
					actionView.showContextMenu();
				}
			});
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			if (kaoqinUser.isJinYan()) {
				holder.jinYanImage.setVisibility(View.VISIBLE);
			} else {
				holder.jinYanImage.setVisibility(View.GONE);
			}

			holder.title.setText(kaoqinUser.getUser().getUserName());
			App.getInstance(getActivity())
					.getBitmapUtils()
					.display(holder.avatar, kaoqinUser.getUser().getAvatar());
			return convertView;
		}

		/**
		 * Sorts the backing list before each redraw, so any path that notifies also reorders rows
		 * by online state.
		 */
		@Override
		public void notifyDataSetChanged() {
			Collections.sort(getDatas());
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			private TextView title;
			private TextView state;
			private ImageView avatar;
			private ImageView jinYanImage;
			private LinearLayout llBackGround;
		}
	}

	private static Object lock = new Object();

	/**
	 * Shared by all instances and kept after the view is gone, so users added before the list
	 * exists still appear. The mutating methods hold `lock`. Adding a uid that is already present
	 * returns false and keeps the old entry with its old gag flag.
	 */
	private static LinkedHashSet<KaoQinUsers> sUsers = new LinkedHashSet<KaoQinUsers>() {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(KaoQinUsers object) {
			synchronized (lock) {
				return super.add(object);
			}
		}

		@Override
		public boolean addAll(Collection<? extends KaoQinUsers> collection) {
			synchronized (lock) {
				return super.addAll(collection);
			}
		}

		@Override
		public void clear() {
			synchronized (lock) {
				super.clear();
			}
		}

		@Override
		public boolean remove(Object object) {
			synchronized (lock) {
				return super.remove(object);
			}
		}

		@Override
		public boolean removeAll(Collection<?> collection) {
			synchronized (lock) {
				return super.removeAll(collection);
			}
		}

	};
	private KaoQinAdapter mAdapter;
	private TextView mTitleView;
	/**
	 * Item ids for the context menu; onContextItemSelected compares against these same values.
	 */
	private int menu_jinyan = 0x1;
	private int menu_fenghao = 0x2;
	private int menu_tiren = 0x3;
	private List<UserRole> userRoles;

	/**
	 * The roles passed here decide which context-menu actions a row offers; the no-arg constructor
	 * leaves them null, so rows offer none.
	 */
	public ELearningXunshiFragment(List<UserRole> userRoles) {
		super();
		this.userRoles = userRoles;
		sKaoQin = this;
	}

	public ELearningXunshiFragment() {
		super();
		sKaoQin = this;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.xunshi_layout,
				container, false);
		mListView = (ListView) root.findViewById(R.id.list);
		mTitleView = (TextView) root.findViewById(R.id.title);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static set here means a new instance starts empty until add/addAll run
		// again.
		sUsers.clear();
		sKaoQin = null;
		removeOnBroadcastRecieverListener(this);
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {

		mAdapter = new KaoQinAdapter();
		mListView.setAdapter(mAdapter);
		// Loads whatever was collected into sUsers before this view existed, then registers for
		// broadcasts so punish results reach onMessage.
		mAdapter.addAll(sUsers);
		addOnBroadcastRecieverListener((BaseFragment.OnBroadcastRecieverListener) this);
		setTip("课堂人数" + allCount() + "人");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Updates from the static methods skip a hidden fragment, so showing it rebuilds the
		// adapter from sUsers.
		if (!hidden) {
			synchronized (sUsers) {
				mAdapter.clear();
				mAdapter.addAll(sUsers);
				sKaoQin.setTip("课堂人数 " + allCount() + "人");
			}
		}
	}

	public static int allCount() {
		return sUsers.size();
	}

	/**
	 * Null or empty input does nothing. Otherwise every user is added, duplicates by uid are
	 * dropped by the set, and the visible list is rebuilt in one pass.
	 */
	public static void addAll(List<XunshiUsers> users) {
		if (users != null && users.size() > 0) {
			for (XunshiUsers xunshiUsers : users) {
				sUsers.add(new KaoQinUsers(xunshiUsers));

			}
			if (sKaoQin != null && sKaoQin.isAdded() && sKaoQin.isVisible()) {

				sKaoQin.mAdapter.clear();
				sKaoQin.mAdapter.addAll(sUsers);
				sKaoQin.setTip("课堂人数 " + allCount() + "人");
			}
		}
	}

	public static void add(XunshiUsers user) {
		sUsers.add(new KaoQinUsers(user));

		if (sKaoQin != null && sKaoQin.isAdded() && sKaoQin.isVisible()) {
			sKaoQin.mAdapter.clear();
			sKaoQin.mAdapter.addAll(sUsers);
			sKaoQin.setTip("课堂人数 " + allCount() + "人");
		}
	}

	/**
	 * Looks up the stored instance by uid before removing it from the set, and takes the same
	 * instance out of the adapter.
	 */
	public static void remove(long uid) {
		KaoQinUsers user = getUser(uid);
		if (user != null) {
			sUsers.remove(user);
		}
		if (sKaoQin != null && sKaoQin.isAdded() && sKaoQin.isVisible()) {
			sKaoQin.mAdapter.remove(user);
			sKaoQin.mAdapter.notifyDataSetChanged();
		}
		if (allCount() >= 0) {
			if (sKaoQin != null && sKaoQin.isAdded() && sKaoQin.isVisible()) {
				sKaoQin.setTip("课堂人数 " + allCount() + "人");
			}
		}
	}

	public static void clear() {
		synchronized (sUsers) {
			sUsers.clear();
			if (sKaoQin != null && sKaoQin.isAdded() && sKaoQin.isVisible()) {
				sKaoQin.mAdapter.clear();
				sKaoQin.setTip("课堂人数 " + allCount() + "人");
			}
		}
	}

	private void setTip(String tip) {
		mTitleView.setText(tip);
	}

	/**
	 * Linear scan by uid; returns null when no entry matches.
	 */
	private static KaoQinUsers getUser(long uid) {
		synchronized (sUsers) {
			Iterator<KaoQinUsers> iterator = sUsers.iterator();
			while (iterator.hasNext()) {
				KaoQinUsers users = iterator.next();
				if (users.getUserId() == uid) {
					return users;
				}
			}
		}
		return null;
	}

	public void onMessage(JsonProtocol protocol) {
		if (protocol.getCommand().equals("punish_user")) {
			UserPunish userPunish = protocol.getObject("userPunish",
					UserPunish.class);
			if (userPunish != null) {
				// USER_GAG sets the gag flag on the matching rows. USER_BLACKLIST removes the user
				// from the set and the list. Either case closes the loading dialog opened when the
				// command was sent.
				if (userPunish.getPunishCode() == ErrorInfo.USER_GAG) {
					dismissLoadingDialog();
					ToastUtils.getInstance(getActivity()).show("禁言成功");
					for (int i = 0; i < mAdapter.getDatas().size(); i++) {
						if (userPunish.getUser().getColUid() == mAdapter
								.getItem(i).getUserId()) {
							mAdapter.getItem(i).setIsJinYan(true);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else if (userPunish.getPunishCode() == ErrorInfo.USER_BLACKLIST) {
					dismissLoadingDialog();
					ToastUtils.getInstance(getActivity()).show("封号成功");
					for (int i = 0; i < mAdapter.getDatas().size(); i++) {
						if (userPunish.getUser().getColUid() == mAdapter
								.getItem(i).getUserId()) {
							remove(userPunish.getUser().getColUid());
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	public void onReceive(JsonProtocol data) {
		onMessage(data);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		KaoQinUsers user = (KaoQinUsers) item.getIntent().getSerializableExtra("user");
		// Kick removes the user locally before sending "pushKickOff". Gag and ban send
		// "punish_user" with the logged-in uid, target id and punish code, and wait for the
		// broadcast. Only gag adds a punishtime of "1".
		if (item.getItemId() == menu_tiren) {
			remove(user.getUserId());
			JsonProtocol pro = new JsonProtocol("pushKickOff");
			pro.put("uid", user.getUserId());
			ClazzConnection.getInstance(getActivity()).send(pro);
		} else if (item.getItemId() == menu_jinyan) {
			JsonProtocol jsonProtocol = new JsonProtocol("punish_user");
			jsonProtocol.put("uid", "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
			jsonProtocol.put("toId", "" + user.getUserId());
			jsonProtocol.put("punish", "" + ErrorInfo.USER_GAG);
			jsonProtocol.put("punishtime", "1");
			showLoadingDialog();
			ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
		} else if (item.getItemId() == menu_fenghao) {
			JsonProtocol jsonProtocol = new JsonProtocol("punish_user");
			jsonProtocol.put("uid", "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
			jsonProtocol.put("toId", "" + user.getUserId());
			jsonProtocol.put("punish", "" + ErrorInfo.USER_BLACKLIST);
			showLoadingDialog();
			ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
		} else {
			// Returning false lets other handlers process menu ids this fragment did not create.
			handled = false;
		}
		return handled;
	}

}
