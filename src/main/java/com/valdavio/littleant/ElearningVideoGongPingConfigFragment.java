/*
 * Hosts an ElearningGongpingFragment for one video id as a child fragment. It always shows the
 * send dialog and leaves configChangeLayout empty. The three public methods forward to the child
 * and do nothing until onActivityPrepared has created it.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ActivityUtils;

public class ElearningVideoGongPingConfigFragment extends BaseFragment {

	private long mVid;

	public ElearningVideoGongPingConfigFragment(long mVid) {
		this.mVid = mVid;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(
				R.layout.elearning_gongping_config_layout, container, false);
		return rootView;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		gongPingTabFragment = new ElearningGongpingFragment(mVid) {

			@Override
			protected boolean isShowGongPingSendDialog() {
				return true;
			}

			@Override
			protected void configChangeLayout() {
			}
		};

		// commitAllowingStateLoss lets the replace run even after the host state has been saved,
		// at the cost of losing it on restore.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.gongpingConfigFragmentLayout, gongPingTabFragment)
				.commitAllowingStateLoss();

	}

	private ElearningGongpingFragment gongPingTabFragment;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((getActivity() != null && ActivityUtils.getInstance()
				.isDead(getActivity()))) {
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	public void setIsClickPublish(boolean lock) {
		if (gongPingTabFragment != null) {
			gongPingTabFragment.setIsClickPublish(lock);
		}
	}

	public void showCancelApply() {
		if (gongPingTabFragment != null) {
			gongPingTabFragment.showCancelApply();
		}
	}

	public void backApply() {
		if (gongPingTabFragment != null) {
			gongPingTabFragment.backApply();
		}
	}

}
