/*
 * Shows competition submissions as a grid of images, lets the user tick up to three, and sends the
 * ticked ones to a wall. The fragment registers on the message connection in onActivityPrepared
 * and removes itself in onDestroy. Incoming "message" commands with an image attachment either
 * update the state of a row already shown or add a new one. checkedIds is shared by the adapter's
 * two click handlers and the to-board button, and stays valid across row recycling. Tapping a cell
 * opens a full-screen viewer that closes when tapped.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 作品展示
 */
@SuppressLint("ValidFragment")
public class CompetitionImageShowFragment extends BaseFragment implements OnWSListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView mGrid;
	private CompetitionImageAdapter mAdapter;
	/**
	 * Keyed by message uuid, so a tick follows the message rather than a recycled row view; the
	 * click handlers cap it at three entries.
	 */
	private Map<String, Message> checkedIds = new HashMap<String, Message>();
	private View toBoard;
	private List<Message> competitionList;

	/**
	 * The list is kept only until onActivityPrepared, which adds its contents to the adapter.
	 */
	public CompetitionImageShowFragment(List<Message> competitionList) {
		this.competitionList = competitionList;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.competition_show_layout, container, false);
		mGrid = (GridView) root.findViewById(R.id.grid);
		toBoard = root.findViewById(R.id.to_board);
		toBoard.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		return root;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Paired with removeWSListener in onDestroy, so onMessage is called only between these two
		// points.
		MsgConnection.getInstance(getActivity()).addWSListener(this);
		mAdapter = new CompetitionImageAdapter();
		mGrid.setAdapter(mAdapter);
		mAdapter.addAll(competitionList);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgConnection.getInstance(getActivity()).removeWSListener(this);
	}

	private class CompetitionImageAdapter extends EXBaseAdapter<Message> {

		private class ViewHolder {
			public ImageView image;
			public CheckBox checkBox;
			public TextView time;
			public View checkContainer;
			public TextView userName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.competition_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.checkContainer = convertView.findViewById(R.id.check_container);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				convertView.setTag(holder);
			}
			// A width of 0 means the row has not been laid out yet, so its height is set later
			// from its width to make a square cell.
			if (convertView.getWidth() == 0) {
				initItemHieght(convertView);
			}
			final Message message = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The checkbox state is read from checkedIds on every bind, because a reused view may
			// still show another message's state.
			if (checkedIds.containsKey(message.getUuid())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// The container and the checkbox run the same toggle, so tapping either one selects or
			// deselects the message.
			holder.checkContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkedIds.containsKey(message.getUuid())) {
						checkedIds.remove(message.getUuid());
					} else {
						// A fourth pick is refused with a toast; notifyDataSetChanged redraws the
						// grid so the checkbox the tap just ticked shows unchecked again.
						if (checkedIds.size() >= 3) {
							ToastUtils.getInstance(getActivity()).show("最多选三张上墙");
							notifyDataSetChanged();
							return;
						}
						checkedIds.put(message.getUuid(), message);
					}
					notifyDataSetChanged();
				}
			});
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkedIds.containsKey(message.getUuid())) {
						checkedIds.remove(message.getUuid());
					} else {
						if (checkedIds.size() >= 3) {
							ToastUtils.getInstance(getActivity()).show("最多选三张上墙");
							notifyDataSetChanged(); 
							return;
						}
						checkedIds.put(message.getUuid(), message);
					}
					notifyDataSetChanged();
				}
			});
			holder.userName.setText(message.getFromUser().getUserName());
			// Shown time is the gap between the submission's creation and the competition's
			// creation, as formatted by DateUtil.getDiffTime.
			holder.time.setText("用时" + DateUtil.getDiffTime(message.getCreateTime().getTime(), message.getCompetition().getCreateTime().getTime()));
			MessageAttachMent attachMent = message.getAttachment();
			if (attachMent != null) {
				App.getInstance(getActivity()).getBitmapUtils().display(holder.image, attachMent.getAddress());
			}
			return convertView;
		}
	}

	/**
	 * Supplies the target type, id and user that onMessage compares incoming messages against.
	 */
	protected MessageToType onCreateMessageToType() {
		return null;
	}

	@Override
	public void onMessage(JsonProtocol protocol) {
		if (protocol.getCommand().equals("message")) {
			Message msg = protocol.getObject("message", Message.class);
			// A message is accepted when either its target type or its target id matches.
			if (msg.getToType() == onCreateMessageToType().getType() || msg.getToId() == onCreateMessageToType().getToId()) {
				MessageAttachMent attachMent = msg.getAttachment();
				if (attachMent != null) {
					// Only attachments of type 1 are handled; others are ignored.
					if (attachMent.getType() == 1) {
						// 当本用户发言时
						if (msg.getFromUser().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
							// The user's own message that is already in the grid with the same
							// uuid gets state 2 and a redraw instead of being added again.
							boolean isSendCache = false;
							for (Message cop : mAdapter.getDatas()) {
								if (cop.getUuid().equals(msg.getUuid())) {
									cop.setState(2);
									isSendCache = true;
									break;
								}
							}
							if (isSendCache) {
								mAdapter.notifyDataSetChanged();
							} else if (msg.getCompetition() != null && (mAdapter.getCount() == 0 || msg.getCompetition().getId() == mAdapter.getItem(0).getCompetition().getId())) {
								mAdapter.add(msg);
							}
						} else {
							// Target type 1 clears badge category 1 and type 4 clears category 2
							// for the target user; other types leave badges alone.
							if (msg.getToType() == 1) {
								BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToUser().getColUid(), 1);
							} else if (msg.getToType() == 4) {
								BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToUser().getColUid(), 2);
							}
							// Another user's message whose uuid is already shown is skipped and
							// changes nothing.
							boolean isSendCache = false;
							for (Message cop : mAdapter.getDatas()) {
								if (cop.getUuid().equals(msg.getUuid())) {
									isSendCache = true;
									break;
								}
							}
							if (!isSendCache && msg.getCompetition() != null && (mAdapter.getCount() == 0 || msg.getCompetition().getId() == mAdapter.getItem(0).getCompetition().getId())) {
								mAdapter.add(msg);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The connection status callbacks do nothing; the grid reacts only to onMessage.
	 */
	@Override
	public void onWarn(String warn) {
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onConnect(boolean isReconnect) {
	}

	@Override
	public void onClick(View v) {
		if (v == toBoard) {
			// With nothing ticked, only a toast is shown and nothing is sent.
			if (checkedIds.size() == 0) {
				ToastUtils.getInstance(getActivity()).show("请先选择上墙的人");
			} else {
				JSONArray array = new JSONArray();
				List<Message> msgs = new ArrayList<Message>();
				// The order of the sent entries follows the HashMap's iteration, not the order in
				// which items were ticked.
				msgs.addAll(checkedIds.values());
				for (Message msg : msgs) {
					MessageAttachMent attachMent = msg.getAttachment();
					// Messages without an attachment are left out, and the protocol is sent only
					// if at least one entry was built.
					if (attachMent != null) {
						JSONObject object = new JSONObject();
						object.put("userName", msg.getFromUser().getUserName());
						object.put("time", DateUtil.getDiffTime(msg.getCreateTime().getTime(), msg.getCompetition().getCreateTime().getTime()));
						object.put("image", msg.getAttachment().getAddress());
						array.add(object);
					}
				}
				if (array.size() > 0) {
					// Goes out over ClazzConnection, not the MsgConnection this fragment listens
					// on, as a "competitionToWall" command with userName, time and image for each
					// entry.
					JsonProtocol protocol = new JsonProtocol("competitionToWall");
					protocol.put("datas", array);
					ClazzConnection.getInstance(getActivity()).send(protocol);
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Message message = mAdapter.getItem(position);
		// An inline full-screen viewer for the tapped submission's image, shown without an action
		// bar.
		addContentFragment(new BaseFragment() {
			private PhotoView photoView;

			@Override
			public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
				ViewGroup root = (ViewGroup) inflater.inflate(R.layout.image_show_layout, container, false);
				photoView = (PhotoView) root.findViewById(R.id.photo_view);
				return root;
			}

			@Override
			protected void onActivityPrepared(Bundle savedInstanceState) {
				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						// A tap anywhere on the photo closes the viewer.
						finish();
					}
				});
				if (message.getAttachment() != null) {
					App.getInstance(getActivity()).getBitmapUtils().display(photoView, message.getAttachment().getAddress());
				}
			}

			@Override
			protected boolean hasActionBar() {
				return false;
			}
		});

	}

	/**
	 * Hides the row until the posted task runs, so it never appears at its unsized height.
	 */
	private void initItemHieght(final View convertView) {
		convertView.setVisibility(View.GONE);
		post(new Runnable() {

			@Override
			public void run() {
				// The height is set equal to the laid-out width, so a 240 px column gives a 240 px
				// tall cell.
				convertView.getLayoutParams().height = convertView.getWidth();
				convertView.setVisibility(View.VISIBLE);
			}
		});
	}
}
