/*
 * Hosts handout pages in a pager without an indicator. addImageFragment wraps a url and handout id
 * in a HandoutPagerItemFragment and hands it to a listener set up in onPagerPrepared, which
 * appends the page and jumps to it.
 */
package com.valdavio.littleant;

import android.os.Bundle;

public class HandoutPagerFragment extends PagerFragment {
	private OnLoadItemListener onLoadItemListener = null;

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		mIndicator=null;
	}


	/**
	 * Relies on onLoadItemListener, which stays null until onPagerPrepared has run.
	 */
	public void addImageFragment(String url, long handoutId) {
		HandoutPagerItemFragment handoutPagerItemFragment = new HandoutPagerItemFragment(
				url, handoutId);
		onLoadItemListener.onLoadItem(handoutPagerItemFragment);
	}

	/**
	 * Turns swiping on or off, and does nothing while the adapter or the pager is still null.
	 */
	public void setIsLock(boolean isLock) {
		if (isLock) {
			if (mAdapter != null && mPager != null) {
				mPager.setScrollAble(false);
			}
		} else {
			if (mAdapter != null && mPager != null) {
				mPager.setScrollAble(true);
			}
		}
	}

	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		onLoadItemListener = new OnLoadItemListener() {

			@Override
			public void onLoadItem(PagerItemFragment fragment) {
				addFragment(fragment);
				int count = mAdapter.getCount();
				// Guards against setCurrentItem(-1); after the first page is added the count is 1,
				// so the pager moves to index 0.
				if (count == 0) {
					return;
				}
				mPager.setCurrentItem(count - 1);
			}
		};
	}

	interface OnLoadItemListener {
		public void onLoadItem(PagerItemFragment fragment);
	}

	@Override
	protected boolean hasIndicator() {
		return false;
	}
	
	
}
