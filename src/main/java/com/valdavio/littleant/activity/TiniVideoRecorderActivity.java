/*
 * Records a short video while the record button is held, then opens TiniVideoPreViewActivity with
 * the file path and time count. A long press on rb_start starts RecordVideo, and its progress
 * callbacks are posted back to mHandler to fill the button. Lifting the button, or the recorder
 * ending by itself, sends message 1 to mHandler, which runs finishActivity. The camera is
 * initialized in onResume, an active recording is stopped in onPause, and camera resources are
 * freed in onDestroy. Broadcasts from BroadCastConnection either close the screen or delete the
 * recorded file.
 */
package com.valdavio.littleant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.CameraUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.RecordVideo;
import com.valdavio.littleant.widget.RecordedButton;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.io.File;

/**
 * 类：:小视频录制
 */
public class TiniVideoRecorderActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {
    /**
     * Message code that mHandler handles; any message with this what value stops recording and
     * opens the preview.
     */
    private static final int HANDLE_STOP_RECORD = 1;
    //控件
    private ImageView mTitleNext;//完成按钮
    private ImageView mRecordDelete;//删除按钮
    private RecordedButton rb_start;//视频录制按钮
    private ImageView mCameraSwitch;//切换前后置摄像头
    private RecordVideo mRecorderView;// 视频录制控件
    /**
     * Has the same value as HANDLE_STOP_RECORD, so sending it lands in that case of mHandler and
     * runs finishActivity.
     */
    private static final int VIDEO_FINISH = 1;
    /**
     * Passed to rb_start.setMax, so the progress values from RecordVideo fill the button against
     * 15000.
     */
    public static final int RECORD_TIME_MAX = 15 * 1000;
    public static final int RECORD_TIME_MIN = 2 * 1000;//小视频录制最小时间-2秒

    /**
     * Created during field initialization on the main thread, so its messages and posted runnables
     * run there, including those sent from recorder callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_STOP_RECORD:
                    finishActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持有屏幕常亮，防止录制时出现黑屏
        loadViews();
        addOnBroadcastRecieverListener(this);//添加广播接收
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls initCamera on every resume, including the first one after onCreate.
        initRecorderCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is abandoned when the activity leaves the foreground: recording
        // stops and the button returns to an empty, closed state, so the user starts over after
        // coming back.
        boolean isRecord = mRecorderView.getIsRecord();
        if (isRecord) {
            mRecorderView.stopRecord();
            rb_start.cleanSplit();
            rb_start.setProgress(0);
            rb_start.closeButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecorderView.freeCameraResource();
        mRecorderView.stop();
        removeOnBroadcastRecieverListener(this);//移除广播接收
    }

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        return;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click cancels a pending stop-record message, so a queued hand-off to the preview is
        // dropped.
        if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
            mHandler.removeMessages(HANDLE_STOP_RECORD);
        }

        if (id == R.id.record_camera_switcher) {
            mRecorderView.switchCamera();
        } else if (id == R.id.title_next) {
            // Only clears delete mode on the button; it does not end the recording.
            rb_start.setDeleteMode(false);
        } else if (v == mRecordDelete) {
            onBackPressed();
        }
    }

    /**
     * 广播接收者
     *
     * @param jsdata
     */
    @Override
    public void onReceive(JsonProtocol jsdata) {
        String command = jsdata.getCommand();
        // "smallVideo" closes this screen, while "cancelSave" deletes the current recording file
        // and leaves the screen open.
        if ("smallVideo".equals(command)) {
            finish();

        } else if ("cancelSave".equals(command)) {
            File file = mRecorderView.getmRecordFile();
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * 加载控件
     */
    private void loadViews() {
        setContentView(R.layout.new_small_video_activity_recorder);
        mCameraSwitch = (ImageView) findViewById(R.id.record_camera_switcher);
        mTitleNext = (ImageView) findViewById(R.id.title_next);
        rb_start = (RecordedButton) findViewById(R.id.rb_start);  //长按录制按钮
        mRecordDelete = (ImageView) findViewById(R.id.record_delete);
        mRecorderView = (RecordVideo) findViewById(R.id.movieRecorderView);
        mTitleNext.setOnClickListener(this);
        mRecordDelete.setOnClickListener(this);
        rb_start.setMax(RECORD_TIME_MAX);//设置RecordedButton的最大值
        rb_start.setOnGestureListener(new MyGestureListener()); //对录制按钮设置相应的监听
        // The switcher gets a click listener only when a front camera exists; otherwise it is
        // hidden, so switchCamera can't be reached from it.
        if (CameraUtil.isSupportFrontCamera()) {
            mCameraSwitch.setOnClickListener(this);
        } else {
            mCameraSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化录制摄像机
     */
    private void initRecorderCamera() {
        if (mRecorderView != null) {
            mRecorderView.initCamera();
        }
    }

    /**
     * 重置录制按钮的进度、分段和状态
     */
    private void reSetRadioBtn() {
        rb_start.setProgress(0);
        rb_start.cleanSplit();
        rb_start.closeButton();
    }

    /**
     * 实现RecordedButton的各类监听(长按放开,长按点击、停止点击)
     *
     */
    private class MyGestureListener implements RecordedButton.OnGestureListener {
        @Override
        public void onLongClick() {
            // Camera switching stays disabled for the length of the hold and is enabled again in
            // onLift.
            mCameraSwitch.setEnabled(false);
            rb_start.setSplit();
            rb_start.setProgress(0);
            mRecorderView.record(new RecordVideo.OnRecordFinishListener() {
                @Override
                public void onRecordFinish() {
                    // Reached when the recorder ends on its own, and goes down the same handler
                    // path as a normal lift.
                    mHandler.sendEmptyMessage(VIDEO_FINISH);
                }

                @Override
                public void onProgress(final int progress) {
                    // Progress arrives from the recorder's callback, and posting moves the button
                    // update onto the handler's thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            rb_start.setProgress(progress);
                        }
                    });
                }
            });
        }

        @Override
        public void onLift() {

            mCameraSwitch.setEnabled(true);
            // The test is strictly greater, so a hold whose time count is exactly 2000 also counts
            // as too short. For example, 1500 deletes the file, stops recording, shows a toast and
            // resets the button, while 3000 hands off to finishActivity.
            if (mRecorderView.getTimeCount() > RECORD_TIME_MIN) {
                mHandler.sendEmptyMessage(VIDEO_FINISH);
            } else {
                if (mRecorderView.getmRecordFile() != null) {
                    mRecorderView.getmRecordFile().delete();
                }
                mRecorderView.stopRecord();
                EXToastUtils.getInstance(TiniVideoRecorderActivity.this).show("视频录制时间太短");
                rb_start.cleanSplit();
                rb_start.setProgress(0);
                // Reinitializes the camera so that a new hold can start recording straight away.
                initRecorderCamera();
            }
        }

        @Override
        public void onOver() {
            // Only closes the button; stopping and the hand-off are left to onLift and
            // onRecordFinish.
            rb_start.closeButton();
        }

        @Override
        public void onClick() {


        }
    }

    /**
     * 录制完成
     */
    private void finishActivity() {
        // Resets the button and stops recording before the file path and time count are read; this
        // method does not call finish, so the activity stays below the preview.
        reSetRadioBtn();
        mRecorderView.stopRecord();
        Intent intent = new Intent(this, TiniVideoPreViewActivity.class);
        Log.d("TAG", mRecorderView.getmRecordFile().getAbsolutePath());
        // The preview receives the absolute path under "path" and the time count under
        // "recordingDuration".
        intent.putExtra("path", mRecorderView.getmRecordFile().getAbsolutePath());
        File f=new File(mRecorderView.getmRecordFile().getAbsolutePath());
        Log.d("aaa", "finishActivity: "+f.length());
        intent.putExtra("recordingDuration", mRecorderView.getTimeCount());
        startActivity(intent);

    }

}
