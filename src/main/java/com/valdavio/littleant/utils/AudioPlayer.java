package com.valdavio.littleant.utils;

import android.media.MediaPlayer;

/** One clip at a time from a URL or file path; starting another stops the current one. */
public class AudioPlayer {
    public interface AudioPlayListener {
        void onStart();

        void onComplete();

        void onError();
    }

    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer mPlayer;
    private String mPlayUrl;

    protected AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void startPlay(String url, final AudioPlayListener listener) {
        stopPlay();
        mPlayUrl = url;
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (mPlayer != player) return;
                mp.start();
                if (listener != null) listener.onStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                release(player);
                if (listener != null) listener.onComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release(player);
                if (listener != null) listener.onError();
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            release(player);
            if (listener != null) listener.onError();
        }
    }

    private synchronized void release(MediaPlayer player) {
        player.release();
        if (mPlayer == player) mPlayer = null;
    }

    public synchronized void stopPlay() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            mPlayer = null;
            player.release();
        }
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null;
    }

    /** URL of the clip last started, also after it ended; "" before any. */
    public String getPlayUrl() {
        return mPlayUrl == null ? "" : mPlayUrl;
    }
}
