package com.valdavio.littleant.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video view that fills the space it is given, knows when its video is prepared and can loop.
 */
public class MyVideoView extends VideoView {
    private MediaPlayer player;
    private boolean looping;

    public MyVideoView(Context context) {
        super(context);
        setOnPreparedListener(null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                mp.setLooping(looping);
                if (l != null) l.onPrepared(mp);
            }
        });
    }

    public boolean isPrepared() {
        return player != null;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    @Override
    public void setVideoURI(Uri uri) {
        player = null;
        super.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        player = null;
        super.stopPlayback();
    }
}
