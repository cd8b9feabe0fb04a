package com.photoselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;

public class ExImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static ExImageLoader loader;
    private DisplayImageOptions imageOptions;
    private boolean isOpenCamera;

    public ExImageLoader() {
        super();
        imageOptions = initImageOpitions();
    }

    /**
     * Returns the same instance after the first call; the public constructor can still create
     * others.
     */
    public static ExImageLoader getInstance() {
        if (loader == null)
            loader = new ExImageLoader();
        return loader;
    }

    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        // Blank or whitespace-only urls and views without a context are ignored, so the view keeps
        // whatever it showed.
        if (url == null || url.trim().equals("") || imageView == null || imageView.getContext() == null)
            return;
        super.displayImage(checkUriValid(url), imageView, imageOptions);
    }

    @Override
    public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        if (url == null || url.trim().equals("") || imageView == null || imageView.getContext() == null)
            return;
        super.displayImage(checkUriValid(url), imageView, imageOptions, listener);
    }

    @Override
    public void loadImage(String url, ImageLoadingListener listener) {
        // Unlike displayImage there is no check here, so a null url makes checkUriValid throw a
        // NullPointerException.
        super.loadImage(checkUriValid(url), imageOptions, listener);
    }

    private String checkUriValid(String uri) {
        if(uri.startsWith("/")){
            return "file://" + uri;
        }
        return uri;
    }

    private DisplayImageOptions initImageOpitions() {
        // Failed loads show icon_default_ic. Images are cached in memory and on disk, rotated by
        // EXIF, and downsampled by an integer factor. RGB_565 uses 2 bytes per pixel. The view is
        // reset before each load so a recycled view never shows an old image, and a 100 ms fade
        // plays for network and disk loads but not for memory hits.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_default_ic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100, true, true, false))
                .build();
        return options;
    }

    public static void loadImg(Context context, String url, ImageView imageView) {
        // The Glide path bypasses the options above and the "/" conversion, so the url is used
        // exactly as given; the disk cache keeps both the source and the resized results.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public static void loadImg(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        Glide.with(context)
                .load(url)
                .listener(listener)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    public void cancelImageTask(ImageView imageView) {
        super.cancelDisplayTask(imageView);
    }

    @Override
    public void clearDiskCache() {
        super.clearDiskCache();
    }


}
