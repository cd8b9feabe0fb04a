/*
 * Shows a chat tab that wraps the parent ChatFragment's content view with a floating publish
 * button and addresses every outgoing message to target type 3 with the id passed to the
 * constructor. Tapping publish opens one of two composers. If isShowGongPingSendDialog returns
 * true, it opens an inline popup editor. Otherwise it launches
 * StudentElearningMessageInputActivity for a result. Result codes 10, 11, 20 and 30 route to the
 * photo, audio, text and emoji builders, and each builder fills a Message and passes it to one of
 * the parent's send methods. The tag flag and the publish button's clickability are shared between
 * onClick, the popup's dismiss listener and onActivityResult, and the hideTabWidget and
 * showTabWidget broadcasts are paired across them.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.CompetitionUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SoftKeyBoardListener;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.BackEditText;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lantavel.bean.EmoticonBean;
import com.lantavel.utils.Utils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class StudentElearningGongpingFragment extends ChatFragment implements
		View.OnClickListener {

	/**
	 * Floating button from gongping_layout; it is hidden while the input activity is open and
	 * shown again once a result arrives.
	 */
	private View mPublish;
	/**
	 * Used as the toId of every message target; it stays 0 when the no-argument constructor is
	 * used.
	 */
	private long mVid;

	private Pagination mPager = new Pagination();
	/**
	 * When false, onClick only shows a toast and opens no composer; setIsClickPublish sets it in
	 * the inverse sense.
	 */
	private boolean isClick = true;

	public StudentElearningGongpingFragment() {

	}

	/**
	 * Stores the target id; the non-default constructor is why the ValidFragment lint check is
	 * suppressed.
	 */
	public StudentElearningGongpingFragment(long vid) {
		this.mVid = vid;
	}

	@Override
	public String getTitle(Context context) {
		return "公屏";
	}

	/**
	 * Builds a new target on each call, with type 3 and toId mVid; with type 3, the builders'
	 * checks for types 1 and 4 set neither a toUser nor a chat group.
	 */
	@Override
	protected MessageToType onCreateMessageToType() {
		MessageToType toType = new MessageToType();
		toType.setType(3);
		toType.setToId(mVid);
		return toType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		// Inflated without attaching; the parent's content view is appended afterwards, so
		// bringToFront is needed to keep the publish button above the later child.
		ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.gongping_layout, container, false);
		mPublish = layout.findViewById(R.id.publish);
		View contentView = super.onCreateContentView(inflater, container);
		// The parent's own tool bar is hidden, so sending goes only through the publish button.
		contentView.findViewById(R.id.tool_bar).setVisibility(View.GONE);
		layout.addView(contentView);
		mPublish.bringToFront();
		mPublish.setOnClickListener(this);
		RelativeLayout.LayoutParams params;
		params = (RelativeLayout.LayoutParams) mPublish
				.getLayoutParams();
		 // Class mode 1 lifts the button by dp_100 and any other mode by dp_20, as the bottom
		 // margin of its RelativeLayout params.
		 if (App.getInstance(getActivity()).getClassMode() == 1) {
			 params.bottomMargin = getResources().getDimensionPixelSize(it.liuting.imagetrans.R.dimen.dp_100);

		 } else
			 params.bottomMargin = getResources().getDimensionPixelSize(it.liuting.imagetrans.R.dimen.dp_20);
		mPublish.setLayoutParams(params);
		return layout;
	}

	/**
	 * Stores the inverse of the argument. Passing true blocks publishing and dismisses any open
	 * popup editor; passing false allows publishing again.
	 */
	public void setIsClickPublish(boolean isClick) {
		this.isClick = !isClick;

		if (isClick) {
			if (downLoadWindow != null) {
				downLoadWindow.dismiss();
				downLoadWindow = null;
			}
		}

	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	@SuppressLint("WrongConstant")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onClick(View v) {
		if (isClick == false) {
			ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_teacher_has_opened_the_gag));
			return;
		}
		// The tag flag and the disabled button block a second popup or activity launch from
		// repeated taps. Both are restored in the popup's dismiss listener, only while the
		// activity is alive, or when a result comes back in onActivityResult.
		if (v == mPublish && !tag) {
			tag = true;
			mPublish.setClickable(false);
			// Scrolls to the last list item on the next loop pass, so the newest messages stay in
			// view while composing.
			post(new Runnable() {
				@Override
				public void run() {
					mList.setSelection(mList.getCount() - 1);
				}
			});
			if (isShowGongPingSendDialog()) {
				App.getInstance(getActivity()).setPublishSend(true);
				showDownLoadPopupWindow();
			} else {
				// Both App flags are set before the input activity starts; the tab widget is
				// hidden until onActivityResult broadcasts showTabWidget.
				App.getInstance(App.getContext()).setStartPlanActivity(true);

				App.getInstance(getActivity()).setPublishSend(true);
				Intent intent = new Intent(getActivity(),
						StudentElearningMessageInputActivity.class);
				// isElearning returns false here, so the extra is added only when that hook
				// returns true.
				if (isElearning()) {
					intent.putExtra("isElearning", true);
				}
				startActivityForResult(intent, 0);
				// A zero transition means the input activity appears without an animation.
				getActivity().overridePendingTransition(0, 0);
				mPublish.setVisibility(View.GONE);
				JsonProtocol jp = new JsonProtocol("hideTabWidget");
				sendBroadcast(jp);
			}
		}
	}

	/**
	 * Reads the "photos" list, and does nothing for a null or empty list. After a 30 ms delay it
	 * sends one image message per photo and adds each to the adapter. For example, three picked
	 * photos give three messages, each with its own UUID and an attachment of type 1 holding that
	 * photo's original path.
	 */
	private void onResultPhotos(Intent data) {
		final ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
				.getSerializableExtra("photos");
		if (photos != null && photos.size() > 0) {

			postDelayed(new Runnable() {
				@Override
				public void run() {
					for (PhotoModel p : photos) {
						Message message = new Message();
						message.setCommand("message");
						if (CompetitionUtils.getInstance().isCompetitionMode()) {
							message.setCompetition(CompetitionUtils
									.getInstance().getCompetition());
						}
						message.setContent("");
						message.setCreateTime(new Date(System
								.currentTimeMillis()));
						message.setFromUser(App.getInstance(getActivity())
								.getLoginUsers());
						message.setState(0);
						message.setToType(onCreateMessageToType().getType());
						message.setToId(onCreateMessageToType().getToId());
						if (onCreateMessageToType() != null) {
							if (onCreateMessageToType().getType() == 1) {
								message.setToUser(onCreateMessageToType()
										.getToUser());
							} else if (onCreateMessageToType().getType() == 4) {
								message.setToChatGroup(onCreateMessageToType().getChatGroup());
							}
						}

						message.setUuid(UUID.randomUUID().toString());
						MessageAttachMent attachment = new MessageAttachMent();
						attachment.setAddress(p.getOriginalPath());
						attachment.setCreateTime(new Date(System
								.currentTimeMillis()));
						attachment.setType(1);
						attachment.setUser(App.getInstance(getActivity())
								.getLoginUsers());
						message.setAttachment(attachment);
						ImageMessageProtocol ip = new ImageMessageProtocol(
								"message");
						ip.put("message", message);
						sendImageMessageProtocol(ip);
						mAdapter.add(message);
					}
				}
			}, 30);
		}
	}

	/**
	 * A null "audio" extra sends nothing. Otherwise the path becomes a type 2 attachment, and the
	 * message is sent at once and appended locally.
	 */
	private void onResultAudio(Intent data) {
		String audio = data.getStringExtra("audio");
		if (audio != null) {
			Message message = new Message();
			message.setCommand("message");
			if (CompetitionUtils.getInstance().isCompetitionMode()) {
				message.setCompetition(CompetitionUtils.getInstance()
						.getCompetition());
			}
			message.setContent("");
			message.setCreateTime(new Date(System.currentTimeMillis()));
			message.setFromUser(App.getInstance(getActivity())
					.getLoginUsers());
			message.setState(0);
			message.setToType(onCreateMessageToType().getType());
			message.setToId(onCreateMessageToType().getToId());
			if (onCreateMessageToType() != null) {
				if (onCreateMessageToType().getType() == 1) {
					message.setToUser(onCreateMessageToType().getToUser());
				} else if (onCreateMessageToType().getType() == 4) {
					message.setToChatGroup(onCreateMessageToType().getChatGroup());
				}
			}

			message.setUuid(UUID.randomUUID().toString());
			MessageAttachMent attachment = new MessageAttachMent();
			attachment.setAddress(audio);
			attachment.setCreateTime(new Date(System.currentTimeMillis()));
			attachment.setType(2);
			attachment.setUser(App.getInstance(getActivity())
					.getLoginUsers());
			message.setAttachment(attachment);
			AudioMessageProtocol ap = new AudioMessageProtocol("message");
			ap.put("message", message);
			sendAudioMessageProtocol(ap);
			mAdapter.add(message);
		}
	}

	/**
	 * Used by the popup's confirm button. Unlike the image and audio paths, this text message is
	 * only sent and is not added to mAdapter here.
	 */
	private void onResultText(String message) {
		Message msg = new Message();
		msg.setCommand("message");
		if (CompetitionUtils.getInstance().isCompetitionMode()) {
			msg.setCompetition(CompetitionUtils.getInstance().getCompetition());
		}
		msg.setContent(message);
		msg.setCreateTime(new Timestamp(System.currentTimeMillis()));
		msg.setFromUser(App.getInstance(getActivity()).getLoginUsers());
		msg.setState(0);
		msg.setToId(onCreateMessageToType().getToId());
		msg.setToType(onCreateMessageToType().getType());
		msg.setUuid(UUID.randomUUID().toString());
		if (onCreateMessageToType() != null) {
			if (onCreateMessageToType().getType() == 1) {
				msg.setToUser(onCreateMessageToType().getToUser());
			} else if (onCreateMessageToType().getType() == 4) {
				msg.setToChatGroup(onCreateMessageToType().getChatGroup());
			}
		}
		MessageProtocol pro = new MessageProtocol("message");
		pro.put("message", msg);
		sendMessageProtocol(pro);
	}

	/**
	 * Same as the String overload but reads the "text" extra, so a missing extra gives a message
	 * with null content.
	 */
	private void onResultText(Intent data) {
		String message = data.getStringExtra("text");
		Message msg = new Message();
		msg.setCommand("message");
		if (CompetitionUtils.getInstance().isCompetitionMode()) {
			msg.setCompetition(CompetitionUtils.getInstance().getCompetition());
		}
		msg.setContent(message);
		msg.setCreateTime(new Timestamp(System.currentTimeMillis()));
		msg.setFromUser(App.getInstance(getActivity()).getLoginUsers());
		msg.setState(0);
		msg.setToId(onCreateMessageToType().getToId());
		msg.setToType(onCreateMessageToType().getType());
		msg.setUuid(UUID.randomUUID().toString());
		if (onCreateMessageToType() != null) {
			if (onCreateMessageToType().getType() == 1) {
				msg.setToUser(onCreateMessageToType().getToUser());
			} else if (onCreateMessageToType().getType() == 4) {
				msg.setToChatGroup(onCreateMessageToType().getChatGroup());
			}
		}
		MessageProtocol pro = new MessageProtocol("message");
		pro.put("message", msg);
		sendMessageProtocol(pro);
	}

	/**
	 * A null bean sends nothing. Emoji messages carry the fixed content label plus an
	 * ExpressionItem built from the bean's icon URI and item id, and they get no competition even
	 * in competition mode.
	 */
	private void onResultEmoji(Intent data) {
		EmoticonBean emoticonBean = (EmoticonBean) data
				.getSerializableExtra("bean");
		if (emoticonBean != null) {
			Message message = new Message();
			message.setCommand("message");
			message.setContent("表情");
			message.setCreateTime(new Timestamp(System.currentTimeMillis()));
			message.setFromUser(App.getInstance(getActivity())
					.getLoginUsers());
			message.setState(0);
			ExpressionItem item = new ExpressionItem();
			item.setAddress(emoticonBean.getIconUri());
			item.setId(emoticonBean.getExpressionItemId());
			message.setExpressionItem(item);
			message.setToId(onCreateMessageToType().getToId());
			message.setToType(onCreateMessageToType().getType());
			message.setUuid(UUID.randomUUID().toString());
			if (onCreateMessageToType() != null) {
				if (onCreateMessageToType().getType() == 1) {
					message.setToUser(onCreateMessageToType().getToUser());
				} else if (onCreateMessageToType().getType() == 4) {
					message.setToChatGroup(onCreateMessageToType()
							.getChatGroup());
				}
			}
			MessageProtocol pro = new MessageProtocol("message");
			pro.put("message", message);
			sendMessageProtocol(pro);

		}
	}

	@Override
	public void OnKeyBoardStateChange(int state, int y) {

	}

	/**
	 * After the parent handles the protocol, a competitionMessage that carries a non-null
	 * "message" is appended to the list.
	 */
	@Override
	public void onMessage(JsonProtocol protocol) {
		super.onMessage(protocol);
		Log.d("xgw2", "__" + protocol.getCommand());
		if (protocol.getCommand().equals("competitionMessage")) {
			Message msg = protocol.getObject("message", Message.class);
			if (msg != null) {
				mAdapter.add(msg);
			}
		}
	}

	/**
	 * Left empty, so no paged history request is issued from this fragment.
	 */
	@Override
	protected void requestData(
			ObjectRequest<Message, QXResponse<List<Message>>> request,
			Pagination pager) {
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
        // The loading header is hidden at once, because no data request fills it.
        hideLoadingHeaderView();
	    // The keyboard listener is registered only in popup mode, where hiding the keyboard must
	    // also close the popup.
	    if (isShowGongPingSendDialog()) {
			initSoftKeyboardListener();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resets the double-launch guard before looking at the result code, so publishing is
		// possible again after any result, including a cancel.
		mPublish.setClickable(true);
		tag = false;
		// In popup mode, RESULT_OK comes from the PhotoSelectorActivity launched by the popup's
		// image button, so it is treated as photos and the method returns early.
		if (isShowGongPingSendDialog()) {
			if (resultCode == Activity.RESULT_OK) {
				onResultPhotos(data);
				post(new Runnable() {
					@Override
					public void run() {
						mPublish.setVisibility(View.VISIBLE);
						JsonProtocol jp = new JsonProtocol("showTabWidget");
						sendBroadcast(jp);
					}
				});
				return;
			}
		}
		// Result codes map as follows: 10 to photos, 11 to audio, 20 to text and 30 to emoji. Any
		// other code only restores the button and tab widget. Photos and audio restore on the next
		// post, while text, emoji and the fallback wait 100 ms.
		if (resultCode == 10) {
			onResultPhotos(data);
			post(new Runnable() {

				@Override
				public void run() {
					mPublish.setVisibility(View.VISIBLE);
					JsonProtocol jp = new JsonProtocol(
							"showTabWidget");
					sendBroadcast(jp);

				}
			});
		} else if (resultCode == 11) {
			onResultAudio(data);
			post(new Runnable() {

				@Override
				public void run() {
					mPublish.setVisibility(View.VISIBLE);
					JsonProtocol jp = new JsonProtocol("showTabWidget");
					sendBroadcast(jp);
				}

			});
		} else if (resultCode == 20) {

			onResultText(data);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					mPublish.setVisibility(View.VISIBLE);
					JsonProtocol jp = new JsonProtocol("showTabWidget");
					sendBroadcast(jp);
				}

			}, 100);
		} else if (resultCode == 30) {
			onResultEmoji(data);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					mPublish.setVisibility(View.VISIBLE);
					JsonProtocol jp = new JsonProtocol("showTabWidget");
					sendBroadcast(jp);
				}

			}, 100);
		} else {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					mPublish.setVisibility(View.VISIBLE);
					JsonProtocol jp = new JsonProtocol("showTabWidget");
					sendBroadcast(jp);
				}

			}, 100);
		}

	}

	/**
	 * Only command_notes_to_gongping is handled. The broadcast's filePath is sent as a type 1
	 * image attachment and appended to the local list, after a toast confirms it.
	 */
	@Override
	public void onReceive(JsonProtocol data) {
		if (data.getCommand().equals("command_notes_to_gongping")) {
			ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.Has_been_sent_to_the_public_screen));
			String filePath = data.getObject("filePath", String.class);
			Message message = new Message();
			message.setCommand("message");
			if (CompetitionUtils.getInstance().isCompetitionMode()) {
				message.setCompetition(CompetitionUtils.getInstance().getCompetition());
			}
			message.setContent("");
			message.setCreateTime(new Date(System.currentTimeMillis()));
			message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
			message.setState(0);
			message.setToType(onCreateMessageToType().getType());
			message.setToId(onCreateMessageToType().getToId());
			if (onCreateMessageToType() != null) {
				if (onCreateMessageToType().getType() == 1) {
					message.setToUser(onCreateMessageToType().getToUser());
				} else if (onCreateMessageToType().getType() == 4) {
					message.setToChatGroup(onCreateMessageToType().getChatGroup());
				}
			}
			message.setUuid(UUID.randomUUID().toString());
			MessageAttachMent attachment = new MessageAttachMent();
			attachment.setAddress(filePath);
			attachment.setCreateTime(new Date(System.currentTimeMillis()));
			attachment.setType(1);
			attachment.setUser(App.getInstance(getActivity()).getLoginUsers());
			message.setAttachment(attachment);
			ImageMessageProtocol ip = new ImageMessageProtocol("message");
			ip.put("message", message);
			sendImageMessageProtocol(ip);
			mAdapter.add(message);
		}
	}

	/**
	 * Hook that returns false here, so the input activity gets no isElearning extra.
	 */
	public boolean isElearning() {
		return false;
	}

	public boolean isStopService() {
		return false;
	}

	@Override
	protected void configChangeLayout() {

	}
	/**
	 * Selects the popup composer over the input activity; it returns false here.
	 */
	protected boolean isShowGongPingSendDialog() {
		return false;
	}

	/**
	 * Window in milliseconds during which isFastClick reports true after the popup is shown.
	 */
	private static final int MIN_DELAY_TIME = 300; // 两次点击间隔不能少于300ms
	private BackEditText dialog_edit;
	/**
	 * The popup editor, or null when none has been created or after setIsClickPublish(true)
	 * dismissed it.
	 */
	private PopupWindow downLoadWindow;
	/**
	 * Guard against opening a second composer; set in onClick and cleared on popup dismissal or in
	 * onActivityResult.
	 */
	private boolean tag;
	/**
	 * Static, so the value is shared by all instances; it is stamped each time a popup is shown.
	 */
	private static long lastClickTime;

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void showDownLoadPopupWindow() {
		if (downLoadWindow != null) {
			downLoadWindow.dismiss();
			downLoadWindow = null;
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.edit_dialog_gongping_layout, null);

		dialog_edit = (BackEditText) view.findViewById(R.id.edit_message);
		dialog_edit.requestFocus();
		// Posted so the activity window stops resizing for the keyboard, while the popup itself
		// uses ADJUST_RESIZE.
		post(new Runnable() {
			@Override
			public void run() {
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			}
		});
		// The edit box's back callback dismisses the popup, which runs the dismiss listener below.
		dialog_edit.setOnBackListener(new BackEditText.OnBackListener() {
			@Override
			public void onBack() {
				downLoadWindow.dismiss();
			}
		});

		FrameLayout addImage = (FrameLayout) view
				.findViewById(R.id.selectImage);
		// Closes the popup before starting the picker, which allows at most 6 photos. In lianmai
		// state the camera is turned off, and isStudent is false only for the "TEAC" user type.
		// The result returns through the RESULT_OK branch of onActivityResult.
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
				Intent intent = new Intent(getActivity(),
						PhotoSelectorActivity.class);
				intent.putExtra("key_max", 6);
				if (App.getInstance(getActivity())
						.isLianMaiState()) {
					if (App.getInstance(getActivity())
							.getLoginUsers().getColUtype()
							.equals("TEAC")) {
						intent.putExtra("key_is_can_camera", false);
						intent.putExtra("isStudent", false);
					} else {
						intent.putExtra("key_is_can_camera", false);
						intent.putExtra("isStudent", true);
					}
				}
				startActivityForResult(intent, 0);
			}
		});
		// Caps input at 200 characters. When the text grows past that, a toast is shown, the range
		// from one before the selection start to the selection end is deleted, and the text and
		// cursor are written back.
		TextWatcher mTextWatcher = new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = dialog_edit.getSelectionStart();
				editEnd = dialog_edit.getSelectionEnd();
				if (temp.length() > 200) {
					ToastUtils.getInstance(getActivity()).show(
							"您输入的超过了限制!!");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					dialog_edit.setText(s);
					dialog_edit.setSelection(tempSelection);
				}
			}
		};
		dialog_edit.addTextChangedListener(mTextWatcher);
		View sure = view.findViewById(R.id.edit_sure);
		// Trimmed input that is empty shows a prompt and keeps the popup open; otherwise the popup
		// closes before the text is sent.
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = dialog_edit.getText().toString().trim();
				if (!s.equals("")) {
					dismissPopupWindow();
					onResultText(s);
				} else {
					ToastUtils.getInstance(getActivity()).show(
							"请输入您想说的话!");
				}

			}
		});
		// Full-width, content-height popup that takes focus and needs the input method; the
		// transparent ColorDrawable background lets it draw without a frame.
		downLoadWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		downLoadWindow.setFocusable(true);
		downLoadWindow.setTouchable(true);
		downLoadWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		downLoadWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ColorDrawable dw = new ColorDrawable(0);
		downLoadWindow.setBackgroundDrawable(dw);
		downLoadWindow.showAtLocation(getActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM, 0,
				0);
		// Dims the activity to 0.6 while the popup is up; the dismiss listener restores 1.0.
		setWindowAlpha(0.6F);
		// The alpha is always restored. The keyboard close, the layoutChanged and showTabWidget
		// broadcasts and the guard reset run only while the activity exists and is not dead.
		downLoadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0F);
				if (getActivity() != null
						&& !((BaseActivity) getActivity()).isDead()) {
					post(new Runnable() {
						@Override
						public void run() {
							Utils.closeSoftKeyboard(getActivity());
						}
					});
					Intent intent = new Intent("layoutChanged");
					App.getContext().sendBroadcast(intent);
					JsonProtocol jp = new JsonProtocol(
							"showTabWidget");
					sendBroadcast(jp);
					mPublish.setClickable(true);
					tag = false;
				}
			}
		});
		// Starts the fast-click window from the moment the popup is shown.
		lastClickTime = System.currentTimeMillis();
		// Touches at or below the popup's top edge (y >= 0) pass through. Touches above it are
		// consumed if they come within 300 ms of showing, and otherwise go on to default handling.
		// For example, a tap at y = -40 after 150 ms is swallowed, while the same tap after 400 ms
		// is not.
		downLoadWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getY() >= 0) {
					return false;
				}
				if (isFastClick()) {
					return true;
				}

				return false;
			}
		});
		// Opens the keyboard 50 ms later, after the popup has been attached and the edit box has
		// requested focus.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.openSoftKeyboard(dialog_edit);
			}
		}, 50);

	}
	/**
	 * Returns true when less than MIN_DELAY_TIME has passed since lastClickTime. For example, 299
	 * ms gives true and 300 ms gives false.
	 */
	public static boolean isFastClick() {
		boolean flag = true;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_DELAY_TIME) {
			flag = false;
		}
		return flag;
	}

	private void initSoftKeyboardListener() {
		SoftKeyBoardListener.setListener(getActivity(),
				new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

					@Override
					public void keyBoardShow(int height) {
					}

					@Override
					public void keyBoardHide(int height) {
						// Hiding the keyboard closes a visible popup, which fires its dismiss
						// listener.
						if (downLoadWindow != null
								&& downLoadWindow.isShowing()) {
							downLoadWindow.dismiss();
						}
					}
				});
	}

	/**
	 * 隐藏PopupWindow
	 */
	public void dismissPopupWindow() {
		// Only dismisses the popup and keeps the reference, so the dismiss listener still runs its
		// reset.
		if (downLoadWindow != null) {
			downLoadWindow.dismiss();
		}
	}
	
	@Override
	public void adapterDataNotify() {
	    // Tells listeners through a layoutChanged broadcast on the application context whenever
	    // the adapter data changes.
	    Intent intent = new Intent("layoutChanged");
	    App.getContext().sendBroadcast(intent);
	}

}
