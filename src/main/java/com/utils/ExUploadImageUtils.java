package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows an image from a URL or a file path (the server's uploads, avatars, covers) in an
 * ImageView, telling an optional listener whether it loaded.
 */
public class ExUploadImageUtils {
    private static ExUploadImageUtils instance;
    private final Context context;

    public interface OnImageLoadListener {
        void success();

        void failed();

        void successForResult(Bitmap bitmap);
    }

    private ExUploadImageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ExUploadImageUtils getInstance(Context context) {
        if (instance == null) instance = new ExUploadImageUtils(context);
        return instance;
    }

    public void display(String url, ImageView imageView) {
        display(url, imageView, null);
    }

    public void display(String url, ImageView imageView, final OnImageLoadListener listener) {
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        super.onResourceReady(bitmap, animation);
                        if (listener != null) {
                            listener.success();
                            listener.successForResult(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (listener != null) listener.failed();
                    }
                });
    }
}
