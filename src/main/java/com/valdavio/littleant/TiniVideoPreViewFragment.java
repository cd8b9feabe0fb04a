/*
 * Plays the video at the given path full screen and on a loop, with a loading animation until the
 * player is prepared. Once prepared, a handler ticks every second to update the elapsed/total text
 * and the seek bar, which is display-only. onDestroy leaves full screen and drops pending ticks
 * before nulling the handler.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.MyVideoView;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

@SuppressLint("ValidFragment")
public class TiniVideoPreViewFragment extends BaseFragment implements View.OnClickListener, BaseFragment.OnBroadcastRecieverListener {

	private MyVideoView videoLayout;
	private String path;
	private SeekBar sb;
	private TextView tv_time;
	private String totalTmie;

	@SuppressLint("ValidFragment")
	public TiniVideoPreViewFragment(String path) {
		this.path = path;
	}

	@Override
	public String getTitle(Context context) {
		return "播放小视频";
	}

	/** 加载中 */
	private LinearLayout ll_loading;
	private ImageView iv_show_loading;
	private AnimationDrawable anim;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.small_video_preview_fragment_layout, container, false);
		videoLayout = ((MyVideoView) view.findViewById(R.id.videoLayout));
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		iv_show_loading = (ImageView) view.findViewById(R.id.iv_show_loading);
		iv_show_loading = (ImageView) view.findViewById(R.id.iv_show_loading);
		icon_back = (ImageView) view.findViewById(R.id.icon_back);
		addOnBroadcastRecieverListener(this);
		sb = (SeekBar) view.findViewById(R.id.pldroidplayer_sb);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		videoLayout.setVideoPath(path);
		// Consuming every touch keeps the user from dragging the seek bar; it only reflects
		// progress.
		sb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		icon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// Preparation ends the loading state, starts looped playback, shows the total duration and
		// schedules the first tick one second later.
		videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				hidePlayLoading();
				videoLayout.setLooping(true);//循环播放
				videoLayout.start();

				int duration = videoLayout.getDuration();
				totalTmie = DateUtil.formatTime(duration);
				tv_time.setText(totalTmie);
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		});
		videoLayout.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				hidePlayLoading();
				EXToastUtils.getInstance(getActivity()).show("播放出错");

				return false;
			}
		});
		return view;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {

		requestFullScreen();
		// If the video is already prepared by this point, playback starts directly; otherwise the
		// loading animation shows until the prepared listener hides it.
		if (videoLayout.isPrepared()) {
			videoLayout.setLooping(true);
			videoLayout.start();
			sb.setMax(100);
		} else {
			showPlayLoading();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestCancelFullScreen();
		// Pending ticks are removed before the handler is nulled, so no queued tick runs after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		removeOnBroadcastRecieverListener(this);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	private ImageView icon_back;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				int currentPosition = videoLayout.getCurrentPosition();
				int duration = videoLayout.getDuration();
				String curr = DateUtil.formatTime(currentPosition);
				Log.d("kk", "handleMessage: " + curr);
				tv_time.setText(curr + "/" + totalTmie);
				// Progress is a percentage in integer arithmetic: 15000 ms played of 60000 ms
				// gives 25.
				sb.setProgress(currentPosition * 100 / duration);
				// Each tick reschedules itself, so updates repeat every second until onDestroy
				// removes them.
				mHandler.sendEmptyMessageDelayed(0, 1000);

			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onReceive(JsonProtocol data) {

	}

	/**
	 * Resets the background to the loading drawable and starts it as a frame animation, keeping it
	 * in anim for hidePlayLoading.
	 */
	public void showPlayLoading() {
		ll_loading.setVisibility(View.VISIBLE);
		iv_show_loading.setBackgroundResource(com.pili.pldroid.playerdemo.R.drawable.pldroidplayer_media_play_loading_pl);
		anim = (AnimationDrawable) iv_show_loading.getBackground();
		anim.start();
	}

	public void hidePlayLoading() {
		ll_loading.setVisibility(View.GONE);
		iv_show_loading.setBackgroundResource(com.pili.pldroid.playerdemo.R.drawable.pldroidplayer_media_play_loading_pl);
		// If loading was never shown, anim is still null, so the freshly set background is fetched
		// before stopping it.
		if (anim == null) {
			anim = (AnimationDrawable) iv_show_loading.getBackground();
			anim.stop();
		} else {
			anim.stop();
		}
	}
}
