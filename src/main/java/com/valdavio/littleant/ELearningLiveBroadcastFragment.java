package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.RTCAuthInfo;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.network.AliRtcWebUtils;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ElearningProfileSpUtils;
import com.valdavio.littleant.utils.ParserJsonUtils;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ThreadUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.pili.pldroid.playerdemo.PLPlayerFragment;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * Each interface maps to a role: surface taps (onClick), permission results (onRequestResult,
 * registered in onActivityPrepared), class-connection commands (onMessage and its siblings,
 * subscribed in onActivityPrepared and dropped in onDestroy) and RTMP play outcomes (onOK and
 * onFAILED, which report to the server).
 */
public class ELearningLiveBroadcastFragment extends BaseFragment implements View.OnClickListener, BaseActivity.onRequestPermissionListener, OnWSListener, PLPlayerFragment.OnRtmpListener {
    /*控制教师与自己的摄像头,扬声器,关闭自己的视频流*/
    public LinearLayout allLayout;
    /**
     * Host callback fired at the end of every cancelApply that runs with an engine present, after
     * the local tile has been removed.
     */
    private onListener PPTListener;
    private static final String TAG = "LiveBroadcastFragment";
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_CAMERA = PERMISSION_REQ_ID_RECORD_AUDIO + 1;
    /**
     * Non-teacher remote uids whose SurfaceView has been placed into a tile slot by onUserJoined.
     * setupRemoteVideo, updateRemoteDisplay and onUserJoined all skip a uid already present, so
     * these paths don't place a uid twice until onUserLeave, setProfileChange or a disconnect
     * removes it.
     */
    private LinkedHashMap<Integer, SurfaceView> joined;
    private boolean isRequest;
    private Users users;
    /**
     * Room id: sent as the login request's room parameter, used as the AliRtc conference id, and
     * attached to each microphone log entry.
     */
    private String vId;
    /**
     * Uid whose video goes into main_layout instead of a tile. It is compared both against int
     * uids from the engines and against long ids from server messages.
     */
    private long teacherId;
    private LinearLayout layout_2;
    private LinearLayout ll_audio_state;
    /**
     * In channel mode it holds the teacher's video at child 0 and an optional mute icon at child
     * 1. In playback mode it is the container the RTMP player fragment is replaced into.
     * resetFrameLayout and muteAudio rely on that child order.
     */
    private RelativeLayout main_layout;
    /**
     * Registered in onActivityPrepared for the "cancelApply" action and unregistered in onDestroy;
     * it is kept in a field so that the same instance can be unregistered.
     */
    private CancelApplayReciver sendActionView;
    private PLPlayerFragment rtmpFragment;
    /**
     * Surface last tapped inside the RTMP player; the player's hidePlayLoading override detaches
     * it again when leaving full-screen.
     */
    private SurfaceView sView;
    /**
     * True while one surface is detached for full-screen display. In this state, new remote
     * surfaces are created GONE, and mute or leave events go to onFullVideoMuted instead of the
     * tiles.
     */
    private boolean isFull;
    /**
     * Null while the RTMP stream plays. It is created by initRTCEngineAndStartPreview on approval
     * and set back to null after leaving the channel on a disconnect or cancel broadcast, so most
     * callers test it before use.
     */
    private AliRtcEngine mAliRtcEngine;
    private RtcEngine mRtcEngine;
    /**
     * Tiles in display order, mirrored into horizontal_layout. fitScreenAnyway re-adds them from
     * this list. The local tile is inserted at index 0, while remote tiles are appended.
     */
    private ArrayList<LinearLayout> audienceViews;
    /**
     * isLianmai is true from Apply until cancelApply, or until a disconnect list that names the
     * local user.
     */
    private boolean isClick, isLianmai;
    private LinearLayout horizontal_layout;
    private TextView tv_request;
    private ImageView iv_request;
    /**
     * Surface that setSteamType returns from full-screen: the local preview after setupLocalVideo,
     * or whichever surface a tap last sent full-screen.
     */
    private SophonSurfaceView view;
    private ImageView videoImageView;
    private ImageView openVideoImageView;
    /**
     * RTMP play URL from the studentLogin message. It stays null until a login message carries it,
     * and is kept so replacertmp can restart playback after a disconnect or cancel broadcast.
     */
    private String mRtmpUrl;
    /**
     * False until the first studentLogin has been handled; on that first message the
     * disconnected-ids list and the isElearningLive branch behave differently.
     */
    private boolean isLoginSuccess;
    /**
     * While true, setupLocalVideo hands the local surface to listener.onInto instead of a tile
     * slot. setProfileChange sets it; leave, cancel and disconnect clear it.
     */
    private boolean isChangeProfile;
    /**
     * Uid of the surface sent full-screen, taken from its tag; setSteamType treats zero as no
     * stream to reset.
     */
    private int fullUserId;
    private OnFullIntoOrLeft listener;

    /**
     * True when the server lists the local user as muted; setupLocalVideo then adds the mute icon
     * to the local slot.
     */
    private boolean isHaveSelfDisableAudio = false;
    private Display display;
    /**
     * Ids of muted users, stored as Longs, from studentLogin and elearnig_mute_audio. Tile and
     * main_layout creation code checks this list to add the mute icon, and the Agora path also
     * mutes the remote stream.
     */
    private List<Long> muteAudios;
    /**
     * Ids reported as disconnected in the first studentLogin. For each such non-teacher id, the
     * first video notification is consumed by removing the id from this list instead of building a
     * tile.
     */
    private List<Long> elearningDisconnectedUserIds;
    /**
     * Zoom readout supplied by setCameraSum. addCamera, reduceCamera and swichCamara write to it,
     * so it must be set before any of them runs with an engine present.
     */
    private TextView mTextView;
    /**
     * Login reply from requestData; initRTCEngineAndStartPreview reads appid, nonce, timestamp,
     * user id, gslb and token from its data to build the channel credentials.
     */
    private RTCAuthInfo mRtcAuthInfo;
    /**
     * Set by setProfileChange; only after that does the Agora onUserJoined callback set up remote
     * video for a newly joined uid.
     */
    private boolean isProfileChange;
    /**
     * When the first studentLogin reports a live connection, this decides whether to resume the
     * local video (true) or cancel the connection on the server (false). The three-argument
     * constructor leaves it false.
     */
    private boolean RefreshTag;


    /**
     * Stores the room and teacher ids and starts the login request at once, so the auth info can
     * be ready before the server approves a connection.
     */
    public ELearningLiveBroadcastFragment(String vId, long teacherId, onListener mOnSetPPT, boolean RefreshTag) {
        this.vId = vId;
        this.teacherId = teacherId;
        this.PPTListener = mOnSetPPT;
        this.RefreshTag = RefreshTag;
        muteAudios = new ArrayList<>();
        requestData(vId);
    }

    /**
     * Unlike the other constructor, this one sends no login request. mRtcAuthInfo is assigned only
     * inside requestData, so an instance built this way does not create an AliRtc engine.
     */
    public ELearningLiveBroadcastFragment(String vId, long teacherId, onListener mOnSetPPT) {
        this.vId = vId;
        this.teacherId = teacherId;
        this.PPTListener = mOnSetPPT;
        muteAudios = new ArrayList<>();
    }

    public boolean getIsLianmai() {
        return isLianmai;
    }

    /**
     * The login reply arrives asynchronously. mRtcAuthInfo stays null until it parses, and
     * initRTCEngineAndStartPreview creates no engine until then.
     */
    private void requestData(String vid) {
        // The user name is URL-encoded as UTF-8 before being sent as the user parameter; if
        // encoding throws, the initial value is sent.
        String user = "";
        try {
            user = URLEncoder.encode(App.getInstance(getActivity()).getLoginUsers().getUserName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String userId = String.valueOf(App.getInstance(getActivity()).getLoginUsers().getColUid());
        HashMap<String, String> params = new HashMap<>();
        params.put("user", user);
        params.put("room", vid);
        params.put("passwd", "");
        params.put("userid", userId);
        String loginUrl = App.PHONE_SERVICE_ROOT + "/aliRtc/app/v1/login";
        // GET to the login endpoint under PHONE_SERVICE_ROOT, carrying user, room, passwd and
        // userid as parameters.
        AliRtcWebUtils.getInstance().doGet(loginUrl, params, new AliRtcWebUtils.HttpCallBack() {
            @Override
            public void onError(String e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                // A reply that fails to parse leaves mRtcAuthInfo as it was, so an earlier
                // successful reply is kept.
                RTCAuthInfo info = ParserJsonUtils.parserLoginJson(result);
                if (info != null) {
                    mRtcAuthInfo = info;
                }
            }
        });

    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Only looks up the containers here. audienceViews is created now because fitScreenAnyway,
        // called from onActivityPrepared, iterates it.
        View view = inflater.inflate(R.layout.student_e_live_reciver, container, false);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        allLayout = (LinearLayout) view.findViewById(R.id.allLayout);
        layout_2 = (LinearLayout) view.findViewById(R.id.layout);
        ll_audio_state = (LinearLayout) view.findViewById(R.id.ll_audio_state);
        horizontal_layout = (LinearLayout) view.findViewById(R.id.horizontal_layout);
        audienceViews = new ArrayList<>();
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The receiver is kept in a field before registration so onDestroy can unregister this
        // same instance.
        sendActionView = new CancelApplayReciver();
        getActivity().registerReceiver(sendActionView, new IntentFilter("cancelApply"));
        joined = new LinkedHashMap<>();
        users = App.getInstance(getActivity()).getLoginUsers();
        addRequestPermissionListener(this);
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        // Applies the orientation-dependent layout once at start; onConfigurationChanged repeats
        // it on rotation.
        fitScreenAnyway();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The display is cached for the full-screen size computation in the RTMP player's
        // onSurfaceClick.
        display = wm.getDefaultDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every teardown step needs the activity, so a detached fragment skips them all, including
        // unregistering the receiver.
        if (getActivity() == null) {
            return;
        }
        // Teardown order: stop RTMP playback, stop class commands from arriving, leave the AliRtc
        // channel, destroy the Agora engine, unregister the cancel receiver and the permission
        // listener, then stop the face service.
        cleanRtmp();
        ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        leaveChannel();
        RtcEngine.destroy();
        getActivity().unregisterReceiver(sendActionView);
        sendActionView = null;
        removeRequestPermissionListener(this);
        mAliRtcEngine = null;
        startOrStopFaceService(false);
    }

    @Override
    public void onRequestResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        // Initializes the engine only for request code 3 when the first permission in the result
        // was granted; any other result is ignored.
        if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) && requestCode == 3) {
            initRTCEngineAndStartPreview();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitScreenAnyway();
    }

    /**
     * Rebuilds horizontal_layout from audienceViews; removeAllViews runs first because addView
     * throws when a tile still has a parent. When ScreenUtils.isScreenChange is true, the bar
     * becomes a padded vertical column dp_60_100 wide, with tiles separated by a top margin.
     * Otherwise it fills the parent horizontally, with tiles separated by a left margin. In both
     * cases main_layout is reset to a dp_60_100 square.
     */
    private void fitScreenAnyway() {
        horizontal_layout.removeAllViews();
        ViewGroup.LayoutParams main_layoutLayoutParams = main_layout.getLayoutParams();
        main_layoutLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
        main_layoutLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
        main_layout.setLayoutParams(main_layoutLayoutParams);
        if (ScreenUtils.isScreenChange(getActivity())) {
            allLayout.setOrientation(LinearLayout.VERTICAL);
            layout_2.setOrientation(LinearLayout.VERTICAL);
            horizontal_layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = allLayout.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            allLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_10), 0, getResources().getDimensionPixelSize(R.dimen.dp_10));
            allLayout.setLayoutParams(layoutParams);
            // runOnUiThread runs the block at once when already on the UI thread, as on
            // configuration changes, so in that case the tiles are re-added before the method
            // returns.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < audienceViews.size(); i++) {
                        Log.d("zgc6", "横屏" + audienceViews.size());
                        LinearLayout.LayoutParams maLayoutParams = (LinearLayout.LayoutParams) audienceViews.get(i).getLayoutParams();
                        maLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
                        maLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
                        maLayoutParams.leftMargin = 0;
                        maLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                        audienceViews.get(i).setLayoutParams(maLayoutParams);
                        horizontal_layout.addView(audienceViews.get(i));
                    }
                }
            });
        } else {
            allLayout.setOrientation(LinearLayout.HORIZONTAL);
            layout_2.setOrientation(LinearLayout.HORIZONTAL);
            horizontal_layout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams layoutParams = allLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            allLayout.setPadding(0, 0, 0, 0);
            allLayout.setLayoutParams(layoutParams);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < audienceViews.size(); i++) {
                        Log.d("zgc6", "竖屏" + audienceViews.size());
                        LinearLayout.LayoutParams maLayoutParams = (LinearLayout.LayoutParams) audienceViews.get(i).getLayoutParams();
                        maLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
                        maLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_60_100);
                        maLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                        maLayoutParams.topMargin = 0;
                        audienceViews.get(i).setLayoutParams(maLayoutParams);
                        horizontal_layout.addView(audienceViews.get(i));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only video surfaces react. The first tap while nothing is full-screen detaches the
        // surface, hides the rest and records its uid; taps during full-screen are ignored.
        if (v instanceof SurfaceView) {
            if (!isFull) {
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeView(v);
                enterFullSurface((SurfaceView) v);
                isFull = true;
                hideFrame();
                if (v.getTag() != null) {
                    if (v.getTag() instanceof Integer) {
                        // Tags are Integer for remote surfaces and Long for the local one. A Long
                        // goes through its decimal string: 1024L becomes "1024", then 1024.
                        fullUserId = (int) v.getTag();
                    } else if (v.getTag() instanceof Long) {
                        fullUserId = Integer.parseInt(v.getTag()+"");
                    }
                }
                view = ((SophonSurfaceView) v);
                setStreamType(fullUserId, true);
            }
        }
    }

    public boolean getisFull() {
        return isFull;
    }


    /**
     * Creates the local tile at the front of audienceViews and horizontal_layout, binds a new
     * SophonSurfaceView as the AliRtc camera canvas, and starts the preview. It then places the
     * surface in a slot or, while isChangeProfile is set, hands it to the full-screen listener.
     * Finally it reads the camera zoom limit and installs the zoom and full-screen touch handling.
     */
    private void setupLocalVideo() {
        LinearLayout frameLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_60_100), getResources().getDimensionPixelSize(R.dimen.dp_60_100));
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
        frameLayout.setLayoutParams(params);
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_60_100), getResources().getDimensionPixelSize(R.dimen.dp_60_100));
        // The wrapper carries the local uid as its tag; the slot gets the same tag only when the
        // surface goes into an empty slot below.
        frameLayout.setTag(users.getColUid());
        relativeLayout.setLayoutParams(layoutParams);
        frameLayout.addView(relativeLayout, 0);
        audienceViews.add(0, frameLayout);
        horizontal_layout.addView(frameLayout, 0);
        // The face service is stopped, and any delayed postStartServiceRunnable queued by
        // cancelApply or the first studentLogin is removed, before the camera preview starts.
        startOrStopFaceService(false);
        handler.removeCallbacks(postStartServiceRunnable);
        SophonSurfaceView surfaceView = new SophonSurfaceView(getActivity());
        AliRtcEngine.AliVideoCanvas canvas = new AliRtcEngine.AliVideoCanvas();
        canvas.view = surfaceView;
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        if (mAliRtcEngine != null) {
            mAliRtcEngine.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
        startPreview();
        // The new local tile at index 0 has an empty slot, so the loop fills it on its first pass.
        // The mute icon is added after the surface, so it lands at index 1 as resetFrameLayout and
        // muteAudio expect.
        if (!isChangeProfile) {
            int size = audienceViews.size();
            for (int i = 0; i < size; i++) {
                ViewGroup viewGroup = (ViewGroup) audienceViews.get(i).getChildAt(0);
                int childCount = viewGroup.getChildCount();
                if (childCount == 0) {
                    viewGroup.setTag(users.getColUid());
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                    surfaceView.setTag(users.getColUid());
                    viewGroup.addView(surfaceView);
                    viewGroup.setVisibility(View.VISIBLE);
                    if (isHaveSelfDisableAudio) {
                        ImageView imageView = getAudioDisAbleImageView();
                        viewGroup.addView(imageView);
                    }
                    break;
                } else if (childCount == 1) {
                    if (viewGroup.getChildAt(0) instanceof ImageView) {
                        surfaceView.setZOrderOnTop(true);
                        surfaceView.setZOrderMediaOverlay(true);
                        surfaceView.setTag(users.getColUid());
                        viewGroup.addView(surfaceView, 0);
                        viewGroup.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        } else {
            // In profile-change mode no slot is filled; the surface goes to the full-screen
            // listener, and nothing is shown if no listener is set.
            if (listener != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    surfaceView.setZOrderOnTop(true);
                }
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.setTag(users.getColUid());
                listener.onInto(surfaceView);
            }
        }
        if (mAliRtcEngine != null) {
            // max is the engine's maximum zoom. A value of 1 or less, including the initial 0 when
            // no engine has reported one, is replaced by 5 so the zoom gesture still has a range.
            max = mAliRtcEngine.getCameraZoom();
        }
        Log.e("tp", "max:" + max);
        if (max <= 1) {
            max = 5;
        }
        // Each MOVE is measured against the previous event, and the reference point then moves, so
        // zoom changes by one 0.02 step per event. Only mostly vertical moves count: dragging up
        // more than 0.5 px zooms in (startY 300 to 290 gives distanceY 10), and dragging down more
        // than 0.5 px zooms out.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        startX = event.getX();
                        break;
                    // 滑动
                    case MotionEvent.ACTION_MOVE:
                        float endY = event.getY();
                        float endX = event.getX();
                        float distanceY = startY - endY;
                        float distanceX = startX - endX;
                        startY = endY;
                        startX = endX;
                        // 竖向滑动时缩放摄像头
                        if (Math.abs(distanceX) < Math.abs(distanceY)) {
                            if (distanceY > 0.5 && Math.abs(distanceY) > 0.5) {
                                addCamera();
                            }
                            if (distanceY < 0.5 && Math.abs(distanceY) > 0.5) {
                                reduceCamera();
                            }
                        }
                        break;
                    // 抬起
                    case MotionEvent.ACTION_UP:
                        if (!isFull) {
                            ViewGroup parent = (ViewGroup) v.getParent();
                            parent.removeView(v);
                            enterFullSurface((SurfaceView) v);
                            isFull = true;
                            hideFrame();
                            if (v.getTag() != null) {
                                if (v.getTag() instanceof Integer) {
                                    fullUserId = (int) v.getTag();
                                } else if (v.getTag() instanceof Long) {
                                    fullUserId = Integer.parseInt(v.getTag() + "");
                                }
                            }
                            view = ((SophonSurfaceView) v);
                            setStreamType(fullUserId, true);
                        }
                        break;
                }
                // Returning true for every action, including ACTION_DOWN, keeps the gesture's MOVE
                // and UP events coming to this listener.
                return true;
            }
        });
        // The local surface becomes the one that setSteamType will restore.
        view = surfaceView;
    }

    /**
     * Leaves full-screen. In channel mode, view goes back into its container and a non-zero
     * fullUserId is reset through setStreamType. In playback mode, the RTMP player's
     * hidePlayLoading override does the restoring when isFull is set.
     */
    public void setSteamType() {
        if (mAliRtcEngine != null) {
            onSurfaceNarrow(view);
            if (fullUserId != 0) {
                setStreamType(fullUserId, false);
                hideFullLinearLAyout();
            }
            isFull = false;
        } else {
            rtmpFragment.hidePlayLoading();
        }
    }

    private float max;
    private float startY = 0f;
    private float startX = 0f;
    /**
     * Current zoom factor, starting at 1.0 and moved in 0.02 steps. df formats it with one decimal
     * for the readout, so 1.02 shows as "1.0".
     */
    private float cree = 1.0f;
    private DecimalFormat df = new DecimalFormat(".0");

    /**
     * Zooms in by 0.02 while the factor is below max. The check comes before the step, so the
     * factor can end up to 0.02 above max: with max 5, 4.99 becomes 5.01.
     */
    public void addCamera() {
        if (mAliRtcEngine != null) {
            if (max > cree) {
                cree = (float) (cree + 0.02);
                mAliRtcEngine.setCameraZoom(cree, false, false);
                mTextView.setText(String.valueOf(cree));
                mTextView.setText(String.valueOf(df.format(cree)));
            }
        }
    }

    /**
     * Zooms out by 0.02 while the factor is above 1. As in addCamera, the step follows the check,
     * so a factor just above 1 can step slightly below it.
     */
    public void reduceCamera() {
        if (mAliRtcEngine != null) {
            if (cree > 1) {
                cree = (float) (cree - 0.02);
                mAliRtcEngine.setCameraZoom(cree, false, false);
                mTextView.setText(String.valueOf(df.format(cree)));
            }
        }
    }


    /**
     * Builds the mute indicator, sized dp_20_25 and pinned to the bottom-right of a RelativeLayout
     * parent. Callers add it after the video surface, so it sits at child index 1.
     */
    private ImageView getAudioDisAbleImageView() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(android.R.drawable.presence_audio_away);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_20_25), getResources().getDimensionPixelSize(R.dimen.dp_20_25));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_1);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_1);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.icon_audio_close_status);
        return imageView;
    }

    /**
     * Agora path for placing a remote uid. It skips the local uid, a uid already in joined, and a
     * dead activity. The teacher's renderer goes into main_layout when that is empty (adding the
     * mute icon if listed) or holds only an icon (inserted before it); in any other state the
     * teacher's surface is not attached. Everyone else goes through onUserJoined. Muted uids also
     * get their remote audio muted.
     */
    private void setupRemoteVideo(final int uid) {
        if (uid == users.getColUid()) {
            return;
        }
        if (joined.containsKey(uid)) {
            return;
        }
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
        surfaceView.setOnClickListener(this);
        surfaceView.setTag(uid);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        // Surfaces created during full-screen start hidden so they don't appear over the
        // full-screen view; showFrame reveals them later.
        surfaceView.setVisibility(isFull ? View.GONE : View.VISIBLE);
        mRtcEngine.setRemoteVideoStreamType(uid, 1);
        int childCount = main_layout.getChildCount();
        if (teacherId == uid) {
            if (childCount == 0) {
                main_layout.addView(surfaceView);
                if (muteAudios.contains(teacherId)) {
                    ImageView imageView = getAudioDisAbleImageView();
                    main_layout.addView(imageView);
                }
                main_layout.setVisibility(View.VISIBLE);
                mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
            } else if (childCount == 1) {
                if (main_layout.getChildAt(0) instanceof ImageView) {
                    main_layout.addView(surfaceView, 0);
                    main_layout.setVisibility(View.VISIBLE);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
                }
            }
        } else {
            onUserJoined(uid, surfaceView);
        }
        if (muteAudios.contains(Long.parseLong(uid + ""))) {
            mRtcEngine.muteRemoteAudioStream(uid, true);
        }
    }

    /**
     * Agora engine callbacks. Each one that touches views hops to the UI thread, since views may
     * only be changed there. The join and decode handlers ignore uid 1.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (uid == 1) {
                return;
            }
            // New users are set up here only after setProfileChange; otherwise placement waits for
            // the first decoded frame.
            if (isProfileChange) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRemoteVideo(uid);
                    }
                });
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            if (uid == 1) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            if (uid == 1) {
                return;
            }
            Log.d("xgw2", "onFirstRemote uid:" + uid);
            // A non-teacher id listed as disconnected at first login is consumed once: it is
            // removed from the list, and no tile is built for this frame event.
            if (uid != teacherId && elearningDisconnectedUserIds != null && elearningDisconnectedUserIds.contains(Long.parseLong(uid + ""))) {
                elearningDisconnectedUserIds.remove((Long) Long.parseLong(uid + ""));
            } else {
                // Two UI-thread posts: the first appends an empty tile whose slot is tagged with
                // the uid, and the second fills it through setupRemoteVideo. runOnUiThread either
                // runs at once or queues in posting order, so the tile exists before placement.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout frameLayout = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_60_100), getResources().getDimensionPixelSize(R.dimen.dp_60_100));
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                        frameLayout.setLayoutParams(params);

                        RelativeLayout relativeLayout = new RelativeLayout(getActivity());

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_60_100), getResources().getDimensionPixelSize(R.dimen.dp_60_100));
                        relativeLayout.setLayoutParams(layoutParams);
                        relativeLayout.setTag(uid);
                        audienceViews.add(frameLayout);
                        frameLayout.addView(relativeLayout, 0);
                        horizontal_layout.addView(frameLayout);
                    }
                });
                Log.d("xgw2", "uid:::" + uid + "firstRemote: width:" + width + "---height:" + height + "--elapsed:" + elapsed);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRemoteVideo(uid);

                    }
                });
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.d("xgw2", "onUserOffline|uid:" + uid);
            // Removals and video mute changes are forwarded on the UI thread to onRemoteUserLeft
            // and onRemoteUserVideoMuted.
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

    private void joinChannel() {
    }

    private void joinClean() {
    }

    /**
     * Leaves the AliRtc channel if an engine exists; the engine reference itself is kept.
     */
    private void leaveChannel() {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.leaveChannel();
        }
    }

    /**
     * A teacher departure clears main_layout entirely, including any mute icon. If full-screen is
     * active, the listener is told first, and the tiles are shown again when the teacher was the
     * full-screen user. For any other user, the tile is removed through onUserLeave, and in
     * full-screen the listener also gets onLeft for that uid.
     */
    private void onRemoteUserLeft(int uid) {
        if (uid == teacherId) {
            if (isFull) {
                if (listener != null) {
                    listener.onLeft(uid);
                    if (fullUserId == uid) {
                        showFrame();
                    }
                }
            }
            if (main_layout.getChildCount() != 0) {
                View childAt = main_layout.getChildAt(0);
                if (childAt != null) {
                    Log.d("kk", "onRemoteUserLeft:main_layout.removeView ");
                    main_layout.removeAllViews();
                }
            }
        } else {
            onUserLeave(uid);
            if (isFull) {
                onFullVideoMuted(uid, true);
            }
        }
    }

    @SuppressLint("NewApi")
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
                SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.setTag(uid);
                surfaceView.setOnClickListener(this);
                if (uid == teacherId) {
                    int childCount = main_layout.getChildCount();
                    if (childCount == 0) {
                        main_layout.addView(surfaceView);
                        mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
                    }
                } else {
                    onUserJoined(uid, surfaceView);
                }
            }
        }
    }

    /**
     * Puts a remote surface into the first slot that is empty, adding the mute icon when the uid
     * is listed. Failing that, it uses the first slot holding only an ImageView, inserting at
     * index 0 so the icon stays at index 1. The uid goes into joined only when a slot was found,
     * so a later call can still place it. Example: tiles [local surface, empty] put the surface in
     * the second tile.
     */
    private void onUserJoined(int uid, SurfaceView surfaceView) {
        if (!joined.containsKey(uid)) {
            int size = audienceViews.size();
            for (int i = 0; i < size; i++) {
                Log.d("zgc6", "audienceViews" + audienceViews.size());
                LinearLayout frameLayout = audienceViews.get(i);
                ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
                int child = viewGroup.getChildCount();
                if (child == 0) {
                    viewGroup.setTag(uid);
                    viewGroup.addView(surfaceView);
                    if (muteAudios.contains(Long.parseLong(uid + ""))) {
                        ImageView imageView = getAudioDisAbleImageView();
                        viewGroup.addView(imageView);
                    }
                    viewGroup.setVisibility(View.VISIBLE);
                    joined.put(uid, surfaceView);
                    break;
                } else if (child == 1) {
                    if (viewGroup.getChildAt(0) instanceof ImageView) {
                        viewGroup.addView(surfaceView, 0);
                        viewGroup.setVisibility(View.VISIBLE);
                        joined.put(uid, surfaceView);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the tile whose slot tag is the Integer uid; a Long-tagged slot, as the local one is,
     * never matches. The view removal is posted, but joined loses the uid immediately, so a new
     * placement for that uid is allowed before the old tile disappears.
     */
    private void onUserLeave(int uid) {
        if (joined.containsKey(uid)) {
            // A leave for the local user ends profile-change mode.
            if (users.getColUid() == uid) {
                isChangeProfile = false;
            }
            int size = audienceViews.size();
            for (int i = 0; i < size; i++) {
                final LinearLayout frameLayout = audienceViews.get(i);
                final ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
                int count = viewGroup.getChildCount();
                if (count != 0 && viewGroup.getTag() != null) {
                    Object tag = viewGroup.getTag();
                    if (tag instanceof Integer) {
                        if ((int) tag == uid) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    viewGroup.setVisibility(View.GONE);
                                    viewGroup.removeAllViews();
                                    horizontal_layout.removeView(frameLayout);
                                    audienceViews.remove(frameLayout);
                                }
                            });
                            break;
                        }
                    }
                }
            }
            joined.remove(uid);
        }
    }

    /**
     * Bound to the thread that constructs the fragment. It is used only to queue
     * postStartServiceRunnable with a delay and to cancel it.
     */
    private Handler handler = new Handler();

    /**
     * Sends apply_for_mai with type 0 and the local user id; cancelApply sends the same command
     * with type 1.
     */
    private void sendRequestApplyProtocol() {
        JsonProtocol jsonProtocol = new JsonProtocol("apply_for_mai");
        jsonProtocol.put("type", 0);
        jsonProtocol.put("userId", users.getColUid());
        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
    }

    /**
     * Adds the local tile unless a slot already shows a SurfaceView tagged with the local uid as a
     * Long, so repeated approvals don't create a second preview. It then marks both the app-wide
     * and the local connection state.
     */
    private void Apply() {
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            LinearLayout frameLayout = audienceViews.get(i);
            ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
            int childCount = viewGroup.getChildCount();
            if (childCount != 0) {
                View view = viewGroup.getChildAt(0);
                if (view != null && view instanceof SurfaceView) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof Long) {
                        if ((long) tag == users.getColUid()) {
                            return;
                        }
                    }
                }
            }
        }
        setupLocalVideo();
        main_layout.setVisibility(View.VISIBLE);
        App.getInstance(getActivity()).setLianMaiState(true);
        isLianmai = true;
    }

    /**
     * Does nothing without an engine. Otherwise it clears the connection state and removes the
     * first tile whose slot leads with a Long-tagged SurfaceView equal to the local uid; an empty
     * slot yields null from getChildAt and is skipped. It can tell the server with apply_for_mai
     * type 1, queues postStartServiceRunnable 10000 ms later, and notifies the host.
     */
    private void cancelApply(boolean isSendIng) {
        if (mAliRtcEngine != null) {
            isChangeProfile = false;
            App.getInstance(getActivity()).setLianMaiState(false);
            joinClean();
            int aim = -1;
            LinearLayout frameLayout;
            ViewGroup viewGroup;
            View view;
            for (int i = 0, size = audienceViews.size(); i < size; i++) {
                frameLayout = audienceViews.get(i);
                viewGroup = (ViewGroup) frameLayout.getChildAt(0);
                view = viewGroup.getChildAt(0);
                Log.d("zgc6", "自己断开" + view);
                if (view != null && view instanceof SurfaceView) {
                    Object tag = ((SurfaceView) view).getTag();
                    if (tag instanceof Long) {
                        if ((long) tag == users.getColUid()) {
                            viewGroup.setVisibility(View.GONE);
                            viewGroup.removeView(view);
                            horizontal_layout.removeView(frameLayout);
                            aim = i;
                            break;
                        }
                    }
                }
            }
            // The index is removed after the loop, so the list does not change while it is scanned
            // with a cached size.
            if (aim != -1) {
                audienceViews.remove(audienceViews.get(aim));
            }
            if (isSendIng) {
                JsonProtocol jsonProtocol = new JsonProtocol("apply_for_mai");
                jsonProtocol.put("type", 1);
                jsonProtocol.put("userId", users.getColUid());
                ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
            }
            isLianmai = false;
            handler.postDelayed(postStartServiceRunnable, 10000);
            PPTListener.OnSetPPT();
        }
    }

    /**
     * Full-screen counterpart of the tile updates. Muting tells the listener to drop the uid and
     * restores the tiles if that uid was the full-screen one. Unmuting gives the listener a new
     * Agora renderer bound to the uid. Nothing happens without a listener.
     */
    private void onFullVideoMuted(int uid, boolean muted) {
        Log.d("kk", "onFullVideoMuted: ");
        if (listener != null) {
            if (muted) {
                listener.onLeft(uid);
                if (uid == fullUserId) {
                    showFrame();
                }
            } else {
                SurfaceView surfaceView1 = RtcEngine.CreateRendererView(getActivity());
                surfaceView1.setTag(uid);
                surfaceView1.setZOrderOnTop(true);
                surfaceView1.setZOrderMediaOverlay(true);
                listener.onInto(surfaceView1);
                mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView1, VideoCanvas.RENDER_MODE_ADAPTIVE, uid));
            }
        }
    }

    /**
     * Returns a surface from full-screen by its tag. An Integer tag that is not the teacher goes
     * to the first slot that is empty or leads with an ImageView, at index 0. The teacher's goes
     * to main_layout index 0. A Long tag goes to the first empty slot, or in front of a leading
     * ImageView. An untagged surface is not re-parented, but full-screen is still cleared and
     * every tile shown.
     */
    public void onSurfaceNarrow(SurfaceView surfaceView) {
        Object view = surfaceView.getTag();
        if (view != null) {
            ViewGroup parent = (ViewGroup) surfaceView.getParent();
            if (parent != null) {
                parent.removeView(surfaceView);
            }
            if (view instanceof Integer) {
                if ((int) view != teacherId) {
                    int size = audienceViews.size();
                    for (int i = 0; i < size; i++) {
                        ViewGroup viewGroup = (ViewGroup) audienceViews.get(i).getChildAt(0);
                        int count = viewGroup.getChildCount();
                        if (count == 0) {
                            viewGroup.addView(surfaceView, 0);
                            break;
                        } else {
                            View childAt = viewGroup.getChildAt(0);
                            if (childAt instanceof ImageView) {
                                viewGroup.addView(surfaceView, 0);
                                break;
                            }
                        }
                    }
                } else {
                    main_layout.addView(surfaceView, 0);
                }
            } else if (view instanceof Long) {
                int size = audienceViews.size();
                for (int i = 0; i < size; i++) {
                    ViewGroup viewGroup = (ViewGroup) audienceViews.get(i).getChildAt(0);
                    int count = viewGroup.getChildCount();
                    if (count == 0) {
                        viewGroup.addView(surfaceView);
                        break;
                    } else {
                        View childAt = viewGroup.getChildAt(0);
                        if (childAt instanceof ImageView) {
                            viewGroup.addView(surfaceView, 0);
                            break;
                        }
                    }
                }
            }
            // The tag's decimal string is parsed back to an int, so 1024L gives 1024 for
            // setStreamType.
            String num=""+view;
            setStreamType(Integer.valueOf(num), false);
        }
        isFull = false;
        hideFull();
        surfaceView.setVisibility(View.VISIBLE);
        showFrame();

    }

    /**
     * Lets the host overwrite isFull directly, without moving any surface.
     */
    public void refreshIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public void enterFullSurface(SurfaceView mSurfaceView) {
    }

    public void hideFull() {

    }

    public void hideFullLinearLAyout() {

    }

    /**
     * Makes every slot visible, plus any SurfaceView at child 0 of main_layout or of a slot; mute
     * icons keep their own visibility.
     */
    public void showFrame() {
        View childAt = main_layout.getChildAt(0);
        if (childAt != null && childAt instanceof SurfaceView) {
            childAt.setVisibility(View.VISIBLE);
        }
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            LinearLayout frameLayout = audienceViews.get(i);
            ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
            viewGroup.setVisibility(View.VISIBLE);
            View view = viewGroup.getChildAt(0);
            if (view != null && view instanceof SurfaceView) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches between cameras when an engine exists and resets the zoom readout text to 1.0.
     */
    public void swichCamara() {
        if (mAliRtcEngine != null) {
            mAliRtcEngine.switchCamera();
            mTextView.setText("1.0");
        }
    }

    /**
     * Hides only the SurfaceViews at child 0 of main_layout and of each slot, leaving slots and
     * mute icons visible, so those surfaces don't draw over the full-screen view.
     */
    public void hideFrame() {
        View childAt = main_layout.getChildAt(0);
        if (childAt != null && childAt instanceof SurfaceView) {
            childAt.setVisibility(View.GONE);
        }
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            LinearLayout frameLayout = audienceViews.get(i);
            ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
            View view = viewGroup.getChildAt(0);
            if (view != null && view instanceof SurfaceView) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public boolean getLianmai() {
        return isLianmai;
    }

    /**
     * Dispatches class-connection commands by name. agree_connect_mai switches from RTMP playback
     * to the channel, and disconnect_mai switches back. studentLogin sets up the indicators,
     * playback, mute state and resumption. clear_agora_removed_video, elearnig_mute_audio and
     * audio_frequency apply single updates. Unknown commands are ignored.
     */
    @Override
    public void onMessage(JsonProtocol data) {
        String command = data.getCommand();
        Log.e("xiaoming:", "MESSAGE:" + JSON.toJSONString(data));
        if (command.equals("agree_connect_mai")) {
            //同意连麦后才会回调此处
            saveMicrophonLog("2");
            // On approval, main_layout's views are cleared and the player destroyed before the
            // engine is created. If no auth info has arrived yet, the engine stays null and
            // handling stops here; otherwise the local tile is added unless already connected.
            main_layout.removeAllViews();
            if (rtmpFragment != null) {
                rtmpFragment.onDestroy();
            }
            initRTCEngineAndStartPreview();
            if (mAliRtcEngine == null) {
                Log.d("kk", "null == mRtcEngine");
                return;
            }
            if (!isLianmai) {
                Apply();
            }
        } else if (command.equals("disconnect_mai")) {//取消连麦，要重新播出rtmp,要重新断开连

            // Server-side disconnect: cancelApply(false) removes the local tile without echoing a
            // message back. In full-screen, every tile whose slot tag is a Long is removed and the
            // listener is told the local user left. Then all tiles, joined and main_layout are
            // cleared, the engine leaves and is dropped, and playback restarts if a URL is known.
            saveMicrophonLog("5");
            cancelApply(false);
            cancelAudioApply();
            isChangeProfile = false;
            if (isFull) {
                LinearLayout frameLayout;
                ViewGroup viewGroup;
                int aim = -1;
                for (int i = 0; i < audienceViews.size(); i++) {
                    frameLayout = audienceViews.get(i);
                    viewGroup = (ViewGroup) frameLayout.getChildAt(0);
                    if (viewGroup.getTag() instanceof Long) {
                        viewGroup.setVisibility(View.GONE);
                        viewGroup.removeAllViews();
                        horizontal_layout.removeView(frameLayout);
                        aim = i;
                    }
                }
                if (aim != -1) {
                    audienceViews.remove(audienceViews.get(aim));
                }
                showFrame();
                listener.onLeft((int) users.getColUid());
            }
            horizontal_layout.removeAllViews();
            main_layout.removeAllViews();
            audienceViews.clear();
            joined.clear();
            if (mAliRtcEngine != null) {
                mAliRtcEngine.leaveChannel();
                mAliRtcEngine = null;
            }
            if (mRtmpUrl != null) {
                replacertmp();
            }
        } else if ("studentLogin".equals(command)) {//登陆初始化操作
            // A missing audio_frequency flag shows the audio indicator; when the flag is present,
            // its Boolean value decides.
            if (data.has("audio_frequency")) {
               boolean audio_frequency = (Boolean) data.get("audio_frequency");
                if(audio_frequency){
                    ll_audio_state.setVisibility(View.VISIBLE);
                }else{
                    ll_audio_state.setVisibility(View.GONE);
                }
            }else{
                ll_audio_state.setVisibility(View.VISIBLE);
            }
            // Every studentLogin that carries a URL restarts the player, replacing any existing
            // player fragment.
            mRtmpUrl = data.getObject("play_rtmp_url", String.class);
            if (mRtmpUrl != null) {
                replacertmp();
            }

            // Mute state is rebuilt from scratch. A present but null or empty list clears it and
            // unmutes the local mic. A non-empty list replaces muteAudios, strips all icons with
            // resetFrameLayout, and re-applies each id through muteAudio with type 0. A missing
            // key clears the list and mutes the local mic. The mic calls run only when an engine
            // exists.
            if (data.has("elearing_muted_uids")) {
                List<Long> elearing_muted_uids = data.getArray("elearing_muted_uids", Long.class);
                if (elearing_muted_uids == null || elearing_muted_uids.size() == 0) {
                    muteAudios.clear();
                    isHaveSelfDisableAudio = false;
                    resetFrameLayout();
                    if (mAliRtcEngine != null) {
                        mAliRtcEngine.muteLocalMic(false);
                    }
                } else {
                    muteAudios.clear();
                    muteAudios.addAll(elearing_muted_uids);
                    resetFrameLayout();
                    for (int i = 0; i < elearing_muted_uids.size(); i++) {
                        muteAudio(elearing_muted_uids.get(i), 0);
                    }
                    if (elearing_muted_uids.contains(users.getColUid())) {
                        isHaveSelfDisableAudio = true;
                    } else {
                        isHaveSelfDisableAudio = false;
                    }
                }
            } else {
                muteAudios.clear();
                isHaveSelfDisableAudio = false;
                resetFrameLayout();
                if (mAliRtcEngine != null) {
                    mAliRtcEngine.muteLocalMic(true);
                }
            }

            // On the first login the disconnected ids are only remembered, so the first video
            // event for each is swallowed. On later logins their slots are cleared at once through
            // removeDisconnectView. An empty list on the first login leaves any earlier list in
            // place.
            if(data.has("elearing_disconnected_uids")) {
                if (!isLoginSuccess) {
                    List<Long> elearing_disconnected_uids = data.getArray("elearing_disconnected_uids", Long.class);
                    if (elearing_disconnected_uids == null || elearing_disconnected_uids.size() == 0) {

                    } else {elearningDisconnectedUserIds = elearing_disconnected_uids;}
                }else{
                    removeDisconnectView(data);
                }
            }
            // First login only. A live connection is resumed with local video when RefreshTag is
            // set; otherwise a disconnect_mai with isForce false is sent and the local state is
            // torn down. With no live connection, postStartServiceRunnable is queued for 10000 ms.
            if (!isLoginSuccess) {
                if (data.has("isElearningLive")) {
                    Log.d("kk", "livebroadcast isElearningLive:" + data.has("isElearningLive"));
                    Boolean isElearningLive = data.getObject("isElearningLive", Boolean.class);
                    if (isElearningLive) {
                        if (RefreshTag) {
                            App.getInstance(getActivity()).setLianMaiState(true);
                            setupLocalVideo();
                        } else {
                            sendUserCancel(App.getInstance(getActivity()).getLoginUsers().getColUid(), false);
                            quitLianmai();
                        }
                    } else {
                        handler.postDelayed(postStartServiceRunnable, 10000);
                    }
                } else {
                    handler.postDelayed(postStartServiceRunnable, 10000);
                }
            }

            // Later studentLogin messages skip the first-login branches above.
            if(!isLoginSuccess) {
                isLoginSuccess = true;
            }
        }else if (command.equals("clear_agora_removed_video")) {
            // Only type "0" acts: the userId value's string form is parsed as an int and handled
            // like an Agora offline event, so 1024 becomes onRemoteUserLeft(1024).
            if(data.has("userId")){
                String uid=""+String.valueOf(data.get("userId"));
                if(data.has("type")){

                    String type=""+String.valueOf(data.get("type"));
                    if(type.equals("0")){
                        onRemoteUserLeft(Integer.parseInt(""+uid));
                    }else if(type.equals("1")){
                    }
                }
            }
        }else if (data.getCommand().equals("elearnig_mute_audio")) {
            // Both keys are required; muteAudio then checks the value types itself.
            if (data.has("type") && data.has("streamId")) {
                Object streamId = data.get("streamId");
                Object type = data.get("type");
                muteAudio(streamId, type);//禁音和取消禁用音
            }
        }else if(data.getCommand().equals("audio_frequency")){
            if (data.has("audio_frequency")) {
                boolean audio_frequency = (Boolean) data.get("audio_frequency");
                if(audio_frequency){
                    ll_audio_state.setVisibility(View.VISIBLE);
                }else{
                    ll_audio_state.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks the server to disconnect uid, with isForce carrying isEnd.
     */
    public void sendUserCancel(long uid, boolean isEnd) {
        JsonProtocol jsonProtocol = new JsonProtocol("disconnect_mai");
        jsonProtocol.put("userId", uid);
        jsonProtocol.put("isForce", isEnd);
        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
    }

    private void cancelAudioApply() {
    }

    /**
     * Removes the mute icon wherever a container holds exactly two children, relying on the
     * surface-at-0, icon-at-1 order; a container holding only an icon keeps it.
     */
    private void resetFrameLayout() {
        if (main_layout.getChildCount() == 2) {
            main_layout.removeViewAt(1);
        }
        for (int i = 0; i < audienceViews.size(); i++) {
            ViewGroup slot = (ViewGroup) audienceViews.get(i).getChildAt(0);
            if (slot.getChildCount() == 2) {
                slot.removeViewAt(1);
            }
        }
    }

    /**
     * Applies a mute (type 0) or unmute (type 1) for one id. type must be an Integer and an engine
     * must exist; a Long or String type, or a missing engine, changes nothing. The id may be any
     * object whose string form is a decimal number, such as "1024" or 1024L. The local id toggles
     * the local mic and isHaveSelfDisableAudio; other ids toggle remote playback by id string. The
     * muted list and the icons are updated to match.
     */
    private void muteAudio(Object streamId, Object type) {
        if (streamId != null && type != null) {
            if (type instanceof Integer && mAliRtcEngine != null) {
                if (((int) type) == 1) {
                    if (Long.parseLong(streamId + "") == users.getColUid()) {
                        isHaveSelfDisableAudio = false;
                        mAliRtcEngine.muteLocalMic(false);
                    } else {
                        mAliRtcEngine.muteRemoteAudioPlaying(streamId + "", false);
                    }
                    if (muteAudios.contains(Long.parseLong(streamId + ""))) {
                        // Long.parseLong yields a long, which cannot narrow to the remove(int)
                        // overload. The call therefore resolves to remove(Object) with a boxed
                        // Long and removes by value, not by index.
                        muteAudios.remove(Long.parseLong(streamId + ""));
                    }
                    // The teacher's icon sits at child 1 of main_layout; for others, the icon is
                    // found in the slot whose leading surface tag equals the id.
                    if (teacherId == Long.parseLong(streamId + "")) {
                        if (main_layout.getChildCount() == 2) {
                            View childAt = main_layout.getChildAt(1);
                            if (childAt != null && childAt instanceof ImageView) {
                                main_layout.removeView(childAt);
                            }
                        }
                    } else {
                        // Slots are matched by their surface's tag, which is a Long for the local
                        // preview and an Integer for remote surfaces. Empty slots and slots that
                        // don't lead with a SurfaceView are skipped.
                        for (int i = 0; i < audienceViews.size(); i++) {
                            LinearLayout layout = audienceViews.get(i);
                            ViewGroup esurfaceViewLayout = (ViewGroup) layout.getChildAt(0);
                            if (esurfaceViewLayout.getChildCount() == 0) {
                                continue;
                            }
                            View childAt = esurfaceViewLayout.getChildAt(0);
                            if (childAt == null || !(childAt instanceof SurfaceView)) {
                                continue;
                            }
                            Object tag = childAt.getTag();
                            if (tag != null && tag instanceof Long) {
                                if (Long.parseLong(streamId + "") == (long) tag) {
                                    if (esurfaceViewLayout.getChildCount() == 2) {
                                        View childAt1 = esurfaceViewLayout.getChildAt(1);
                                        if (childAt1 != null && childAt1 instanceof ImageView) {
                                            esurfaceViewLayout.removeView(childAt1);
                                        }
                                    }
                                }
                            } else if (tag != null && tag instanceof Integer) {
                                if (Integer.parseInt(streamId + "") == (int) tag) {
                                    if (esurfaceViewLayout.getChildCount() == 2) {
                                        View childAt1 = esurfaceViewLayout.getChildAt(1);
                                        if (childAt1 != null && childAt1 instanceof ImageView) {
                                            esurfaceViewLayout.removeView(childAt1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (((int) type) == 0) {
                    if (Long.parseLong(streamId + "") == users.getColUid()) {
                        isHaveSelfDisableAudio = true;
                        mAliRtcEngine.muteLocalMic(true);
                    } else {
                        mAliRtcEngine.muteRemoteAudioPlaying(streamId + "", true);
                    }
                    if (!muteAudios.contains(Long.parseLong(streamId + ""))) {
                        muteAudios.add(Long.parseLong(streamId + ""));
                    }
                    if (teacherId == Long.parseLong(streamId + "")) {
                        // The icon is added only when the container does not already hold two
                        // children, so repeated mutes don't stack icons.
                        if (main_layout.getChildCount() != 2) {
                            ImageView imageView = getAudioDisAbleImageView();
                            main_layout.addView(imageView);
                        }
                    } else {
                        for (int i = 0; i < audienceViews.size(); i++) {
                            LinearLayout layout = audienceViews.get(i);
                            ViewGroup esurfaceViewLayout = (ViewGroup) layout.getChildAt(0);
                            if (esurfaceViewLayout.getChildCount() == 0) {
                                continue;
                            }
                            View childAt = esurfaceViewLayout.getChildAt(0);
                            if (childAt == null || !(childAt instanceof SurfaceView)) {
                                continue;
                            }
                            Object tag = childAt.getTag();
                            if (tag != null && tag instanceof Long) {
                                if (Long.parseLong(streamId + "") == (long) tag) {
                                    if (esurfaceViewLayout.getChildCount() != 2) {
                                        ImageView imageView = getAudioDisAbleImageView();
                                        // Inserted at index 1, behind the surface at index 0,
                                        // which is where resetFrameLayout and the unmute branch
                                        // look for it.
                                        esurfaceViewLayout.addView(imageView, 1);
                                    }
                                }
                            } else if (tag != null && tag instanceof Integer) {
                                if (Integer.parseInt(streamId + "") == (int) tag) {
                                    if (esurfaceViewLayout.getChildCount() != 2) {
                                        ImageView imageView = getAudioDisAbleImageView();
                                        esurfaceViewLayout.addView(imageView, 1);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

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
    public void onConnect(boolean isReConnect) {

    }

    /**
     * Rebuilds video after a resolution change. It forgets placed remote uids and lets the Agora
     * onUserJoined place users again. It removes main_layout's child 0 and each slot's leading
     * SurfaceView, and puts the local video in full-screen handoff mode. Then it leaves the AliRtc
     * channel, reapplies the Agora profile and the local mute flag, rebuilds the local video, and
     * shows a success toast.
     */
    public void setProfileChange() {
        joined.clear();
        isProfileChange = true;
        if (main_layout.getChildCount() != 0) {
            main_layout.removeViewAt(0);
        }
        int size = audienceViews.size();
        for (int i = 0; i < size; i++) {
            LinearLayout frameLayout = audienceViews.get(i);
            ViewGroup viewGroup = (ViewGroup) frameLayout.getChildAt(0);
            if (viewGroup.getChildCount() != 0 && viewGroup.getChildAt(0) instanceof SurfaceView) {
                viewGroup.removeViewAt(0);
            }
        }
        isChangeProfile = true;
        leaveChannel();

        reSetVideoProfile();
        joinChannel();
        mRtcEngine.muteLocalAudioStream(isHaveSelfDisableAudio);
        setupLocalVideo();
        ToastUtils.getInstance(getActivity()).show("切换分辨率成功!");
    }

    /**
     * For each listed id, clears every slot whose leading view's tag has the same decimal string,
     * so 1024L and Integer 1024 both match; the tile itself stays in audienceViews and
     * horizontal_layout. When the id is the local user, the connection state is reset; without an
     * engine the method returns at once, skipping the remaining ids.
     */
    private void removeDisconnectView(JsonProtocol data) {
        List<Long> elearing_disconnected_uids = data.getArray("elearing_disconnected_uids", Long.class);

        if (elearing_disconnected_uids == null || elearing_disconnected_uids.size() == 0) {
            return;
        }else {
            for (int i = 0; i < elearing_disconnected_uids.size(); i++) {
                Long aLong = elearing_disconnected_uids.get(i);
                for (int j = 0; j < audienceViews.size(); j++) {
                    LinearLayout layout = audienceViews.get(j);

                    ViewGroup localSurFaceViewLayout = (ViewGroup) layout.getChildAt(0);
                    if (localSurFaceViewLayout.getChildCount() == 0) {
                        continue;
                    }
                    View view = localSurFaceViewLayout.getChildAt(0);
                    Object tag = view.getTag();
                    if (tag != null) {
                        if (("" + aLong).equals("" + tag)) {
                            localSurFaceViewLayout.removeAllViews();
                            if (("" + aLong).equals("" + users.getColUid())) {
                                if (mAliRtcEngine == null) {
                                    return;
                                }
                                isChangeProfile = false;
                                App.getInstance(getActivity()).setLianMaiState(false);
                                joinClean();
                                isLianmai = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Configures the Agora engine as a broadcaster in a live channel with video and dual streams,
     * then applies the profile stored for the user: a stored 33 is applied as 43, and any other
     * value as stored.
     */
    private void reSetVideoProfile() {
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        mRtcEngine.enableVideo();
        mRtcEngine.enableDualStreamMode(true);
        if (ElearningProfileSpUtils.getInstance(getActivity()).getUserSelectProfile(App.getInstance(getActivity()).getLoginUsers().getColUid()) == 33) {
            mRtcEngine.setVideoProfile(43, false);
        } else {
            mRtcEngine.setVideoProfile(ElearningProfileSpUtils.getInstance(getActivity()).getUserSelectProfile(App.getInstance(getActivity()).getLoginUsers().getColUid()), false);
        }
        mRtcEngine.enableWebSdkInteroperability(true);
    }

    public void setOnFullListener(OnFullIntoOrLeft fullListener) {
        this.listener = fullListener;
    }

    /**
     * Implemented by the host to show a surface full-screen (onInto) and to remove the one for a
     * uid (onLeft).
     */
    public interface OnFullIntoOrLeft {
        void onInto(SurfaceView mFullSurface);
        void onLeft(int uid);
    }

    /**
     * Queued 10000 ms after cancelApply and after a first login without a live connection, and
     * removed again when setupLocalVideo starts local video.
     */
    public Runnable postStartServiceRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Starts or stops the face-sending service through FaceSendUtils, using the host activity.
     */
    private void startOrStopFaceService(boolean state) {
        if (state) {
            FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
        } else {
            FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
        }
    }

    public void setStreamType(int uid, boolean isFull) {
        if (uid == users.getColUid()) {
            return;
        }
    }

    /**
     * Must be called before any zoom gesture or camera switch with an engine present, since those
     * write the readout here.
     */
    public void setCameraSum(TextView cameraSum) {
        mTextView = cameraSum;
    }

    /**
     * Acts only when the broadcast's isCancel extra is true. It logs code 4, removes the local
     * tile without notifying the server, and clears both video containers. It then leaves and
     * drops the engine, and restarts RTMP playback when a URL is known.
     */
    public class CancelApplayReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isCancel", false)) {
                saveMicrophonLog("4");
                cancelApply(false);
                main_layout.removeAllViews();
                horizontal_layout.removeAllViews();
                if (mAliRtcEngine != null) {
                    mAliRtcEngine.leaveChannel();
                    mAliRtcEngine = null;
                }
                if (mRtmpUrl != null) {
                    replacertmp();
                }
            }
        }
    }

    /**
     * Local teardown used when the first login finds a live connection that should not resume. It
     * removes the local tile; in full-screen it also removes Long-tagged tiles, shows the tiles
     * again and tells the listener the local user left.
     */
    private void quitLianmai() {
        cancelApply(false);
        cancelAudioApply();
        isChangeProfile = false;
        LinearLayout frameLayout;
        ViewGroup viewGroup;
        if (isFull) {
            int aim = -1;
            for (int i = 0; i < audienceViews.size(); i++) {
                frameLayout = audienceViews.get(i);
                viewGroup = (ViewGroup) frameLayout.getChildAt(0);
                if (viewGroup.getTag() instanceof Long) {
                    viewGroup.setVisibility(View.GONE);
                    viewGroup.removeAllViews();
                    horizontal_layout.removeView(frameLayout);
                    aim = i;
                }
            }
            if (aim != -1) {
                audienceViews.remove(audienceViews.get(aim));
            }
            showFrame();
            listener.onLeft((int) users.getColUid());
        }
    }

    /**
     * AliRtc engine events; onOccurError is the only one forwarded, to processOccurError.
     */
    private AliRtcEngineEventListener mEventListener=new AliRtcEngineEventListener() {
        @Override
        public void onJoinChannelResult(int result) {
        }

        @Override
        public void onLeaveChannelResult(int result) {

        }

        @Override
        public void onPublishResult(int result, String track) {
        }

        @Override
        public void onUnpublishResult(int result) {

        }

        @Override
        public void onSubscribeResult(final String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {
        }

        @Override
        public void onUnsubscribeResult(int result, String uid) {

        }

        @Override
        public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {
        }

        @Override
        public void onOccurWarning(int warn) {

        }

        @Override
        public void onOccurError(final int error) {
            processOccurError(error);
        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onConnectionLost() {
        }

        @Override
        public void onTryToReconnect() {
        }

        @Override
        public void onConnectionRecovery() {
        }
    };
    /**
     * AliRtc notifications; the track-available event is the one that builds views.
     */
    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserOnLineNotify(final String uid) {
        }

        @Override
        public void onRemoteUserOffLineNotify(final String uid) {
        }

        @Override
        public void onRemoteTrackAvailableNotify(final String remoteUid, final AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, final AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
            // The remote id must be a decimal integer string, since Integer.valueOf throws
            // otherwise; id 1 is ignored.
            int uid = Integer.valueOf(remoteUid);
            if (uid == 1) {
                return;
            }

            Log.d("xgw2", "onFirstRemote uid:" + uid);
            // Same one-time skip for ids reported disconnected at first login as in the Agora
            // decode handler.
            if (uid != teacherId && elearningDisconnectedUserIds != null && elearningDisconnectedUserIds.contains(Long.parseLong(uid + ""))) {
                elearningDisconnectedUserIds.remove((Long) Long.parseLong(uid + ""));
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops tile creation when a slot is already tagged with this Integer uid,
                        // so repeated track notifications don't append duplicates. Integer.equals
                        // never matches the Long-tagged local slot.
                        for (int i = 0; i < audienceViews.size(); i++) {
                            if (Integer.valueOf(uid).equals(audienceViews.get(i).getChildAt(0).getTag())) {
                                return;
                            }
                        }
                        LinearLayout frameLayout = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_60_100), getResources().getDimensionPixelSize(R.dimen.dp_60_100));
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                        frameLayout.setLayoutParams(params);

                        RelativeLayout relativeLayout = new RelativeLayout(getActivity());

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_60_100), getResources().getDimensionPixelSize(R.dimen.dp_60_100));
                        relativeLayout.setLayoutParams(layoutParams);
                        relativeLayout.setTag(uid);
                        audienceViews.add(frameLayout);
                        frameLayout.addView(relativeLayout, 0);
                        horizontal_layout.addView(frameLayout);
                    }
                });
                // Queued after the tile post, so updateRemoteDisplay finds the free slot; it runs
                // even when tile creation was skipped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRemoteDisplay(remoteUid, aliRtcAudioTrack, aliRtcVideoTrack);

                    }
                });

            }
        }

        @Override
        public void onRemoteUserUnPublish(final AliRtcEngine aliRtcEngine, final String uid) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfos, int i) {

        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstPacketReceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfos, int i) {

        }

        @Override
        public void onBye(int i) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfos, int i) {

        }
    };
    /**
     * Exceptions from startPreview are printed instead of propagating, so setupLocalVideo goes on
     * to place the surface.
     */
    private void startPreview(){
        if(mAliRtcEngine != null){
            try {
                mAliRtcEngine.startPreview();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Creates the AliRtc engine and joins the room; it does nothing when an engine already exists
     * or the login reply has not arrived. H5 compatible mode is set before getInstance, and both
     * callbacks are attached before joining. Credentials come from the login reply, with vId as
     * conference id. Automatic publishing and subscribing are enabled, and audio goes to the
     * speakerphone.
     */
    private void initRTCEngineAndStartPreview() {
        if (mAliRtcEngine == null && mRtcAuthInfo != null) {
            AliRtcEngine.setH5CompatibleMode(1);
            mAliRtcEngine = AliRtcEngine.getInstance(getActivity().getApplicationContext());
            AliRtcEngine.getH5CompatibleMode();
            mAliRtcEngine.setRtcEngineEventListener(mEventListener);
            mAliRtcEngine.setRtcEngineNotify(mEngineNotify);
            if(mAliRtcEngine != null){
                AliRtcAuthInfo userInfo = new AliRtcAuthInfo();
                userInfo.setAppid(mRtcAuthInfo.data.appid);
                userInfo.setNonce(mRtcAuthInfo.data.nonce);
                userInfo.setTimestamp(mRtcAuthInfo.data.timestamp);
                userInfo.setUserId(mRtcAuthInfo.data.userid);
                userInfo.setGslb(mRtcAuthInfo.data.gslb);
                userInfo.setToken(mRtcAuthInfo.data.token);
                userInfo.setConferenceId(String.valueOf(vId));
                mAliRtcEngine.setAutoPublish(true,true);
                mAliRtcEngine.enableSpeakerphone(true);
                mAliRtcEngine.joinChannel(userInfo, App.getInstance(getActivity()).getLoginUsers().getUserName());
            }
        }
    }
    private void processOccurError(int error) {
        switch (error) {
            default:
        }
    }
    /**
     * AliRtc path for attaching a remote user's video. No video track returns at once; a camera or
     * screen track gets its canvas created if missing and bound; both binds both but places the
     * camera view. Binding comes before the own-uid, joined and dead-activity checks, so rendering
     * is configured even for uids that are not placed again.
     */
    private void updateRemoteDisplay(final String muuid, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        int uid=Integer.valueOf(muuid);
        if (mAliRtcEngine == null || getActivity() == null ) {
            return;
        }
        AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(muuid);
        if (remoteUserInfo == null) {
            Log.e("tp", "updateRemoteDisplay remoteUserInfo = null, uid = " + muuid);
            return;
        }
        AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
        AliRtcEngine.AliVideoCanvas screenCanvas = remoteUserInfo.getScreenCanvas();
        if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
            cameraCanvas = null;
            screenCanvas = null;
            return;
        } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            screenCanvas = null;
            cameraCanvas = createCanvasIfNull( cameraCanvas);
            mAliRtcEngine.setRemoteViewConfig(cameraCanvas, muuid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            cameraCanvas = null;
            screenCanvas = createCanvasIfNull(screenCanvas);
            mAliRtcEngine.setRemoteViewConfig( screenCanvas, muuid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
        } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            cameraCanvas = createCanvasIfNull(cameraCanvas);
            mAliRtcEngine.setRemoteViewConfig(cameraCanvas, muuid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            screenCanvas = createCanvasIfNull(screenCanvas);
            mAliRtcEngine.setRemoteViewConfig( screenCanvas, muuid , AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
        } else {
            return;
        }

        if (uid == users.getColUid()) {
            return;
        }
        if (joined.containsKey(uid)) {
            return;
        }
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }

        SophonSurfaceView surfaceView;
        if (cameraCanvas != null) {
            surfaceView = (SophonSurfaceView) cameraCanvas.view;
        } else {
            surfaceView = (SophonSurfaceView) screenCanvas.view;
        }
        surfaceView.setVisibility(isFull ? View.GONE : View.VISIBLE);
        surfaceView.setOnClickListener(this);
        surfaceView.setTag(uid);
        int childCount = main_layout.getChildCount();
        // Teacher placement: an empty container gets the view plus the mute icon if listed, and an
        // icon-only container gets the view in front of the icon. In any other state child 0 is
        // replaced by the new view.
        if (teacherId == uid) {
            if (childCount == 0) {
                main_layout.addView(surfaceView);
                if (muteAudios.contains(teacherId)) {
                    ImageView imageView = getAudioDisAbleImageView();
                    main_layout.addView(imageView);
                }
                main_layout.setVisibility(View.VISIBLE);
            } else if (childCount == 1 && main_layout.getChildAt(0) instanceof ImageView) {
                main_layout.addView(surfaceView, 0);
                main_layout.setVisibility(View.VISIBLE);
            }else{
                main_layout.removeViewAt(0);
                main_layout.addView(surfaceView, 0);
                main_layout.setVisibility(View.VISIBLE);
            }
        } else {
            onUserJoined(uid, surfaceView);
        }
        if (muteAudios.contains(Long.parseLong(uid + ""))) {
        }
    }

    /**
     * Reuses a canvas that already has a view; otherwise builds a new auto-render canvas around a
     * fresh SophonSurfaceView z-ordered on top.
     */
    private AliRtcEngine.AliVideoCanvas createCanvasIfNull(AliRtcEngine.AliVideoCanvas videoCanvas){
        if(videoCanvas == null || videoCanvas.view == null ){
            videoCanvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(getActivity());
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            videoCanvas.view = surfaceView;
            videoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
        return videoCanvas;
    }
    /**
     * Replaces the contents of main_layout with a new RTMP player for mRtmpUrl, after removing any
     * previous player; it returns early if the activity is gone or dead. The anonymous subclass
     * ties the player's loading and tap events to this fragment's full-screen state.
     * commitAllowingStateLoss lets the transaction proceed even after the activity has saved its
     * state.
     */
    private void replacertmp() {
        if (getActivity() == null || ((BaseActivity) getActivity()).isDead()) {
            return;
        }
        if(getActivity().getSupportFragmentManager()==null){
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

            @Override
            public void showPlayLoading() {
                super.showPlayLoading();

                // While full-screen, the start of loading is forwarded to onVideoLoading.
                if (ELearningLiveBroadcastFragment.this.isFull) {
                    onVideoLoading();
                }
            }

            // When loading ends during full-screen, the tapped player surface sView is detached
            // and the player re-adds its own surface, which ends full-screen.
            @Override
            public void hidePlayLoading() {
                super.hidePlayLoading();
                if (ELearningLiveBroadcastFragment.this.isFull) {
                    ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
                    if (parent != null) {
                        parent.removeView(ELearningLiveBroadcastFragment.this.sView);
                    }
                    rtmpFragment.reAddSurface();
                    hideFull();
                    ELearningLiveBroadcastFragment.this.isFull = false;
                }
            }

            // A tap before the player has a surface shows an initializing toast. Otherwise, when
            // not already full, the surface is detached and sized for full-screen; either way, the
            // player is told the resulting full flag.
            @Override
            public void onSurfaceClick(final SurfaceView mSurfaceView) {
                super.onSurfaceClick(mSurfaceView);
                if (mSurfaceView == null) {
                    EXToastUtils.getInstance(getActivity()).show("直播播放器正在初始化中，请稍后再试...");
                    return;
                }
                ELearningLiveBroadcastFragment.this.sView = mSurfaceView;
                if (!ELearningLiveBroadcastFragment.this.isFull) {
                    int daoHangLanHeigh = com.pili.pldroid.playerdemo.utils.ScreenUtils.getDaoHangLanHeight(getActivity());
                    ELearningLiveBroadcastFragment.this.isFull = true;
                    ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
                    parent.removeView(mSurfaceView);
                    enterFullSurface(mSurfaceView);
                    double videoScale = rtmpFragment.getVideoScale();

                    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                    // Sizes come from videoScale and the display, minus the navigation bar height.
                    // In the isScreenChange layout, a scale above 1 gives width = height/scale and
                    // height = display height minus the bar: scale 1.5 on a 1080 px tall display
                    // gives width 720. Every other case uses width = display width and height =
                    // width × scale minus the bar: 1080 px wide at scale 0.5625 gives 607 minus
                    // the bar.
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
                    mSurfaceView.setLayoutParams(lp);
                    hideFrame();
                }
                rtmpFragment.setIsFull(ELearningLiveBroadcastFragment.this.isFull);

            }

        };
        // The player gets the activity as its plugin context, and receives the URL as videoPath,
        // with zoom disabled, through its arguments.
        rtmpFragment.setPluginContext(getActivity());
        if (rtmpFragment == null) {
            ToastUtils.getInstance(getActivity()).show("直播播放器正在初始化中，请稍后再试...");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", mRtmpUrl);
            bundle.putBoolean("isZoom", false);
            rtmpFragment.setArguments(bundle);
            getActivity().getFragmentManager().beginTransaction().replace((R.id.main_layout), rtmpFragment).commitAllowingStateLoss();
        }
    }

    public void onVideoLoading() {


    }

    public void onVideoDismiss() {


    }

    private ImageView getOpenVideoImageView() {
        main_layout.addView(getOpenVideoImageView());
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.icon_camera_open);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_20_25), getResources().getDimensionPixelSize(R.dimen.dp_20_25));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageView.setLayoutParams(layoutParams);
        imageView.setClickable(false);
        return imageView;
    }

    /**
     * True whenever mAliRtcEngine is null, which covers playback before approval and after a
     * disconnect.
     */
    protected boolean getmRtcEngineTag() {
        return mAliRtcEngine == null;
    }

    /**
     * Puts the player's surface back and clears isFull; without a player nothing changes.
     */
    public void reSetVideo() {
        if (rtmpFragment != null) {
            rtmpFragment.reAddSurface();
            isFull = false;
        }
    }

    /**
     * Calls the player's onDestroy directly when a player exists; onDestroy of this fragment uses
     * it as the first teardown step.
     */
    protected void cleanRtmp() {
        if (rtmpFragment != null) {
            rtmpFragment.onDestroy();
        }
    }

    /**
     * Reports a successful RTMP start as status 1 together with the URL; onFAILED reports status
     * 2.
     */
    @Override
    public void onOK(int status) {
        saveRtmpLog("1", mRtmpUrl);
    }

    @Override
    public void onFAILED(int status) {
        saveRtmpLog("2", mRtmpUrl);
    }

    private void saveRtmpLog(String status, String url) {
        // Posts the status with the local user id and the URL; the callback only checks for a null
        // result.
        WebService.getInsance(getActivity()).saveRtmpLog(new ObjectRequest<String, QXResponse<String>>() {
            @Override
            public void onResponse(QXResponse<String> response) {
                if (response.getResult() == null) {
                    return;
                }
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", status, url);
    }

    /**
     * Logs a connection event for the room with the local user id: code 2 on approval, 5 on a
     * server disconnect, 4 on the cancel broadcast.
     */
    private void saveMicrophonLog(final String type) {
        WebService.getInsance(getActivity()).saveMicrophonLog(new ObjectRequest<String, QXResponse<String>>() {
            @Override
            public void onResponse(QXResponse<String> response) {
                if (response.getResult() == null) {
                    return;
                }
            }
        }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", type, vId);

    }

    /**
     * Host callback, fired at the end of cancelApply once the local tile is gone.
     */
    protected interface onListener {
        void OnSetPPT();
    }

}
