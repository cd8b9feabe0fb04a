package com.valdavio.littleant.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.valdavio.littleant.PagerItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a pager, each a PagerItemFragment titled by its getTitle. Pages are kept by identity,
 * so adding or removing one keeps the others' state. onPageSelected is called on each page change.
 */
public class EXPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private final List<PagerItemFragment> datas = new ArrayList<PagerItemFragment>();
    private final Context context;
    private final boolean hasIndicator;
    private ViewPager pager;

    public EXPagerAdapter(FragmentManager fm, PagerSlidingTabStrip indicator, boolean hasIndicator) {
        super(fm);
        this.context = indicator == null ? null : indicator.getContext();
        this.hasIndicator = hasIndicator;
    }

    public <E extends PagerItemFragment> void addData(E fragment) {
        datas.add(fragment);
        notifyDataSetChanged();
    }

    public <E extends PagerItemFragment> void addData(List<E> fragments) {
        datas.addAll(fragments);
        notifyDataSetChanged();
    }

    public <E extends PagerItemFragment> void removeData(E fragment) {
        datas.remove(fragment);
        notifyDataSetChanged();
    }

    @Override
    public PagerItemFragment getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(datas.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int i = datas.indexOf(object);
        return i < 0 ? POSITION_NONE : i;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hasIndicator && context != null ? datas.get(position).getTitle(context) : null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if (pager != container && container instanceof ViewPager) {
            pager = (ViewPager) container;
            pager.addOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
