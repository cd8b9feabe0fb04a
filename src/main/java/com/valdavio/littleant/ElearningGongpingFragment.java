/*
 * Shows the public chat screen of an online class. It builds on ChatFragment, reusing its chat
 * list with the tool bar hidden, and lays its own publish button and connect-mic request toggle
 * over it. Text, emoji, audio and photo results come back from input activities through
 * onActivityResult, keyed by result code. They are wrapped as Message objects addressed by
 * onCreateMessageToType and sent through the inherited protocol senders. Broadcast commands
 * arriving in onReceive push notes to the screen and report the teacher connecting or
 * disconnecting the mic, which updates canClick and isRequest. When isShowGongPingSendDialog
 * returns true, publishing opens an in-place popup editor instead of an activity, and the window's
 * soft-input mode is switched around it.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.CompetitionUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SoftKeyBoardListener;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.BackEditText;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lantavel.bean.EmoticonBean;
import com.lantavel.utils.Utils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 在线课堂公屏fragment
 */
public class ElearningGongpingFragment extends ChatFragment implements View.OnClickListener, BaseFragment.OnCloudBroadcastRecieverListener {

    private Pagination mPager = new Pagination();

    private View mPublish;
    /**
     * Target id given to the constructor and copied into toId of every outgoing message; it stays
     * 0 when the no-argument constructor is used.
     */
    private long mVid;

    /**
     * Clickable container for the connect-mic request toggle; iv_request inside it shows the
     * current request state.
     */
    private LinearLayout ll_request_apply;

    /**
     * Logged-in user, read once when the fragment object is built; its uid goes into both
     * apply_for_mai protocols.
     */
    private Users users = App.getInstance(getActivity()).getLoginUsers();

    private ImageView iv_request;

    /**
     * Becomes false after a forced agree_connect_mai, so tapping the toggle only shows a toast; a
     * forced disconnect_mai sets it back to true.
     */
    private boolean canClick = true;

    /**
     * True while a mic request is pending or granted; it picks which apply_for_mai type onRequest
     * sends next and matches the icon (the af variant when true, the bf variant when false).
     */
    private boolean isRequest;

    public ElearningGongpingFragment() {

    }

    public ElearningGongpingFragment(long vid) {
        this.mVid = vid;
    }

    @Override
    public String getTitle(Context context) {
        return "公屏";
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * A new object is built on every call, always with type 3 and mVid as target. So in the
     * message builders below, the type 1 and type 4 branches are not taken while this method is
     * used.
     */
    @Override
    protected MessageToType onCreateMessageToType() {
        MessageToType type = new MessageToType();
        type.setType(3);
        type.setToId(mVid);
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onReceive; onDestroy removes the listener again.
        addOnBroadcastRecieverListener(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The order matters: the overlay views are found first, then the inherited chat content is
        // inflated and appended to root. Because it is appended last it would cover them, so
        // publish and the request toggle are brought to the front afterwards.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.elearning_gongping_layout, container, false);
        ll_request_apply = (LinearLayout) root.findViewById(R.id.ll_request_apply);
        iv_request = (ImageView) root.findViewById(R.id.iv_request);
        mPublish = root.findViewById(R.id.publish);
        View content = super.onCreateContentView(inflater, container);
        content.findViewById(R.id.tool_bar).setVisibility(View.GONE);
        root.addView(content);
        mPublish.bringToFront();
        ll_request_apply.setVisibility(View.VISIBLE);
        ll_request_apply.bringToFront();
        mPublish.setOnClickListener(this);
        ll_request_apply.setOnClickListener(this);

        // Pan mode is used only in popup mode; onDestroy puts the window back to resize mode.
        if (isShowGongPingSendDialog()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The cast requires the publish view's parent in elearning_gongping_layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPublish.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
        mPublish.setLayoutParams(params);
        return root;
    }

    /**
     * The flag is stored inverted: passing true sets isClick false, so onClick shows the gag toast
     * instead of publishing, and any open popup editor is closed and dropped.
     */
    public void setIsClickPublish(boolean isClickPublish) {
        isClick = !isClickPublish;
        if (isClickPublish && downLoadWindow != null) {
            downLoadWindow.dismiss();
            downLoadWindow = null;
        }
    }

    /**
     * Left empty, so no history pages are requested for this screen.
     */
    @Override
    protected void requestData(ObjectRequest<Message, QXResponse<List<Message>>> request, Pagination pager) {
    }

    /**
     * Popup text editor currently shown, or null; each call to showDownLoadPopupWindow replaces
     * it.
     */
    private PopupWindow downLoadWindow;

    /**
     * Dismisses without clearing the field; the dismiss listener set when the popup is built
     * restores window alpha and makes publish clickable again.
     */
    public void dismissPopupWindow() {
        if (downLoadWindow != null) {
            downLoadWindow.dismiss();
        }
    }

    /**
     * Edit field of the most recently built popup, read by the watcher and the send button.
     */
    private BackEditText dialog_edit;

    /**
     * Returns false here, so publish always opens MessageInputActivity, and every popup-mode and
     * soft-input branch in this class is skipped unless this method is overridden.
     */
    protected boolean isShowGongPingSendDialog() {
        return false;
    }

    /**
     * Builds a fresh popup editor each time, first dismissing any previous one so only one is ever
     * open.
     */
    @TargetApi(3)
    private void showDownLoadPopupWindow() {
        if (downLoadWindow != null) {
            downLoadWindow.dismiss();
            downLoadWindow = null;
        }

        // Posted so the window switches to adjust-nothing after the current click has been
        // handled, while the popup itself asks for resize mode below.
        if (isShowGongPingSendDialog()) {
            post(new Runnable() {
                @Override
                public void run() {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            });
        }

        View dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_gongping_layout, null);

        dialog_edit = (BackEditText) dialog_layout.findViewById(R.id.edit_message);
        // The keyboard is opened 50 ms later, a delay that runs only after this method has
        // finished and showAtLocation has run.
        dialog_edit.requestFocus();
        dialog_edit.setOnBackListener(new BackEditText.OnBackListener() {
            @Override
            public void onBack() {
                // Back in the edit field closes the popup, which fires the dismiss listener below.
                downLoadWindow.dismiss();
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(dialog_edit);
            }
        }, 50);


        // The picker closes the editor first and allows at most 6 photos. While connect-mic state
        // is on, the camera is turned off for every user, and isStudent is false only for the TEAC
        // user type. The chosen photos come back through onActivityResult.
        FrameLayout mSelectImage = (FrameLayout) dialog_layout.findViewById(R.id.selectImage);
        mSelectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                intent.putExtra("key_max", 6);
                if (App.getInstance(getActivity()).isLianMaiState()) {
                    if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
                        intent.putExtra("key_is_can_camera", false);
                        intent.putExtra("isStudent", false);
                    } else {
                        intent.putExtra("key_is_can_camera", false);
                        intent.putExtra("isStudent", true);
                    }
                }
                App.getInstance(getActivity()).setCamera(true);
                startActivityForResult(intent, 0);
            }
        });

        // Limits input to 200 characters: when longer, the one character before the cursor is
        // removed. For example, with 201 characters and the cursor at 201, editStart is 201 and
        // the range 200 to 201 is deleted, leaving 200.
        TextWatcher mTextWatcher = new TextWatcher() {

            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = dialog_edit.getSelectionStart();
                editEnd = dialog_edit.getSelectionEnd();
                if (temp.length() > 200) {
                    ToastUtils.getInstance(getActivity()).show("您输入的超过了限制!!");
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);
                }
            }
        };
        dialog_edit.addTextChangedListener(mTextWatcher);

        // Send button: the text is trimmed first, so input made only of spaces counts as empty and
        // only shows the prompt toast. Otherwise the popup closes and the text goes to
        // onResultText(String).
        dialog_layout.findViewById(R.id.edit_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fenshu = dialog_edit.getText().toString().trim();
                if (!fenshu.equals("")) {
                    dismissPopupWindow();
                    onResultText(fenshu);
                } else {
                    ToastUtils.getInstance(getActivity()).show("请输入您想说的话!");
                }
            }
        });

        // Full width with wrapped height, anchored to the bottom of the decor view. It is
        // focusable with input method needed and resize mode so the edit field gets the keyboard.
        // A transparent background is set, and the screen behind is dimmed to 0.6.
        downLoadWindow = new PopupWindow(dialog_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downLoadWindow.setFocusable(true);
        downLoadWindow.setTouchable(true);
        downLoadWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        downLoadWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        downLoadWindow.setBackgroundDrawable(dw);
        downLoadWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.6f);
        // Undoes what showing did: closes the keyboard on a later post, restores full alpha and
        // re-enables publish, which onClick disabled before opening the popup.
        downLoadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.closeSoftKeyboard(getActivity());
                    }
                });
                setWindowAlpha(1.0f);
                mPublish.setClickable(true);
            }
        });
        // Marks the show time for isFastClick. The interceptor swallows touches above the popup
        // (negative y) that come within 270 ms of showing, for example at 100 ms. At 300 ms, or
        // for any touch inside the popup, it returns false so the popup handles the touch
        // normally.
        lastClickTime = System.currentTimeMillis();
        downLoadWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() >= 0) {
                    return false;
                } else {
                    if (isFastClick()) {
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Both are static, so every instance shares the same last-show time.
     */
    private static final int MIN_DELAY_TIME = 270;
    private static long lastClickTime;

    /**
     * Returns true when fewer than 270 ms have passed since lastClickTime. It never updates that
     * time itself, so it measures from when the popup was last shown: shown at 1000 and checked at
     * 1200 gives 200, which is fast; checked at 1300 gives 300, which is not.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        return flag;
    }

    /**
     * False means publishing is blocked by a gag; it is changed only through setIsClickPublish.
     */
    private boolean isClick = true;

    @SuppressLint("WrongConstant")
    @TargetApi(5)
    @Override
    public void onClick(View v) {
        // Toggle tap: if the teacher has forced a mic connection, only a toast says the teacher is
        // already connected with you; otherwise the request is sent or cancelled.
        if (v == ll_request_apply) {
            if (!canClick) {
                EXToastUtils.getInstance(getActivity()).show("老师已与您连麦");
            } else {
                onRequest();
            }
        } else if (v == mPublish) {
            if (isClick == false) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.The_teacher_has_opened_the_gag));
                return;
            }
            // The App-level publish flag is set before either publish path.
            App.getInstance(getActivity()).setPublishSend(true);
            // Activity path: the transition animation is removed, and both overlay buttons and the
            // tab widget are hidden. They are shown again by the runnables posted in
            // onActivityResult for whatever result code comes back.
            if (!isShowGongPingSendDialog()) {
                Intent intent = new Intent(getActivity(), MessageInputActivity.class);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(0, 0);
                mPublish.setVisibility(View.GONE);
                ll_request_apply.setVisibility(View.GONE);
                JsonProtocol protocol = new JsonProtocol("hideTabWidget");
                sendBroadcast(protocol);
            } else {
                // Popup path: publish stays disabled until the popup's dismiss listener re-enables
                // it.
                mPublish.setClickable(false);
                showDownLoadPopupWindow();
            }
        }
    }

    /**
     * Toggles the request. With none pending it sends apply_for_mai type 0 and shows the af icon.
     * With one pending it sends type 1, shows the bf icon and also sends a system broadcast
     * cancelApply with isCancel true.
     */
    private void onRequest() {
        if (!isRequest) {//未申请连麦
            sendRequestApplyProtocol();
            isRequest = true;
            iv_request.setImageResource(R.drawable.icon_lianmai_new_af);
        } else if (isRequest) {//已申请连麦
            sendCancelApply();
            isRequest = false;
            iv_request.setImageResource(R.drawable.icon_lianmai_new_bf);
            Intent intent = new Intent("cancelApply");
            intent.putExtra("isCancel", true);
            getActivity().sendBroadcast(intent);
        }
    }

    /*发送请求申请*/
    private void sendRequestApplyProtocol() {
        // Type 0 is used here to ask; sendCancelApply sends the same command with type 1, and both
        // carry the user's uid.
        JsonProtocol protocol = new JsonProtocol("apply_for_mai");
        protocol.put("type", 0);
        protocol.put("userId", users.getColUid());
        ClazzConnection.getInstance(getActivity()).send(protocol);
    }

    //发送取消连麦申请
    private void sendCancelApply() {
        JsonProtocol protocol = new JsonProtocol("apply_for_mai");
        protocol.put("type", 1);
        protocol.put("userId", users.getColUid());
        ClazzConnection.getInstance(getActivity()).send(protocol);
    }

    /**
     * Reads the photos list; null or empty sends nothing. Otherwise, after 30 ms, each photo
     * becomes its own image message with a new UUID and an attachment of type 1 pointing at the
     * original path.
     */
    private void onResultPhotos(Intent data) {
        final ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data
                .getSerializableExtra("photos");
        if (photos != null && photos.size() > 0) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    for (PhotoModel model : photos) {
                        Message message = new Message();
                        message.setCommand("message");
                        if (CompetitionUtils.getInstance().isCompetitionMode()) {
                            message.setCompetition(CompetitionUtils.getInstance().getCompetition());
                        }
                        message.setContent("");
                        message.setCreateTime(new Date(System.currentTimeMillis()));
                        message.setFromUser(App.getInstance().getLoginUsers());
                        message.setState(0);
                        // Target type and id come from onCreateMessageToType, which gives type 3
                        // here, so neither the to-user nor the chat-group branch sets anything.
                        message.setToType(onCreateMessageToType().getType());
                        message.setToId(onCreateMessageToType().getToId());
                        if (onCreateMessageToType() != null) {
                            if (onCreateMessageToType().getType() == 1) {
                                message.setToUser(onCreateMessageToType().getToUser());
                            } else if (onCreateMessageToType().getType() == 4) {
                                message.setToChatGroup(onCreateMessageToType().getChatGroup());
                            }
                        }
                        message.setUuid(UUID.randomUUID().toString());
                        MessageAttachMent attachMent = new MessageAttachMent();
                        attachMent.setAddress(model.getOriginalPath());
                        attachMent.setCreateTime(new Date(System.currentTimeMillis()));
                        attachMent.setType(1);
                        attachMent.setUser(App.getInstance().getLoginUsers());
                        message.setAttachment(attachMent);
                        ImageMessageProtocol protocol = new ImageMessageProtocol("message");
                        protocol.put("message", message);
                        sendImageMessageProtocol(protocol);
                        // Each image is appended to the local list right after sending, with state
                        // 0.
                        mAdapter.add(message);
                    }
                }
            }, 30);
        }
    }

    /**
     * Sends one audio message whose attachment, of type 2, holds the audio extra as its address;
     * without that extra nothing is sent or shown.
     */
    private void onResultAudio(Intent data) {
        String audio = data.getStringExtra("audio");
        if (audio != null) {
            Message message = new Message();
            message.setCommand("message");
            if (CompetitionUtils.getInstance().isCompetitionMode()) {
                message.setCompetition(CompetitionUtils.getInstance().getCompetition());
            }
            message.setContent("");
            message.setCreateTime(new Date(System.currentTimeMillis()));
            message.setFromUser(App.getInstance().getLoginUsers());
            message.setState(0);
            message.setToType(onCreateMessageToType().getType());
            message.setToId(onCreateMessageToType().getToId());
            if (onCreateMessageToType() != null) {
                if (onCreateMessageToType().getType() == 1) {
                    message.setToUser(onCreateMessageToType().getToUser());
                } else if (onCreateMessageToType().getType() == 4) {
                    message.setToChatGroup(onCreateMessageToType().getChatGroup());
                }
            }
            message.setUuid(UUID.randomUUID().toString());
            MessageAttachMent attachMent = new MessageAttachMent();
            attachMent.setAddress(audio);
            attachMent.setCreateTime(new Date(System.currentTimeMillis()));
            attachMent.setType(2);
            attachMent.setUser(App.getInstance().getLoginUsers());
            message.setAttachment(attachMent);
            AudioMessageProtocol protocol = new AudioMessageProtocol("message");
            protocol.put("message", message);
            sendAudioMessageProtocol(protocol);
            mAdapter.add(message);
        }
    }

    /**
     * Sends popup text as a plain message with no attachment; unlike images and audio, it is not
     * appended to mAdapter here.
     */
    private void onResultText(String text) {
        Message message = new Message();
        message.setCommand("message");
        if (CompetitionUtils.getInstance().isCompetitionMode()) {
            message.setCompetition(CompetitionUtils.getInstance().getCompetition());
        }
        message.setContent(text);
        message.setCreateTime(new Timestamp(System.currentTimeMillis()));
        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        message.setState(0);
        message.setToId(onCreateMessageToType().getToId());
        message.setToType(onCreateMessageToType().getType());
        message.setUuid(UUID.randomUUID().toString());

        if (onCreateMessageToType() != null) {
            if (onCreateMessageToType().getType() == 1) {
                message.setToUser(onCreateMessageToType().getToUser());
            } else if (onCreateMessageToType().getType() == 4) {
                message.setToChatGroup(onCreateMessageToType().getChatGroup());
            }
        }
        MessageProtocol pro = new MessageProtocol("message");
        pro.put("message", message);
        sendMessageProtocol(pro);
    }

    /**
     * Same text message as the popup version, but the content comes from the text extra returned
     * by MessageInputActivity.
     */
    private void onResultText(Intent data) {
        String text = data.getStringExtra("text");
        Message message = new Message();
        message.setCommand("message");
        if (CompetitionUtils.getInstance().isCompetitionMode()) {
            message.setCompetition(CompetitionUtils.getInstance().getCompetition());
        }
        message.setContent(text);
        message.setCreateTime(new Timestamp(System.currentTimeMillis()));
        message.setFromUser(App.getInstance().getLoginUsers());
        message.setState(0);
        message.setToId(onCreateMessageToType().getToId());
        message.setToType(onCreateMessageToType().getType());
        message.setUuid(UUID.randomUUID().toString());
        if (onCreateMessageToType() != null) {
            if (onCreateMessageToType().getType() == 1) {
                message.setToUser(onCreateMessageToType().getToUser());
            } else if (onCreateMessageToType().getType() == 4) {
                message.setToChatGroup(onCreateMessageToType().getChatGroup());
            }
        }
        MessageProtocol pro = new MessageProtocol("message");
        pro.put("message", message);
        sendMessageProtocol(pro);
    }

    /**
     * Sends an emoticon as an ExpressionItem with the bean's icon address and id, plus fixed
     * placeholder content; unlike the other builders, it never attaches a competition, and a
     * missing bean sends nothing.
     */
    private void onResultEmoji(Intent data) {

        EmoticonBean bean = (EmoticonBean) data.getSerializableExtra("bean");
        if (bean != null) {
            Message message = new Message();
            message.setCommand("message");
            message.setContent("表情");
            message.setCreateTime(new Timestamp(System.currentTimeMillis()));
            message.setFromUser(App.getInstance().getLoginUsers());
            message.setState(0);
            ExpressionItem expressionItem = new ExpressionItem();
            expressionItem.setAddress(bean.getIconUri());
            expressionItem.setId(bean.getExpressionItemId());
            message.setExpressionItem(expressionItem);
            message.setToId(onCreateMessageToType().getToId());
            message.setToType(onCreateMessageToType().getType());
            message.setUuid(UUID.randomUUID().toString());

            if (onCreateMessageToType() != null) {
                if (onCreateMessageToType().getType() == 1) {
                    message.setToUser(onCreateMessageToType().getToUser());
                } else if (onCreateMessageToType().getType() == 4) {
                    message.setToChatGroup(onCreateMessageToType().getChatGroup());
                }
            }
            MessageProtocol pro = new MessageProtocol("message");
            pro.put("message", message);
            sendMessageProtocol(pro);
        }
    }

    /**
     * Overridden with no body, so GIF sending does nothing on this screen.
     */
    @Override
    public void onSendGifClick(EmoticonBean bean) {

    }

    /**
     * No-op, since the inherited tool bar is hidden in onCreateContentView.
     */
    @Override
    public void onToolBarAddClick() {
    }

    @Override
    public void onClickPicture() {
    }

    /**
     * After base handling, a competitionMessage carrying a Message is appended to the list; other
     * commands only pass through the base class.
     */
    @Override
    public void onMessage(JsonProtocol protocol) {
        super.onMessage(protocol);
        Log.d("xgw2", "__" + protocol.getCommand());
        if (protocol.getCommand().equals("competitionMessage")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                mAdapter.add(message);
            }
        }
    }

    /**
     * Left empty, so configuration changes cause no layout rework here.
     */
    @Override
    protected void configChangeLayout() {

    }

    /**
     * The loading header is hidden because requestData loads nothing. The keyboard listener is
     * installed only in popup mode.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        hideLoadingHeaderView();
        if (isShowGongPingSendDialog()) {
            initSoftKeyboardListener();
        }
    }

    @Override
    public void OnKeyBoardStateChange(int state, int keyboard_height) {

    }

    /**
     * Result codes from the input screens: 10 for photos, 11 for audio, 20 for text, 30 for emoji.
     * Each path sends its message, then shows publish and the request toggle again and broadcasts
     * showTabWidget, undoing what onClick hid. Text and emoji restore after 100 ms, while photos
     * and audio restore on the next post.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10) {
            onResultPhotos(data);
            post(new Runnable() {
                @Override
                public void run() {
                    //发送后恢复底部栏
                    mPublish.setVisibility(View.VISIBLE);
                    ll_request_apply.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            });
        } else if (resultCode == 11) {
            onResultAudio(data);
            post(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    ll_request_apply.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            });
        } else if (resultCode == 20) {
            onResultText(data);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    ll_request_apply.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }, 100);
        } else if (resultCode == 30) {
            onResultEmoji(data);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    ll_request_apply.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }, 100);
        } else if (resultCode == Activity.RESULT_OK) {
            if (isShowGongPingSendDialog()) {
                onResultPhotos(data);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mPublish.setVisibility(View.VISIBLE);
                        JsonProtocol protocol = new JsonProtocol("showTabWidget");
                        sendBroadcast(protocol);
                    }
                });
            }
        } else {
            // Any other code, such as a cancel, just restores the overlay and tab widget after 100
            // ms without sending.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPublish.setVisibility(View.VISIBLE);
                    ll_request_apply.setVisibility(View.VISIBLE);
                    JsonProtocol protocol = new JsonProtocol("showTabWidget");
                    sendBroadcast(protocol);
                }
            }, 100);
        }
    }

    /**
     * Handles three broadcast commands itself and passes every other command to the base class.
     */
    @Override
    public void onReceive(JsonProtocol protocol) {
        String command = protocol.getCommand();
        // A note pushed to the public screen: after a toast, the file path becomes an image
        // attachment of type 1, which is sent and appended like a picked photo.
        if (command.equals("command_notes_to_gongping")) {
            ToastUtils.getInstance(getActivity()).show(getResources().getString(R.string.Has_been_sent_to_the_public_screen));
            String filePath = protocol.getObject("filePath", String.class);
            Message message = new Message();
            message.setCommand("message");
            if (CompetitionUtils.getInstance().isCompetitionMode()) {
                message.setCompetition(CompetitionUtils.getInstance().getCompetition());
            }
            message.setContent("");
            message.setCreateTime(new Date(System.currentTimeMillis()));
            message.setFromUser(App.getInstance().getLoginUsers());
            message.setState(0);
            message.setToType(onCreateMessageToType().getType());
            message.setToId(onCreateMessageToType().getToId());
            if (onCreateMessageToType() != null) {
                if (onCreateMessageToType().getType() == 1) {
                    message.setToUser(onCreateMessageToType().getToUser());
                } else if (onCreateMessageToType().getType() == 4) {
                    message.setToChatGroup(onCreateMessageToType().getChatGroup());
                }
            }
            message.setUuid(UUID.randomUUID().toString());
            MessageAttachMent attachMent = new MessageAttachMent();
            attachMent.setAddress(filePath);
            attachMent.setCreateTime(new Date(System.currentTimeMillis()));
            attachMent.setType(1);
            attachMent.setUser(App.getInstance().getLoginUsers());
            message.setAttachment(attachMent);
            ImageMessageProtocol pro = new ImageMessageProtocol("message");
            pro.put("message", message);
            sendImageMessageProtocol(pro);
            mAdapter.add(message);
        } else if (command.equals("agree_connect_mai")) {
            Boolean isForce = protocol.getObject("isForce", Boolean.class);
            if (isForce != null) {
                if (isForce) {
                    canClick = false;
                } else {
                    isRequest = true;
                    iv_request.setImageResource(R.drawable.icon_lianmai_new_af);
                }
            } else {
                isRequest = true;
                iv_request.setImageResource(R.drawable.icon_lianmai_new_af);
            }

        } else if (command.equals("disconnect_mai")) {
            Boolean isForce = protocol.getObject("isForce", Boolean.class);
            if (isForce != null) {
                if (isForce) {
                    canClick = true;
                    EXToastUtils.getInstance(getActivity()).show("老师已与您断麦");
                }
            }
        } else {
            super.onReceive(protocol);
        }
    }

    /**
     * Unregisters the broadcast listener and, in popup mode, returns the window to resize mode,
     * undoing the pan and adjust-nothing modes set earlier.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOnBroadcastRecieverListener(this);
        if (isShowGongPingSendDialog()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Hiding the soft keyboard by any means also closes an open popup editor, whose dismiss
     * listener then restores the screen.
     */
    private void initSoftKeyboardListener() {
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                if (downLoadWindow != null && downLoadWindow.isShowing()) {
                    downLoadWindow.dismiss();
                }
            }
        });
    }

    /**
     * Sets the toggle to the requested state without sending anything; backApply below sets it
     * back to idle the same way.
     */
    public void showCancelApply() {
        isRequest = true;
        iv_request.setImageResource(R.drawable.icon_lianmai_new_af);
    }

    public void backApply() {
        isRequest = false;
        iv_request.setImageResource(R.drawable.icon_lianmai_new_bf);
    }
}
