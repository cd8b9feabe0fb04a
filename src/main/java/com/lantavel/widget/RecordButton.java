/*
 * Implements a hold-to-talk button that records microphone audio to an AMR file while the user
 * presses it. A DOWN touch builds the output file name, a MediaRecorder and an indicator dialog,
 * then a background thread polls the recorder's peak amplitude every 200 ms and posts an icon
 * index to a handler that swaps the dialog's microphone image. Dragging beyond the button's padded
 * bounds switches the dialog to its cancel look; lifting there deletes the file, while lifting
 * inside hands the path to the finished listener unless the take lasted under two seconds. Finish,
 * cancel and dialog dismissal all tear down through stopRecording, which stops the polling thread
 * before releasing the recorder under the button's lock.
 */
package com.lantavel.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.view.R;
import com.valdavio.littleant.App;
import com.valdavio.littleant.utils.AudioUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class RecordButton extends TextView {
    private MediaRecorder recorder;
    private String mFileName = null;
    private View mInRangeText;
    private View mOutRangeText;
    private ImageView mCancel;
    private Dialog recordIndicator;
    private boolean recording = false;
    /**
     * Microphone icons indexed by the level the decibel thread posts, from 0 for the quietest band
     * up to 3 for the loudest.
     */
    private static int[] res = new int[]{
            R.drawable.icon_mic_2,
            R.drawable.icon_mic_3,
            R.drawable.icon_mic_4,
            R.drawable.icon_mic_5
    };
    private boolean inRange = false;
    /**
     * Static so the shared handler can reach it; each new recording dialog overwrites it with its
     * own image view.
     */
    private static ImageView view;
    private long startTime;
    private ObtainDecibelThread thread;// 录制声音的线程，获取分贝值
    private Handler volumeHandler;// 更新声音大小
    private OnFinishedRecordListener finishedListener;

    private Vibrator vibrator;

    // 最短录制时间，单位毫秒
    private static final int MIN_INTERVAL_TIME = 2000;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the button, so the image
     * change runs there and not on the polling thread; msg.what must be 0 to 3 to index res.
     */
    static class ShowVolumeHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            view.setImageResource(res[msg.what]);
        }
    }

    /**
     * Dismissal by any route stops the recorder; after finishRecord or cancelRecord it runs a
     * second time, which does nothing because the thread and recorder are already null.
     */
    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            stopRecording();
        }
    };


    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener){
        finishedListener = listener;
    }

    /**
     * Every constructor calls this, so the handler and vibrator exist before the first touch.
     */
    private void init(Context context){
        volumeHandler = new ShowVolumeHandler();
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            inRange = true;
            setSelected(true);
            initDialogAndStartRecord();
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Each move re-tests the finger against the padded bounds and switches the dialog
            // between its recording and cancel views.
            if(inRangeOfView(RecordButton.this, event)){
                inRange = true;
                setSelected(true);
                updateRangeView();
            }else{
                inRange = false;
                setSelected(true);
                updateRangeView();
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            setSelected(false);
            // inRange is set on DOWN and updated on MOVE events, so an UP with no MOVE since DOWN
            // counts as in range.
            if(inRange) finishRecord();
            else cancelRecord();
        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
            // A cancelled gesture discards the take whatever the finger position.
            setSelected(false);
            cancelRecord();
        }
        return true;
    }

    /**
     * The dialog views are null until the first DOWN inflates them, so the null checks skip
     * updates before then.
     */
    private void updateRangeView(){
        if(inRange){
            if(mInRangeText!= null && mOutRangeText != null){
                mInRangeText.setVisibility(View.VISIBLE);
                mOutRangeText.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.GONE);
            }

        }else{
            if(mInRangeText!= null && mOutRangeText != null){
                mInRangeText.setVisibility(View.GONE);
                mOutRangeText.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box grown by out_range_distance on
     * every side. Example: a 200x80 button at (100,500) with d of 50 px accepts x from 50 to 350
     * and y from 450 to 630.
     */
    private boolean inRangeOfView(View view, MotionEvent ev){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int d = getResources().getDimensionPixelSize(R.dimen.out_range_distance);
        if(ev.getRawX() < (x - d)
                || ev.getRawX() > (x + view.getWidth() + d)
                || ev.getRawY() < (y - d)
                || ev.getRawY() > (y + view.getHeight() + d)) {
            return false;
        }
        return true;
    }

    private void initDialogAndStartRecord()
    {
        // A second DOWN during an active take is ignored, so only one recorder exists at a time.
        if(recording) return;
        File dir = App.getSaveAudiosFolder();
        // The file is named after the current time in milliseconds with an .amr extension.
        if (dir != null && dir.exists())
            mFileName = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        else
            mFileName = new File(App.getSaveAudiosFolder(),
                    System.currentTimeMillis() + ".amr").getAbsolutePath();
        // Set before startRecording because that method clears it when prepare fails, which the
        // check below reads.
        recording = true;
        startTime = System.currentTimeMillis();

        recordIndicator = new Dialog(getContext(),
                R.style.like_toast_dialog_style);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.touch_record_layout,(ViewGroup)getParent(),false);

        view = (ImageView)root.findViewById(R.id.image);
        view.setImageResource(R.drawable.icon_mic_2);
        mCancel = (ImageView)root.findViewById(R.id.image_cancel);
        mInRangeText = root.findViewById(R.id.inrange_text);
        mOutRangeText = root.findViewById(R.id.outrange_text);

        recordIndicator.setContentView(root);
        recordIndicator.setOnDismissListener(onDismiss);
        recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
        startRecording();
        // When prepare failed, no dialog, vibration, sound or down callback follows, and a later
        // UP finds nothing to finish.
        if(!recording) return;
        recordIndicator.show();
        notifyDown();
        vibrate(); //振动
        playBiuVoice(); //播放biu的声音
    }


    public void finishRecord(){
        if(recording) {
            // Cleared first so later UP or CANCEL events find nothing to finish.
            recording = false;
            stopRecording();
            recordIndicator.dismiss(); //关闭录音对话框
            // A take released after, say, 1500 ms is under MIN_INTERVAL_TIME: its file is deleted,
            // a toast is shown and the listener is not called.
            if(System.currentTimeMillis() - startTime < MIN_INTERVAL_TIME) {
                ToastUtils.getInstance(getContext()).show("录制时间太短！");
                File file = new File(mFileName);
                file.delete();
            }else {
                if(finishedListener != null){
                    finishedListener.onFinishedRecord(mFileName);
                }
            }
        }
    }

    /**
     * Same teardown as finishRecord, but the file is deleted whatever the duration and no listener
     * is notified.
     */
    private void cancelRecord(){
        if(recording) {
            recording = false;
            stopRecording();
            recordIndicator.dismiss();//关闭录音对话框
            File file = new File(mFileName);
            file.delete();
        }
    }


    private void startRecording()
    {
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(mFileName);

        // If prepare fails, the recorder is released and the recording is abandoned before the
        // dialog shows.
        try {
            recorder.prepare();
            recorder.start();

            //开启线程获取分贝值，控制图标变化
            thread = new ObtainDecibelThread();
            thread.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            recording = false;
        }

    }

    private void stopRecording()
    {
        // The thread is told to exit first, and the recorder is released inside the same lock the
        // thread holds while reading amplitude, so a read already in progress finishes before
        // release.
        if (thread != null) {
            thread.exit();
            thread = null;
        }

        if (recorder != null) {
            synchronized (this) {
                try {
                    // stop throws when no valid audio was captured, as on a very short press;
                    // catching it lets release still run.
                    recorder.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
        }
    }


    /**
     * Plays the bundled record_voice sound as start feedback; the playback callbacks are all
     * empty.
     */
    private void playBiuVoice(){
        AudioUtils.getInstance().startPlay(getContext(),
                R.raw.record_voice,
                new AudioUtils.AudioPlayListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSeekComplete() {

                    }
                });
    }


    /**
     * Polling thread that turns the recorder's peak amplitude into an icon level; exit only sets a
     * flag, so the loop ends at its next check.
     */
    private class ObtainDecibelThread extends Thread
    {

        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int x;
                synchronized (RecordButton.this) {
                    // Checked under the lock after the sleep, because stopRecording may have run
                    // meanwhile.
                    if (recorder == null || !running) {
                        break;
                    }
                    x = recorder.getMaxAmplitude();
                }
                // getMaxAmplitude reports the peak since the previous call; 0 is skipped because
                // log(0) has no finite value.
                if (x != 0) {
                    // Computes 10·log10(x): x = 1000 gives 30, which falls in the 26 to 32 band
                    // and posts 1, while the 16-bit peak of 32767 gives about 45 and posts 3.
                    double d = 10 * Math.log(x) / Math.log(10);
                    if(d < 26.0){
                        volumeHandler.sendEmptyMessage(0);
                    }else if(d < 32.0){
                        volumeHandler.sendEmptyMessage(1);
                    }else if(d < 38.0){
                        volumeHandler.sendEmptyMessage(2);
                    }else {
                        volumeHandler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }

    private void vibrate(){
        // Vibrates for 80 ms as press feedback.
        vibrator.vibrate(80);
    }


    private OnThouchDownListener listener;

    public void setOnTouchDownListener(OnThouchDownListener listener) {
        this.listener = listener;
    }

    /**
     * Reached only after the recorder started and the dialog is showing.
     */
    private void notifyDown(){
        if(listener != null) listener.onDown();
    }

    public interface OnThouchDownListener{
        void onDown();
    }

    public interface OnFinishedRecordListener{
        void onFinishedRecord(String audioPath);
    }
}
