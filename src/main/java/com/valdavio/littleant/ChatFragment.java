package com.valdavio.littleant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lantavel.bean.EmoticonBean;
import com.lantavel.widget.RecordButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.ui.adapter.PublicChatAdapter;
import com.valdavio.littleant.utils.SoftKeyBoardListener;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A conversation on the message socket with the target onCreateMessageToType gives: its messages
 * in a list (older pages from requestData come in at the top, under a loading header), new ones
 * from the socket, and a tool bar to send text, photos and recordings.
 */
public abstract class ChatFragment extends RequestFragment<Message> implements OnWSListener {
    protected ListView mList;
    protected View headView;
    protected PublicChatAdapter mAdapter;
    protected ChatToolbar mToolbar;

    protected abstract MessageToType onCreateMessageToType();

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return null;
    }

    @Override
    protected View onCreateAbsListView() {
        return mList;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    protected boolean isShowExpressionButton() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mList = new ListView(inflater.getContext());
        mList.setDivider(null);
        headView = new ProgressBar(inflater.getContext());
        mList.addHeaderView(headView, null, false);
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mToolbar = new ChatToolbar(inflater.getContext());
        mToolbar.setId(R.id.tool_bar);
        root.addView(mToolbar);
        return root;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new PublicChatAdapter(mList);
        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                if (first == 0 && total > 1) {
                    loadMoreData();
                }
            }
        });
        MsgConnection.getInstance(getActivity()).addWSListener(this);
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                OnKeyBoardStateChange(1, height);
            }

            @Override
            public void keyBoardHide(int height) {
                OnKeyBoardStateChange(0, height);
            }
        });
        onRefresh();
    }

    public void hideLoadingHeaderView() {
        mList.removeHeaderView(headView);
    }

    /** Page 1 is the newest; each further page holds older messages and goes on top. */
    @Override
    protected void responseData(QXResponse<List<Message>> response) {
        boolean first = mPagination.getPageNo() <= 1;
        if (response.getResult() != null) {
            if (first) {
                mAdapter.clear();
                mAdapter.addAll(response.getResult());
            } else {
                mAdapter.addAll(response.getResult(), true);
            }
        }
        if (response.getPager() != null) {
            mPagination = response.getPager();
        } else {
            mPagination.setPageCount(mPagination.getPageNo());
        }
        if (mPagination.getPageNo() >= mPagination.getPageCount()) {
            hideLoadingHeaderView();
        }
        mAdapter.notifyDataSetChanged();
        adapterDataNotify();
    }

    public void adapterDataNotify() {
    }

    protected void configChangeLayout() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChangeLayout();
    }

    public void OnKeyBoardStateChange(int state, int height) {
        if (state == 1 && mAdapter != null) {
            mList.setSelection(mAdapter.getCount());
        }
    }

    public void OnTextChanged(String text) {
    }

    public void OnSendBtnClick(String msg) {
        if (msg.trim().length() > 0) {
            MessageProtocol protocol = new MessageProtocol("message");
            protocol.put("message", newMessage(msg));
            sendMessageProtocol(protocol);
        }
    }

    public void onSendGifClick(EmoticonBean bean) {
        Message message = newMessage("表情");
        ExpressionItem item = new ExpressionItem();
        item.setAddress(bean.getIconUri());
        item.setId(bean.getExpressionItemId());
        message.setExpressionItem(item);
        MessageProtocol protocol = new MessageProtocol("message");
        protocol.put("message", message);
        sendMessageProtocol(protocol);
    }

    public void onToolBarAddClick() {
        onClickPicture();
    }

    public void onClickPicture() {
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", 9);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("photos")) {
            for (PhotoModel photo : (ArrayList<PhotoModel>) data.getSerializableExtra("photos")) {
                Message message = newAttachmentMessage(photo.getOriginalPath(), 1);
                ImageMessageProtocol protocol = new ImageMessageProtocol("message");
                protocol.put("message", message);
                sendImageMessageProtocol(protocol);
                mAdapter.add(message);
            }
        }
    }

    protected void onFinishedRecord(String path) {
        Message message = newAttachmentMessage(path, 2);
        AudioMessageProtocol protocol = new AudioMessageProtocol("message");
        protocol.put("message", message);
        sendAudioMessageProtocol(protocol);
        mAdapter.add(message);
    }

    private Message newMessage(String content) {
        MessageToType toType = onCreateMessageToType();
        Message message = new Message();
        message.setCommand("message");
        message.setContent(content);
        message.setCreateTime(new Date());
        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        message.setState(0);
        message.setToType(toType.getType());
        message.setToId(toType.getToId());
        message.setToUser(toType.getToUser());
        message.setToChatGroup(toType.getChatGroup());
        message.setUuid(UUID.randomUUID().toString());
        return message;
    }

    private Message newAttachmentMessage(String path, int type) {
        Message message = newMessage("");
        MessageAttachMent attachMent = new MessageAttachMent();
        attachMent.setAddress(path);
        attachMent.setCreateTime(new Date());
        attachMent.setType(type);
        attachMent.setUser(message.getFromUser());
        message.setAttachment(attachMent);
        return message;
    }

    public void sendMessageProtocol(MessageProtocol protocol) {
        MsgConnection.getInstance(getActivity()).send(protocol);
    }

    public void sendImageMessageProtocol(ImageMessageProtocol protocol) {
        uploadAndSend(protocol);
    }

    public void sendAudioMessageProtocol(AudioMessageProtocol protocol) {
        uploadAndSend(protocol);
    }

    /** The attachment's local file goes to the upload address first; the message carries its URL. */
    private void uploadAndSend(final MessageProtocol protocol) {
        final Message message = protocol.getObject("message", Message.class);
        File file = new File(message.getAttachment().getAddress());
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file);
        params.addBodyParameter("fileFileName", file.getName());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> res) {
                message.getAttachment().setAddress(res.result);
                protocol.put("message", message);
                sendMessageProtocol(protocol);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() != null) {
                    ToastUtils.getInstance(getActivity()).show(msg);
                }
            }
        });
    }

    /** A "message" of this conversation that is not in the list yet is added. */
    @Override
    public void onMessage(JsonProtocol protocol) {
        MessageToType toType = onCreateMessageToType();
        if (!"message".equals(protocol.getCommand()) || toType == null || mAdapter == null) {
            return;
        }
        Message message = protocol.getObject("message", Message.class);
        if (message == null || !isOfThisChat(message, toType)) {
            return;
        }
        for (Message m : mAdapter.getDatas()) {
            if (m.getUuid() != null && m.getUuid().equals(message.getUuid())) {
                return;
            }
        }
        mAdapter.add(message);
        adapterDataNotify();
    }

    /** A message to the target, or one that the target sent. */
    protected boolean isOfThisChat(Message message, MessageToType toType) {
        return message.getToType() == toType.getType() && (message.getToId() == toType.getToId()
                || (message.getFromUser() != null && message.getFromUser().getColUid() == toType.getToId()));
    }

    @Override
    public void onConnect(boolean isReconnect) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onWarn(String warn) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    /** Text box with send, photo and hold-to-record buttons. */
    public class ChatToolbar extends LinearLayout {
        private final RecordButton mRecord;

        public ChatToolbar(Context context) {
            super(context);
            final EditText edit = new EditText(context);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    OnTextChanged(s.toString());
                }
            });
            addView(edit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mRecord = new RecordButton(context);
            mRecord.setText("按住说话");
            mRecord.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                @Override
                public void onFinishedRecord(String audioPath) {
                    ChatFragment.this.onFinishedRecord(audioPath);
                }
            });
            addView(mRecord);
            Button picture = new Button(context);
            picture.setText("图片");
            picture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolBarAddClick();
                }
            });
            addView(picture);
            Button send = new Button(context);
            send.setText("发送");
            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSendBtnClick(edit.getText().toString());
                    edit.setText("");
                }
            });
            addView(send);
        }

        public void setRecordHide() {
            mRecord.setVisibility(View.GONE);
        }
    }
}
