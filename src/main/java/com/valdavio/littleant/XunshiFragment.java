/*
 * Keeps one shared, de-duplicated roster of users present in a classroom and shows it as a list
 * with a head-count title and a tap-to-punish context menu. The static add, addAll, remove and
 * clear methods change the shared set and, only when the most recently constructed instance is
 * attached and visible, rebuild its adapter and title; a hidden instance catches up in
 * onHiddenChanged. Menu choices send kick or punish_user commands over the class websocket
 * connection. Server punish_user replies arrive in onMessage, which closes the loading dialog and
 * marks or drops the affected user. onActivityPrepared must run before any static refresh or
 * message reaches the view, because it creates the adapter.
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
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class XunshiFragment extends BaseFragment implements OnWSListener {

	private ListView mListView;
	private KaoQinAdapter mAdapter;
	private TextView mTitleView;
	/**
	 * Shared monitor taken by the overridden mutating methods of sUsers, so adds and removes from
	 * different threads do not interleave.
	 */
	private static Object lock = new Object();
	/**
	 * The most recently constructed instance; static methods push roster changes only to it, and
	 * onDestroy nulls it.
	 */
	private static XunshiFragment sKaoQin;
	private List<UserRole> userRoles;
	/**
	 * Membership follows KaoQinUsers.equals, which compares userId only, so re-adding a user
	 * already present returns false and keeps the earlier entry with its flags; iteration keeps
	 * first-insertion order.
	 */
	private static LinkedHashSet<KaoQinUsers> sUsers = new LinkedHashSet<XunshiFragment.KaoQinUsers>() {

		private static final long serialVersionUID = 1L;

		public boolean add(KaoQinUsers object) {
			synchronized (lock) {
				return super.add(object);
			}
		}

		public void clear() {
			synchronized (lock) {
				super.clear();
			}
		}

		public boolean addAll(java.util.Collection<? extends KaoQinUsers> collection) {
			synchronized (lock) {
				return super.addAll(collection);
			}
		}

		public boolean remove(Object object) {
			synchronized (lock) {
				return super.remove(object);
			}
		}

		public boolean removeAll(java.util.Collection<?> collection) {
			synchronized (lock) {
				return super.removeAll(collection);
			}
		}

	};
	/**
	 * Used both as menu item ids and as the values matched in onContextItemSelected, so each must
	 * stay distinct.
	 */
	private int menu_jinyan = 1;
	private int menu_fenghao = 2;
	private int menu_tiren = 3;

	/**
	 * The roles decide which punish items the context menu offers; the no-argument constructor
	 * leaves userRoles null, so no items are added.
	 */
	public XunshiFragment(List<UserRole> userRoles) {
		this.userRoles = userRoles;
		sKaoQin = this;
	}

	public XunshiFragment() {
		sKaoQin = this;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.xunshi_layout, container, false);
		mListView = (ListView) vg.findViewById(R.id.list);
		mTitleView = (TextView) vg.findViewById(R.id.title);
		return vg;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	/**
	 * Clearing here empties the head count for every later instance. The websocket listener is
	 * removed here as well.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		sUsers.clear();
		sKaoQin = null;
		ClazzConnection.getInstance(getActivity()).removeWSListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Static updates skip a hidden instance, so showing it again reloads the adapter and title
		// from the shared set.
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
	 * Null or empty input changes nothing, not even the title; each entry is wrapped, and
	 * duplicates by user id are dropped by the set.
	 */
	public static void addAll(List<XunshiUsers> users) {
		if (users != null && users.size() > 0) {
			for (XunshiUsers u : users) {
				sUsers.add(new KaoQinUsers(u));
			}
			// The adapter is cleared and refilled from the whole set instead of appending, so the
			// list order matches the set's insertion order.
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
	 * Looks up the entry by id first, because the set and adapter remove by equals on a
	 * KaoQinUsers object.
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
		if (allCount() >= 0 && sKaoQin != null && sKaoQin.isAdded() && sKaoQin.isVisible())
			sKaoQin.setTip("课堂人数 " + allCount() + "人");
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
	 * Linear scan under the sUsers monitor; returns the first entry whose userId equals uid, or
	 * null when none does.
	 */
	private static KaoQinUsers getUser(long uid) {
		synchronized (sUsers) {
			Iterator<KaoQinUsers> it = sUsers.iterator();
			KaoQinUsers u = null;
			while (it.hasNext()) {
				u = it.next();
				if (u.getUserId() == uid) {
					return u;
				}
			}
			u = null;
			return u;
		}

	}

	/**
	 * Rows for the roster; each row's click opens a context menu built from userRoles with the
	 * row's user attached.
	 */
	private class KaoQinAdapter extends EXBaseAdapter<KaoQinUsers> {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xunshi_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);

			}
			final KaoQinUsers kaoqinUser = getItem(position);

			final View actionView = convertView;
			// The context-menu listener is set on click, then showContextMenu builds the menu at
			// once, so every open uses the current item and roles.
			actionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
							// Each role entry is checked against three role strings; holding
							// several matching roles adds several items, ordered by the third
							// menu.add argument.
							if (userRoles != null && userRoles.size() != 0) {
								for (int i = 0; i < userRoles.size(); i++) {
									if (userRoles.get(i).getRole().equals("xunjing"))
										menu.add(0, menu_tiren, 1, "踢出课堂");
									if (userRoles.get(i).getRole().equals("zhanghaoguanli"))
										menu.add(0, menu_fenghao, 2, "封号");
									if (userRoles.get(i).getRole().equals("pindaoguanli"))
										menu.add(0, menu_jinyan, 3, "禁言");
								}
							}
							// One intent carrying the serialized user goes on every item, so
							// onContextItemSelected can read back which row was chosen.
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
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Set explicitly in both branches because convertView may be a recycled row showing
			// another user's mark.
			if (kaoqinUser.isJinYan()) {
				holder.jinYanImage.setVisibility(View.VISIBLE);
			} else {
				holder.jinYanImage.setVisibility(View.GONE);
			}
			holder.title.setText(kaoqinUser.getUser().getUserName());
			App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar, kaoqinUser.getUser().getAvatar());
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.do_homework)
			private LinearLayout llBackGround;
			@ViewInject(org.webrtc.R.id.title)
			private TextView title;
			@ViewInject(R.id.avatar)
			private ImageView avatar;
			@ViewInject(R.id.state)
			private TextView state;
			/**
			 * 禁言标志
			 */
			@ViewInject(R.id.jinYanImage)
			private ImageView jinYanImage;

		}

		/**
		 * Sorts by KaoQinUsers.compareTo before redrawing; Collections.sort is stable, so users
		 * with the same online flag keep their current order.
		 */
		@Override
		public void notifyDataSetChanged() {
			Collections.sort(getDatas());
			super.notifyDataSetChanged();
		}

	}

	/**
	 * Only punish_user replies are handled; they close the loading dialog opened by
	 * onContextItemSelected and apply the punishment to the list.
	 */
	@Override
	public void onMessage(JsonProtocol protocol) {
		if (protocol.getCommand().equals("punish_user")) {
			UserPunish userPunish = protocol.getObject("userPunish", UserPunish.class);
			if (userPunish != null) {
				if (userPunish.getPunishCode() == ErrorInfo.USER_GAG) {
					dismissLoadingDialog();
					ToastUtils.getInstance(getActivity()).show("禁言成功");
					// Every adapter row with the punished uid is flagged as gagged and the list
					// re-sorted, so the gag icon appears.
					for (int i = 0; i < mAdapter.getDatas().size(); i++) {
						if (userPunish.getUser().getColUid() == mAdapter.getItem(i).getUserId()) {
							mAdapter.getItem(i).setIsJinYan(true);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else if (userPunish.getPunishCode() == ErrorInfo.USER_BLACKLIST) {
					dismissLoadingDialog();
					ToastUtils.getInstance(getActivity()).show("封号成功");
					// A blacklisted user is removed through the static remove, which drops them
					// from both the shared set and the visible adapter.
					for (int i = 0; i < mAdapter.getDatas().size(); i++) {
						if (userPunish.getUser().getColUid() == mAdapter.getItem(i).getUserId()) {
							remove(userPunish.getUser().getColUid());
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	}

	@Override
	public void onWarn(String protocol) {

	}

	@Override
	public void onError(String protocol) {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onConnect(boolean reconnectSuccess) {

	}

	/**
	 * The adapter must exist before the listener is registered, because onMessage and the static
	 * refresh methods touch mAdapter.
	 */
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new KaoQinAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.addAll(sUsers);
		ClazzConnection.getInstance(getActivity()).addWSListener(this);
		setTip("课堂人数" + allCount() + "人");
	}

	/**
	 * Roster entry that wraps a Users; identity is userId alone, so equals and hashCode agree with
	 * the set's de-duplication.
	 */
	public static class KaoQinUsers implements Comparable<KaoQinUsers>, Serializable {

		private Users user;
		private boolean online;
		private long userId;
		private boolean JinYan;

		public boolean isJinYan() {
			return JinYan;
		}

		public void setIsJinYan(boolean jinYan) {
			this.JinYan = jinYan;
		}

		/**
		 * Gagged is true when any punish code from the server equals USER_GAG; userId is copied
		 * from the wrapped user's col uid.
		 */
		public KaoQinUsers(XunshiUsers xunshiUsers) {
			this.user = xunshiUsers;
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
		 * Boolean ordering puts false first, so offline users sort ahead of online ones.
		 */
		@Override
		public int compareTo(KaoQinUsers another) {
			return Boolean.valueOf(isOnline()).compareTo(another.isOnline());
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof KaoQinUsers && ((KaoQinUsers) o).getUserId() == getUserId();
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit id into an int the same way Long.hashCode does; for userId 5 the
			// result is 5.
			return (int) (userId ^ (userId >>> 32));
		}

	}

	/**
	 * The user comes back from the intent attached in onCreateContextMenu; unmatched ids return
	 * false so other handlers may take the item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		KaoQinUsers user = (KaoQinUsers) item.getIntent().getSerializableExtra("user");

		// Kicking removes the user locally at once and sends pushKickOff with no loading dialog,
		// unlike the two punish choices, which wait for onMessage.
		if (item.getItemId() == menu_tiren) {
			remove(user.getUserId());
			JsonProtocol pro = new JsonProtocol("pushKickOff");
			pro.put("uid", user.getUserId());
			ClazzConnection.getInstance(getActivity()).send(pro);
		} else if (item.getItemId() == menu_jinyan) {
			// 禁言
			JsonProtocol jsonProtocol = new JsonProtocol("punish_user");
			jsonProtocol.put("uid", "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
			jsonProtocol.put("toId", "" + user.getUserId());
			jsonProtocol.put("punish", "" + ErrorInfo.USER_GAG);
			// Only the gag request carries a punish time; the blacklist request below sends none.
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
			return false;
		}
		return true;
	}
}
