/*
 * Hosts the app's main screen. On creation it resets a pending force-reboot flag, fetches
 * statistics, runs an update check and shows the tab host fragment. It then replays any
 * notification intent after a short delay, restores the logged-in user's message-prompt setting
 * and starts the task service. Socket messages with the "message" and "messageList" commands go
 * through biuPopupWindow, which either shows a popup for another user's biu or forwards a robot
 * tip to AntRebotUtils. Later intents, notification extras and JavaScript dispatches open further
 * screens through startFragment, and the listener and receiver registered in onCreate are released
 * in onDestroy.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.javascript.inf.JSDispatcher;
import com.valdavio.littleant.modle.AntRebotData;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Statistics;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActiveSMUtils;
import com.valdavio.littleant.utils.AntRebotUtils;
import com.valdavio.littleant.utils.ForceRebootUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.Updater;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.utils.TextBrowUtils;

import java.util.List;

/**
 * Receives onJSDispatch calls only while registered, which is from onCreate until onDestroy.
 */
public class MainActivity extends LittleAntActivity implements
		JSDispatcher.JSDispatcherListener {
	/**
	 * The biu popup currently on screen, or null; showPopupWindow dismisses and replaces it, so at
	 * most one popup is shown at a time.
	 */
	private PopupWindow window;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Created and registered only on the two model strings tested in onCreate; onDestroy
	 * unregisters it under the same model test.
	 */
	private ActivateReceiver activateReceiver;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A set force-reboot flag is cleared here, so reaching this screen consumes it.
		if (ForceRebootUtils.getInstance(this).isForceReboot()) {
			ForceRebootUtils.getInstance(this).setForceReboot(false);
		}
		getStatistics();
		Log.d("xgw2", "mainacitivyt");
		// Each app variant passes its own code to the update check, and a variant matching neither
		// type takes the last branch.
		if (BaseActivity.isHanWangType(this)) {
			Updater.checkForUpdate(this, 14);
		} else if (BaseActivity.isFuXueDaoType(this)) {
			Updater.checkForUpdate(this, 19);
		} else {
			Updater.checkForUpdate(this, 2);
		}

		// The notification intent is handled 500 ms after this, so the tab host fragment is always
		// started first.
		startFragment(new IndexTabHostFragment());

		// 处理因手机上触发或者点击通知栏启动应用的消息
		postDelayed(new Runnable() {
			@Override
			public void run() {
				invokeNotificationAction(getIntent());
			}
		}, 500);
		checkPasswordValid();
		// 处理消息应用内通知
		SharedPreferences sharedPreferences = getSharedPreferences(
				"messagePrompt", Context.MODE_PRIVATE);

		LoginUser loginUsers = App.getInstance(this).getLoginUsers();
		if (loginUsers != null) {
			// The prompt setting is keyed by the user's uid turned into a string, so uid 1024
			// reads the key "1024", and a missing key yields 0. With no logged-in user, App's
			// value is left untouched.
			int type = sharedPreferences.getInt(
					""
							+ App.getInstance(this).getLoginUsers()
									.getColUid(), 0);
			App.getInstance(App.getContext()).setMessagePrompt(type);
		}
		App.getInstance(this).startTaskService();

		// Only on these two model strings does the activity listen for the license status
		// broadcasts and start device-manager activation; the broadcasts reach ActiveSMUtils
		// through ActivateReceiver.
		if (getSystemModel().contains("SM-P355C")
				|| getSystemModel().contains("SM-T595C")) {
			activateReceiver = new ActivateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("edm.intent.action.license.status");
			filter.addAction("edm.intent.action.knox_license.status");
			registerReceiver(activateReceiver, filter);
			ActiveSMUtils.getInstance(this).activateManager();
		}

		JSDispatcher.getInstance().addJSDispatcherListenerr(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the statistics that getStatistics cached in App.
		App.getInstance(this).setStatistics(null);
		if (getSystemModel().contains("SM-P355C")
				|| getSystemModel().contains("SM-T595C")) {
			unregisterReceiver(activateReceiver);
		}
		JSDispatcher.getInstance().removeJSDispatcherListener(this);
	}

	/**
	 * The device model string that onCreate and onDestroy both match against the same two models.
	 */
	public static String getSystemModel() {
		return Build.MODEL;
	}

	private int REQUEST_CODE_MANAGER = 20;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the license activation step follows. On cancel, activateManager is called
		// again to retry, and any other result code is ignored.
		if (requestCode == REQUEST_CODE_MANAGER) {
			if (resultCode == RESULT_OK) {
				ToastUtils.getInstance(getApplicationContext()).show("激活设备管理器成功");
				ActiveSMUtils.getInstance(this).ELicenseActivate();
				Log.d("zgc9", "激活设备管理器成功:");
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtils.getInstance(getApplicationContext()).show("激活设备管理器失败");
				ActiveSMUtils.getInstance(this).activateManager();
			}
		}
	}

	@Override
	public void onMessage(JsonProtocol protocol) {
		// A messageList is handled entry by entry in order, and each new popup dismisses the
		// previous one, so only the last biu in the list stays visible. Any other command falls
		// back to the superclass.
		if (protocol.getCommand().equals("messageList")) {
			List<com.valdavio.littleant.modle.Message> messages = protocol.getArray("messages",
					com.valdavio.littleant.modle.Message.class);

			for (int i = 0; i < messages.size(); i++) {
				biuPopupWindow(messages.get(i));
			}
		} else if (protocol.getCommand().equals("message")) {
			final com.valdavio.littleant.modle.Message message = protocol.getObject("message",
					com.valdavio.littleant.modle.Message.class);
			biuPopupWindow(message);
		} else {
			super.onMessage(protocol);
		}

	}

	private void biuPopupWindow(com.valdavio.littleant.modle.Message message) {
		// 判断是否接收消息通知
		// 根据消息类型进行通知
		if (App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
			if (message.getCommand().equals("biu_message")) {
				// The content JSON is parsed into a Biu, and a null result skips the popup.
				Biu content = JSONObject.parseObject(message.getContent(), Biu.class);

				if (content != null) {
					// 不提示自己发出的biu
					if (content.getUser() != null
							&& App.getInstance(this).getLoginUsers() != null
							&& content.getUser().getColUid() != App
									.getInstance(this).getLoginUsers()
									.getColUid()) {
						// Reached only when both the sender and the logged-in user are known and
						// their uids differ.
						showPopupWindow(content);
					}
				}
			} else if (message.getCommand().equals("robot_tip")) {
				// 机器人提示
				if (message.getContent() != null) {
					// The content is read as JSON with tip and emotion strings. An emotion of "1",
					// "2" or "3" maps to happy, sadness or regret, and "0", any other value or a
					// missing value uses the normal expression.
					JSONObject jsonObject = JSONObject.parseObject(message
							.getContent().toString(), JSONObject.class);
					if (jsonObject != null) {
						String tip = jsonObject.getString("tip");
						String emotion = jsonObject.getString("emotion");
						// If the robot can receive now, it is updated at once; otherwise the tip
						// is stored as AntRebotData. For example, emotion "5" while it cannot
						// receive stores type EXPRESSSION_NORMAL with the tip.
						if (AntRebotUtils.getInstance(getApplicationContext())
								.isCandReceive()) {
							if ("1".equals(emotion)) {
								AntRebotUtils.getInstance(getApplicationContext())
										.updateAsGif(
												AntRebotUtils.EXPRESSSION_HAPPY,
												tip, this);
							} else if ("2".equals(emotion)) {
								AntRebotUtils.getInstance(getApplicationContext())
										.updateAsGif(
												AntRebotUtils.EXPRESSSION_SADNESS,
												tip, this);
							} else if ("3".equals(emotion)) {
								AntRebotUtils.getInstance(getApplicationContext())
										.updateAsGif(
												AntRebotUtils.EXPRESSSION_REGRET,
												tip, this);
							} else if ("0".equals(emotion)) {
								AntRebotUtils.getInstance(getApplicationContext())
										.showServiceNormalRebot(tip, this);
							} else {
								AntRebotUtils.getInstance(getApplicationContext()).showServiceNormalRebot(
										tip, this);
							}
						} else {
							AntRebotData antRebotData = new AntRebotData();
							if ("1".equals(emotion)) {
								antRebotData.setType(AntRebotUtils.EXPRESSSION_HAPPY);
								antRebotData.setMessage(tip);
							} else if ("2".equals(emotion)) {
								antRebotData.setType(AntRebotUtils.EXPRESSSION_SADNESS);
								antRebotData.setMessage(tip);
							} else if ("3".equals(emotion)) {
								antRebotData.setType(AntRebotUtils.EXPRESSSION_REGRET);
								antRebotData.setMessage(tip);
							} else if ("0".equals(emotion)) {
								antRebotData.setType(AntRebotUtils.EXPRESSSION_NORMAL);
								antRebotData.setMessage(tip);
							} else {
								antRebotData.setType(AntRebotUtils.EXPRESSSION_NORMAL);
								antRebotData.setMessage(tip);
							}
							AntRebotUtils.getInstance(getApplicationContext())
									.setAntRebotData(antRebotData);
						}
					}

				}
			}
		}
	}

	private void showPopupWindow(final Biu content) {

		// The old popup is dismissed first so only one is on screen; its dismiss listener also
		// restores the window alpha.
		if (window != null) {
			window.dismiss();
			window = null;
		}
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.biu_popup_layout, null);
		TextView fromText = (TextView) popupView.findViewById(R.id.from);
		TextView biu = (TextView) popupView.findViewById(com.valdavio.littleant.student.R.id.biu);
		biu.getPaint().setFakeBoldText(true);
		FrameLayout backLayout = (FrameLayout) popupView
				.findViewById(R.id.backLayout);
		TextView biuContent = (TextView) popupView.findViewById(com.valdavio.littleant.student.R.id.biuContent);
		TextView clickText = (TextView) popupView.findViewById(R.id.clickText);

		// Tapping the backdrop only closes the popup, while tapping clickText closes it and opens
		// the detail screen for this biu's id.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (window != null) {
					window.dismiss();
				}
			}
		});
		clickText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (window != null) {
					window.dismiss();
					startFragment(new DetailsBiuFragment(content.getId()));
				}

			}
		});

		fromText.setText("来自" + content.getUser().getName());
		// A biu with attachments gets the image marker appended, so content "hi" with one
		// attachment shows "hi  [图片]".
		if (content.getAttachments() != null
				&& content.getAttachments().size() != 0) {
			TextBrowUtils.getInstance(this).setBrowText(biuContent,
					content.getContent() + "  [图片]");
		} else {
			TextBrowUtils.getInstance(this).setBrowText(biuContent,
					content.getContent());
		}

		// Full width, with the height taken from the inflated layout.
		window = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.pop_top_style);
		// Anchored to the top of the decor view with a 70 pixel downward offset.
		window.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 70);
		// The window is dimmed to 0.92 while the popup is up, and the dismiss listener sets it
		// back to 1.0.
		setWindowAlpha(0.92f);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
	}

	@Override
	protected void invokeNotificationAction(Intent intent) {
		super.invokeNotificationAction(intent);
        // Only a positive class_open_id opens a class, and then class_open_type must be present.
        // Type "B" or "B1" opens the video class host with teacherId, and any other type opens the
        // plain class host.
        long class_open_id = intent.getLongExtra("class_open_id", 0);
        if(class_open_id>0){
            String class_open_type = intent.getStringExtra("class_open_type");
            long teacherId = intent.getLongExtra("teacherId", 0);
            if(class_open_type.equals("B") || class_open_type.equals("B1")){
                startFragment(new VideoClassTabHostFragment(class_open_id,teacherId,class_open_type));
            }else {
                startFragment(new ClassTabHostFragment(class_open_id));
            }
        }
	}

	public void getStatistics() {
		// Once statistics arrive they are cached in App, then a command_index_receiver protocol
		// with status "video" is broadcast to announce it.
		WebService.getInsance(this).getStatistics(
				new ObjectRequest<Statistics, QXResponse<Statistics>>() {
					@Override
					public void onResponse(QXResponse<Statistics> response) {
						super.onResponse(response);
						App.getInstance(MainActivity.this).setStatistics(
								response.getResult());
						JsonProtocol jsonProtocol = new JsonProtocol(
								"command_index_receiver");
						jsonProtocol.put("status", "video");
						sendBroadcastProtocol(jsonProtocol);
					}
				});
	}

	public void sendBroadcastProtocol(JsonProtocol data) {
		// The broadcast is limited to this app's package, and the protocol travels as a JSON
		// string in the "data" extra.
		Intent intent = new Intent("ValdavioBaseBroadCast");
		intent.setPackage(getPackageName());
		intent.putExtra("package", getPackageName());
		intent.putExtra("data",
				JSON.toJSONString(data));
		sendBroadcast(intent);
	}

	public class ActivateReceiver extends BroadcastReceiver {
		/**
		 * Each license status broadcast is handed to ActiveSMUtils.activeResult.
		 */
		public void onReceive(Context context, Intent intent) {
			Log.d("zgc9", "onReceive:");
			ActiveSMUtils.getInstance(MainActivity.this).activeResult(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each extra that is present opens its own screen, so an intent carrying several starts
		// them in order: user chat, then group chat, then topic.
		Users users = (Users) intent.getSerializableExtra("users");
		ChatGroup chatGroup = (ChatGroup) intent.getSerializableExtra("group");
		Topic topic = (Topic) intent.getSerializableExtra("topic");
		if (users != null) {
			Log.e("xgw2", "userType:" + users.getColUtype());
			if (!users.getColUtype().equals("SGZH")) {
				startFragment(new UserChatFragment(users));
			} else {
				startFragment(new UserChatFragment(users));
			}
		}
		if (chatGroup != null) {
			startFragment(new UserChatFragment(chatGroup));
		}
		if (topic != null)
			startFragment(new TopicDetailFragment(topic));

	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				android.R.id.content);
		// The password-change fragment handles back itself, and the activity's default back
		// handling is skipped for it.
		if (fragment instanceof StudentChangePasswordFragment) {
			((StudentChangePasswordFragment) fragment).onBackPressed();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onJSDispatch(String method, JSONObject data) {
		// Only nativeJoinLocalLiveClass is acted on, with vid and teacherId read as Long values
		// from the JSON data.
		if ("nativeJoinLocalLiveClass".equals(method)) {
			Long vId = data.getLong("vid");
			Long teacherId = data.getLong("teacherId");
			startFragment(new StudentLiveClassFragment(vId, teacherId));
		}
	}

}
