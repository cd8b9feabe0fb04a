/*
 * Shows a transparent chat-input overlay that sends nothing itself: whatever the user enters goes
 * back to the launching activity as a result, and the screen closes. The activity only hosts the
 * nested fragment, which fills the root content view. The fragment reuses the chat screen's input
 * bar, shows no list content, and detaches itself from the websocket listener. Each input kind
 * sets its own result code with a single extra and then calls finish. Tapping the list area or any
 * configuration change also closes the overlay.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import java.util.ArrayList;
import java.util.List;

public class StudentElearningMessageInputActivity extends BaseActivity {

    /**
     * Result codes tell the caller which extra to read: RESULT_PHOTOS carries "photos",
     * RESULT_AUDIO carries "audio", RESULT_TEXT carries "text" and RESULT_EMOJI carries "bean".
     */
    public static final int RESULT_PHOTOS = 10;
    public static final int RESULT_AUDIO = 11;
    public static final int RESULT_TEXT = 20;
    public static final int RESULT_EMOJI = 30;
    private boolean isElearning;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent this is false, and only a true value tints the status bar.
        isElearning = getIntent().getBooleanExtra("isElearning",false);
        if(isElearning){
            StatusBarCompat.compat(this, Color.parseColor("#333333"),0);
        }
        // The fragment replaces the root content view, so this activity inflates no layout of its
        // own. Allowing state loss avoids an exception if the state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,new MessageInputFragment()).commitAllowingStateLoss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void finish ()
    {
        super.finish();
        // Zero enter and exit animations make the overlay disappear at once.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets this flag on the App instance each time the activity is destroyed, whichever path
        // closed it.
        App.getInstance(App.getContext()).setStartPlanActivity(false);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change closes the overlay instead of rebuilding it. It then broadcasts
        // "showTabWidget" as a JsonProtocol and "layoutChanged" as a plain Intent for receivers of
        // those actions.
        finish();
        JsonProtocol protocol = new JsonProtocol("showTabWidget");
        sendBroadcast(protocol);

        Intent intent = new Intent("layoutChanged");
        sendBroadcast(intent);
    }

    @SuppressLint("ValidFragment")
    public static class MessageInputFragment extends ChatFragment {
        @Override
        protected MessageToType onCreateMessageToType() {
            // Input from this fragment is never sent as a chat message, so no target type is
            // supplied.
            return null;
        }

        /**
         * Left empty so the list loads no message history.
         */
        @Override
        protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pager) {
        }

        @Override
        protected void onActivityPrepared(Bundle savedInstanceState) {
            super.onActivityPrepared(savedInstanceState);
            dismissEmptyView();
            // When a teacher ("TEAC") is logged in during a video class, the record control is
            // hidden.
            if(App.getInstance(getActivity()).isInVideoClass()&&App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")){
                mToolbar.setRecordHide();
            }
            if (headView != null) {
                mList.removeHeaderView(headView);
            }
            // Touching the list area outside the input closes the screen
            mList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true below consumes every touch, so the list never scrolls. Only
                    // ACTION_UP closes the screen, so one tap triggers finish a single time.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        getActivity().finish();
                    }

                    return true;

                }
            });

            // Unregisters from the websocket connection so incoming messages are not delivered to
            // this input-only screen.
            MsgConnection.getInstance(getActivity()).removeWSListener(this);

        }

        @Override
        protected boolean isShowExpressionButton() {
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK is handled, and the photo list is forwarded under the same "photos"
            // key. Any other result is ignored and the overlay stays open.
            if (resultCode == RESULT_OK) {
                ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");

                Intent intent = new Intent();
                intent.putExtra("photos", photos);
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
        protected void onFinishedRecord(String audioPath) {
            Intent intent = new Intent();
            intent.putExtra("audio", audioPath);
            getActivity().setResult(RESULT_AUDIO, intent);
            getActivity().finish();
        }

        @Override
        protected boolean hasActionBar() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            return "";
        }

        @Override
        protected boolean isTransparent() {
            // Transparent so the screen underneath stays visible behind the input bar.
            return true;
        }
    }
}
