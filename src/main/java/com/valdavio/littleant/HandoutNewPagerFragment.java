/*
 * Shows handout images in a swipeable pager that grows one page at a time and jumps to the newest
 * image on each addition. The resources list belongs to the fragment, and the inner adapter reads
 * its size and items directly, so an item must be added before notifyDataSetChanged is called.
 * Views of destroyed pages go into a pool and are reused by instantiateItem. Locking turns swiping
 * on the ExViewPager off, and unlocking turns it back on.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.ExViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.util.ExImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class HandoutNewPagerFragment extends BaseFragment {

    private ExViewPager viewPager;
    private boolean isHideNotes = false;
    private HandoutPagerAdapter mAdapter;
    /**
     * The single data source for the adapter. Items are only appended, never removed here, and the
     * same URL may appear more than once.
     */
    private List<ItemData> resources = new ArrayList<ItemData>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.handout_new_pager_layout, container, false);
        viewPager = (ExViewPager) rootView.findViewById(R.id.viewPager);

        return rootView;
    }

    /**
     * 加载完成
     *
     * @param savedInstanceState
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter is created here, so addImageFragment must not be called before this runs.
        mAdapter = new HandoutPagerAdapter(getActivity());
        viewPager.setAdapter(mAdapter);
    }


    /**
     * Appends the item, refreshes the pager and moves to the last page. For example, after a third
     * image the count is 3, so setCurrentItem(2) shows it. The count is at least 1 after an add,
     * so the zero guard never skips the move here.
     */
    public void addImageFragment(String url, long handoutId) {


        ItemData itemData = new ItemData(url, handoutId);
        resources.add(itemData);
        mAdapter.notifyDataSetChanged();
        int count = mAdapter.getCount();
        if (count != 0) {
            viewPager.setCurrentItem(count - 1);
        }
    }

    /**
     * The null checks make the call a no-op before the view and adapter exist. The flag is not
     * stored here, so callers keep it and reapply it after adding pages.
     */
    public void setIsLock(boolean isLock) {
        if (isLock) {
            if (mAdapter != null && viewPager != null) {
                viewPager.setScrollAble(false);

            }
        } else {
            if (mAdapter != null && viewPager != null) {
                viewPager.setScrollAble(true);
            }
        }
    }

    /**
     * 讲义图片adapter
     */
    public class HandoutPagerAdapter extends PagerAdapter {
        Context context;
        /**
         * A pool of page views removed by destroyItem and handed out again by instantiateItem,
         * guarded by synchronizing on the list itself.
         */
        private LinkedList<View> useViews = new LinkedList<View>();
        private static final String THUMBNAIL_PATH = "?size=300x300";


        HandoutPagerAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return resources.size();
        }

        public List<ItemData> getData() {
            return resources;
        }


        /**
         * 移除页面并放入复用列表
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            synchronized (useViews) {
                useViews.add((View) object);
            }
        }

        /**
         * Create the page for the given position. The adapter is responsible for
         * adding the view to the container given here, although it only must ensure
         * this is done by the time it returns from
         * {@link #finishUpdate(ViewGroup)}.
         */
        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A pooled view is reused when one exists; otherwise a new page is inflated. A reused
            // view still carries old listeners and marker states, so the lines below reset the tap
            // listener and hide both markers on every bind.
            View view = null;
            synchronized (useViews) {
                if (useViews.size() <= 0) {
                    view = initView();
                } else {
                    view = useViews.pop();
                }
            }

            final ItemData handOut = resources.get(position);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.touchimage);

            LinearLayout redImage = (LinearLayout) view.findViewById(R.id.redImage);
            LinearLayout blueImage = (LinearLayout) view.findViewById(R.id.blueImage);
            blueImage.setVisibility(View.GONE);
            redImage.setVisibility(View.GONE);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View tappedView, float x, float y) {
                    finish();
                }
            });

            String path = handOut.getUrl();
            // The image is hidden while it loads and shown when loading completes. After a failed
            // or cancelled load it stays hidden.
            ExImageLoader.getInstance().displayImage(path, photoView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    photoView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    photoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            container.addView(view);
            return view;
        }

        @SuppressLint("NewApi")
        private View initView() {
            // Inflated with viewPager as the parent so the XML layout params apply, but not
            // attached; instantiateItem adds it to the container.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.notes_image, viewPager, false);

            return view;
        }

        /**
         * POSITION_NONE makes the pager discard and rebuild every page on each
         * notifyDataSetChanged, so newly appended items appear; the discarded views go back to the
         * pool.
         */
        @Override
        public int getItemPosition(Object object) {
            //否则就不会动态更新
            return POSITION_NONE;
        }

        /**
         * Each page's key object is its own view, as returned by instantiateItem, so a reference
         * comparison identifies it.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Make Sure Two Object Has Same Reference.
            return view == object;
        }
    }

    private class ItemData {
        private String url;
        private long handoutId;

        public ItemData(String url, long handoutId) {
            this.url = url;
            this.handoutId = handoutId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getHandoutId() {
            return handoutId;
        }

        public void setHandoutId(long handoutId) {
            this.handoutId = handoutId;
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

}
