/*
 * Integer tags for the three kinds of grid item: camera tile, image and video.
 */
package com.photoselector.util;

/**
 * 照片的标记类型
 */

public class ItemType {
    public static final int ITEM_TYPE_CAMERA = 1;
    public static final int ITEM_TYPE_IMAGE = 2;
    public static final int ITEM_TYPE_VIDEO = 3;
}
