/*
 * Base class for screens that host child PagerItemFragments in an ExViewPager with a
 * PagerSlidingTabStrip. onCreateContentView inflates the layout and looks up the views, and
 * onActivityPrepared then builds an EXPagerAdapter, binds it to the pager and tab strip, and calls
 * the subclass's onPagerPrepared, where pages are added through addFragment. The adapter's
 * notifyDataSetChanged is overridden to refresh the tab strip, hide or show it by page count, and
 * report the first page once through onPageSelected. Subclasses adjust behaviour with
 * hasIndicator, scrollAble and isShowaAllindicator.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.ui.adapter.EXPagerAdapter;
import com.valdavio.littleant.widget.ExViewPager;

import java.util.List;

public abstract class PagerFragment extends PagerItemFragment {
    protected ExViewPager mPager;
    protected EXPagerAdapter mAdapter;
    protected PagerSlidingTabStrip mIndicator;
    private Handler mHandler = new Handler();
    /**
     * Cleared after the first data change, so onPageSelected(0) is reported once per fragment
     * instance, even when the view is recreated.
     */
    private boolean mFirstNotify = true;
    protected LinearLayout leftSubject,rightSubject,leftAndRightLayout,teacherOpenElearningLayout;
    protected ImageView zanImage;
    @SuppressLint("WrongConstant")
	@Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pagers_layout, container, false);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.pager_indicator);
        leftSubject = (LinearLayout) view.findViewById(R.id.leftSubject);
        rightSubject = (LinearLayout) view.findViewById(R.id.rightSubject);
        leftAndRightLayout= (LinearLayout) view.findViewById(R.id.leftAndRightLayout);
        zanImage= (ImageView) view.findViewById(R.id.zanImage);
        mPager = (ExViewPager) view.findViewById(R.id.pager);
        teacherOpenElearningLayout= (LinearLayout) view.findViewById(R.id.teacherOpenElearningLayout);
        // With hasIndicator false the strip starts hidden, and the page-count check never shows it
        // again.
        if (!hasIndicator())
            mIndicator.setVisibility(View.GONE);
        mPager.setScrollAble(scrollAble());
        return view;
    }

    protected boolean scrollAble() {
        return true;
    }

    /**
     * Needs the adapter, so it may be called only after onActivityPrepared has created it.
     */
    public PagerItemFragment getItem(int position) {
        return mAdapter.getItem(position);
    }

    protected boolean hasIndicator() {
        return true;
    }

    protected boolean isShowaAllindicator() {
        return false;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public int getTotleItem() {
        // Before the adapter exists this returns 0, and getCurrentFragment returns null.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public BaseFragment getCurrentFragment() {
        return mAdapter == null ? null : mAdapter.getItem(getCurrentItem());
    }

    

    public void setCurrentItem(int position) {
        mPager.setCurrentItem(position);
    }

    protected void onPageSelected(int pos) {

    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter is built once. A later prepare, for example after the view is recreated,
        // binds the existing adapter to the current pager and tab strip and notifies it, and
        // onPagerPrepared is not called again.
        if (mAdapter == null) {
            mAdapter = new EXPagerAdapter(getChildFragmentManager(), mIndicator, hasIndicator()) {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    PagerFragment.this.onPageSelected(position);
                }
                @Override
                public void notifyDataSetChanged() {
                    super.notifyDataSetChanged();
                    PagerFragment.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PagerFragment.this.mIndicator != null) {
                                PagerFragment.this.mIndicator.notifyDataSetChanged();
                                // With 0 or 1 page the strip is hidden unless isShowaAllindicator
                                // is true; with 2 or more it is shown only when hasIndicator is
                                // true, so 3 pages with hasIndicator false stay hidden.
                                if (getCount() < 2) {
                                    if (!PagerFragment.this.isShowaAllindicator()){
                                        PagerFragment.this.mIndicator.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (PagerFragment.this.hasIndicator()) {
                                        PagerFragment.this.mIndicator.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The pager does not report the start page by itself here, so the
                            // first notify reports page 0 to subclasses.
                            if (mFirstNotify) {
                                mFirstNotify = false;
                                onPageSelected(0);
                            }
                        }
                    });


                }
            };
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            // onPagerPrepared receives null, not savedInstanceState.
            onPagerPrepared(null);
        } else {
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            mAdapter.notifyDataSetChanged();
        }

    }

    public abstract void onPagerPrepared(Bundle savedInstanceState);


    /**
     * Both addFragment overloads and removeFagment go straight to mAdapter, so they may be called
     * only after onActivityPrepared, for example from onPagerPrepared.
     */
    public <E extends PagerItemFragment> void addFragment(E fragment) {
        mAdapter.addData(fragment);
    }

    public <E extends PagerItemFragment> void addFragment(List<E> fragments) {
        mAdapter.addData(fragments);
    }

    public <E extends PagerItemFragment> void removeFagment(E fragment) {
        mAdapter.removeData(fragment);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
