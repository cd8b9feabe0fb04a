package com.valdavio.littleant.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview that records a short video (at most 15 s) to an mp4 file in the app's cache,
 * reporting the elapsed milliseconds every 100 ms; the front or back camera can be chosen.
 */
public class RecordVideo extends SurfaceView implements SurfaceHolder.Callback {
    private static final int RECORD_MAX_TIME = 15 * 1000, TICK = 100;
    private Camera camera;
    private MediaRecorder recorder;
    private Timer timer;
    private File mRecordFile;
    private boolean isRecord, front;
    private int timeCount;

    public interface OnRecordFinishListener {
        void onRecordFinish();

        void onProgress(int progress);
    }

    public RecordVideo(Context context) {
        this(context, null);
    }

    public RecordVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Opens the chosen camera and shows its preview once the surface exists. */
    public void initCamera() {
        freeCameraResource();
        if (getHolder().getSurface() == null || !getHolder().getSurface().isValid()) return;
        try {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) id = i;
            }
            camera = Camera.open(id);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            freeCameraResource();
        }
    }

    public void switchCamera() {
        front = !front;
        initCamera();
    }

    public void record(final OnRecordFinishListener listener) {
        timeCount = 0;
        try {
            File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
            mRecordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
            if (camera == null) initCamera();
            recorder = new MediaRecorder();
            if (camera != null) {
                camera.unlock();
                recorder.setCamera(camera);
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            recorder.setOrientationHint(front ? 270 : 90);
            recorder.setOutputFile(mRecordFile.getAbsolutePath());
            recorder.setPreviewDisplay(getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecord();
            return;
        }
        isRecord = true;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount += TICK;
                listener.onProgress(timeCount);
                if (timeCount >= RECORD_MAX_TIME) {
                    stopRecord();
                    listener.onRecordFinish();
                }
            }
        }, TICK, TICK);
    }

    public synchronized void stopRecord() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isRecord && recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        isRecord = false;
        releaseRecord();
    }

    /** Stops any recording and lets go of the recorder. */
    public void stop() {
        stopRecord();
    }

    private void releaseRecord() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) camera.lock();
    }

    public void freeCameraResource() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean getIsRecord() {
        return isRecord;
    }

    public File getmRecordFile() {
        return mRecordFile;
    }

    public int getTimeCount() {
        return timeCount;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecord();
        freeCameraResource();
    }
}
