package com.valdavio.littleant.base;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.photoselector.ui.ImagePreviewRvAdpter;
import com.photoselector.util.ExImageLoader;

import java.util.ArrayList;

/**
 * Full-screen images ("datas": paths or URLs) to swipe through, opened at "currentData"; a tap
 * closes it. Below, the preview list of all of them marks the one shown; tapping one shows it.
 */
public class ExImageSlideActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> datas = getIntent().getStringArrayListExtra("datas");
        final ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ExImageSlideActivity.this);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                ExImageLoader.loadImg(ExImageSlideActivity.this, datas.get(position), image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, datas.indexOf(getIntent().getStringExtra("currentData"))));
        final ImagePreviewRvAdpter thumbs = new ImagePreviewRvAdpter(this, datas, new ImagePreviewRvAdpter.OnItemPreviewClickListener() {
            @Override
            public void onItemPreviewImageClick(View llPreview, String previewFile, int position) {
                pager.setCurrentItem(position);
            }
        });
        thumbs.showSelectBg(datas.get(pager.getCurrentItem()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                thumbs.reviewSelectBg();
                thumbs.showSelectBg(datas.get(position));
            }
        });
        RecyclerView list = new RecyclerView(this);
        list.setBackgroundColor(0xff000000);
        list.setLayoutManager(new GridLayoutManager(this, 6));
        list.setAdapter(thumbs);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(list);
        setContentView(root);
    }
}
