/*
 * Shows a transparent, action-bar-less chat input that only hands the user's input back to the
 * caller. Each send path puts its payload into a result intent under its own RESULT_ code and
 * finishes the activity. Finishing skips the exit animation and broadcasts "layoutChanged", and a
 * configuration change also finishes and broadcasts "showTabWidget". The fragment loads no
 * history, detaches from the message connection, and closes on any tap released over the list.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.bean.EmoticonBean;
import com.photoselector.model.PhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageInputActivity extends BaseActivity {
	/**
	 * Result codes passed to setResult in place of RESULT_OK. Each one tells the caller which
	 * extra holds the payload: "photos", "audio", "text" or "bean".
	 */
	public static final int RESULT_PHOTOS = 10;
	public static final int RESULT_AUDIO = 11;
	public static final int RESULT_TEXT = 20;
	public static final int RESULT_EMOJI = 30;

    private boolean isElearning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // With the isElearning extra set, the status bar is tinted #333333.
        isElearning=getIntent().getBooleanExtra("isElearning",false);
        if(isElearning){
            StatusBarCompat.compat(this, Color.parseColor("#333333"), 0);
        }
		// commitAllowingStateLoss lets the fragment be committed even if the activity state has
		// already been saved.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, new MessageInputFragment())
				.commitAllowingStateLoss();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void finish() {
		super.finish();
		// Zero enter and exit animations make the close instant.
		this.overridePendingTransition(0, 0);
		Intent intent = new Intent("layoutChanged");
		sendBroadcast(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		finish();
		// finish runs first, so "layoutChanged" is broadcast before "showTabWidget".
		JsonProtocol protocol = new JsonProtocol("showTabWidget");
		sendBroadcast(protocol);
	}

	@SuppressLint("ValidFragment")
	public static class MessageInputFragment extends ChatFragment {
		@Override
		protected boolean hasActionBar() {
			return false;
		}

		@Override
		protected MessageToType onCreateMessageToType() {
			return null;
		}

		/**
		 * Left empty, so no message history is ever requested.
		 */
		@Override
		protected void requestData(
				ObjectRequest<Message, QXResponse<List<Message>>> request,
				Pagination pager) {
		}

		@Override
		protected void onActivityPrepared(Bundle savedInstanceState) {
			super.onActivityPrepared(savedInstanceState);
			dismissEmptyView();
			// In a video class, a teacher account has the record control hidden.
			if(App.getInstance(getActivity()).isInVideoClass()) {
                if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
                    mToolbar.setRecordHide();
                }
			}
			if(headView != null){
				mList.removeHeaderView(headView);
			}
			// Every touch on the list is consumed, and lifting the finger finishes the activity,
			// so a tap on the list area dismisses the input.
			mList.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						getActivity().finish();
					}
					return true;
				}
			});

			// Removing this fragment as a WS listener keeps incoming messages from reaching it.
			MsgConnection.getInstance(getActivity()).removeWSListener(this);
		}

		@Override
		public String getTitle(Context context) {
			return "";
		}

		@Override
		protected boolean isShowExpressionButton() {
			return false;
		}

		@Override
		protected boolean isTransparent() {
			return true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Photos picked with RESULT_OK are forwarded under RESULT_PHOTOS, and any other result
			// is ignored.
			if (resultCode == Activity.RESULT_OK) {
				List<PhotoModel> list = (ArrayList<PhotoModel>) data
						.getSerializableExtra("photos");
				Intent intent = new Intent();
				intent.putExtra("photos", (Serializable) list);
				getActivity().setResult(RESULT_PHOTOS, intent);
				getActivity().finish();
			}
		}

		@Override
		public void onSendGifClick(EmoticonBean bean) {
			Intent intent = new Intent();
			intent.putExtra("bean", bean);
			getActivity().setResult(RESULT_EMOJI, intent);
			getActivity().finish();
		}

		@Override
		public void OnKeyBoardStateChange(int state, int height) {
			super.OnKeyBoardStateChange(state, height);
		}

		@Override
		public void OnSendBtnClick(String msg) {
			Intent intent = new Intent();
			intent.putExtra("text", msg);
			getActivity().setResult(RESULT_TEXT, intent);
			getActivity().finish();
		}

		@Override
		public void OnTextChanged(String text) {
		}

		@Override
		protected void onFinishedRecord(String path) {
			Intent intent = new Intent();
			intent.putExtra("audio", path);
			getActivity().setResult(RESULT_AUDIO, intent);
			getActivity().finish();
		}
	}

}
