/*
 * Base fragment for tabbed screens: it inflates a layout holding a tab widget, a tab content area
 * and an optional right-hand action bar, and subclasses add tabs through addTab once
 * onActivityPrepared has set up mHoast. Each tab gets a TabView indicator, kept in mTabViews by
 * tab id for later title changes. Tapping an indicator selects its tab and, after a delay, scrolls
 * the lists and scroll views in the current tab fragment back to the top through one shared
 * ToTopRunnable posted on mHandler. When shouldScroll() returns true, the tab widget sits inside a
 * horizontal scroll view and each tab is a fifth of the screen wide.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.ExFragmentTabHost;
import com.valdavio.littleant.widget.TabView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class TabHostFragment extends BaseFragment implements TabHost.OnTabChangeListener, View.OnClickListener {
    /**
     * Filled only by addTab and keyed by tab id; adding a second tab with the same id replaces the
     * earlier view here.
     */
    private Map<String, TabView> mTabViews = new HashMap<String, TabView>();
    private Handler mHandler = new Handler();
    public ViewGroup mRightActionContainer;
    protected ExFragmentTabHost mHoast;
    private ImageView iv_more;
    private HorizontalScrollView scrollView;
    private FrameLayout fl_scroll;

    protected ViewGroup mTabContent;
    public TabWidget mTabWidget;
    /**
     * One shared instance, so removeCallbacks in the tab change listener can cancel it, and each
     * tap only retargets it before posting.
     */
    private ToTopRunnable toTopRunnable = new ToTopRunnable();

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.new_tab_host_layout, container, false);
        mTabContent = (ViewGroup) rootView.findViewById(android.R.id.tabcontent);
        mHoast = (ExFragmentTabHost) rootView.findViewById(R.id.tabhost);

        mTabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
        mRightActionContainer = (ViewGroup) rootView.findViewById(R.id.right_action);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll);
        fl_scroll = (FrameLayout) rootView.findViewById(R.id.fl_scroll);
        iv_more = (ImageView) rootView.findViewById(R.id.iv_more);
        View rightAction = onCreateRightActionBar(inflater, mRightActionContainer);
        if (rightAction != null)
            mRightActionContainer.addView(rightAction);
        // In scroll mode the tab widget is detached from its layout parent and re-added inside the
        // horizontal scroll view, which is made visible.
        if (shouldScroll()) {
            ViewGroup parent = (ViewGroup) mTabWidget.getParent();
            parent.removeView(mTabWidget);
            scrollView.setVisibility(View.VISIBLE);
            scrollView.addView(mTabWidget);

            // This listener is never removed, so it runs on every layout pass, keeping iv_more as
            // tall as the tab widget and visible.
            ViewTreeObserver viewTreeObserver = mTabWidget.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    int height = mTabWidget.getHeight();
                    ViewGroup.LayoutParams lp = iv_more.getLayoutParams();
                    // Layout params are reassigned only when the height differs, since
                    // setLayoutParams requests another layout, which would fire this listener
                    // again on each pass.
                    if (lp.height != height) {
                        lp.height = height;
                        iv_more.setLayoutParams(lp);
                    }
                    iv_more.setVisibility(View.VISIBLE);
                }
            });
        }


        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // Binds mHoast to the activity, the child fragment manager and the tabcontent container;
        // the tabs added later through addTab go through this host.
        mHoast.setup(getActivity(), getChildFragmentManager(),
                android.R.id.tabcontent);
        mHoast.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The indicator click handler selects its tab before posting, so this removal
                // clears a scroll still pending from an earlier tap, not the one for the current
                // tap.
                mHandler.removeCallbacks(toTopRunnable);
                TabHostFragment.this.onTabChanged(tabId);

            }
        });
    }

    protected View onCreateRightActionBar(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void addTab(String tabId, String title, Class<?> clazz) {
        // An icon of -1 fails the icon > 0 check in getIndicatorView, so the tab shows only its
        // title.
        addTab(tabId, title, -1, clazz);
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    protected void addTab(String tabId, String title, int icon, Class<?> clazz) {
        TabView tabView = (TabView) getIndicatorView(title, icon, R.layout.tab_view_image);
        mTabViews.put(tabId, tabView);
        mHoast.addTab(mHoast.newTabSpec(tabId)
                        .setIndicator(tabView),
                clazz, null);
        // The tab widget installs its own click handler on the indicator when the tab is added,
        // so the scroll-to-top listener is set again afterwards.
        setToTopListener(tabView);
        // Sizing comes after mHoast.addTab because the indicator was inflated with a null parent
        // and gets layout params only once the tab widget holds it; before that, getLayoutParams
        // would return null.
        reSetTabWeith(tabView);
        // Visibility is recomputed after every add, so the widget stays hidden while there is one
        // tab and appears when the second is added.
        hideTabWidgetIfNecessary();
    }

    @Override
    public abstract void onTabChanged(String tabId);

    public void setTabTitle(String tabId, String title) {
        if (mTabViews.get(tabId) != null) {
            mTabViews.get(tabId).setTitle(title);
        }
    }

    public TabView getTabView(String tabId) {
        return mTabViews.get(tabId);
    }

    public void setCurrentTabByTag(String tag) {
        mHoast.setCurrentTabByTag(tag);
    }

    public Fragment getCurrentTabFragment() {
        return findTabFragment(mHoast.getCurrentTabTag());
    }

    public String getCurrentTabTag() {
        return mHoast.getCurrentTabTag();
    }

    protected Fragment findTabFragment(String tag) {
        return mHoast.findTabFragment(tag);
    }

    protected void showTabWidget(boolean visibility) {
        if (shouldScroll()) {
            // In scroll mode the scroll frame and scroll view become INVISIBLE and keep their
            // space, while the tab widget itself goes GONE; otherwise only the tab widget changes.
            fl_scroll.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            if (scrollView != null) {
                scrollView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            }
            mTabWidget.setVisibility(visibility ? View.VISIBLE : View.GONE);
        } else
            mTabWidget.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void hideTabWidgetIfNecessary() {
        // Counts the host's mTabs, so a single tab hides the widget; a later showTabWidget(true)
        // can still show it.
        if (mHoast.mTabs.size() <= 1) {
            mTabWidget.setVisibility(View.GONE);
        } else
            mTabWidget.setVisibility(View.VISIBLE);

    }

    private View getIndicatorView(String title, int icon, int resId) {
        TabView tab = (TabView) LayoutInflater.from(getActivity()).inflate(resId, null);
        tab.setTitle(title);
        if (icon > 0)
            tab.setIcon(icon);
        setToTopListener(tab);
        return tab;
    }

    private void setToTopListener(View tab) {
        tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selects the tapped tab, as the tab widget's own handler would.
                mHoast.setCurrentTab(mTabWidget.indexOfChild(v));
                Fragment current = getCurrentTabFragment();
                if (current != null && current.getView() != null) {
                    toTopRunnable.setTargetView(current.getView());
                    // Runs 300 ms later; tapping again within that time posts the same runnable
                    // again, and every pending run scrolls the most recently set target.
                    mHandler.postDelayed(toTopRunnable, 300);
                }
            }
        });
    }

    // Scrolls every list and scroll view found under root back to the top.
    private void smoothScrollToTop(final View root) {
        // A view that is not a ViewGroup is left alone; a null root also fails this instanceof
        // check, so nothing happens.
        if (root instanceof ViewGroup) {
            // The recursion stops at a list or a ScrollView, so scrollable views nested inside
            // them are not touched.
            if (root instanceof AbsListView) {
                ((AbsListView) root).smoothScrollToPosition(0);
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If the smooth scroll has not reached the first item after 200 ms, the
                        // list jumps there with setSelection(0), and on a later post a BaseAdapter
                        // is told to redraw its rows; other adapters are not notified.
                        if (((AbsListView) root).getFirstVisiblePosition() != 0) {
                            ((AbsListView) root).setSelection(0);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Adapter adapter = ((AbsListView) root).getAdapter();
                                    if (adapter != null && adapter instanceof BaseAdapter)
                                        ((BaseAdapter) adapter).notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }, 200);
            } else if (root instanceof ScrollView) {
                ((ScrollView) root).fullScroll(View.FOCUS_UP);
            } else if (((ViewGroup) root).getChildCount() > 0) {
                // Any other view group is walked depth-first, child by child, so a list or scroll
                // view on any branch is reached.
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View v = ((ViewGroup) root).getChildAt(i);
                    smoothScrollToTop(v);
                }
            }
        }
    }

    private class ToTopRunnable implements Runnable {
        private View targetView;

        public void setTargetView(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void run() {
            smoothScrollToTop(targetView);
        }

    }

    /**
     * For example, on a 1080 px wide display each tab gets 1080 / 5 = 216 px, so five tabs fill
     * the width and further tabs are reached by scrolling; integer division drops any remainder.
     */
    public void reSetTabWeith(TabView tabView) {
        if (shouldScroll()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            ViewGroup.LayoutParams lp = tabView.getLayoutParams();
            lp.width = width / 5;
            tabView.setLayoutParams(lp);
        }
    }


    /**
     * Default false; subclasses override it. Its value in onCreateContentView decides whether the
     * tab widget is moved into the scroll view, and later calls decide tab sizing and which views
     * showTabWidget changes.
     */
    public boolean shouldScroll() {
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width changes on rotation, so every stored tab is resized; for example, a
        // 1920 px width gives 384 px per tab.
        if (shouldScroll()) {

            Set<String> strings = mTabViews.keySet();
            for (String key : strings) {
                TabView tabView = mTabViews.get(key);
                reSetTabWeith(tabView);
            }
        }
    }
}
