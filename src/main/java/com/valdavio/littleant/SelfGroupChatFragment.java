package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The group chats the user is in.
 */
@SuppressLint("ValidFragment")
public class SelfGroupChatFragment extends InfoFragment {

    public SelfGroupChatFragment() {
        super("我的群聊");
    }
}
