package com.valdavio.littleant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Bitmap decoding and compression for uploads. Defaults: JPEG at quality 100. */
public class ImageUtils {
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
        return bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        return bitmap2Bytes(bitmap, 100);
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return new ByteArrayInputStream(bitmap2Bytes(bitmap, format, quality));
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap, int quality) {
        return bitmap2InputStream(bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap) {
        return bitmap2InputStream(bitmap, 100);
    }

    /** Scaled down, keeping the aspect ratio, to fit within maxWidth x maxHeight, then compressed at 100. */
    public static InputStream bitmap2InputStream(Bitmap bitmap, Bitmap.CompressFormat format, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        Bitmap b = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true) : bitmap;
        return bitmap2InputStream(b, format, 100);
    }

    /** Decodes the file subsampled by a power of two so that it is not much larger than the bounds. */
    public static Bitmap parseBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= maxWidth && o.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
