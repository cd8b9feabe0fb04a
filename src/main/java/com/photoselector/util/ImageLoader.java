/*
 * Contract for a pluggable image loader that covers thumbnails, previews and video frames, plus
 * clearing its memory cache; because it is Serializable, an implementation can be stored in a
 * Bundle or an Intent extra.
 */
package com.photoselector.util;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片加载接口
 */
public interface ImageLoader extends Serializable {
    /**
     * 加载图片
     */
    void loadImage(ImageView imageView, String imagePath);

    /**
     * 加载图片预览
     */
    void loadPreImage(ImageView imageView, String imagePath);

    /**
     * 加载视频图片
     */
    void loadVideoPlay(ImageView imageView, String videoPath);

    void clearMemoryCache(Context context);
}
