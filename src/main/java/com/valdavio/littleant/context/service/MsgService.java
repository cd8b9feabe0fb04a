/*
 * Keeps the message websocket open while a user is logged in and turns incoming server commands
 * into local message storage, notifications, badges, sounds and delivery receipts. onCreate builds
 * a ConnectedProtocol from the login user and device details, connects the shared MsgConnection
 * and registers the service as its listener. onMessage dispatches on the protocol command, and
 * most branches hand a Message to controlMessageLuoji, which dispatches a second time on the
 * Message's own command. Most handlers acknowledge with a "messageRecievedResponse" carrying the
 * message uuid when their flag is true, while onMessageList passes false and sends one batch
 * acknowledgement instead. onError stops the service through stopFromSelf, and onDestroy
 * disconnects and broadcasts "serviceOnDestroy" only for other stops.
 */
package com.valdavio.littleant.context.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.AudioUtils;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.EXAudioPlayer;
import com.valdavio.littleant.utils.ForceRebootUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ConnectedProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives websocket events as its own OnWSListener; onBind returns null, so the service is
 * started rather than bound.
 */
public class MsgService extends Service implements OnWSListener {

    /**
     * Set to true only in onError just before stopSelf; onDestroy reads it to skip the
     * "serviceOnDestroy" broadcast, so that broadcast goes out only when something other than a
     * connection error ended the service.
     */
    private boolean stopFromSelf = false;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
        // Clears any earlier registration of this service on the shared connection; it is added
        // back only after connect is issued, so with no logged-in user the service stays
        // unregistered and idle.
        MsgConnection.getInstance(getApplicationContext()).removeWSListener(this);
        LoginUser loginUsers = App.getInstance(getApplicationContext()).getLoginUsers();
        if (loginUsers != null) {
            long loginUserId = loginUsers.getColUid();
            String password = App.getInstance(getApplicationContext()).getLoginUsers().getColPasswd();
            ConnectedProtocol protocol = new ConnectedProtocol(loginUserId, password);
            // The "from" field is sent only when BaseActivity.isFuXueDaoType returns true for this
            // context.
            if(BaseActivity.isFuXueDaoType(this)){
                protocol.put("from","fuxuedao");
            }
            // machineType is "simulator" when App reports a simulator and "android" otherwise.
            if (!App.getInstance(this).isSimulator()) {
                protocol.put("machineType", "android");
            } else {
                protocol.put("machineType", "simulator");
            }
            protocol.put("machine", App.getInstance().getDeviceUUID(getApplicationContext()));
            // getVersion returns an int versionCode; joining it with "" and parsing it as a double
            // sends it as a number, so versionCode 42 goes out as 42.0 and a failed lookup as 0.0.
            protocol.put("version", Double.parseDouble(getVersion() + ""));
            // Falls back to "phone" unless both Build.BRAND and Build.MODEL are non-null and
            // non-empty; brand B with model M gives "B:M".
            String dviceName = "phone";
            String BRAND = Build.BRAND;
            String MODEL = Build.MODEL;
            if (BRAND != null && !BRAND.equals("") && MODEL != null && !MODEL.equals("")) {
                dviceName = BRAND + ":" + MODEL;
            }
            protocol.put("deviceName", dviceName);
            // Connects before the listener is added, so events are delivered to this service only
            // after the connect call has been made with the full handshake protocol.
            MsgConnection.getInstance(getApplicationContext()).connect(App.MESSAGE_WS_URL, protocol);
            Log.e("devlog", "MESSAWeGE_WS_URL:" + App.MESSAGE_WS_URL);
            MsgConnection.getInstance(getApplicationContext()).addWSListener(this);
        }

    }

    /**
     * Obtained in onCreate and read only by vibrate.
     */
    private Vibrator vibrator;

    /**
     * Returns the installed package's versionCode, or 0 if the package lookup throws; the
     * exception is only printed.
     */
    public int getVersion() {
        int verCode = 0;
        try {
            PackageManager manager = this.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            verCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        String command = protocol.getCommand();
        if (command.equals("messagerConnect")) {
            onMessagerConnected();
        } else if (command.equals("messageList")) {
            onMessageList(protocol);
        } else if (command.equals("message")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                controlMessageLuoji(message, true, protocol);
            }
        } else if (command.equals("userChangeAvatar")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                controlMessageLuoji(message, true, protocol);
            }
        } else if (command.equals("friendPraiseTopic")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                controlMessageLuoji(message, true, protocol);
            }
        } else if (command.equals("friendCommentTopic")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                controlMessageLuoji(message, true, protocol);
            }
        } else if (command.equals("redEnvelopesStatusChange")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                controlMessageLuoji(message, true, protocol);
            }
        }


        //开课通知
        else if (command.equals(MessageProtocol.Command_notify_class_opend)) {
            Message message = new Message();
            message.setCommand(MessageProtocol.Command_notify_class_opend);
            // The class-open notification is shown when the user is not in a class, or is in a
            // video class; being in a non-video class suppresses it. The raw protocol, not a
            // Message, is handed to the notification.
            if (!App.getInstance(getApplicationContext()).isInclass()||App.getInstance(getApplicationContext()).isInVideoClass()){
                NotificationUtils.notifyClassOpenNtification(getApplicationContext(), protocol);
            }
        } else if (command.equals("dissolutionChatGroup")) {
            Message message = protocol.getObject("message", Message.class);
            if (message != null) {
                controlMessageLuoji(message, true, protocol);
            }
        } else if (command.equals("message_read")) {
            // A protocol-level read receipt updates stored read state directly with isProtocol
            // true; no acknowledgement is sent for it.
            updateMessageReadState(protocol, true);
        } else if (command.equals("clear_messages")) {
            // Wipes every stored message through BusinessService; nothing is acknowledged.
            removeBussinessMessages();
        }
    }

    private void removeBussinessMessages() {
        BusinessService.getInstance(getApplicationContext()).clearAllMessages();
    }

    /**
     * Comment notifications are only shown, not stored; when acknowledging, the receipt lists just
     * this message's uuid.
     */
    private void onFriendCommentTopic(Message message, boolean sendRecieveStateToServer) {

        NotificationUtils.showMessageNotification(getApplicationContext(), message);
        if (sendRecieveStateToServer) {

            MessageProtocol pro = new MessageProtocol(
                    "messageRecievedResponse");
            List<String> uuids = new ArrayList<String>();
            uuids.add(message.getUuid());
            pro.put("uuids", uuids);
            if (uuids.size() > 0) {
                MsgConnection.getInstance(getApplicationContext()).send(pro);
            }
        }
    }

    /**
     * Same flow as onFriendCommentTopic: show the notification, then acknowledge the single uuid
     * when asked to.
     */
    private void onFriendPraiseTopic(Message message, boolean sendRecieveStateToServer) {

        NotificationUtils.showMessageNotification(getApplicationContext(), message);
        if (sendRecieveStateToServer) {

            MessageProtocol pro = new MessageProtocol(
                    "messageRecievedResponse");
            List<String> uuids = new ArrayList<String>();
            uuids.add(message.getUuid());
            pro.put("uuids", uuids);
            if (uuids.size() > 0) {
                MsgConnection.getInstance(getApplicationContext()).send(pro);
            }
        }
    }

    /**
     * For another user's avatar change, the receipt is sent first and the message content is
     * stored as that user's new avatar. When the sender is the logged-in user, only the stored
     * message's state and create time are updated, and no receipt goes out.
     */
    private void onUserChangeAvatar(Message message, boolean sendRecieveStateToServer) {
        Users users = message.getFromUser();
        if (users.getColUid() != App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
            if (sendRecieveStateToServer) {

                MessageProtocol pro = new MessageProtocol(
                        "messageRecievedResponse");
                List<String> uuids = new ArrayList<String>();
                uuids.add(message.getUuid());
                pro.put("uuids", uuids);
                if (uuids.size() > 0) {
                    MsgConnection.getInstance(getApplicationContext()).send(pro);
                }
            }
            BusinessService.getInstance(getApplicationContext()).updateUserAvatar(users.getColUid(), message.getContent());
        } else {
            BusinessService.getInstance(getApplicationContext()).updateMessageState(message.getUuid(), message.getState());
            BusinessService.getInstance(getApplicationContext()).updateMessageCreateTime(message.getUuid(), message.getCreateTime());
        }
    }

    /**
     * Stores and counts a chat message. The protocol argument is not read here;
     * sendRecieveStateToServer is true for live delivery and false when replayed from
     * onMessageList, which sends its own batch receipt.
     */
    private void onChatMessage(final Message message, final boolean sendRecieveStateToServer, JsonProtocol protocol) {

        Users users = message.getFromUser();
        // A message with no sender is dropped without being stored, notified or acknowledged.
        if (users != null) {
            if (users.getColUid() != App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
                // Messages from other users are always saved, before any notification or receipt,
                // so the stored copy exists even if sending the receipt fails.
                BusinessService.getInstance(getApplicationContext()).saveMessage(message);
                if (sendRecieveStateToServer) {

                    // Notifications appear only for live delivery, and only when the user is not
                    // in class and the message is not silent.
                    if (!App.getInstance(getApplicationContext()).isInclass() && !message.isSilence()) {
                        NotificationUtils.showMessageNotification(getApplicationContext(), message);
                    }


                    MessageProtocol pro = new MessageProtocol(
                            "messageRecievedResponse");
                    List<String> uuids = new ArrayList<String>();
                    uuids.add(message.getUuid());
                    pro.put("uuids", uuids);
                    if (uuids.size() > 0) {
                        MsgConnection.getInstance(getApplicationContext()).send(pro);
                    }
                }
                // Badge counting sits outside the acknowledgement check, so replayed list messages
                // are counted too. A showType of 1 skips the badge in both cases. Direct messages
                // (toType 1) count against the sender uid with second argument 1, and group
                // messages (toType 4) against the group id with 2, the same 2 that
                // onDissolutionChatGroup uses when removing a group's badges.
                if (message.getToType() == 1) {
                    if (message.getShowType() != 1) {
                        BadgeUtils.getInstance(getApplicationContext()).addUserMessageBadge(users.getColUid(), 1);
                        SaveBadgeUtils.getInstance(getApplicationContext()).updateBadgeCount(users.getColUid(), 1);
                    }
                } else if (message.getToType() == 4) {
                    // Group messages whose sender has utype CHAT_GROUP_INFORMER never raise a
                    // badge.
                    if (!message.getFromUser().getColUtype().equals("CHAT_GROUP_INFORMER") && message.getShowType() != 1) {
                        BadgeUtils.getInstance(getApplicationContext()).addUserMessageBadge(message.getToId(),
                                2);
                        SaveBadgeUtils.getInstance(getApplicationContext()).updateBadgeCount(message.getToId(),
                                2);
                    }
                }
            } else {
                // For the logged-in user's own messages, saveOrUpdateMessage decides between
                // insert and update. The receipt is sent only from onCreate, when a new record is
                // made, and onUpdate does nothing, so an existing row is never acknowledged again.
                // MsgService.this is needed inside the anonymous listener.
                BusinessService.getInstance(getApplicationContext()).saveOrUpdateMessage(message, new BusinessService.OnMessageCreateOrUpdateListener() {

                    @Override
                    public void onUpdate() {
                    }

                    @Override
                    public void onCreate() {

                        if (sendRecieveStateToServer) {
                            MessageProtocol pro = new MessageProtocol(
                                    "messageRecievedResponse");
                            List<String> uuids = new ArrayList<String>();
                            uuids.add(message.getUuid());
                            pro.put("uuids", uuids);
                            if (uuids.size() > 0) {
                                MsgConnection.getInstance(
                                        MsgService.this.getApplicationContext()).send(pro);
                            }
                        }
                    }
                });
            }

        }

    }

    /**
     * Second dispatch, keyed on Message.getCommand. robot_tip and unknown commands are dropped
     * without a receipt. retractMessage, user_punished and both delete commands also send no
     * receipt.
     */
    private void controlMessageLuoji(Message message, boolean sendRecieveStateToServer, JsonProtocol protocol) {
        if (message.getCommand().equals("robot_tip")) {
            // robot tips are ignored
        } else if (message.getCommand().equals("message")) {
            onChatMessage(message, sendRecieveStateToServer, protocol);
        } else if (message.getCommand().equals("userChangeAvatar")) {
            onUserChangeAvatar(message, sendRecieveStateToServer);
        } else if (message.getCommand().equals("redEnvelopesStatusChange")) {
            onRedEnvelopesStatusChanged(message, sendRecieveStateToServer);
        } else if (message.getCommand().equals("friendCommentTopic")) {
            onFriendCommentTopic(message, sendRecieveStateToServer);
        } else if (message.getCommand().equals("friendPraiseTopic")) {
            onFriendPraiseTopic(message, sendRecieveStateToServer);
        } else if (message.getCommand().equals("retractMessage")) {
            // The content holds the identifier passed to deleteMessage(String); a null content
            // deletes nothing.
            String content = message.getContent();
            if (content != null) {
                BusinessService.getInstance(getApplicationContext()).deleteMessage(content);
            }
        } else if (message.getCommand().equals("message_read")) {
            // The content is itself a serialized JsonProtocol. It is acknowledged first, then
            // parsed and applied through updateMessageReadState with isProtocol false, the same
            // path a protocol-level message_read takes.
            String content = message.getContent();
            if (sendRecieveStateToServer) {

                MessageProtocol pro = new MessageProtocol(
                        "messageRecievedResponse");
                List<String> uuids = new ArrayList<String>();
                uuids.add(message.getUuid());
                pro.put("uuids", uuids);
                if (uuids.size() > 0) {
                    MsgConnection.getInstance(getApplicationContext()).send(pro);
                }
            }
            if (content != null) {
                JsonProtocol jsonProtocol = JSONObject.parseObject(content, JsonProtocol.class);
                if (jsonProtocol != null) {
                    updateMessageReadState(jsonProtocol, false);
                }
            }
        } else if (message.getCommand().equals("user_punished")) {
            // The content is a JSON object with punishedUserId; that user's messages are deleted,
            // and then both the saved and the displayed badge counts are cleared entirely, not
            // just that user's.
            String content = message.getContent();
            JSONObject jsonObject = JSONObject.parseObject(content, JSONObject.class);
            long punishedUserId = jsonObject.getLong("punishedUserId");
            BusinessService.getInstance(getApplicationContext()).deleteMessage(punishedUserId);
            SaveBadgeUtils.getInstance(getApplicationContext()).clearBadgeCount();
            BadgeUtils.getInstance(getApplicationContext()).clearMessageBadge();
        } else if (message.getCommand().equals("dissolutionChatGroup")) {
            onDissolutionChatGroup(message, sendRecieveStateToServer);
        } else if (message.getCommand().equals("biu_message")) {
            // The receipt goes out before the Biu content is parsed, so a Biu without a user is
            // still acknowledged even though nothing else happens.
            if (sendRecieveStateToServer) {
                MessageProtocol pro = new MessageProtocol(
                        "messageRecievedResponse");
                List<String> uuids = new ArrayList<String>();
                uuids.add(message.getUuid());
                pro.put("uuids", uuids);
                if (uuids.size() > 0) {
                    MsgConnection.getInstance(getApplicationContext()).send(pro);
                }
            }
            // The Biu's id is recorded on the stored message named by its messageUUID. A ding
            // notification follows unless the message is silent. Only a Biu from another user adds
            // a saved badge keyed by the Biu id with 3, and plays the sound unless the message
            // prompt setting is MESSAGE_PROMPT_CLOSE.
            Biu biu = JSONObject.parseObject(message.getContent(), Biu.class);
            if (biu != null && biu.getUser() != null) {
                BusinessService.getInstance(getApplicationContext())
                        .updateMessageBiuId(biu.getMessageUUID(), biu.getId());
                if (!message.isSilence()) {
                    NotificationUtils.notificationDing(getApplicationContext(), biu);
                }
                if (biu.getUser().getColUid() !=
                        App.getInstance(getApplicationContext()).getLoginUsers().getColUid()) {
                    SaveBadgeUtils.getInstance(getApplicationContext())
                            .updateBadgeCount(biu.getId(), 3);
                    if (App.getInstance(App.getContext()).getMessagePrompt() !=
                            App.MESSAGE_PROMPT_CLOSE) {
                        playBiuVoice();
                    }
                }
            }
        } else if (message.getCommand().equals("COMMAND_DELETE_RECENT_MESSAGE")) {
            // The content is a JSON array of messages, and a null or empty array returns
            // immediately. toType 1 entries with both users clear that conversation through
            // deleteMessageUser. toType 4 entries with a chat group clear that group's messages by
            // id. Entries of other types are skipped.
            String content = message.getContent();
            List<Message> messages = null;
            messages = JSONObject.parseArray(content, Message.class);
            if (messages == null || messages.size() == 0) {
                return;
            }
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getToType() == 1) {
                    if (messages.get(i).getFromUser() != null &&
                            messages.get(i).getToUser() != null) {
                        BusinessService.getInstance(getApplicationContext()).deleteMessageUser(messages.get(i));
                    }
                } else if (messages.get(i).getToType() == 4) {
                    if (messages.get(i).getToChatGroup() != null) {
                        BusinessService.getInstance(getApplicationContext()).deleteChatGroupMessage(messages.get(i).getToChatGroup().getChatGroupId());
                    }
                }
            }
        }
        //删除单个消息
        else if (message.getCommand().equals("COMMAND_DELETE_RECORD_MESSAGE")) {
            // Deletes each listed message record individually; a null or empty array returns with
            // no change.
            String content = message.getContent();
            List<Message> messages = null;
            messages = JSONObject.parseArray(content, Message.class);
            if (messages == null || messages.size() == 0) {
                return;
            }
            for (int i = 0; i < messages.size(); i++) {
                BusinessService.getInstance(getApplicationContext()).deleteMessage(messages.get(i));
            }
        }
    }

    /**
     * Both counts and the message are read from the same protocol. isProtocol only affects the
     * debug log, so live protocol receipts and receipts embedded in a Message update storage
     * identically, keyed by the message uuid.
     */
    public void updateMessageReadState(JsonProtocol protocol, boolean isProtocol) {
        int readState = protocol.getObject("readState", Integer.class);
        int readUserCount = protocol.getObject("readUserCount", Integer.class);
        Message message = protocol.getObject("message", Message.class);
        if (message != null) {
            Log.d("xgw2", "未读消息:::::::::" + message.getUuid() + isProtocol);
            BusinessService.getInstance(getApplicationContext()).updateMessageReadState(message.getUuid(), readState, readUserCount);
        }
    }

    /**
     * Plays the chat sound once through AudioUtils with empty callbacks; onMessageList calls it at
     * most once per received list.
     */
    private void playChatVoice() {
        AudioUtils.getInstance().startPlay(this.getApplicationContext(), R.raw.chat_voice, new AudioUtils.AudioPlayListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Plays the ding sound for Biu messages with empty callbacks; the caller checks the prompt
     * setting first.
     */
    private void playBiuVoice() {
        AudioUtils.getInstance().startPlay(this.getApplicationContext(), R.raw.ding_voice, new AudioUtils.AudioPlayListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });


    }

    /**
     * The content is a JSON ChatGroup. The group is deleted and its badges removed with 2 in both
     * BadgeUtils and SaveBadgeUtils before the receipt is sent. A null message or content returns
     * with no receipt.
     */
    private void onDissolutionChatGroup(Message message, boolean sendRecieveStateToServer) {
        if (message == null || message.getContent() == null)
            return;
        String content = message.getContent();
        ChatGroup chatGroup = JSON.parseObject(content, ChatGroup.class);
        long chatGroupId = chatGroup.getChatGroupId();
        BusinessService.getInstance(getApplicationContext()).deleteChatGroup(chatGroupId);
        BadgeUtils.getInstance(getApplicationContext()).removeUserMessageBadge(chatGroupId, 2);
        SaveBadgeUtils.getInstance(getApplicationContext()).removeBadgeCount(chatGroupId, 2);
        if (sendRecieveStateToServer) {
            MessageProtocol pro = new MessageProtocol(
                    "messageRecievedResponse");
            List<String> uuids = new ArrayList<String>();
            uuids.add(message.getUuid());
            pro.put("uuids", uuids);
            if (uuids.size() > 0) {
                MsgConnection.getInstance(getApplicationContext()).send(pro);
            }
        }
    }

    /**
     * Updates the stored red envelope's status, looked up by the envelope's own uuid, while the
     * receipt uses the message uuid. A message without envelope data changes nothing and is not
     * acknowledged.
     */
    private void onRedEnvelopesStatusChanged(Message message, boolean sendRecievedToServer) {
        if (message != null) {
            RedEnvelopes redEnvelopes = message.getRedEnvelopes();
            if (redEnvelopes != null) {
                BusinessService.getInstance(getApplicationContext()).updateRedEnvelopesState(redEnvelopes.getUuid(), redEnvelopes.getStatus());
                if (sendRecievedToServer) {
                    MessageProtocol pro = new MessageProtocol(
                            "messageRecievedResponse");
                    List<String> uuids = new ArrayList<String>();
                    uuids.add(message.getUuid());
                    pro.put("uuids", uuids);
                    if (uuids.size() > 0) {
                        MsgConnection.getInstance(getApplicationContext()).send(pro);
                    }
                }
            }
        }
    }

    /**
     * Handles the batch of messages delivered after connecting. The contacts request is sent
     * first, even when the list turns out to be empty.
     */
    private void onMessageList(JsonProtocol protocol) {
        BusinessService.getInstance(getApplicationContext()).getUserContacts(new ObjectRequest<>());

        List<Message> unreadMessages = protocol.getArray("messages", Message.class);
        if (unreadMessages == null || unreadMessages.size() == 0) {

            return;
        }
        if (unreadMessages != null && unreadMessages.size() != 0) {
            // Only the first entry decides the sound: it plays once if that entry is a chat
            // message, the user is not in class and prompts are not closed, so a list of ten chats
            // still plays one sound.
            if (unreadMessages.get(0) != null && unreadMessages.get(0).getCommand().equals("message") && !App.getInstance(getApplicationContext()).isInclass() && App.getInstance(App.getContext()).getMessagePrompt() != App.MESSAGE_PROMPT_CLOSE) {
                playChatVoice();
            }
        }
        for (Message message : unreadMessages) {
            if (message != null) {
                // Each message is processed with acknowledgement off; a single receipt follows for
                // the whole list.
                controlMessageLuoji(message, false, protocol);
            }
        }
        MessageProtocol pro = new MessageProtocol(
                "messageRecievedResponse");
        List<String> uuids = new ArrayList<String>();
        // Collects every non-null uuid, so a list of three with one null entry sends one receipt
        // with two uuids.
        for (Message msg : unreadMessages) {
            if (msg != null) {
                uuids.add(msg.getUuid());
            }
        }
        pro.put("uuids", uuids);
        if (uuids.size() > 0) {
            MsgConnection.getInstance(getApplicationContext()).send(pro);
        }
    }

    /**
     * On "messagerConnect" the token check is sent first, then pending outgoing messages are
     * resent on the same connection.
     */
    private void onMessagerConnected() {
        validateAccessToken();
        reSendMessageOfSendingState();
    }

    /**
     * Sends the stored password under "validateAccessToken"; when no user is logged in nothing is
     * sent.
     */
    private void validateAccessToken() {
        LoginUser user = App.getInstance(getApplicationContext()).getLoginUsers();
        if (user == null) {
            return;
        }
        MessageProtocol protocol = new MessageProtocol(
                "validateAccessToken");
        protocol.put("password", user.getColPasswd());
        MsgConnection.getInstance(getApplicationContext()).send(protocol);
    }

    private void reSendMessageOfSendingState() {
        // Loads stored messages by calling getMessagesByState with 0 and resends each under its
        // own stored command. Attachment type 1 goes as ImageMessageProtocol, type 2 as
        // AudioMessageProtocol, and no attachment as MessageProtocol. A message whose attachment
        // has any other type is not resent.
        BusinessService.getInstance(getApplicationContext()).getMessagesByState(new ObjectRequest<Message, QXResponse<List<Message>>>() {

            @Override
            public void onResponse(QXResponse<List<Message>> response) {
                List<Message> messages = response.getResult();
                if (messages != null && messages.size() > 0) {
                    for (Message msg : messages) {
                        MessageAttachMent attachMent = msg.getAttachment();
                        if (attachMent != null) {

                            if (attachMent.getType() == 1) {
                                ImageMessageProtocol pt = new ImageMessageProtocol(
                                        msg.getCommand());
                                pt.put("message", msg);
                                MsgConnection.getInstance(MsgService.this.getApplicationContext()).send(pt, false);
                            } else if (attachMent.getType() == 2) {
                                AudioMessageProtocol pt = new AudioMessageProtocol(
                                        msg.getCommand());
                                pt.put("message", msg);
                                MsgConnection.getInstance(MsgService.this.getApplicationContext()).send(pt, false);
                            }
                        } else {
                            MessageProtocol pt = new MessageProtocol(
                                    msg.getCommand());
                            pt.put("message", msg);
                            MsgConnection.getInstance(MsgService.this.getApplicationContext()).send(pt, false);
                        }
                    }
                }
            }
        }, 0);

    }

    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {
        // Flags a forced reboot, marks the stop as self-initiated and stops the service;
        // stopFromSelf must be set before stopSelf so that onDestroy sees it.
        ForceRebootUtils.getInstance(getApplicationContext()).setForceReboot(true);
        stopFromSelf = true;
        stopSelf();
    }

    @Override
    public void onConnect(boolean isReconnet) {

    }

    /**
     * 短促震动两次
     */
    private void vibrate() {
        // Vibrator patterns alternate off and on durations starting with off, and -1 means no
        // repeat, so this waits 100 ms, buzzes 280 ms, waits 100 ms and buzzes 280 ms once.
        long pattern[] = {100, 280, 100, 280};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public void onClose() {

    }

    @TargetApi(5)
    @Override
    public void onDestroy() {
        // Stops audio playback, closes the socket and unregisters this listener. Only when the
        // stop did not come from onError is "serviceOnDestroy" broadcast to other components.
        super.onDestroy();
        EXAudioPlayer.getInstance().stopPlay();
        MsgConnection.getInstance(getApplicationContext()).disconnect();
        MsgConnection.getInstance(getApplicationContext()).removeWSListener(this);
        if (!stopFromSelf) {
            BroadCastConnection.getInstance(getApplication()).sendBroadCast(new JsonProtocol("serviceOnDestroy"));
        }
    }
}
