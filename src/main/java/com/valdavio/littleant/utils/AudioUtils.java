package com.valdavio.littleant.utils;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays the short cue sounds kept in res/raw. */
public class AudioUtils {
    public interface AudioPlayListener {
        void onStart();

        void onComplete();

        void onError();

        void onSeekComplete();
    }

    private static final AudioUtils INSTANCE = new AudioUtils();

    public static AudioUtils getInstance() {
        return INSTANCE;
    }

    public void startPlay(Context context, int rawId, final AudioPlayListener listener) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            listener.onError();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                listener.onComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                listener.onError();
                return true;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete();
            }
        });
        player.start();
        listener.onStart();
    }
}
