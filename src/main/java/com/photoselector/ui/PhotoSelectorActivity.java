package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.model.PhotoModel;
import com.utils.TakePhotoUtils;
import com.valdavio.littleant.base.ExImageSlideActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's photos, newest first, after a camera tile, for the user to choose at most
 * "key_max" of them ("key_is_can_camera" false forbids the camera; "takephoto" opens the camera
 * at once). The chosen ones return as "photos", an ArrayList of PhotoModel, with RESULT_OK.
 */
public class PhotoSelectorActivity extends Activity implements PhotoSelectorAdapters.OnCheckClickListener,
        PhotoSelectorAdapters.OnImageClickListener, View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private int max;
    private boolean canCamera;
    private PhotoSelectorAdapters adapter;
    private TextView back, done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("key_max", 1);
        canCamera = getIntent().getBooleanExtra("key_is_can_camera", true);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xff3a9bf0);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        back = barText("返回", d);
        TextView title = barText("选择图片", d);
        title.setGravity(Gravity.CENTER);
        done = barText("", d);
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * d)));
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new PhotoSelectorAdapters(this, new PhotoSelectorDomain(this).getRecent(), getResources().getDisplayMetrics().widthPixels);
        adapter.setOnChexckClickListener(this);
        adapter.setOnImageClickListener(this);
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
        if ("takephoto".equals(getIntent().getStringExtra("takephoto"))) {
            takePhoto();
        }
    }

    private TextView barText(String text, float d) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextColor(0xffffffff);
        t.setTextSize(16);
        t.setPadding((int) (12 * d), 0, (int) (12 * d), 0);
        t.setOnClickListener(this);
        return t;
    }

    private void showCount() {
        done.setText("完成(" + adapter.getSelected().size() + "/" + max + ")");
    }

    private void takePhoto() {
        if (canCamera) {
            TakePhotoUtils.getInstance(this).takePhoto(this, REQUEST_CAMERA);
        } else {
            Toast.makeText(this, "当前不能拍照", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnChexckClickListener(PhotoModel model, int position, PhotoItem photoItem) {
        if (position == 0 && PhotoSelectorDomain.isRecent) {
            takePhoto();
            return;
        }
        List<PhotoModel> selected = adapter.getSelected();
        if (selected.contains(model)) {
            selected.remove(model);
        } else if (selected.size() < max) {
            selected.add(model);
        } else {
            Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        }
        photoItem.setSelected(selected.contains(model));
        showCount();
    }

    @Override
    public void OnImageClickListener(List<PhotoModel> urls, PhotoModel model, int position, PhotoItem currentCacheImageView) {
        if (position == 0 && PhotoSelectorDomain.isRecent) {
            takePhoto();
            return;
        }
        ArrayList<String> datas = new ArrayList<String>();
        for (PhotoModel m : urls) {
            if (m.getOriginalPath() != null) datas.add(m.getOriginalPath());
        }
        startActivity(new Intent(this, ExImageSlideActivity.class).putExtra("datas", datas).putExtra("currentData", model.getOriginalPath()));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == done && !adapter.getSelected().isEmpty()) {
            finishWith(new ArrayList<PhotoModel>(adapter.getSelected()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        String path = TakePhotoUtils.getInstance(this).onPhotoResult(resultCode == RESULT_OK);
        if (path != null) {
            ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>(adapter.getSelected());
            if (photos.size() >= max) photos.remove(photos.size() - 1);
            photos.add(new PhotoModel(path));
            finishWith(photos);
        } else if ("takephoto".equals(getIntent().getStringExtra("takephoto"))) {
            finish();
        }
    }

    private void finishWith(ArrayList<PhotoModel> photos) {
        setResult(RESULT_OK, new Intent().putExtra("photos", photos));
        finish();
    }
}
