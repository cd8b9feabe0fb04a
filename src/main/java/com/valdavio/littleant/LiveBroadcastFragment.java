/*
 * Joins a real-time video channel as a muted viewer and shows the teacher's remote video in the
 * main area, with up to three other participants in three small frames. Engine callbacks move to
 * the UI thread and feed setupRemoteVideo, onRemoteUserLeft and onRemoteUserVideoMuted. The
 * student can ask to join and cancel through ClazzConnection messages, and broadcast replies start
 * or stop local publishing. Tapping a video toggles full-screen mode. A bottom dialog sends short
 * chat lines. The views from onCreateContentView must exist before onActivityPrepared creates the
 * engine; the channel id and teacher id are fixed at construction.
 */
package com.valdavio.littleant;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.utils.Utils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LiveBroadcastFragment extends BaseFragment implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {
    private static final String TAG = "LiveBroadcastFragment";

    /**
     * Request codes for the permission check; the camera code is derived from the audio code so
     * the two stay distinct.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;

    private RtcEngine mRtcEngine;
    private FrameLayout main_layout;//主屏幕
    private TextView tv_teacher_name;
    private ImageView iv_request;
    private LinearLayout ll_send_danmu;
    private AlertDialog dialog;
    private EditText dialog_edit;

    /**
     * Channel name passed to joinChannel.
     */
    private String vId;
    /**
     * The three small frames, in layout order; each slot code takes the first frame with no child,
     * so order decides where new videos land.
     */
    private ArrayList<FrameLayout> audienceViews;
    private boolean isClick;//能否发送弹幕

    //接收过来的数据保存
    private LinkedHashMap<Integer, SurfaceView> joined;
    private Users users;
    /**
     * Compared against the int uids from engine callbacks, which are widened to long, to tell the
     * teacher apart from other participants.
     */
    private long teacherId;

    public LiveBroadcastFragment(String vId, long teacherId) {
        this.vId = vId;
        this.teacherId = teacherId;
    }

    /**
     * 监听事件处理
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            Log.d("kk", "warn:" + warn);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.d("kk", "err:" + err);
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Log.d("kk", "onFirstRemote uid:" + uid);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.d("kk", "onUserOffline|uid:" + uid);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft(uid);
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            Log.d("kk", "onUserMuteVideo|uid:" + uid + "....muted:" + muted);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }
    };

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Fills audienceViews in a fixed order so the slot search always tries container 1 first,
        // then 2, then 3.
        View view = inflater.inflate(com.valdavio.littleant.student.R.layout.student_live_reciver, container, false);
        main_layout = (FrameLayout) view.findViewById(com.valdavio.littleant.student.R.id.main_layout);
        tv_teacher_name = (TextView) view.findViewById(com.valdavio.littleant.student.R.id.tv_teacher_name);
        iv_request = (ImageView) view.findViewById(com.valdavio.littleant.student.R.id.iv_request);
        ll_send_danmu = (LinearLayout) view.findViewById(R.id.send_danmu);
        FrameLayout fl_contaienr1 = (FrameLayout) view.findViewById(R.id.fl_container1);
        FrameLayout fl_contaienr2 = (FrameLayout) view.findViewById(R.id.fl_container2);
        FrameLayout fl_contaienr3 = (FrameLayout) view.findViewById(R.id.fl_container3);
        iv_request.setOnClickListener(this);
        ll_send_danmu.setOnClickListener(this);
        audienceViews = new ArrayList<FrameLayout>();
        audienceViews.add(fl_contaienr1);
        audienceViews.add(fl_contaienr2);
        audienceViews.add(fl_contaienr3);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The map is created here rather than at construction, so it must exist before the engine
        // starts delivering callbacks that reach onUserJoined.
        joined = new LinkedHashMap<Integer, SurfaceView>();
        users = App.getInstance(getActivity()).getLoginUsers();
        addOnBroadcastRecieverListener(this);
        // checkSelfPermission returns true for every input, so the engine is always initialized
        // here.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) &&
                checkSelfPermission(Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA)) {
            initializeAgoraEngine();
        }
    }


    @Override
    public void onDestroy() {
        // The channel is left before the engine is destroyed. mRtcEngine is then nulled, so later
        // taps show the "not ready" toast and later broadcasts only log.
        super.onDestroy();
        leaveChannel();
        RtcEngine.destroy();
        removeOnBroadcastRecieverListener(this);
        mRtcEngine = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReceive(JsonProtocol data) {
        Log.d("kk", "onReceive:" + data.getCommand());
        String command = data.getCommand();
        // "agree_connect_mai" starts publishing. "disconnect_mai" stops it without sending a
        // cancel message, because the other side already ended the link; the request flag and icon
        // are reset to match.
        if (command.equals("agree_connect_mai")) {
            if (null == mRtcEngine) {
                Log.d("kk", "null == mRtcEngine");
            } else Apply();
        } else if (command.equals("disconnect_mai")) {
            cancelApply(false);
            isRequest = false;
            iv_request.setImageResource(R.drawable.icon_student_apply_request);
        }

    }

    /**
     * True while an apply request is outstanding or granted; it picks between sending an apply and
     * cancelling on the next tap.
     */
    private boolean isRequest;


    @Override
    public void onClick(View v) {
        // The request button toggles between apply (type 0) and cancel (type 1). The icon switches
        // at once, before any reply arrives.
        if (v == iv_request) {
            if (mRtcEngine == null) {
                EXToastUtils.getInstance(getActivity()).show("初始化未完毕");
            } else if (!isRequest) {
                sendRequestApplyProtocol();
                isRequest = true;
                iv_request.setImageResource(R.drawable.icon_student_cancel_request);
            } else if (isRequest) {
                cancelApply(true);
                isRequest = false;
                iv_request.setImageResource(R.drawable.icon_student_apply_request);
            }
        } else if (v instanceof SurfaceView) {
            if (isFull) {
                onSurfaceNarrow((SurfaceView) v);
                isFull = false;
                showFrame();
            } else {
                // The view is detached first because a view can have only one parent before it is
                // placed elsewhere.
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeView(v);
                enterFullSurface((SurfaceView) v);
                isFull = true;
                hideFrame();
            }
        } else if (v == ll_send_danmu) {
            // isClick is the inverse of the flag given to setIsShowPublishButton. When it is
            // false, a toast is shown instead of the input dialog.
            if (!isClick) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(com.valdavio.littleant.student.R.string.The_teacher_has_opened_the_gag));
            } else {
                showEditDialog();
            }
        }
    }


    public boolean checkSelfPermission(String permission, int requestCode) {
        return true;
    }


    /**
     * Any creation failure is logged and rethrown unchecked, so the fragment never continues with
     * a null engine. After creation, video is enabled, the channel joined and both local streams
     * muted, so the student starts as a viewer only.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(getActivity(), getString(com.valdavio.littleant.student.R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        setupVideoProfile();
        joinChannel();
        mRtcEngine.muteLocalVideoStream(true);
        mRtcEngine.muteLocalAudioStream(true);

    }

    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(30, true);
    }

    //设置自己的显示
    private void setupLocalVideo() {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.setOnClickListener(this);
        surfaceView.setTag(users.getColUid());//用来识别自己
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            FrameLayout frameLayout = audienceViews.get(i);
            int childCount = frameLayout.getChildCount();
            if (childCount == 0) {
                frameLayout.addView(surfaceView);
                break;
            }
        }
        mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, 3, 0));
    }


    //设置接收显示
    private void setupRemoteVideo(int uid) {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
        surfaceView.setOnClickListener(this);
        surfaceView.setTag(uid);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        int childCount = main_layout.getChildCount();
        if (childCount == 0 && teacherId == uid) {
            main_layout.addView(surfaceView);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 3, uid));
        } else if (teacherId != uid) {
            onUserJoined(uid, surfaceView);
        }
    }


    //Join a channel
    private void joinChannel() {
        // The long user id is narrowed to int because the channel uid is an int; remote uids
        // reported by callbacks come back as ints.
        mRtcEngine.joinChannel(null, vId, "Extra Optional Data", (int) users.getColUid());
    }

    //Leave a channel
    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    //用户推流离开了
    private void onRemoteUserLeft(int uid) {
        if (uid == teacherId) {
            View childAt = main_layout.getChildAt(0);
            if (childAt != null) {
                main_layout.removeView(childAt);
            }
        } else {
            onUserLeave(uid);
        }
    }

    //用户停止发送信息
    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        // In full-screen mode the change goes to the full-screen listener instead of the frames.
        if (isFull) {//全屏幕 老师当全屏幕
            onFullVideoMuted(uid, muted);
        } else {
            // A muted video is handled like a departure. Unmuting builds a fresh renderer view
            // with the same placement rules as setupRemoteVideo.
            if (muted) {
                if (uid == teacherId) {
                    View childAt = main_layout.getChildAt(0);
                    if (childAt != null) {
                        main_layout.removeView(childAt);
                    }
                } else {
                    onUserLeave(uid);
                }
            } else {
                SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.setOnClickListener(this);
                surfaceView.setTag(uid);
                if (uid == teacherId) {
                    int childCount = main_layout.getChildCount();
                    if (childCount == 0) {
                        main_layout.addView(surfaceView);
                        mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 3, uid));
                    }
                } else {
                    onUserJoined(uid, surfaceView);
                }
            }
        }
    }


    //副屏来人了
    private void onUserJoined(int uid, SurfaceView surfaceView) {
        // Adds a user only if fewer than three are tracked and the uid is new. If every frame
        // already has a child, for example because the student's own view fills one, the view is
        // dropped and the uid is not recorded.
        if (joined.size() < 3 && !joined.containsKey(uid)) {
            int size = audienceViews.size();
            for (int i = 0; i < size; i++) {
                FrameLayout frameLayout = audienceViews.get(i);
                int child = frameLayout.getChildCount();
                if (child == 0) {
                    frameLayout.addView(surfaceView);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 3, uid));
                    joined.put(uid, surfaceView);
                    break;
                }
            }
        }
    }

    //有人离开
    private void onUserLeave(int uid) {
        // Matches only the first child of each frame whose Integer tag equals the uid, and stops
        // after the first hit. The uid leaves joined even when no frame matched, which frees a
        // counted slot.
        if (joined.containsKey(uid)) {
            int size = audienceViews.size();
            outer:
            for (int i = 0; i < size; i++) {
                FrameLayout frameLayout = audienceViews.get(i);
                int count = frameLayout.getChildCount();
                if (count != 0) {
                    View childAt = frameLayout.getChildAt(0);
                    Object tag = childAt.getTag();
                    if (childAt instanceof SurfaceView && tag instanceof Integer && ((int) tag == uid)) {
                        frameLayout.removeView(childAt);
                        break outer;
                    }

                }
            }
            joined.remove(uid);
        }
    }

    private void sendRequestApplyProtocol() {
        // Type 0 asks to join; cancelApply sends the same command with type 1.
        JsonProtocol protocol = new JsonProtocol("apply_for_mai");
        protocol.put("type", 0);
        protocol.put("userId", users.getColUid());
        ClazzConnection.getInstance(getActivity()).send(protocol);

    }


    /**
     * Runs after the agree broadcast. It unmutes both local streams and places the local preview
     * in the first free small frame.
     */
    private void Apply() {
        mRtcEngine.muteLocalVideoStream(false);
        mRtcEngine.muteLocalAudioStream(false);
        main_layout.setVisibility(View.VISIBLE);
        setupLocalVideo();
        iv_request.setImageResource(R.drawable.icon_student_cancel_request);
        iv_request.setTag("cancel");
    }

    /**
     * Muting and unbinding the local canvas stops publishing. The frame holding the view whose
     * Long tag equals the user id is then emptied. Only a cancel the user started (sendProtocol
     * true) tells the server; a cancel from the server does not echo back.
     */
    private void cancelApply(boolean sendProtocol) {
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.muteLocalAudioStream(true);
            mRtcEngine.setupLocalVideo(null);
            int size = audienceViews.size();
            outer:
            for (int i = 0; i < size; i++) {
                FrameLayout frameLayout = audienceViews.get(i);
                View childAt = frameLayout.getChildAt(0);
                if (childAt != null && childAt instanceof SurfaceView) {
                    Object tag = ((SurfaceView) childAt).getTag();
                    if (tag instanceof Long && (long) tag == users.getColUid()) {
                        frameLayout.removeView(childAt);
                        break outer;
                    }
                }
            }
            if (sendProtocol) {
                JsonProtocol protocol = new JsonProtocol("apply_for_mai");
                protocol.put("type", 1);
                protocol.put("userId", users.getColUid());
                ClazzConnection.getInstance(getActivity()).send(protocol);
            }
        }
    }

    /**
     * Receives remote video changes while in full-screen mode.
     */
    private OnFullIntoOrLeft listener;
    private boolean isFull;

    public void setIsShowPublishButton(boolean isShowPublishButton) {
        // A true argument turns sending off. An open input dialog is closed so text cannot be sent
        // after the change.
        this.isClick = !isShowPublishButton;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // 全屏时远端视频开关
    private void onFullVideoMuted(int uid, boolean muted) {
        // Without a registered listener, mute changes in full-screen mode are dropped. Unmuting
        // hands a new view to the listener before binding the remote stream to it, so the video
        // renders into the listener's container.
        if (listener != null) {
            if (muted) {
                listener.onLeft();
            } else {
                SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
                surfaceView.setTag(uid);
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                listener.onInto(surfaceView);
                mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 3, uid));
            }
        }
    }

    /**
     * Puts a full-screen view back by its tag. An Integer tag that is not the teacher goes to the
     * first empty small frame, the teacher goes to the main area, and a Long tag (the student's
     * own view) goes to the first empty small frame. A null tag leaves the view where it is;
     * hideFull runs in every case.
     */
    public void onSurfaceNarrow(SurfaceView surfaceView) {
        Object tag = surfaceView.getTag();
        if (tag != null) {
            ViewGroup parent = (ViewGroup) surfaceView.getParent();
            parent.removeView(surfaceView);
            if (tag instanceof Integer) {
                if ((int) tag != teacherId) {
                    int size = audienceViews.size();
                    for (int i = 0; i < size; i++) {
                        FrameLayout frameLayout = audienceViews.get(i);
                        int count = frameLayout.getChildCount();
                        if (count == 0) {
                            frameLayout.addView(surfaceView);
                            break;
                        }
                    }
                } else {
                    main_layout.addView(surfaceView);
                }
            } else if (tag instanceof Long) {//自己
                int size = audienceViews.size();
                for (int i = 0; i < size; i++) {
                    FrameLayout frameLayout = audienceViews.get(i);
                    int count = frameLayout.getChildCount();
                    if (count == 0) {
                        frameLayout.addView(surfaceView);
                        break;
                    }
                }
            }
        }
        hideFull();
    }


    public void enterFullSurface(SurfaceView surfaceView) {

    }

    public void hideFull() {

    }

    public void setTeacherName(final String name) {

        // The Handler binds to the calling thread's looper, so the text is set after the current
        // message finishes on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                tv_teacher_name.setText(name);
            }
        });
    }


    /**
     * Implemented by the host to take the full-screen view: onInto receives a new view to add, and
     * onLeft signals that the stream was muted.
     */
    public interface OnFullIntoOrLeft {
        void onInto(SurfaceView surfaceView);

        void onLeft();
    }

    public void setOnFullListener(OnFullIntoOrLeft listener) {
        this.listener = listener;
    }

    /**
     * Restores visibility of the first SurfaceView in the main area and in each small frame; it
     * mirrors hideFrame.
     */
    private void showFrame() {
        View childAt = main_layout.getChildAt(0);
        if (childAt != null && childAt instanceof SurfaceView) {
            childAt.setVisibility(View.VISIBLE);
        }
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            FrameLayout frameLayout = audienceViews.get(i);
            View childAt2 = frameLayout.getChildAt(0);
            if (childAt2 != null && childAt2 instanceof SurfaceView) {
                childAt2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the small videos while one is full screen. GONE removes them from layout so they do
     * not overlap the enlarged view.
     */
    private void hideFrame() {
        View childAt = main_layout.getChildAt(0);
        if (childAt != null && childAt instanceof SurfaceView) {
            childAt.setVisibility(View.GONE);
        }
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            FrameLayout frameLayout = audienceViews.get(i);
            View childAt2 = frameLayout.getChildAt(0);
            if (childAt2 != null && childAt2 instanceof SurfaceView) {
                childAt2.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void showEditDialog() {
        // The send button is hidden and the host is told to hide its tab bar while the dialog is
        // open; the dismiss listener reverses both.
        ll_send_danmu.setVisibility(View.INVISIBLE);
        JsonProtocol protocol = new JsonProtocol("hideTabWidget");
        sendBroadcast(protocol);
        getActivity().overridePendingTransition(0, 0);
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        dialog = build.create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_danmu_layout, null);
        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        dialog_edit = (EditText) dialogView.findViewById(com.valdavio.littleant.student.R.id.edit_message);
        // The keyboard opens after 50 ms, which gives the dialog time to show so the edit field
        // can take focus.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(dialog_edit);
            }
        }, 50);
        TextWatcher mTextWatcher = new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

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
                // The input is capped at 20 characters. When a keystroke makes it 21, the
                // character just before the cursor (editStart - 1 up to editEnd) is deleted.
                // setText calls the watcher again, but the length is then 20, so the branch does
                // not repeat.
                if (temp.length() > 20) {//限制长度
                    ToastUtils.getInstance(getActivity()).show("您输入的超过了限制!!");
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);

                }
            }
        };
        dialog_edit.addTextChangedListener(mTextWatcher);

        dialogView.findViewById(com.valdavio.littleant.student.R.id.edit_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the text is checked, so an empty entry also closes it
                // and shows a toast instead of sending.
                dialog.dismiss();
                //发送弹幕事件
                String fenshu = dialog_edit.getText().toString().trim();
                if (!fenshu.equals("")) {
                    JsonProtocol jsonProtocol = new JsonProtocol("simpleClassDanmu");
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
                // The tab bar is restored only while the host activity still exists and is not
                // marked dead. The send button is made visible in every case.
                if (getActivity() != null && !((BaseActivity) getActivity()).isDead()) {
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }
        });
        dialog.show();

    }

}
