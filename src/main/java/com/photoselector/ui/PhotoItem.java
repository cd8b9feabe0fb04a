package com.photoselector.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.photoselector.model.PhotoModel;
import com.photoselector.util.ExImageLoader;
import com.photoselector.view.SquareImageView;

/**
 * A cell of the photo grid: the photo, and a check box in its top right corner (check_layout is
 * the larger area that toggles it).
 */
public class PhotoItem extends FrameLayout {
    final SquareImageView ivPhoto;
    final CheckBox cbPhoto;
    final FrameLayout check_layout;

    public PhotoItem(Context context) {
        super(context);
        ivPhoto = new SquareImageView(context);
        ivPhoto.setScaleType(SquareImageView.ScaleType.CENTER_CROP);
        addView(ivPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        check_layout = new FrameLayout(context);
        cbPhoto = new CheckBox(context);
        cbPhoto.setClickable(false);
        check_layout.addView(cbPhoto);
        addView(check_layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setImageDrawable(PhotoModel model) {
        ExImageLoader.getInstance().displayImage(model.getOriginalPath(), ivPhoto);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        cbPhoto.setChecked(selected);
        ivPhoto.setColorFilter(selected ? 0x66000000 : 0);
    }
}
