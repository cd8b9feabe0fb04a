/*
 * Runs a student's live video class screen. It opens a class WebSocket connection, builds its tabs
 * once the server's studentLogin reply arrives, and reacts to each pushed command: locking the
 * screen, opening question or web pages, showing gift toasts, scrolling bullet comments or
 * refreshing the patrol list. Login runs in this order: onActivityPrepared, then loginVclass, then
 * the listener's studentLogin branch, which calls initFragments before doStudentLogin so the
 * public-screen tab can exist when the lock state is applied. Static fields carry the class id,
 * roles, lock state and lock listeners to the nested tab fragments, which are built through
 * no-argument constructors. Two timers, patrol polling and comment trimming, are cancelled in
 * onDestroy along with the connection.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Gift;
import com.valdavio.littleant.modle.GiftGiven;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.UserPunish;
import com.valdavio.littleant.modle.UserRole;
import com.valdavio.littleant.modle.XunshiUsers;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.NoTouchListView;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.clazz.GiftSendProtocol;
import com.valdavio.littleant.ws.protocol.clazz.StudentLoginProtocol;
import com.lantavel.utils.Utils;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Hosts the class tabs and also owns the popup used to send gifts to the teacher. It receives
 * clicks, gift grid item clicks and broadcast commands through the interfaces below.
 */
public class ELearningVideoClassTabHostFragment extends TabHostFragment
		implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener, AdapterView.OnItemClickListener, BaseFragment.OnCloudBroadcastRecieverListener {
	/**
	 * Callback for pages that must react when the teacher locks or unlocks the class;
	 * notifyScreenLocked calls every registered listener with the new state.
	 */
	public interface OnScreenLockListener {
		void screenLock(boolean lock);
	}

	/**
	 * Holds the bullet comments shown over the tab content. It is created in onActivityPrepared
	 * and never holds more than 30 messages.
	 */
	private ListAdapter listAdapter ;
	/**
	 * Cached public-screen tab, looked up lazily and cleared in onDestroy. It is static so the
	 * nested fragments' onDestroy can re-apply the lock state to it.
	 */
	private static ElearningVideoGongPingConfigFragment gongpingFragment;
	/**
	 * Class id. It is static because the nested tab fragments are created by class through
	 * no-argument constructors and read it there.
	 */
	private static Long mVid;
	/**
	 * Moves comment-trimming work from the timer thread onto the handler's looper.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Tab tags passed to addTab, setCurrentTabByTag and findTabFragment; onTabChanged compares the
	 * selected tag against them.
	 */
	private static final String HANDSOUT = "handsout";
	private static final String KAOQIN = "kaoqin";
	private static final String GONGPING = "gongping";
	private static final String HANDSOUT_REVIEW = "handsout_review";
	private static final String CLAZZ_TONGJI = "clazz_tongji";
	private static final String HOME_WORK_TONGJI = "home_work_tongji";
	private static final String WEIZUO_TIMU = "weizuo_timu";

	/**
	 * Current lock state, set by the studentLogin reply or a screen_lock message. Nested pages
	 * read it when they are destroyed to restore the public screen's publish setting.
	 */
	private static boolean screenLocked;


	/**
	 * Lock listeners registered by pages that close themselves when the class is locked; each page
	 * removes its own listener in onDestroy.
	 */
	private static Set<OnScreenLockListener> mLockListeners = new HashSet<OnScreenLockListener>();
	/**
	 * Bullet-comment list, moved in onCreateContentView into the tab content area.
	 */
	private NoTouchListView danMuListView;
	private String mRtmpUrl;
	private static long teacherId;
	private VideoClassSendGiftAdapter videoClassSendGiftAdapter;
	/**
	 * Coin balance, fetched each time the gift popup opens. It stays 0 until that request returns,
	 * and the send button treats 0 or less as an empty wallet.
	 */
	private int antMoney ;
	private LinearLayout send_gift;
	private PopupWindow window;
	/**
	 * Currently selected gift; onItemClick keeps it at one entry and the send button reads only
	 * index 0.
	 */
	private List<Gift> mCheckGifts = new ArrayList<>();
	/**
	 * Roles from the studentLogin reply, handed to the patrol tab through this static because that
	 * tab is built by class.
	 */
	private static List<UserRole> userRoles = new ArrayList<>();
	private ClassWsRecieveListener classWsRecieveListener;
	/**
	 * Sends classKaoqin every 10 seconds once the patrol tab has been added.
	 */
	private Timer mTimer;
	/**
	 * Drops the oldest comment every 5 seconds once the first comment has arrived.
	 */
	private Timer periodListTimer;
	/**
	 * When true, tab changes jump back to the handout tab and clicks only show a whiteboard
	 * notice.
	 */
	private boolean isBoardLink = false;
	/**
	 * Set when the login reply carries a non-empty roles list; initFragments then adds the patrol
	 * tab.
	 */
	private boolean canTiren = false;
	/**
	 * Ensures the trimming timer is started only once.
	 */
	private boolean isFirstDanmu = false;
	/**
	 * Set when a comment lands on an empty list, so the next timer tick skips a removal and a lone
	 * first comment stays at least one full period.
	 */
	private boolean isFirst;
	private boolean isAppled;

	/**
	 * Stores only the class id, in the static field shared with the nested tabs.
	 */
	@SuppressLint("ValidFragment")
	public ELearningVideoClassTabHostFragment(long vid) {
		super();
		mVid = vid;
	}
	/**
	 * Also records the teacher id and a type string in addition to the class id.
	 */
	@SuppressLint("ValidFragment")
	public ELearningVideoClassTabHostFragment(long vid,long trecherId,String type) {
		super();
		mVid = vid;
		teacherId = trecherId;
		this.type = type;
	}
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes broadcast commands to onReceive; the registration is removed again in onDestroy.
		addOnBroadcastRecieverListener(this);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// The inflated frame holds the gift button, the class panel and the comment list. Each is
		// moved into the tab host's content area so it shows over the tab pages.
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.ex_framelayout_student_class, container,false);
		danMuListView = (NoTouchListView) view.findViewById(R.id.danMuListView);
		ViewGroup fragmentLayout = (ViewGroup) view.findViewById(R.id.tab_ketang_shipin_kaike);
		ViewGroup parent = (ViewGroup) fragmentLayout.getParent();
		// A view must be detached from its current parent before addView, otherwise Android throws
		// IllegalStateException.
		parent.removeView(fragmentLayout);

		View tabContentView = super.onCreateContentView(inflater, container);
		send_gift = (LinearLayout)view.findViewById(R.id.send_gift);
		send_gift.setVisibility(View.GONE);
		send_gift.setOnClickListener(this);
		ViewGroup parent2 = (ViewGroup) send_gift.getParent();
		parent2.removeView(send_gift);
		((ViewGroup)tabContentView.findViewById(R.id.tabcontent_parent)).addView(send_gift);
		((ViewGroup)tabContentView.findViewById(R.id.tabcontent_parent)).addView(fragmentLayout);
		ViewGroup parent3 = (ViewGroup) danMuListView.getParent();
		parent3.removeView(danMuListView);
		((ViewGroup)tabContentView.findViewById(R.id.tabcontent_parent)).addView(danMuListView);
		// The tab host goes in at index 0 so it sits beneath whatever else remains in the frame.
		view.addView(tabContentView, 0);
		return view;
	}
	@Override
	protected boolean isScreenKeep(){
		return true;
	}
	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		// The right title text opens the handwriting context menu in onClick. The title stays at
		// the entering text until doStudentLogin replaces it with the teacher's name.
		setRightText(getString(R.string.handwriting));
		setTitle(getString(R.string.entering_live));
		// Starts the connection and marks the app as in class; the tabs are only built once the
		// server answers.
		loginVclass(mVid);
		App.getInstance(getActivity()).setInclass(true);
		listAdapter = new ListAdapter();
		danMuListView.setAdapter(listAdapter);
	}


	@Override
	public boolean back() {
		showMessageDialog(ResUtils.getString(R.string.determined_to_quit_the_classroom),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						disconnect();
						finish();
						 
					}
				});

		return true;
	}

	private void notifyScreenLocked(final boolean lock) {
		// Locking empties the comment list at once. The posted part then closes the keyboard after
		// 100 ms, tells the public-screen tab whether publishing is blocked and calls each lock
		// listener.
		if (lock) {
			listAdapter.clear();
		}
		post(new Runnable() {
			@Override
			public void run() {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.closeSoftKeyboard(getActivity());
					}
				},100);
				// The tab may not exist on the first call, for example when the lock arrives with
				// the login reply, so the lookup is retried on each call.
				if (gongpingFragment==null){
					gongpingFragment = (ElearningVideoGongPingConfigFragment) findTabFragment(GONGPING);
				}
				if (gongpingFragment!=null){
					gongpingFragment.setIsClickPublish(lock);
				}
				// Iterates over a copy because a listener may call finish, which leads to removal
				// from the set; removing from the set while iterating it directly would throw
				// ConcurrentModificationException.
				for (OnScreenLockListener listener : new ArrayList<OnScreenLockListener>(mLockListeners)) {
					listener.screenLock(lock);
				}

			}
		}
		);

	}

	private void initFragments() {
		// Builds the tabs at most once. It returns if there is no activity, if the fragment is
		// detached or if tabs already exist, so a second studentLogin after a reconnect adds
		// nothing.
		if (getActivity() == null) {
			return;
		}
		if (isDetached()) {
			return;
		}
		if (mHoast.mTabs.size() != 0) {
			return;
		}
		 
		addTab(GONGPING, getString(R.string.public_screen), R.drawable.icon_class_jiaofu_el, StudentGongpingFragment.class);  
	 	addTab(CLAZZ_TONGJI, getString(R.string.statistical_exercises), R.drawable.icon_class_benjie_tongji_el,
	 				SubjectTongjiFragment.class);

		// This tab only shows an empty view. onTabChanged intercepts its selection, jumps back to
		// the public screen and loads the student's to-do questions.
		addTab(WEIZUO_TIMU, getActivity().getString(R.string.todo_subject), R.drawable.icon_class_weizuo_el,EmptyFragment.class);
		// The patrol tab and its 10-second polling come only with roles from the login reply.
		if (canTiren) {
			addTab(KAOQIN, getString(R.string.patrol), R.drawable.icon_class_kaoqin, XunshiKaoqinFragment.class);
			periodRequestKaoqin();
		}

		setCurrentTabByTag(GONGPING);
		setCurrentTabByTag(HANDSOUT);

	}

	@Override
	public void onReceive(JsonProtocol data) {
		String command = data.getCommand();
		if (command.equals("hideTabWidget")) {
			showTabWidget(false);
		} else if (command.equals("showTabWidget")) {
			showTabWidget(true);
		}
	}

	private void loginVclass(long vid) {
		// The listener is registered before connect so the studentLogin reply triggered by the
		// login protocol reaches it.
		LoginUser loginUser = App.getInstance().getLoginUsers();
		classWsRecieveListener = new ClassWsRecieveListener();
		ClazzConnection.getInstance(getActivity()).addWSListener(classWsRecieveListener);
		ClazzConnection.getInstance(getActivity()).connect(App.WS_URL,new StudentLoginProtocol(loginUser, vid));
	}

	/***
	 * 弹出礼物
	 * @param userName
	 * @param avatar
	 * @param giftGiven
	 */

	public void showToast(final String userName, String avatar, final GiftGiven giftGiven) {
		// Returns early when the activity is gone or dead or the view is missing, since the toast
		// needs both a context and the view height.
		if (getActivity() == null || ((BaseActivity) getActivity()).isDead()||getView() == null) {
			return;
		}
		Toast mToast = new Toast(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.toast_video_class_send_gift,null);
		TextView userNameTv = (TextView)view.findViewById(R.id.userName);
		TextView gift_content = (TextView)view.findViewById(R.id.gift_content);
		ImageView gift_num = (ImageView)view.findViewById(R.id.gift_num);
		ImageView gift_image = (ImageView)view.findViewById(R.id.gift_image);
		CircleImageView userAvatar = (CircleImageView) view.findViewById(R.id.userAvatar);
		userNameTv.setText(userName);
		setImageCounts(gift_num, giftGiven.getCounts());
		// The toast text is a fixed phrase followed by the gift name, while the count is shown by
		// the image chosen in setImageCounts.
		gift_content.setText("赠送给老师一个" + giftGiven.getGiftName() + "");
		ExUploadImageUtils.getInstance(getActivity()).display(giftGiven.getGiftIcon(), gift_image);
		ExUploadImageUtils.getInstance(getActivity()).display(avatar, userAvatar);
		mToast.setDuration(Toast.LENGTH_SHORT);
		// The vertical offset is a fraction of the fragment height, multiplied before dividing to
		// keep integer precision. For example a 1800 px phone view in portrait gives 1800*10/36 =
		// 500 px, and in landscape 450 px.
		if (!App.isTablet(getActivity())){
			if (!isScreenChange()) {
				mToast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight()*10/36);
			}else {
				mToast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight()*10/40);
			}
		}else {
			mToast.setGravity(Gravity.NO_GRAVITY, 0, getView().getHeight()*10/30);
		}
		mToast.setView(view);
		mToast.show();
	}

	public void setImageCounts(ImageView image , int counts ){
		// Counts 1 to 10 each map to their own image; any other count leaves the view's previous
		// image. The popup's quantity buttons keep sends within 1 to 10.
		if (counts == 1){
			image.setImageResource(R.drawable.icon_1_gift);
		}else if (counts == 2){
			image.setImageResource(R.drawable.icon_2_gift);
		}else if (counts == 3){
			image.setImageResource(R.drawable.icon_3_gift);
		}else if (counts == 4){
			image.setImageResource(R.drawable.icon_4_gift);
		}else if (counts == 5){
			image.setImageResource(R.drawable.icon_5_gift);
		}else if (counts == 6){
			image.setImageResource(R.drawable.icon_6_gift);
		}else if (counts == 7){
			image.setImageResource(R.drawable.icon_7_gift);
		}else if (counts == 8){
			image.setImageResource(R.drawable.icon_8_gift);
		}else if (counts == 9){
			image.setImageResource(R.drawable.icon_9_gift);
		}else if (counts == 10){
			image.setImageResource(R.drawable.icon_10_gift);
		}
	}


	public void doStudentLogin(JsonProtocol protocol) {
		 	// Keeps the stream url, sets the title to the teacher's name when the reply has a
		 	// teacher, and applies the starting lock state.
		 	mRtmpUrl =protocol.getObject("play_rtmp_url", String.class);

		JSONObject teacher = (JSONObject)protocol.get("teacher");
		if (teacher != null){
			String teacherName = teacher.getString("name");
			setTitle(teacherName + ResUtils.getString(R.string.live_broadcast));
		}

		// has is checked first so a missing screen_lock key counts as unlocked instead of unboxing
		// a null.
		screenLocked = protocol.has("screen_lock") && (Boolean) protocol.get("screen_lock");
		notifyScreenLocked(screenLocked);
	}


	/**
	 * All of the cleanup below is skipped when the activity is null. The static
	 * lock state and the cached fragment are reset so the next instance starts unlocked.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() == null){
			return;
		}
		// Only this fragment's listener is removed here; disconnect below then clears every
		// listener on the shared connection.
		ClazzConnection.getInstance(getActivity()).removeWSListener(classWsRecieveListener);
		gongpingFragment = null;
		screenLocked = false;
		dismissPopwindow();
		App.getInstance(getActivity()).setInclass(false);
		removeOnBroadcastRecieverListener(this);
		disconnect();
		// Timer threads keep firing after the fragment is gone unless cancelled, and the tasks
		// reach the connection and the comment list.
		if (mTimer != null){
			try{
				mTimer.cancel();
				mTimer = null;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (periodListTimer != null){
			try{
				periodListTimer.cancel();
				periodListTimer = null;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void periodRequestKaoqin() {
		// Any running poll is replaced first, so calling this again never leaves two timers. The
		// new one waits 10 s, then sends every 10 s from the timer thread, and the answer comes
		// back as a classKaoqin message handled by resetKaoqin.
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer();
			mTimer.schedule(
					new TimerTask() {
						@Override
						public void run() {
							JsonProtocol protocal = new JsonProtocol("classKaoqin");
							Log.d("xgw2","send");
							ClazzConnection.getInstance(getActivity()).send(protocal);
						}
					}, 10000, 10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		// Listeners are cleared before closing so no further callbacks reach this screen.
		ClazzConnection.getInstance(getActivity()).clearWSListener();
		ClazzConnection.getInstance(getActivity()).disconnect();
	}

	public void disconc() {
		// Closes the connection but leaves its registered listeners in place.
		ClazzConnection.getInstance(getActivity()).disconnect();
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return getString(R.string.live_broadcast);
	}

	@Override
	public void onTabChanged(String tabId) {
		// While the whiteboard link is active every tab change is forced back to the handout tab
		// with a notice.
		if (isBoardLink){
			setCurrentTabByTag(HANDSOUT);
			ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interaction));
		}else {

			// Re-applies the lock to the public screen on each tab change.
			if (gongpingFragment!=null){
				gongpingFragment.setIsClickPublish(screenLocked);
			}
			// Selecting the to-do tab returns to the public screen and asks the server for
			// unanswered questions. A non-empty result opens a question pager, while a null or
			// empty result only shows a notice.
			if (tabId.equals(WEIZUO_TIMU)) {
				setCurrentTabByTag(GONGPING);
				ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> mRequest = new ObjectRequest<PushSubject, QXResponse<List<PushSubject>>>() {

					@Override
					public void onResponse(QXResponse<List<PushSubject>> response) {
						 	Log.d("kk","weizuo response");
						if (response.getResult() != null && response.getResult().size() != 0) {
							// The pager closes itself when the class is locked and, once
							// destroyed, restores the public screen's publish setting from the
							// current lock state.
							startFragment(new ELearningSubjectDoingPagerFragmentForClass(mVid, (ArrayList<PushSubject>) response.getResult()) {
								private OnScreenLockListener mLockListener;

								@Override
								protected void onActivityPrepared(Bundle savedInstanceState) {
									super.onActivityPrepared(savedInstanceState);
									mLockListeners.add(mLockListener = new OnScreenLockListener() {
										@Override
										public void screenLock(boolean lock) {
											if (lock) {
												finish();
											}
										}
									});
								}

								@Override
								public void onDestroy() {
									super.onDestroy();
									mLockListeners.remove(mLockListener);
									if (gongpingFragment!=null){
										gongpingFragment.setIsClickPublish(screenLocked);
									}
								}
							});
						} else {
							ToastUtils.getInstance(getActivity()).show(getActivity().getString(R.string.no_subjects_todo));
						}

					}

				};

				// The user id, the fixed source elearning and the class id are all passed as
				// strings.
				WebService.getInsance(getActivity()).getClassToDoSubjects(mRequest,
						"" + App.getInstance().getLoginUsers().getColUid(),"elearning",""+mVid);
			}			
		} 
	}

	private void doPushSubjects(JsonProtocol protocol) {
		// Opens the pushed url in a page that keeps the screen on; its back returns false, so the
		// page does not consume the key itself.
		String url = (String) protocol.get("class_doing_url");
		startFragment(new WebViewFragment(url) {
			@Override
			protected boolean isScreenKeep() {
				return true;
			}

			@Override
			public boolean back() {
				return false;
			}
		});
	}

	/**
	 * Receives every message on the class connection and dispatches on its command string.
	 * Branches that touch tab fragments run through post.
	 */
	private class ClassWsRecieveListener implements OnWSListener {

		private boolean isInOtherTab;
		@Override
		public void onMessage(JsonProtocol protocol) {
			String command = protocol.getCommand();
			Log.d("kk","command:"+command);
			// Login reply: a non-empty roles list enables the patrol tab; a missing or empty list
			// keeps the earlier roles.
			if ("studentLogin".equals(command)){
				List<UserRole> roles = protocol.getArray("roles", UserRole.class);
				if (roles != null && roles.size() >0){
					userRoles = roles;
					canTiren = true;
				}
				// Tabs are built before the login state is applied so the public-screen lookup in
				// notifyScreenLocked can succeed.
				initFragments();
				doStudentLogin(protocol);
				// When isElearningLive is true, the public-screen tab is told to show its
				// cancel-apply control.
				if (protocol.has("isElearningLive")){
					Boolean isElearningLive = protocol.getObject("isElearningLive",Boolean.class);
					if (isElearningLive){
						isAppled = true;
						post(new Runnable() {
							@Override
							public void run() {
								ifApplyed2Notify();
							}
						});

					}
				}
			}else if ("pushSubject".equals(command)) {
				doPushSubjects(protocol);
			}else if ("pushSubjectContent".equals(command)) {
				// Both pushed-question commands open the question pager straight from the message.
				startFragment(new ELearningSubjectDoingPagerFragmentForClass(mVid, protocol));
			}else if ("pushSubjecShowContentUrl".equals(command)) {
				startFragment(new ELearningSubjectDoingPagerFragmentForClass(mVid, protocol));
			}else if ("classOver".equals(command)) {
				doClassOver();
			} else if ("pushUrl".equals(command)) {
				String url = protocol.getObject("url", String.class);
				if (url != null) {
					startFragment(new WebViewFragment(url));
				}
			} else if ("screen_lock".equals(command)) {
				// Same parsing as doStudentLogin; a toast shows whether the class was just locked
				// or unlocked.
				screenLocked = protocol.has("screen_lock") && (Boolean) protocol.get("screen_lock");
				ToastUtils.getInstance(getActivity()).show(screenLocked ? ResUtils.getString(R.string.Open_the_gag): ResUtils.getString(R.string.close_the_gag));
				notifyScreenLocked(screenLocked);
			} else if ("pushGiveGift".equals(command)) {
				 	String userName =(String)protocol.get("userName");
					String avatar = (String)protocol.get("avatar");
					GiftGiven giftGiven = protocol.getObject("giftGiven", GiftGiven.class);
					if (giftGiven != null){
						showToast(userName,avatar, giftGiven);
					}
			}else if ("simpleClassDanmu".equals(command)) {
					// Comments are dropped while the fragment is hidden.
					if (!isVisible()){
						return;
					}
					Message message = protocol.getObject("message", Message.class);
					// A comment is kept only with non-empty content and a sender whose name is
					// non-empty.
					if (message != null && message.getContent() != null && !message.getContent().equals("") && message.getFromUser() != null && !message.getFromUser().getName().equals("")) {
						if (listAdapter.getDatas().size()==0){
							isFirst = true;
						}
						listAdapter.add(message);
							// The first accepted comment starts the 5-second trimming timer; later
							// ones are only appended.
							if (!isFirstDanmu){
								periodRequestListView();
								isFirstDanmu = true;
							}
					}
			}else if ("punish_user".equals(command)){
				// Punishment notices are passed on to other screens as a broadcast.
				sendBroadcast(protocol);
			}else if ("pushKickOff".equals(command)){
				ToastUtils.getInstance(getActivity()).show(getString(R.string.kicking_success));
			}else if ("classKaoqin".equals(command)){
				resetKaoqin(protocol);
			}
			else if ("changeMai".equals(command)){
				int type = protocol.getObject("type",Integer.class);
			}else if (command.equals("disconnect_mai")){
				// The public screen is told to leave its apply state when the microphone link is
				// dropped.
				post(new Runnable() {
					@Override
					public void run() {
						Fragment fragment = findTabFragment(GONGPING);
						if(fragment instanceof StudentGongpingFragment){
							((StudentGongpingFragment)fragment).backApply();

						}
					}
				});
			}else if (command.equals("agree_connect_mai")){
				 	// When the microphone request is approved, the public screen shows its
				 	// cancel-apply control.
				 	post(new Runnable() {
						@Override
						public void run() {
								ifApplyed2Notify();
						}
					});
			}
		}

		public void resetKaoqin(JsonProtocol protocal){
			// Rebuilds the patrol list. It removes the current user, attaches each remaining
			// user's punish codes, then replaces the shared list in ELearningXunshiFragment.
			List<XunshiUsers> users  =protocal.getArray("users",XunshiUsers.class);
			JSONObject maps = protocal.getObject("punishs", JSONObject.class);
			if (users!=null){
				int position = 0;
				boolean isHasUser = false;
				for (int i = 0; i < users.size() ; i++){
					// Only the last matching index is kept, so at most one entry is removed.
					if (users.get(i).getColUid() == App.getInstance().getLoginUsers().getColUid()){
						position = i;
						isHasUser = true;
					}
				}
				if (isHasUser){
					users.remove(position);
				}
                for (XunshiUsers user:users){
                    // With no punishs object, or an empty one, the loop stops and no user gets a
                    // code list set.
                    if (maps == null || maps.size() == 0 ){
                        break;
                    }
					ArrayList<Integer> punishCode = new ArrayList<Integer>();
					// Codes are keyed by the prefix plus the user id, so user 42 is looked up
					// under punishs42.
					List<UserPunish> userPunishs = JSONObject.parseArray(maps.getString("punishs" + user.getColUid()), UserPunish.class);
                    if (userPunishs != null && userPunishs.size() != 0){
						for (int i = 0;i < userPunishs.size(); i++){
						punishCode.add(userPunishs.get(i).getPunishCode());
						}
					}
					user.setPunishCode(punishCode);
				}
				ELearningXunshiFragment.clear();
				ELearningXunshiFragment.addAll(users);
			}
		}

		@Override
		public void onWarn(String warn) {
			// Server warnings appear as a dialog.
			showMessageDialog(warn);
		}

		@Override
		public void onError(String error) {

		}

		@Override
		public void onClose() {

		}

		@Override
		public void onConnect(boolean connected) {
			// Shows a reconnected notice or a reconnecting notice depending on the flag.
			ToastUtils.getInstance(getActivity()).show(connected ? getString(R.string.reconnect_success) : getString(R.string.reconnecting));
		}
	}

	public void doClassOver() {
		// Class end only closes the connection; the screen stays open until the user leaves.
		disconnect();
	}

	@Override
	public void onClick(View v) {
		// While the whiteboard link is active every click just shows a notice.
		if (isBoardLink){
			ToastUtils.getInstance(getActivity()).show(getString(R.string.Whiteboard_interaction));
		}else {
			if (v == getRightText()) {
				v.showContextMenu();
			} else if (v== send_gift) {
				 showPopupWindow();
			}else if (v.getId()== R.id.cancel){
			  	dismissPopwindow();
			}
		}
	  
	}
	private void dismissPopwindow(){
		if (window!=null && window.isShowing()){
			window.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection list holds at most one gift, so the loop empties it before the tapped gift
		// is added. The grid is then redrawn so the check mark moves.
		Gift gift = videoClassSendGiftAdapter.getItem(position);
		for (int i = 0; i < mCheckGifts.size(); i++) {
			mCheckGifts.remove(i);
		}

		mCheckGifts.add(gift);
		videoClassSendGiftAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup height was computed for the old orientation, so it is closed on rotation.
		dismissPopwindow();
	}

	private void showPopupWindow(){
		// Each call inflates a fresh popup and adapter. It starts two requests, the balance and
		// the gift list, and the window is only built and shown once the gift list arrives.
		final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.class_liwu_popup,null);
		View cancel = popupView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		View send_gift = popupView.findViewById(R.id.send_gift);
		final TextView antMoney_tv = (TextView) popupView.findViewById(R.id.antMoney_tv);
		View add = popupView.findViewById(R.id.add);
		final TextView num_text = (TextView) popupView.findViewById(R.id.num_text);
		View cut = popupView.findViewById(R.id.cut);
		add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = num_text.getText().toString();
                int number = Integer.parseInt(num);
                // The quantity field stays within 1 to 10.
                if (number < 10){
                num_text.setText("" + (number + 1));
                }else {
                    ToastUtils.getInstance(getActivity()).show("最多送10个礼物");
                }
            }
        });
		cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = num_text.getText().toString();
                int number = Integer.parseInt(num);
                if ( number > 1){
                num_text.setText( "" + (number - 1));
                }
            }
        });
		send_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckGifts != null && mCheckGifts.size() > 0) {
                    if (antMoney > 0) {
                        // Cost is quantity times gift price. For example 3 of a 20-coin gift cost
                        // 60, so a balance of 50 opens the wallet page instead of sending.
                        int buyNum = Integer.parseInt(num_text.getText().toString()) * mCheckGifts.get(0).getAmount();
                    	  if(buyNum > antMoney){
                            dismissPopwindow();
                            ToastUtils.getInstance(getActivity()).show(getString(R.string.ant_money_shortage));
                                startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT
                                        + "/user/getUserWallet/" + App.getInstance().getLoginUsers().getColUid()));
                        }else {
                            // The gift goes over the class connection and the selection is then
                            // emptied.
                            JsonProtocol jsonProtocol = new GiftSendProtocol(App.getInstance().getLoginUsers(), mCheckGifts.get(0), Integer.parseInt(num_text.getText().toString()));
                            ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
                            dismissPopwindow();
                            mCheckGifts.removeAll(mCheckGifts);
                        }
                    } else {
                        dismissPopwindow();
                        ToastUtils.getInstance(getActivity()).show(getString(R.string.ant_money_shortage));
                        startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT
                                + "/user/getUserWallet/" + App.getInstance().getLoginUsers().getColUid()));

                    }
                } else {
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.please_choose_gift));
                }
            }
        });
		ObjectRequest<Integer, QXResponse<Integer>> mRequest = new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onResponse(QXResponse<Integer> response) {
                super.onResponse(response);
                // The balance is stored so the send button can compare the cost against it.
                antMoney = response.getResult();
                antMoney_tv.setText(String.valueOf(response.getResult()) + "\u8681\u5e01");
            }
        };
		WebService.getInsance(getActivity()).getUserAntBoinCount(mRequest,"" + App.getInstance().getLoginUsers().getColUid());
		GridView grid_view = (GridView) popupView.findViewById(R.id.grid_view);
		videoClassSendGiftAdapter = new VideoClassSendGiftAdapter();
		grid_view.setAdapter(videoClassSendGiftAdapter);
		grid_view.setOnItemClickListener(this);
		   ObjectRequest<Gift,QXResponse<List<Gift>>> mRequest2 = new ObjectRequest<Gift,QXResponse<List<Gift>>>(){
			public void onRequestStart() {
				super.onRequestStart();
				showLoading();
			};
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				ToastUtils.getInstance(getActivity()).show(error.toString());
				dismissLoading();
			};
			@Override
			public void onResponse(QXResponse<List<Gift>> response) {
				super.onResponse(response);
				dismissLoading();
				List<Gift> result = response.getResult();
				videoClassSendGiftAdapter.addAll(result);
				// The window height is a share of the fragment height. A phone in portrait uses
				// 10/19, so a 1900 px view gives 1000 px; landscape and tablets use other ratios.
				if (!App.isTablet(getActivity())) {
					if (!isScreenChange()) {
						window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
								getView().getHeight()*10/19);
					}else{
						window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
								getView().getHeight()*10/12);
					}
				} else {
					if (!isScreenChange()) {
						window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
								getView().getHeight()*10/30);
					} else{
						window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
								getView().getHeight()*10/25);
					}
				}

				window.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(0x00000000);
				window.setBackgroundDrawable(dw);
				window.setAnimationStyle(R.style.pop_anim_style);
				window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				// The dim set here is undone by the dismiss listener, so every way the window
				// closes restores full opacity.
				setWindowAlpha(0.5f);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setWindowAlpha(1.0f);
					}
				});
			}
		};
		WebService.getInsance(getActivity()).getGift(mRequest2);
	}

	private void periodRequestListView() {
		// Any running timer is replaced. After 5 s, and then every 5 s, a task posted to the
		// handler removes the oldest comment unless isFirst is set, in which case it only clears
		// the flag.
		try {
			if (periodListTimer != null) {
				periodListTimer.cancel();
				periodListTimer = null;
			}
			periodListTimer = new Timer();
			periodListTimer.schedule(
					new TimerTask() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {// UI thread
								@Override
								public void run() {
									Log.d("xgw2","______" + isFirst);
									// Trace: a comment lands on an empty list at 0 s, the 5 s tick
									// clears isFirst, and the 10 s tick removes the comment.
									if (!isFirst) {
										if (listAdapter.getDatas().size() != 0) {
											listAdapter.remove(listAdapter.getItem(0));
										}
									}else {
										isFirst = false;
									}
								}
							});
						}
					}, 5*1000, 5*1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gift grid; a cell shows its check mark when its gift is in the selection list, as judged by
	 * contains.
	 */
	public class VideoClassSendGiftAdapter extends EXBaseAdapter<Gift>{
		private class ViewHolder {
			TextView antMoney_num;
			ImageView liwu_image;
			TextView gift_name;
			ImageView check;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_gift_grid_item, parent,false);
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				holder.antMoney_num = (TextView) convertView.findViewById(R.id.antMoney_num);
				holder.liwu_image = (ImageView) convertView.findViewById(R.id.liwu_image);
				holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
				convertView.setTag(holder);
			}
			// The holder is read from the tag for both new and recycled cells.
			holder = (ViewHolder) convertView.getTag();
			Gift gift = getItem(position);
			holder.antMoney_num.setText(""+gift.getAmount());
			ExUploadImageUtils.getInstance(getActivity()).display(gift.getIcon(), holder.liwu_image);
			holder.gift_name.setText(gift.getName());
			if (mCheckGifts.contains(gift)){
				holder.check.setVisibility(View.VISIBLE);
			}else {
				holder.check.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the right title text gets the handwriting menu.
		if (v == getRightText()) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_shouxie, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both items save a snapshot of the tab content under a random UUID and open a notes page
		// with that UUID. They differ only in the flag passed, and true is returned only for these
		// two items.
		boolean rst = false;
		 if (item.getItemId() == R.id.menu_baiye_class) {
			String uuid = UUID.randomUUID().toString();
			saveBitmap(createViewBitmap(mTabContent), uuid);
			startFragment(new NotesFragment(uuid, mVid, true));
			rst = true;
		} else if (item.getItemId() == R.id.menu_dangqianye_class) {
			String uuid = UUID.randomUUID().toString();
			saveBitmap(createViewBitmap(mTabContent), uuid);
			startFragment(new NotesFragment(uuid, mVid, false));
			rst = true;
		}
		return rst;
	}

	/**
	 * Bullet-comment adapter showing each sender's user name and the message text.
	 */
	private class ListAdapter extends  EXBaseAdapter<Message>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_class_danmu_list_item,parent,false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.content);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			Message message = getItem(position);
			holder.name.setText(message.getFromUser().getUserName()+ " : ");
			holder.title.setText(message.getContent());
			return convertView;
		}

		@Override
		public void add(Message data) {
				Log.d("xgw2","size:::" + getDatas().size());
			synchronized (getDatas()){
				if (getDatas().size() == 30){
					remove(getItem(0));
				}
				super.add(data);
			}
			post(new Runnable() {
				@Override
				public void run() {
					danMuListView.setSelection(getDatas().size() - 1);
				}
			});
		}

		private class  ViewHolder{
			private TextView name ;
			private TextView title;
		}
	}

	/**
	 * Web page of class exercise results. Its url is built at construction from the login user id
	 * and the static class id, and it closes itself when the class is locked.
	 */
	public static class SubjectTongjiFragment extends WebViewFragment {
		private OnScreenLockListener mLockListener;

		public SubjectTongjiFragment() {
			super(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=" + App.getInstance().getLoginUsers().getColUid()
					+ "&vid=" + String.valueOf(mVid)+"&from=elearning");
		}

		 
		@Override
		protected boolean hasActionBar() {
			return false;
		}
		 
		@Override
		protected boolean isScreenKeep() {
			return true;
		}

		@Override
		protected void onActivityPrepared(Bundle savedInstanceState) {
			super.onActivityPrepared(savedInstanceState);
			// Registered here and removed in onDestroy, so the lock set only holds pages that are
			// alive.
			mLockListeners.add(mLockListener = new OnScreenLockListener() {
				@Override
				public void screenLock(boolean lock) {
					if (lock) {
						finish();
					}
				}
			});

		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			mLockListeners.remove(mLockListener);
			if (gongpingFragment!=null) {
				gongpingFragment.setIsClickPublish(screenLocked);
			}
		}
	}


	/**
	 * Public-screen tab; its no-argument constructor reads the static class id.
	 */
	@SuppressLint("ValidFragment")
	public static class StudentGongpingFragment extends ElearningVideoGongPingConfigFragment {
		public StudentGongpingFragment() {
			super(mVid);
		}

		@Override
		protected boolean hasActionBar() {
			return false;
		}

	}

	/**
	 * Patrol tab, built with the roles kept from the login reply.
	 */
	public static class XunshiKaoqinFragment extends ELearningXunshiFragment {
		public XunshiKaoqinFragment() {
			super(userRoles);
		}
	}


	private void ifApplyed2Notify(){
		// Shows the cancel-apply control only when the public-screen tab exists and is the student
		// version.
		Fragment fragment = findTabFragment(GONGPING);
		if(fragment instanceof StudentGongpingFragment){
			((StudentGongpingFragment) fragment).showCancelApply();
		}
	}

	@Override
	public boolean isScreenChange() {
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			return false;
		}
		return false;
	}

	/**
	 * Blank placeholder for the to-do tab, whose selection is intercepted in onTabChanged.
	 */
	public static class EmptyFragment extends BaseFragment{
		@Override
		public View onCreateContentView(LayoutInflater inflater,
				ViewGroup container) {
			TextView textView = new TextView(getActivity());
			return textView;
		}
		@Override
		protected void onActivityPrepared(Bundle savedInstanceState) {
					
		}
		@Override
		protected boolean hasActionBar() {
			return false;
		}
	}


}
