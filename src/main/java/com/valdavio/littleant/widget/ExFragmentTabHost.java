package com.valdavio.littleant.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab host whose pages are fragments placed in a container by a FragmentManager: each page is
 * made on its first showing and detached while another tab is current. Its tabs are public
 * (mTabs) and a page can be looked up by its tab's tag.
 */
public class ExFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    public final List<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mManager;
    private int mContainerId;
    private OnTabChangeListener mListener;
    private TabInfo mLastTab;
    private boolean mAttached;

    public static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public ExFragmentTabHost(Context context) {
        super(context, null);
    }

    public ExFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        mContext = context;
        mManager = manager;
        mContainerId = containerId;
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        if (mAttached) {
            info.fragment = mManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                mManager.beginTransaction().detach(info.fragment).commitAllowingStateLoss();
            }
        }
        mTabs.add(info);
        addTab(tabSpec);
    }

    public Fragment findTabFragment(String tag) {
        return mManager.findFragmentByTag(tag);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String current = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo tab : mTabs) {
            tab.fragment = mManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(current)) {
                    mLastTab = tab;
                } else {
                    if (ft == null) ft = mManager.beginTransaction();
                    ft.detach(tab.fragment);
                }
            }
        }
        mAttached = true;
        ft = doTabChanged(current, ft);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            mManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) ft.commitAllowingStateLoss();
        }
        if (mListener != null) mListener.onTabChanged(tabId);
    }

    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo next = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tag)) next = tab;
        }
        if (next == null || mLastTab == next) return ft;
        if (ft == null) ft = mManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) ft.detach(mLastTab.fragment);
        if (next.fragment == null) {
            next.fragment = Fragment.instantiate(mContext, next.clss.getName(), next.args);
            ft.add(mContainerId, next.fragment, next.tag);
        } else {
            ft.attach(next.fragment);
        }
        mLastTab = next;
        return ft;
    }
}
