package com.photoselector.manager;

import android.content.Context;
import android.widget.ImageView;

import com.photoselector.util.ExImageLoader;
import com.photoselector.util.ImageLoader;

/**
 * The photo selector's settings: the image loader its lists draw with (ExImageLoader's).
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String imagePath) {
            ExImageLoader.getInstance().displayImage(imagePath, imageView);
        }

        @Override
        public void loadPreImage(ImageView imageView, String imagePath) {
            ExImageLoader.getInstance().displayImage(imagePath, imageView);
        }

        @Override
        public void loadVideoPlay(ImageView imageView, String videoPath) {
            ExImageLoader.loadImg(imageView.getContext(), videoPath, imageView);
        }

        @Override
        public void clearMemoryCache(Context context) {
            ExImageLoader.getInstance().clearMemoryCache();
        }
    };

    public static ConfigManager getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
