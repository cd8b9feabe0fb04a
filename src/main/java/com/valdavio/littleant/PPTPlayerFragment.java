/*
 * Plays a slide deck in a web view, with an overlay of player controls drawn on top and every
 * direct touch on the page swallowed. Slides change only through JavaScript calls to functions in
 * the page (gotoSlide, nextAni, preAni). Each such call, and each finished page load, queues a
 * second call half a second later to currentAndTotleSlideForPhone. All delays run through one
 * Handler, which onDestroy clears.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.ToastUtils;

public class PPTPlayerFragment extends WebViewFragment {
	private Handler handler = new Handler();
	private View pre, next, click;
	private TextView pageText;
	private SeekBar seekBar;
	private String mUrl;

	public PPTPlayerFragment(String url) {
		super(url);
		mUrl = url;
	}

	/**
	 * Loads url after a 500 ms delay and then turns refresh off with setRefreshAble(false).
	 */
	public void setmUrl(final String url) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadUrl(url);
				Log.d("xgw2", "url::::" + url);
				setRefreshAble(false);

			}
		}, 500l);
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		FrameLayout frame = new FrameLayout(inflater.getContext());
		ViewGroup web = (ViewGroup) super.onCreateContentView(inflater,
				container);
		frame.addView(web);
		ViewGroup player_button = (ViewGroup) inflater.inflate(
				R.layout.student_ppt_player_button_layout, container, false);
		click = player_button.findViewById(R.id.ppt_click);
		pre = player_button.findViewById(R.id.ppt_pre);
		next = player_button.findViewById(R.id.ppt_next);
		seekBar = (SeekBar) player_button.findViewById(R.id.ppt_seek);
		pageText = (TextView) player_button.findViewById(R.id.page_text);
		// Returning true consumes every touch, so the page itself cannot be scrolled or tapped.
		mWeb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;// 返回true
			}
		});
		// The controls are added after the web view, so they draw above it.
		frame.addView(player_button);
		return frame;

	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {

		super.onActivityPrepared(savedInstanceState);
	}

	@Override
	public boolean isOnkeyDown() {

		return true;
	}

	private boolean isCheckPage;

	@Override
	public void onPageLoaded() {
		isCheckPage = true;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadUrl("javascript:currentAndTotleSlideForPhone();");
			}
		}, 500l);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every pending delayed load so none runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	

	/**
	 * num is written straight into the script as a literal, so 3 gives javascript:gotoSlide(3);.
	 */
	public void scrollPager(int num) {

		loadUrl("javascript:gotoSlide(" + num + ");");
		isCheckPage = false;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadUrl("javascript:currentAndTotleSlideForPhone();");
			}
		}, 500l);
	}

	public void nextPager() {
		// While the page is still loading, the step is refused with a toast and no script runs;
		// lastPager does the same.
		if (isLoading()) {
			ToastUtils.getInstance(getActivity()).show("网页正在加载中...");
			
		} else {
			loadUrl("javascript:nextAni();");
			isCheckPage = false;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadUrl("javascript:currentAndTotleSlideForPhone();");
				}
			}, 500l);
		}
	}

	public void lastPager() {
		
		if (isLoading()) {
			ToastUtils.getInstance(getActivity()).show("网页正在加载中...");
			
		} else {
			loadUrl("javascript:preAni();");
			isCheckPage = false;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadUrl("javascript:currentAndTotleSlideForPhone();");
				}
			}, 500l);
		}

	}
}
