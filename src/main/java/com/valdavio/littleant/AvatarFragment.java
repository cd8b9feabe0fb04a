/*
 * Builds a screen from avatar_layout with four tappable views that share this fragment as their
 * click listener; onClick pushes a SettingFragment when the setting view is tapped, and the screen
 * runs without an action bar.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;

public class AvatarFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * References are set in onCreateContentView, so they are null until that method runs.
	 */
	private View zhuangbei, jifen, property, setting;

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(com.valdavio.littleant.student.R.layout.avatar_layout, container, false);
		zhuangbei = view.findViewById(com.valdavio.littleant.student.R.id.avatar_equip);
		jifen = view.findViewById(com.valdavio.littleant.student.R.id.avatar_jifen);
		property = view.findViewById(com.valdavio.littleant.student.R.id.avatar_property);
		setting = view.findViewById(com.valdavio.littleant.student.R.id.avatar_setting);
		zhuangbei.setOnClickListener(this);
		jifen.setOnClickListener(this);
		property.setOnClickListener(this);
		setting.setOnClickListener(this);

		return view;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {

	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four views, so the tapped view is told apart by its id.
		if (v.getId() == com.valdavio.littleant.student.R.id.avatar_setting) {
			startFragment(new SettingFragment());
		}
	}

}
