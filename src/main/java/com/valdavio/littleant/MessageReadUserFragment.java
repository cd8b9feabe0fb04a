/*
 * Lists the users of one message, fetched from the web service by messageUUID and type, in a swipe
 * layout whose pull-to-refresh is turned off. Each non-null response sets the page title from its
 * size: "read" for type "0", "unread" for type "1". The registered OnNotifyIndicatorListener is
 * then told, so the holder can fetch the new title through getTitle.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class MessageReadUserFragment extends RequestFragment<Users> {
	private ListView list_view;
	private ExSwipeRefreshLayout pull_to_refresh;
	private String messageUUID;
	private String type;
	private String title;

	/**
	 * messageUUID and type are passed unchanged to every getMessageReadUsers request.
	 */
	public MessageReadUserFragment(String messageUUID, String type) {
		this.messageUUID = messageUUID;
		this.type = type;
	}

	private MessageUserReadUserAdapter mAdapter;

	/**
	 * Returns the view that onCreateContentView stored, which is null until that method runs.
	 */
	@Override
	protected View onCreateAbsListView() {
		return list_view;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return pull_to_refresh;
	}

	@Override
	protected void requestData(ObjectRequest<Users, QXResponse<List<Users>>> request,
			Pagination pagination) {
		// The pagination argument is not passed on.
		WebService.getInsance(getActivity()).getMessageReadUsers(request,
				messageUUID, type);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.ex_homework_layout, container,
				false);
		pull_to_refresh = (ExSwipeRefreshLayout) rootView
				.findViewById(R.id.pull_to_refresh);
		list_view = (ListView) rootView.findViewById(R.id.list_view);

		return rootView;
	}

	@Override
	protected void responseData(QXResponse response) {
		super.responseData(response);
		// The title follows the result size, so type "0" with 5 users gives 已读成员(5). Any other
		// type leaves the title unchanged, and a null result changes nothing and sends no notice.
		List<Users> result = (List<Users>) response.getResult();
		if (result != null) {
			if ("0".equals(type)) {
				title = "已读成员(" + result.size() + ")";
			} else if ("1".equals(type)) {
				title = "未读成员(" + result.size() + ")";
			}
			if (onNotifyIndicatorListener != null)
				onNotifyIndicatorListener.onNotifyIndicator();
		}
	}

	@Override
	public String getTitle(Context context) {
		// Null until the first non-null response for type "0" or "1".
		return title;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mAdapter = new MessageUserReadUserAdapter();
		list_view.setAdapter(mAdapter);
		// The adapter is attached before the first request, and refresh is then disabled, so the
		// list loads once with no pull-to-refresh.
		requestFirstData();
		pull_to_refresh.setCanRefresh(false);

	}

	public class MessageUserReadUserAdapter extends EXBaseAdapter<Users> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are built only when no recycled view is given. Checkbox and catalog are
			// hidden because the row shows just a name and an avatar.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.contacts_item_layout, parent, false);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.avatar);
				holder.checkbox.setVisibility(View.GONE);
				holder.catalog.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Users item = getItem(position);
			holder.tvTitle.setText(item.getName());
			// The avatar is loaded through App's bitmap loader from the user's avatar value.
			App.getInstance(parent.getContext()).getBitmapUtils()
					.display(holder.avatar, item.getAvatar());
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle, catalog;
			public CheckBox checkbox;
			public CircleImageView avatar;
		}
	}

	private OnNotifyIndicatorListener onNotifyIndicatorListener;

	public void setOnNotifyIndicatorListener(
			OnNotifyIndicatorListener onNotifyIndicatorListener) {
		this.onNotifyIndicatorListener = onNotifyIndicatorListener;
	}

	public interface OnNotifyIndicatorListener {
		public void onNotifyIndicator();
	}
}
