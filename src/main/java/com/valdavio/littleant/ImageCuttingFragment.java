package com.valdavio.littleant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;

/**
 * Picks one picture for an answer and hands its path back as "pic_path" (no cutting here).
 */
public class ImageCuttingFragment extends PagerItemFragment {

    @Override
    public String getTitle(Context context) {
        return "选择图片";
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", 1);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = new Bundle();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            if (photos != null && photos.size() > 0) {
                bundle.putString("pic_path", photos.get(0).getOriginalPath());
            }
        }
        finishForResult(bundle);
    }
}
