/*
 * Runs a screen-recording stream pushed to a URL given in a start intent, and restarts it after
 * stream errors. onStartCommand handles stop and start extras; the first start builds the streamer
 * in initKsyStream with fixed encoding values, orientation and a watermark, then starts it. The
 * error listener restarts through reconnect, which schedules reconnectRunnable 3 seconds later.
 * num counts those attempts, resets on each successful open, and at 40 the service stops. A binder
 * gives bound clients the service instance, for example to call stopStream.
 */
package com.valdavio.littleant.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valdavio.littleant.App;
import com.valdavio.littleant.ksyrecordscreen.KSYScreenStreamer;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassRecordScreenService extends Service {
    /**
     * Null until a start intent with a non-empty push URL builds it, and null again after
     * stopStream.
     */
    private KSYScreenStreamer mScreenStreamer;
    private KSYScreenStreamer.OnErrorListener mOnErrorListener = new KSYScreenStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            // This first switch only logs; the text in each message labels its error code.
            switch (what) {
                case -1009:
                    Log.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case -1006:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case -1010:
                    Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                    break;
                case -1007:
                    Log.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;
                case -2004:
                    Log.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case -1004:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Log.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2003:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2005:
                    Log.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2007:
                    Log.d(TAG, "KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED");
                    break;
                case -2008:
                    break;
                default:
                    Log.d(TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }

            // audio recorder and screen record failures are not retried
            switch (what) {
                case -2005:
                case -2003:
                case -2007:
                    break;
                default:
                    // All other errors stop the stream but keep the streamer object, so
                    // reconnectRunnable can call startStream on it later.
                    mScreenStreamer.stopStream();
                    reconnect();
            }
        }
    };

    private static final String TAG = "classRecord";

    private Handler mHandler = new Handler();
    /**
     * True until the first successful open; that first success triggers one extra stop and
     * scheduled restart, then the flag is cleared.
     */
    private boolean isConnect = true;
    private KSYScreenStreamer.OnInfoListener mOnInfoListener = new KSYScreenStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 0:
                    Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    // A successful open resets the attempt counter, so the limit of 40 counts
                    // attempts since the last success.
                    num=0;
                    ToastUtils.getInstance(InnerAPI.context).show("已连接到服务器");
                    if (isConnect) {
                        mScreenStreamer.stopStream();
                        reconnect();
                        isConnect = false;
                    }

                    break;
                case 3001:
                    Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 1000:
                    Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                    break;
                case 3003:
                    // msg1 is divided by 1000 for display, e.g. 600000 is logged as 600.
                    Log.d(TAG, "BW drop to " + msg1/1000 + "kpbs");
                    break;
                case 3002:
                    Log.d(TAG, "BW raise to " + msg1/1000 + "kbps");
                    break;
                default:
                    Log.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };
    /**
     * Reconnect attempts since the last successful open, compared with 40 in reconnectRunnable.
     */
    private int num;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new binder, but all of them point to this same service instance.
        return new RecorderBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("xgw2", "onstartCommand");
            // The stop extra is checked first, so it wins over start; it releases the streamer and
            // ends the service.
            boolean stop = intent.getBooleanExtra("stop", false);
            if (stop) {
                stopStream();
                stopSelf();
            } else {
                boolean start = intent.getBooleanExtra("start", false);
                if (start) {
                    String mid = intent.getStringExtra("mid");
                    // An empty mid requests stopSelf; when no streamer exists yet, initKsyStream
                    // also ignores a null or empty mid, so nothing is started.
                    if ("".equals(mid)) {
                        stopSelf();
                    }
                    // The streamer is built only once; later start intents restart the existing
                    // one with its original URL.
                    if (mScreenStreamer == null) {
                        initKsyStream(mid);
                        if (mScreenStreamer != null) {
                            mScreenStreamer.startStream();
                        }
                    } else {
                        mScreenStreamer.startStream();
                    }
                }
            }

        } else {
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; that recreation
        // delivers a null intent, which the branch above answers with stopSelf.
        return START_STICKY;
    }



    /**
     * Configures the new streamer with fixed resolution, frame rate, bitrates and encode method,
     * then sets orientation, listeners and the watermark; it does not start the stream.
     */
    private void initKsyStream(String pushPath) {
        if (pushPath == null || "".equals(pushPath)) {
            return;
        }
        mScreenStreamer = new KSYScreenStreamer(getApplicationContext());
        mScreenStreamer.setUrl(pushPath);
        mScreenStreamer.setTargetResolution(1200, 0);
        mScreenStreamer.setTargetFps(15f);
        mScreenStreamer.setVideoKBitrate(600, 800, 200);
        mScreenStreamer.setAudioKBitrate(44);
        mScreenStreamer.setEncodeMethod(3);
        // Only tablets stream in landscape, and only while the device is in landscape; both phone
        // branches choose portrait.
        if (App.isTablet(App.getContext())) {
            if (isScreenChange()) {
                mScreenStreamer.setIsLandspace(true);
            } else {
                mScreenStreamer.setIsLandspace(false);
            }
        } else {
            if (!isScreenChange()) {
                mScreenStreamer.setIsLandspace(false);
            } else {
                mScreenStreamer.setIsLandspace(false);
            }
        }

        mScreenStreamer.setEnableStreamStatModule(true);
        mScreenStreamer.setOnInfoListener(mOnInfoListener);
        mScreenStreamer.setOnErrorListener(mOnErrorListener);
        showWater();

    }

    /**
     * Copies the asset with the same name as logoFile into logoFile, reading it in one buffer
     * sized by available(); an IOException is printed and leaves whatever was already written.
     */
    private void saveClassLogo(File logoFile) {

        InputStream open = null;
        FileOutputStream fout = null;
        try {
            open = InnerAPI.context.getAssets().open(logoFile.getName());
            fout = new FileOutputStream(logoFile);
            byte[] buf = new byte[open.available()];
            open.read(buf, 0, open.available());
            fout.write(buf, 0, buf.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (open != null)
                open.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fout != null)
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }




    }

    private void showWater() {
        mScreenStreamer.hideWaterMarkLogo();
        // The watermark image is kept in the cache directory and copied from assets only when
        // missing.
        File myFile = new File(InnerAPI.context.getCacheDir(), "icon_class_water.png");
        if (!myFile.exists())
        saveClassLogo(myFile);

        boolean tablet = ScreenUtils.isTablet(getApplicationContext());
        // Every case uses the same placement except a landscape phone, which passes 0.3f and 0.12f
        // where the others pass 0.5f and 0.08f.
        if (tablet) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mScreenStreamer.showWaterMarkLogo(myFile.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);
            } else {
                mScreenStreamer.showWaterMarkLogo(myFile.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                mScreenStreamer.showWaterMarkLogo(myFile.getAbsolutePath(), 0.05f, 0.05f, 0.3f, 0.12f, 0.9f);

            } else {
                mScreenStreamer.showWaterMarkLogo(myFile.getAbsolutePath(), 0.05f, 0.05f, 0.5f, 0.08f, 0.9f);
            }
        }

    }

    /**
     * Removing the pending callback first means several errors in quick succession cause only one
     * restart, 3000 ms after the last one.
     */
    private void reconnect() {
        mHandler.removeCallbacks(reconnectRunnable);
        mHandler.postDelayed(reconnectRunnable, 3000);
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the streamer was released meanwhile; on the 40th attempt it releases
            // the streamer, stops the service and shows a timeout toast, otherwise it shows a
            // reconnect toast and restarts the stream.
            if (mScreenStreamer != null) {
                num++;
                if (num == 40) {
                    stopStream();
                    stopSelf();
                    ToastUtils.getInstance(InnerAPI.context).show("连接超时.....!");
                } else {
                    ToastUtils.getInstance(App.getContext()).show("重连服务器!");
                    mScreenStreamer.startStream();
                }
            }

        }
    };

    /**
     * Releasing and nulling the streamer makes the next start intent build a fresh one through
     * initKsyStream.
     */
    public void stopStream() {
        if (mScreenStreamer != null) {
            mScreenStreamer.release();
            mScreenStreamer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the streamer and cancels any pending restart so reconnectRunnable cannot run
        // after the service is gone.
        if (mScreenStreamer != null) {
            mScreenStreamer.release();
        }
        if (reconnectRunnable != null)
            mHandler.removeCallbacks(reconnectRunnable);
    }

    public class RecorderBinder extends Binder {
        public ClassRecordScreenService getService() {
            return ClassRecordScreenService.this;
        }
    }


    /**
     * Returns true only for landscape; portrait and any other orientation value give false.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }
}
