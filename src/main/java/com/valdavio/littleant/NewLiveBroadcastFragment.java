/*
 * Runs a student's view of a live class: it joins an RTC channel named by vId under the logged-in
 * user's id, shows the teacher's video in main_layout and other participants in three square
 * frames, and can place an RTMP player in main_layout. Messages from the class socket drive most
 * changes: one swaps the player stream, and others turn the local camera on or off as a
 * broadcaster or remove and restore a participant's video. The engine's callbacks hand their view
 * work to the UI thread. The engine is created only after a permission result arrives, so any path
 * that touches mRtcEngine before that finds it null.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.utils.Utils;
import com.pili.pldroid.playerdemo.PLPlayerFragment;
import com.pili.pldroid.playerdemo.utils.StatuBarUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements three listeners: view clicks, permission results routed from BaseActivity, and
 * class-socket messages through OnWSListener.
 */
public class NewLiveBroadcastFragment extends BaseFragment implements View.OnClickListener
        , BaseActivity.onRequestPermissionListener, OnWSListener {
    private static final String TAG = "LiveBroadcastFragment";
    /**
     * Null until onRequestResult creates it, and null again after onDestroy; onMessage and
     * cancelApply test it before use.
     */
    private RtcEngine mRtcEngine;
    private FrameLayout main_layout;
    /**
     * Holds the three participant frames in layout order; every slot search scans them from the
     * first, so the first frame without a child is always the one filled.
     */
    private ArrayList<FrameLayout> audienceViews;
    /**
     * Maps a remote uid to the surface showing it in a frame. Only non-teacher uids other than the
     * user's own are stored, and onUserJoined stops adding once it holds three.
     */
    private LinkedHashMap<Integer, SurfaceView> joined;
    private final static int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private final static int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;
    /**
     * Receives surfaces while the player is full screen; when null, onFullVideoMuted does nothing.
     */
    private OnFullIntoOrLeft listener;
    /**
     * True while the player surface is enlarged. It is set by onSurfaceClick and refreshIsFull and
     * cleared by onSurfaceNarrow and reSetVideo, and it decides whether mute and leave events go
     * to the listener or to the frames.
     */
    private boolean isFull;
    private PLPlayerFragment rtmpFragment;
    private Users users;
    /**
     * The uid whose video belongs in main_layout; it is compared directly with the engine's int
     * uids.
     */
    private long teacherId;
    /**
     * vId is used as the channel name when joining.
     */
    private String vId, type;
    private boolean isRequest;
    private LinearLayout allLayout, layout;
    private boolean isClick;
    /**
     * Rebuilt on each showEditDialog; onDestroy and setIsShowPublishButton dismiss the latest one.
     */
    private AlertDialog dialog;
    private EditText dialog_edit;
    private String mRtmpUrl;
    /**
     * Cached in onActivityPrepared, and read only when onSurfaceClick sizes the full-screen
     * surface.
     */
    private Display display;
    /**
     * Registered in onActivityPrepared and unregistered in onDestroy, which is why the reference
     * is kept.
     */
    private CancelApplayReciver cancelApplyReciver;
    private boolean isSelfDo;

    /**
     * Stores the class video id, the teacher's uid and the type for later calls; nothing is read
     * from arguments.
     */
    public NewLiveBroadcastFragment(String vId, long teacherId, String type) {
        super();
        this.vId = vId;
        this.teacherId = teacherId;
        this.type = type;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.student_live_reciver, container, false);

        main_layout = (FrameLayout) view.findViewById(com.valdavio.littleant.student.R.id.main_layout);
        FrameLayout fl_contaienr1 = (FrameLayout) view.findViewById(R.id.fl_container1);
        FrameLayout fl_contaienr2 = (FrameLayout) view.findViewById(R.id.fl_container2);
        FrameLayout fl_contaienr3 = (FrameLayout) view.findViewById(R.id.fl_container3);
        allLayout = (LinearLayout) view.findViewById(com.valdavio.littleant.student.R.id.allLayout);
        layout = (LinearLayout) view.findViewById(com.lantavel.view.R.id.layout);
        // The three frames are added in container order 1, 2, 3, and that order sets which slot a
        // new participant takes.
        audienceViews = new ArrayList<>();
        audienceViews.add(fl_contaienr1);
        audienceViews.add(fl_contaienr2);
        audienceViews.add(fl_contaienr3);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The display is kept so the full-screen sizing can read its width and height later.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        cancelApplyReciver = new CancelApplayReciver();
        // Listens for the "cancelApply" action; the receiver drops the local camera without
        // sending a message back to the server.
        getActivity().registerReceiver(cancelApplyReciver, new IntentFilter("cancelApply"));
        // setupRemoteVideo and onUserJoined read joined, so it has to exist before the engine
        // starts delivering join callbacks.
        joined = new LinkedHashMap<>();
        users = App.getInstance(getActivity()).getLoginUsers();
        // The engine is created only from onRequestResult, so without this registration the
        // channel is never joined.
        addRequestPermissionListener(this);
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        // Applies the layout for the current screen state right away, using the views found in
        // onCreateContentView.
        fitScreenAnyway();
    }

    @Override
    public void onDestroy() {
        // The engine is left and destroyed before the activity check below, so the channel is
        // released even when the activity is already gone.
        super.onDestroy();
        if (mRtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        // Every step after this needs a live activity, so they are all skipped when it is null or
        // ActivityUtils reports it dead.
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        if (rtmpFragment != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            // commitAllowingStateLoss is used because onDestroy can run after the activity has
            // saved its state, where a plain commit throws.
            fm.beginTransaction().remove(rtmpFragment).commitAllowingStateLoss();
        }
        // Restores the status bar and then detaches the socket listener, the broadcast receiver
        // and the permission listener registered in onActivityPrepared.
        StatuBarUtil.setIsShowStatusBar(true, getActivity());
        ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        getActivity().unregisterReceiver(cancelApplyReciver);
        cancelApplyReciver = null;
        removeRequestPermissionListener(this);
        mRtcEngine = null;

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRequestResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and only for request code 3; a match creates the
        // engine and joins the channel.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 3) {
            initializeAgoraEngine();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the row or column layout whenever the configuration changes, for example on
        // rotation.
        fitScreenAnyway();
    }

    /**
     * Gives main_layout a fixed dp_60_100 square in both branches. When ScreenUtils.isScreenChange
     * reports true, allLayout and layout become columns dp_60_100 wide and full height (-1 is
     * MATCH_PARENT) with dp_10 padding at top and bottom. Otherwise they become full-size rows
     * without padding.
     */
    public void fitScreenAnyway() {
        ViewGroup.LayoutParams main_layoutLayoutParams = main_layout.getLayoutParams();
        main_layoutLayoutParams.width = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_60_100);
        main_layoutLayoutParams.height = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_60_100);
        main_layout.setLayoutParams(main_layoutLayoutParams);

        if (ScreenUtils.isScreenChange(getActivity())) {
            allLayout.setOrientation(LinearLayout.VERTICAL);
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = allLayout.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_60_100);
            layoutParams.height = -1;
            allLayout.setPadding(0, getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_10), 0, getResources().getDimensionPixelSize(com.lantavel.view.R.dimen.dp_10));
            allLayout.setLayoutParams(layoutParams);
        } else {
            allLayout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams layoutParams = allLayout.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = -1;
            allLayout.setPadding(0, 0, 0, 0);
            allLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Every surface created here registers this fragment as its click listener, but a click has no
     * effect.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Makes each frame square by setting its height to its current width. The work is posted so it
     * runs after layout has measured the frames; a frame 240 px wide becomes 240 by 240.
     */
    private void setFrameHight() {
        post(new Runnable() {
            @Override
            public void run() {
                int size = audienceViews.size();
                for (int i = 0; i < size; i++) {
                    FrameLayout frameLayout = audienceViews.get(i);
                    int s = frameLayout.getWidth();
                    ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                    lp.width = s;
                    lp.height = s;
                    frameLayout.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Returns true for any permission and request code without asking the system.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        return true;
    }

    /**
     * Most callbacks only log; five act on views. onUserJoined, onJoinChannelSuccess and
     * onFirstRemoteVideoDecoded each call setupRemoteVideo, onUserOffline calls onRemoteUserLeft,
     * and onUserMuteVideo calls onRemoteUserVideoMuted, each through runOnUiThread.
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
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.d("kk", "onUserJoined uid:" + uid);
            // The same uid can arrive here and again in onFirstRemoteVideoDecoded.
            // setupRemoteVideo skips uids already in joined, and skips the teacher once
            // main_layout has a child, so the second call adds nothing.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.d("kk", "onJoinChannelSuccess uid:" + uid);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This passes the local user's own uid; setupRemoteVideo returns at once when
                    // it equals users.getColUid().
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
            Log.d("xgw2", "uid::" + uid + "streamId::" + streamId);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);
            Log.d("xgw2", "onStreamMessageError");
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Log.d("xgw2", "onRejoinChannelSuccess");
        }

        @Override
        public void onCameraReady() {
            super.onCameraReady();
            Log.d("xgw2", "onCameraReady");
        }

        @Override
        public void onVideoStopped() {
            super.onVideoStopped();
            Log.d("xgw2", "onVideoStopped");
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
            Log.d("xgw2", "onAudioQuality");
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.d("xgw2", "onLeaveChannel");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            Log.d("xgw2", "onAudioVolumeIndication");
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onLastmileQuality(int quality) {
            super.onLastmileQuality(quality);
            Log.d("xgw2", "onLastmileQuality");
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            Log.d("xgw2", "onUserMuteAudio");
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            super.onUserEnableVideo(uid, enabled);
            Log.d("xgw2", "onUserEnableVideo");
        }

        @Override
        public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
            super.onLocalVideoStat(sentBitrate, sentFrameRate);
            Log.d("xgw2", "onLocalVideoStat");
        }

        @Override
        public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
            super.onRemoteVideoStat(uid, delay, receivedBitrate, receivedFrameRate);
            Log.d("xgw2", "onRemoteVideoStat");
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            Log.d("xgw2", "onFirstRemoteVideoFrame");
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            Log.d("xgw2", "onFirstLocalVideoFrame");
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            Log.d("xgw2", "onVideoSizeChanged");
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Log.d("xgw2", "onConnectionLost");
        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            Log.d("xgw2", "onConnectionInterrupted");
        }

        @Override
        public void onRefreshRecordingServiceStatus(int status) {
            super.onRefreshRecordingServiceStatus(status);
            Log.d("xgw2", "onRefreshRecordingServiceStatus");
        }

        @Override
        public void onMediaEngineLoadSuccess() {
            super.onMediaEngineLoadSuccess();
            Log.d("xgw2", "onMediaEngineLoadSuccess");
        }

        @Override
        public void onMediaEngineStartCallSuccess() {
            super.onMediaEngineStartCallSuccess();
            Log.d("xgw2", "onMediaEngineStartCallSuccess");
        }

        @Override
        public void onAudioMixingFinished() {
            super.onAudioMixingFinished();
            Log.d("xgw2", "onAudioMixingFinished");
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            Log.d("xgw2", "onAudioRouteChanged");
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
            Log.d("xgw2", "onFirstLocalAudioFrame");
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            Log.d("xgw2", "onFirstRemoteAudioFrame");
        }

        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
            Log.d("xgw2", "onActiveSpeaker");
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
            Log.d("xgw2", "onAudioEffectFinished");
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Log.d("xgw2", "onFirstRemote uid:" + uid);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.d("xgw2", "onUserOffline|uid:" + uid);
            // This is the only callback that checks for a detached fragment before calling
            // runOnUiThread.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft(uid);
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            Log.d("xgw2", "onUserMuteVideo|uid:" + uid + "....muted:" + muted);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }
    };

    /**
     * Creates the engine with the app id from resources. A creation failure is logged and rethrown
     * as a RuntimeException, so setup never continues with a null engine. It then configures
     * live-broadcast mode with video and dual streams and joins the channel. The client starts
     * without a role set here; setupLocalVideo later makes it a broadcaster.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(getActivity(), getString(com.valdavio.littleant.student.R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        mRtcEngine.enableVideo();
        // Dual-stream mode on the sending side is what lets setupRemoteVideo ask each remote for
        // its high stream.
        mRtcEngine.enableDualStreamMode(true);
        mRtcEngine.setVideoProfile(55, false);
        mRtcEngine.enableWebSdkInteroperability(true);

        joinChannel();
    }

    /**
     * Switches to the broadcaster role and puts the local preview into the first empty frame, then
     * stops after that one frame. If all three frames already have children, no preview is
     * created. The surface is tagged with the user's id, and cancelApply uses that tag to find and
     * remove it.
     */
    private void setupLocalVideo() {
        mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        for (int i = 0, size = audienceViews.size(); i < size; i++) {
            FrameLayout frame = audienceViews.get(i);
            int childCount = frame.getChildCount();
            if (childCount != 0) {
                continue;
            }
            SurfaceView surface = RtcEngine.CreateRendererView(getActivity());
            // The renderer surfaces are set to draw on top of the window, so they stay visible
            // over other views; hideFrame hides them when the player goes full screen.
            surface.setZOrderOnTop(true);
            surface.setZOrderMediaOverlay(true);
            surface.setOnClickListener(this);
            surface.setTag(users.getColUid());
            frame.addView(surface);
            frame.setVisibility(View.VISIBLE);
            mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_ADAPTIVE, (int) users.getColUid()));
            mRtcEngine.startPreview();
            break;
        }
    }

    /**
     * Drops the user's own uid and any uid already in a frame. The teacher goes into main_layout
     * only while it has no child. The player fragment's view placed by replacertmp also counts as
     * a child there. Any other uid goes to onUserJoined. A teacher uid that arrives while
     * main_layout is occupied matches neither branch, so its new surface is discarded.
     */
    private void setupRemoteVideo(int uid) {
        if (uid == users.getColUid() || joined.containsKey(uid)) {
            return;
        }

        SurfaceView surface = RtcEngine.CreateRendererView(getActivity());
        surface.setOnClickListener(this);
        surface.setTag(uid);
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        // Asks for the remote's high-quality stream, which dual-stream mode makes available.
        mRtcEngine.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_HIGH);
        int childCount = main_layout.getChildCount();
        if (childCount == 0 && teacherId == uid) {
            main_layout.addView(surface);
            main_layout.setVisibility(View.VISIBLE);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
        } else if (teacherId != uid) {
            onUserJoined(uid, surface);
        }
    }

    private void joinChannel() {
        // Joins with no token, the class video id as channel name and the user's id cast to int as
        // uid, the same value setupLocalVideo binds the preview to.
        mRtcEngine.joinChannel(null, vId, "Extra Optional Data", (int) users.getColUid());
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * When the teacher leaves, the first child of main_layout is removed. Any other uid is cleared
     * from its frame, and in full-screen mode the listener is also told to drop that uid.
     */
    private void onRemoteUserLeft(int uid) {
        if (uid == teacherId) {
            if (main_layout.getChildCount() != 0) {
                View childAt = main_layout.getChildAt(0);
                if (childAt != null) {
                    Log.d("kk", "onRemoteUserLeft:main_layout.removeView ");
                    main_layout.removeView(childAt);
                }
            }
        } else {
            onUserLeave(uid);
            if (isFull) {
                onFullVideoMuted(uid, true);
            }
        }
    }

    /**
     * In full-screen mode every mute change goes to the listener. Otherwise, muting removes the
     * teacher's view from main_layout or frees the participant's frame. Unmuting builds a new
     * surface: the teacher's goes into main_layout only if it is empty, and anyone else's goes
     * through onUserJoined with its three-slot limit.
     */
    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        if (isFull) {
            onFullVideoMuted(uid, muted);
        } else {
            if (muted) {
                if (uid == teacherId) {
                    View childAt = main_layout.getChildAt(0);
                    if (childAt != null) {
                        main_layout.removeView(childAt);
                        Log.d("kk", "onRemoteUserVideoMuted:main_layout.removeView ");
                    }
                } else {
                    onUserLeave(uid);
                }
            } else {
                SurfaceView surface = RtcEngine.CreateRendererView(getActivity());
                surface.setZOrderOnTop(true);
                surface.setZOrderMediaOverlay(true);
                surface.setTag(uid);
                surface.setOnClickListener(this);
                if (uid == teacherId) {
                    int childCount = main_layout.getChildCount();
                    if (childCount == 0) {
                        main_layout.addView(surface);
                        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
                    }
                } else {
                    onUserJoined(uid, surface);
                }
            }
        }
    }

    /**
     * Places a remote surface in the first empty frame and records the uid only once it is placed,
     * so a uid that found no room can be placed by a later event. Example: the local preview is in
     * frame 1 and remotes A and B fill frames 2 and 3. joined then holds 2 entries, so a new uid C
     * passes the size check, finds no empty frame and is not recorded.
     */
    private void onUserJoined(int uid, SurfaceView surfaceView) {
        if (joined.size() < 3 && !joined.containsKey(uid)) {
            for (int i = 0, size = audienceViews.size(); i < size; i++) {
                FrameLayout frame = audienceViews.get(i);
                int child = frame.getChildCount();
                if (child == 0) {
                    frame.addView(surfaceView);
                    frame.setVisibility(View.VISIBLE);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
                    joined.put(uid, surfaceView);
                    return;
                }
            }

        } else {
            return;
        }
    }

    /**
     * Finds the frame whose first child is a surface tagged with an Integer equal to uid. Its
     * removal and hiding are posted to the view's queue, while joined drops the uid at once. Only
     * Integer tags match, which are the ones setupRemoteVideo and onRemoteUserVideoMuted set from
     * int uids.
     */
    private void onUserLeave(int uid) {
        if (joined.containsKey(uid)) {
            for (int i = 0, size = audienceViews.size(); i < size; i++) {
                final FrameLayout frameLayout = audienceViews.get(i);
                int count = frameLayout.getChildCount();
                if (count == 0) {
                    continue;
                }
                final View childAt = frameLayout.getChildAt(0);
                Object tag = childAt.getTag();
                if (childAt instanceof SurfaceView && tag instanceof Integer) {
                    if (((int) tag) == uid) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                frameLayout.removeView(childAt);
                                frameLayout.setVisibility(View.GONE);
                            }
                        });

                        break;
                    }
                }

            }
            joined.remove(uid);
        }
    }

    /**
     * Sends the same apply_for_mai command that cancelApply sends with type 1, so the server tells
     * the two apart only by type.
     */
    private void sendRequestApplyProtocol() {//申请连麦
        JsonProtocol protocol = new JsonProtocol("apply_for_mai");
        protocol.put("type", 0);//0:申请连麦
        protocol.put("userId", users.getColUid());
        ClazzConnection.getInstance(getActivity()).send(protocol);
    }

    /**
     * Runs when the server sends agree_connect_mai. It needs a live engine and shows the local
     * preview in a frame. It also records the connected state in App, and cancelApply clears it.
     */
    private void Apply() {
        mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        setupLocalVideo();
        main_layout.setVisibility(View.VISIBLE);
        App.getInstance(getActivity()).setLianMaiState(true);
    }

    /**
     * Does nothing without an engine, including leaving App's connected state untouched. Otherwise
     * it unbinds the local video and returns to the audience role. It then removes the first frame
     * whose surface carries a Long tag equal to the user's id; remote surfaces carry Integer tags
     * and never match. The cancel message goes out only when sendProtocol is true, and both
     * callers in this file pass false.
     */
    private void cancelApply(boolean sendProtocol) {
        if (mRtcEngine != null) {
            App.getInstance(getActivity()).setLianMaiState(false);
            mRtcEngine.setupLocalVideo(null);
            mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            for (int i = 0, size = audienceViews.size(); i < size; i++) {
                FrameLayout frameLayout = audienceViews.get(i);
                View childAt = frameLayout.getChildAt(0);
                if (childAt == null || !(childAt instanceof SurfaceView)) {
                    continue;
                }
                Object tag = ((SurfaceView) childAt).getTag();
                if (tag instanceof Long) {
                    long id = (long) tag;
                    if (id == users.getColUid()) {
                        frameLayout.removeView(childAt);
                        frameLayout.setVisibility(View.GONE);
                        break;
                    }
                }
            }
            if (sendProtocol) {
                JsonProtocol protocol = new JsonProtocol("apply_for_mai");
                protocol.put("type", 1);//1:取消连麦申请
                protocol.put("userId", users.getColUid());
                ClazzConnection.getInstance(getActivity()).send(protocol);
            }
        }
    }

    /**
     * Only acts when a full-screen listener is set. Muted or leaving: the listener drops the uid,
     * and the surfaces hidden on entering full screen are shown again. Unmuted: a new surface is
     * handed to the listener and then bound to that uid's remote video.
     */
    private void onFullVideoMuted(int uid, boolean muted) {
        Log.d("kk", "onFullVideoMuted: ");
        if (listener == null) {
            return;
        }
        if (muted) {
            listener.onLeft(uid);
            showFrame();
        } else {
            SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
            surfaceView.setTag(uid);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            listener.onInto(surfaceView);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
        }
    }

    /**
     * Moves the given surface from its current parent back into main_layout and leaves full-screen
     * mode. The surface must already have a parent, since the cast parent is used without a null
     * check.
     */
    public void onSurfaceNarrow(SurfaceView surface) {
        ViewGroup parent = (ViewGroup) surface.getParent();
        parent.removeView(surface);
        main_layout.addView(surface);
        isFull = false;
        hideFull();
    }

    /**
     * Lets the host keep isFull in step after it changes the full-screen state itself.
     */
    public void refreshIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    /**
     * Empty here; onSurfaceClick calls it with the player surface right after detaching it from
     * its parent.
     */
    public void enterFullSurface(SurfaceView surface) {

    }

    /**
     * Empty here; onSurfaceNarrow and onSurfaceClick call it when leaving full-screen mode.
     */
    public void hideFull() {

    }

    /**
     * Makes visible again the surfaces that hideFrame hid: the first child of main_layout and of
     * each frame, and only when that child is a SurfaceView.
     */
    private void showFrame() {
        View mainChild = main_layout.getChildAt(0);
        if (mainChild != null && mainChild instanceof SurfaceView) {
            mainChild.setVisibility(View.VISIBLE);
        }
        for (int i = 0, size = audienceViews.size(); i < size; i++) {
            FrameLayout frameLayout = audienceViews.get(i);
            View childAt = frameLayout.getChildAt(0);
            if (childAt != null && childAt instanceof SurfaceView) {
                childAt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires the engine to exist, because it is called without a null check.
     */
    public void swichCamara() {
        mRtcEngine.switchCamera();
    }

    /**
     * Hides the RTC surfaces in main_layout and the frames so that, drawn on top as they are, they
     * do not cover the full-screen player.
     */
    private void hideFrame() {
        View mainChild = main_layout.getChildAt(0);
        if (mainChild != null && mainChild instanceof SurfaceView) {
            mainChild.setVisibility(View.GONE);
        }
        for (int i = 0, size = audienceViews.size(); i < size; i++) {
            FrameLayout frameLayout = audienceViews.get(i);
            View childAt = frameLayout.getChildAt(0);
            if (childAt != null && childAt instanceof SurfaceView) {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Broadcasts hideTabWidget, then shows a bottom-aligned dialog for a short chat message. The
     * dismiss listener broadcasts showTabWidget to undo it. The keyboard is opened 50 ms later
     * through a posted runnable, which runs only after this method has returned and dialog.show()
     * has been called.
     */
    @Override
    public void showEditDialog() {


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

        //显示出软件盘
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示出软键盘
                Utils.openSoftKeyboard(dialog_edit);
            }
        }, 50);

        // Caps the input at 20 characters. When the text grows past that, it deletes from one
        // before the cursor's start to its end and writes the shortened text back. Typing a 21st
        // character with the cursor after it gives start 21 and deletes the range 20 to 21,
        // leaving 20 characters. The setText call fires the watcher again, but the text is then
        // short enough that nothing more happens.
        TextWatcher mTextWatcher = new TextWatcher() {
            private CharSequence temp;//变化后的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置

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
                if (temp.length() > 20) {
                    ToastUtils.getInstance(getActivity()).show("您输入的超过了限制!!");
                    //删除超出的字符并恢复光标位置
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);
                }
            }
        };
        dialog_edit.addTextChangedListener(mTextWatcher);

        // The dialog is dismissed before the text is read. A trimmed non-empty message is sent as
        // simpleClassDanmu with the text under content; an empty one only shows a toast.
        dialogView.findViewById(com.valdavio.littleant.student.R.id.edit_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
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

                // Skips the broadcast when the activity is gone or reports itself dead.
                if (getActivity() == null || ((BaseActivity) getActivity()).isDead()) {
                    return;
                }

                JsonProtocol jsonProtocol = new JsonProtocol("showTabWidget");
                sendBroadcast(jsonProtocol);
            }
        });


        dialog.show();
    }

    /**
     * Stores the inverse of the flag in isClick and closes any open message dialog.
     */
    public void setIsShowPublishButton(boolean isShowPublishButton) {
        isClick = !isShowPublishButton;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Routes socket messages by command name; unknown commands are ignored.
     */
    @Override
    public void onMessage(JsonProtocol data) {
        String command = data.getCommand();
        if (command.equals("studentLogin")) {//切流
            replacertmp(data);
        } else if (command.equals("agree_connect_mai")) {
            // An agree message that arrives before the engine exists is only logged, so the
            // connection request has no effect.
            if (null == mRtcEngine) {
                Log.d("kk", "null == mRtcEngine");
            } else {
                Apply();
            }
        } else if (command.equals("disconnect_mai")) {
            // Drops the local camera without replying to the server. In full-screen mode it also
            // removes every frame surface with a Long tag, shows main_layout's surface again and
            // tells the listener the user's own id has left.
            cancelApply(false);
            if (isFull) {
                for (int i = 0, size = audienceViews.size(); i < size; i++) {
                    FrameLayout frameLayout = audienceViews.get(i);
                    final View childAt = frameLayout.getChildAt(0);
                    if (childAt == null || !(childAt instanceof SurfaceView)) {
                        continue;
                    }
                    Object tag = childAt.getTag();
                    if (tag instanceof Long) {
                        frameLayout.removeView(childAt);
                    }
                }

                View childAt = main_layout.getChildAt(0);
                if (childAt != null && childAt instanceof SurfaceView) {
                    childAt.setVisibility(View.VISIBLE);
                }
                listener.onLeft((int) users.getColUid());
            }
        } else if (command.equals("clear_agora_removed_video")) {
            // Both fields are turned into strings by concatenation. Type "0" removes the user's
            // video through the same path as going offline, and type "1" rebuilds it, but only
            // once the engine exists. A userId that is not a plain integer makes Integer.parseInt
            // throw NumberFormatException.
            if (data.has("userId")) {
                String userId = "" + data.get("userId");
                if (data.has("type")) {
                    String type = "" + data.get("type");
                    if (type.equals("0")) {//移除
                        onRemoteUserLeft(Integer.parseInt("" + userId));
                    } else if (type.equals("1") && mRtcEngine != null) {//开启
                        setupRemoteVideo(Integer.parseInt("" + userId));
                    }
                }
            }
        }
    }

    /**
     * Socket warnings, errors, closes and connects are ignored; only onMessage acts.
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

    /**
     * The listener gets surfaces and removals while the player is full screen; see
     * onFullVideoMuted and the disconnect_mai branch of onMessage.
     */
    public void setOnFullListener(OnFullIntoOrLeft listener) {
        this.listener = listener;
    }

    /**
     * Stores the new stream URL first, so it is kept even when the activity is gone and nothing
     * else happens. Otherwise the previous player fragment is removed and a new player is built
     * with the URL as videoPath and zoom off. That player replaces the content of main_layout, and
     * while its view stays there setupRemoteVideo will not add the teacher's RTC video.
     */
    private void replacertmp(JsonProtocol protocol) {
        mRtmpUrl = protocol.getObject("play_rtmp_url", String.class);
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead()
                || getActivity().getSupportFragmentManager() == null) {
            return;
        }

        if (rtmpFragment != null) {
            getActivity().getFragmentManager().beginTransaction().remove(rtmpFragment).commitAllowingStateLoss();
        }
        rtmpFragment = new PLPlayerFragment() {
            @Override
            public boolean isInClass() {
                return true;
            }

            // The loading hooks are forwarded to onVideoLoading and onVideoDismiss only while the
            // player is full screen.
            @Override
            public void showPlayLoading() {
                super.showPlayLoading();
                if (NewLiveBroadcastFragment.this.isFull) {
                    onVideoLoading();
                }
            }

            @Override
            public void hidePlayLoading() {
                super.hidePlayLoading();
                if (NewLiveBroadcastFragment.this.isFull) {
                    onVideoDismiss();
                }
            }

            // Toggles full screen on each click, and a null surface means the player is not ready
            // yet. Leaving detaches the surface from the parent of the player's mSurfaceView, lets
            // the player re-add it and clears isFull. Entering detaches it, passes it to
            // enterFullSurface, sizes it from the display and hides the RTC surfaces.
            @Override
            public void onSurfaceClick(SurfaceView surfaceView) {
                super.onSurfaceClick(surfaceView);

                if (surfaceView == null) {
                    EXToastUtils.getInstance(getActivity()).show("直播播放器正在初始化中，请稍后再试...");
                } else {
                    if (NewLiveBroadcastFragment.this.isFull) {
                        ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
                        if (parent != null) {
                            parent.removeView(surfaceView);
                        }

                        rtmpFragment.reAddSurface();
                        hideFull();
                        NewLiveBroadcastFragment.this.isFull = false;
                    } else {
                        // The navigation bar height is subtracted from every full-screen height
                        // below.
                        int daoHangLanHeigh = com.pili.pldroid.playerdemo.utils.ScreenUtils.getDaoHangLanHeight(getActivity());
                        NewLiveBroadcastFragment.this.isFull = true;
                        ViewGroup parent = (ViewGroup) surfaceView.getParent();
                        parent.removeView(surfaceView);
                        enterFullSurface(surfaceView);
                        // Sizes the surface from the player's video scale. Example: isScreenChange
                        // false, a display 1080 px wide, scale 0.5625 and a 126 px navigation bar
                        // give width 1080 and height (int)(1080 × 0.5625) − 126 = 607 − 126 = 481.
                        // With isScreenChange true and scale 1.5 on a 1920 px tall display, the
                        // width is 1920 / 1.5 = 1280 and the height is 1920 minus the bar.
                        double videoScale = rtmpFragment.getVideoScale();
                        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                        if (ScreenUtils.isScreenChange(getActivity())) {
                            if (videoScale > 1) {
                                lp.width = (int) (display.getHeight() / videoScale);
                                lp.height = display.getHeight() - daoHangLanHeigh;
                            } else {
                                lp.width = display.getWidth();
                                lp.height = (int) (display.getWidth() * videoScale) - daoHangLanHeigh;
                            }
                        } else {

                            if (videoScale > 1) {
                                lp.width = display.getWidth();
                                lp.height = (int) (display.getWidth() * videoScale) - daoHangLanHeigh;
                            } else {
                                lp.width = display.getWidth();
                                lp.height = (int) (display.getWidth() * videoScale) - daoHangLanHeigh;
                            }
                        }
                        surfaceView.setLayoutParams(lp);
                        hideFrame();
                    }
                    // The player is told the new state after every toggle, so its own isFull
                    // follows this fragment's.
                    rtmpFragment.setIsFull(NewLiveBroadcastFragment.this.isFull);
                }
            }
        };
        // The plugin context and the arguments are set before the transaction commits, since the
        // player fragment reads them once it is attached.
        rtmpFragment.setPluginContext(getActivity());
        if (rtmpFragment == null) {
            ToastUtils.getInstance(getActivity()).show("直播播放器正在初始化中，请稍后再试...");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", mRtmpUrl);
            bundle.putBoolean("isZoom", false);
            rtmpFragment.setArguments(bundle);
            getActivity().getFragmentManager().beginTransaction().replace(com.valdavio.littleant.student.R.id.main_layout, rtmpFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hands the surface back to the player and clears full-screen mode; without a player it does
     * nothing.
     */
    public void reSetVideo() {
        if (rtmpFragment != null) {
            rtmpFragment.reAddSurface();
            isFull = false;
        }
    }

    /**
     * Empty here; the player calls it when it starts loading while full screen.
     */
    public void onVideoLoading() {

    }

    /**
     * Empty here; the player calls it when loading finishes while full screen.
     */
    public void onVideoDismiss() {

    }

    /**
     * Receives the "cancelApply" broadcast registered in onActivityPrepared. Only an isCancel
     * extra of true drops the local camera, and no cancel message is sent to the server.
     */
    public class CancelApplayReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isCancel", false)) {
                cancelApply(false);
            }
        }
    }

    /**
     * Implemented by the host that owns the full-screen area. onFullVideoMuted feeds it surfaces
     * through onInto and removals through onLeft, and disconnect_mai reports the user's own id
     * through onLeft.
     */
    public interface OnFullIntoOrLeft {

        /**
         * 大屏中加入该摄像头
         */
        void onInto(SurfaceView surface);

        /**
         * 大屏中移除该摄像头
         */
        void onLeft(int uid);
    }
}
