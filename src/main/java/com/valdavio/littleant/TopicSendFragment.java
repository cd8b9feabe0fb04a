package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Shares a page to the topics.
 */
@SuppressLint("ValidFragment")
public class TopicSendFragment extends InfoFragment {

    public TopicSendFragment(String cover, String title, String url) {
        super("分享到话题", title, url);
    }
}
