package com.valdavio.littleant;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;

import com.lantavel.widget.RecordButton;
import com.valdavio.littleant.base.BaseActivity;

/**
 * Records a voice answer with the hold-to-record button and hands it back with result code 25:
 * "audio" the file, "audioTime" its length in seconds.
 */
public class RecordActivity extends BaseActivity implements RecordButton.OnFinishedRecordListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordButton record = new RecordButton(this);
        record.setText("按住说话");
        record.setGravity(Gravity.CENTER);
        record.setOnFinishedRecordListener(this);
        setContentView(record);
    }

    @Override
    public void onFinishedRecord(String audioPath) {
        int seconds = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.prepare();
            seconds = player.getDuration() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.release();
        setResult(25, new Intent().putExtra("audio", audioPath).putExtra("audioTime", seconds + ""));
        finish();
    }
}
