/*
 * Shows a full-screen player for the "videopath" intent extra, choosing a looping player fragment
 * or a single-play AR-mode fragment by the "isClick" extra. The back key is ignored. The screen
 * closes when the player's back callback fires, when the touch layer is touched, or when a
 * "closeActivity" broadcast arrives. The last two go through closePlayVideo, which checks isPlay.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.valdavio.littleant.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.pili.pldroid.playerdemo.PLPlayerFragment;
import com.pili.pldroid.playerdemo.classcard.NewClassCardPlayTwoFragment;
import com.pili.pldroid.playerdemo.classcard.NewClassCardVideoPlayFragment;
import com.pili.pldroid.playerdemo.classcard.NewClassCardVideoPlayTwoFragment;

public class ClassCardNewPLVideoPlayActivity extends BaseActivity {
	private boolean isClick;
	/**
	 * The close gate read by closePlayVideo; both play methods set it to false before adding their
	 * fragment.
	 */
	private boolean isPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.classcard_newplay_videoactivity);
		// Returning false in onTouch leaves the event unconsumed, so the views beneath still
		// receive it after the close request.
		findViewById(R.id.touchLayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePlayVideo();
				return false;
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closeActivity");
		registerReceiver(mBroadcastReceiver, intentFilter);
		isClick = getIntent().getBooleanExtra("isClick", false);
		startPlayVideo();
	}

	private void startPlayVideo() {
		// With isClick true the video plays once through playRtmp2; otherwise it loops through
		// playRtmp. An empty path adds no fragment, so the screen stays until it is touched or the
		// broadcast arrives.
		if (isClick) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("videopath"))) {
				playRtmp2(getIntent().getStringExtra("videopath"));
			}
		} else {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("videopath"))) {
				playRtmp(getIntent().getStringExtra("videopath"), true);
			}
		}
	}

	@SuppressLint("NewApi")
	private void playRtmp(String videoPath, boolean isLooper) {
		// This skips the fragment transaction once the activity is destroyed.
		if (!this.isDestroyed()) {
			isPlay = false;
			NewClassCardVideoPlayFragment pdffragment = new NewClassCardVideoPlayFragment();
			pdffragment.setPluginContext(this);
			Bundle data = new Bundle();
			data.putString("videoPath", videoPath);
			data.putString("name", "");
			data.putBoolean("islooper", isLooper);
			data.putBoolean("isshowloading", false);
			pdffragment.setArguments(data);
			// commitAllowingStateLoss lets the replace go through even after the activity's state
			// has been saved.
			getFragmentManager().beginTransaction().replace(R.id.relative_latyout, pdffragment).commitAllowingStateLoss();
			pdffragment.setOnClickBackListener(new PLPlayerFragment.OnClickBackListener() {

				@Override
				public void onClickBack() {
					finish();
				}
			});

		}
	}

	@SuppressLint("NewApi")
	private void playRtmp2(String videoPath) {
		if (!this.isDestroyed()) {
			isPlay = false;
			NewClassCardPlayTwoFragment pdffragment = new NewClassCardPlayTwoFragment();
			pdffragment.setPluginContext(this);
			Bundle data = new Bundle();
			data.putString("videoPath", videoPath);
			data.putString("name", "");
			data.putBoolean("isShowProgress", false);
			data.putBoolean("islooper", false);
			data.putBoolean("isshowloading", false);
			// Unlike playRtmp, this hides progress, never loops, and sets the AR flag.
			data.putBoolean("isARMode", true);
			pdffragment.setArguments(data);
			getFragmentManager().beginTransaction().replace(R.id.relative_latyout, pdffragment).commitAllowingStateLoss();
			pdffragment.setOnClickBackListener(new NewClassCardVideoPlayTwoFragment.OnClickBackListener() {
				@Override
				public void onClickBack() {
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// 禁用返回键
	}

	/**
	 * This finishes only while isPlay is false.
	 */
	private void closePlayVideo() {
		//是否播放结束
		if (!isPlay) {
			finish();
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action, so this check matches each broadcast it
			// receives.
			if (intent.getAction().equals("closeActivity")) {
				closePlayVideo();
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
			// This pairs with the registration in onCreate so the receiver does not outlive the
			// activity.
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
}
