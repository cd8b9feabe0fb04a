/*
 * Hosts a class whiteboard that holds two child fragments in one container, a handout view and a
 * slide player, and swaps between them depending on what last drove it. The handout calls bring
 * the handout view forward before forwarding to it, while slide commands arriving over the class
 * socket bring the slide player forward. It also offers a bottom dialog for typing short danmu
 * messages sent over the same connection, gated by a flag set from outside. onActivityPrepared
 * must run before any switch, handout call or message, since it creates the fragment manager
 * reference and both children.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.utils.Utils;

public class VideoClassWhiteBoardFragment extends BaseFragment implements View.OnClickListener, OnWSListener {
	private ImageView mLockImage;
	/**
	 * Starts false, so sending is refused until setIsShowPublishButton(false) turns it on.
	 */
	private boolean isClick;// 是否允许发弹幕
	private LinearLayout ll_send_danmu;
	private EditText dialog_edit;
	private AlertDialog dialog;
	private long teacherId;
	private FrameLayout fl_full;
	private String mVid;
	private FragmentManager fm;
	/**
	 * Tracks the child currently in front; switchContent compares against it to skip redundant
	 * transactions.
	 */
	private BaseFragment mContent;
	private HandoutVideoFragment handoutVideoFragment;
	public PPTPlayerFragment pptPlayerFragment;

	public VideoClassWhiteBoardFragment(String mVid, long teacherId) {
		this.mVid = mVid;
		this.teacherId = teacherId;
	}

	@Override
	@SuppressWarnings("RedundantCast")
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(com.valdavio.littleant.student.R.layout.el_class_white_board_layout, container, false);
		mLockImage = (ImageView) view.findViewById(com.valdavio.littleant.student.R.id.lock_image);
		ll_send_danmu = (LinearLayout) view.findViewById(R.id.send_danmu);
		ll_send_danmu.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		// Both children return false from onContextItemSelected so they do not consume context
		// menu selections.
		handoutVideoFragment = new HandoutVideoFragment() {
			@Override
			public boolean onContextItemSelected(MenuItem item) {
				return false;
			}
		};
		pptPlayerFragment = new PPTPlayerFragment(null) {
			@Override
			public boolean onContextItemSelected(MenuItem item) {
				return false;
			}
		};
		// The handout view is the first child shown, matching the add below; the listener
		// registered here is removed in onDestroy.
		mContent = handoutVideoFragment;
		ClazzConnection.getInstance(getActivity()).addWSListener(this);
		fm.beginTransaction().add(com.valdavio.littleant.student.R.id.fragmentLayout,handoutVideoFragment).commitAllowingStateLoss();
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	/**
	 * Hides from, then adds to if it was never added or shows it otherwise. For example, the first
	 * slide message adds the player, and later switches only toggle visibility. from is hidden
	 * even if it was already hidden.
	 */
	public void switchContent(BaseFragment from, BaseFragment to) {
		// Does nothing once the activity is gone, so no transaction runs against a dead activity.
		if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) return;
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) { 
				transaction.hide(from).add(com.valdavio.littleant.student.R.id.fragmentLayout, to).commitAllowingStateLoss();
			} else {
				transaction.hide(from).show(to).commitAllowingStateLoss();
				Log.d("xgw2", "-"+to.toString());
			}
		}
	}
	@Override
	public void onClick(View view) {
		if (view == ll_send_danmu) {
			// While sending is disabled, a toast is shown instead of the dialog.
			if (!isClick) {
				ToastUtils.getInstance(getActivity()).
						show(ResUtils.getString(com.valdavio.littleant.student.R.string.The_teacher_has_opened_the_gag));
			} else {
				showEditDialog();
			}
		}
	}
	
	public void showHandsout(String url,long handoutId, boolean isVideoClass) {
		Log.d("xgw2", "_"+url);
		handoutVideoFragment.showHandsout(url, handoutId, isVideoClass);
		switchContent(pptPlayerFragment,handoutVideoFragment);
	}

	@Override
	public void showEditDialog() {
		// Hides the send button and broadcasts hideTabWidget while the dialog is open; onDismiss
		// reverses both.
		ll_send_danmu.setVisibility(View.INVISIBLE);
		JsonProtocol protocol = new JsonProtocol("hideTabWidget");
		sendBroadcast(protocol);
		getActivity().overridePendingTransition(0, 0);

		AlertDialog.Builder build = new AlertDialog.Builder(
				getActivity());
		dialog = build.create();
		View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_danmu_layout, null);
		dialog.setView(dialog_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window
				.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		dialog_edit = (EditText) dialog_view.findViewById(com.valdavio.littleant.student.R.id.edit_message);
		// The posted runnable runs after this method returns, so the keyboard opens once
		// dialog.show() below has run.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.openSoftKeyboard(dialog_edit);
			}
		},50);
		TextWatcher mTextWatcher = new TextWatcher() {
			private CharSequence temp;// 变化后的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = dialog_edit.getSelectionStart();
				editEnd = dialog_edit.getSelectionEnd();
				// Past 20 characters, the character just before the cursor is removed, so typing a
				// 21st character at the end leaves 20. The setText call re-enters this watcher,
				// but the length is then at most 20, so it does not loop.
				if (temp.length() > 20) {
					ToastUtils.getInstance(getActivity()).show("您输入的超过了限制!!");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					dialog_edit.setText(s);
					dialog_edit.setSelection(tempSelection);
				}

			}
		};
		dialog_edit.addTextChangedListener(mTextWatcher);
		dialog_view.findViewById(com.valdavio.littleant.student.R.id.edit_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the text is read, so the button and tabs return
				// whether or not anything is sent.
				dialog.dismiss();
				String fenshu = dialog_edit.getText().toString().trim();
				// Input that is empty after trimming only raises a toast; otherwise it goes out as
				// a simpleClassDanmu command with a content field.
				if (!fenshu.equals("")) {
					JsonProtocol jsonProtocol = new JsonProtocol
							("simpleClassDanmu");
					jsonProtocol.put("content", fenshu);
					ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
				} else {
					ToastUtils.getInstance(getActivity()).show("请输入您想说的话!");
				}

			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
			@Override
			public void onDismiss(DialogInterface dialog) {
				ll_send_danmu.setVisibility(View.VISIBLE);
				// showTabWidget is broadcast only while the activity is still alive.
				if (getActivity() != null && !((BaseActivity) getActivity()).isDead()) {
					JsonProtocol protocol = new JsonProtocol("showTabWidget");
					sendBroadcast(protocol);
				}
			}
		});
		dialog.show();
	}

	/**
	 * The flag is the inverse of the argument. Any open dialog is dismissed, which runs its
	 * dismiss listener and restores the button and tabs.
	 */
	public void setIsShowPublishButton(boolean isShowPublishButton) {
		isClick = !isShowPublishButton;
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * This and the next two methods bring the handout view forward before forwarding to it.
	 */
	public void setClose() {
		switchContent(pptPlayerFragment, handoutVideoFragment);
		handoutVideoFragment.setClose();
	}

	public void eraseView(boolean isEraseView, boolean isShowNotes) {
		switchContent(pptPlayerFragment,handoutVideoFragment);
		handoutVideoFragment.eraseView(isEraseView, isShowNotes);
	}

	public void setJsonContent(String content, boolean isCreate) {
		switchContent(pptPlayerFragment,handoutVideoFragment);
		handoutVideoFragment.setJsonContent(content, isCreate);

	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null)
			ClazzConnection.getInstance(getActivity()).removeWSListener(this);
		if(getActivity() == null || ActivityUtils.getInstance().isDead(getActivity()))
			return;
		Fragment fragment = fm.findFragmentById(com.valdavio.littleant.student.R.id.fragmentLayout);
		if(fragment != null && !fragment.isDetached()){
			if (getActivity() == null || ((BaseActivity)getActivity()).isDead()) return;
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
	/**
	 * Remembers the slide page handed to the player. Control 1 always replaces it, while controls
	 * 4 and 6 and pptCheckPage set it only when none is stored yet.
	 */
	private String url;
	@Override
	public void onMessage(JsonProtocol data) {
		Log.d("xgw2", "----" + data.getCommand());
		if (data.getCommand().equals("class_ppt")) {
			String html = (String)data.get("html");
			Log.d("xgw2", "html::::" + html);
			// Control 1 loads the page and shows the player, 4 calls nextPager, and 6 calls
			// lastPager; any other value is ignored. Each case needs a non-empty html.
			int control = (int)data.get("control");
			Log.d("xgw2", "=====" + control);
			if(control == 1){
				if (html != null && !"".equals(html)) {
					pptPlayerFragment.setmUrl(html);
					switchContent(handoutVideoFragment,pptPlayerFragment);
					url = html;
				}
			}else if(control == 4){
				if (html != null && !"".equals(html)) {
					if (url == null || url.equals("")) {
						pptPlayerFragment.setmUrl(html);
						url = html;
					}
					pptPlayerFragment.nextPager();
					switchContent(handoutVideoFragment,pptPlayerFragment);
				}
			}else if(control == 6){
				if (html != null && !"".equals(html)) {
					if (url == null || url.equals("")) {
						pptPlayerFragment.setmUrl(html);
						url = html;
					}
					pptPlayerFragment.lastPager();
					switchContent(handoutVideoFragment,pptPlayerFragment);
				}
			}
		} else if("pptCheckPage".equals(data.getCommand())){
			// Unlike class_ppt, this scrolls to currentPage and shows the player even when html is
			// empty.
			int currentPage = (int)data.get("currentPage");
			String html = (String)data.get("html");
			if (html != null && !"".equals(html)) {
				if (url == null || url.equals("")) {
					pptPlayerFragment.setmUrl(html);
					url = html;
				}
			}
			pptPlayerFragment.scrollPager(currentPage);
			switchContent(handoutVideoFragment,pptPlayerFragment);
		}
	}

	/**
	 * The remaining connection callbacks are deliberately empty.
	 */
	@Override
	public void onWarn(String warnMessage) {

	}

	@Override
	public void onError(String errorMessage) {

	}

	@Override
	public void onConnect(boolean reconnect) {

	}

	@Override
	public void onClose() {

	}
}
