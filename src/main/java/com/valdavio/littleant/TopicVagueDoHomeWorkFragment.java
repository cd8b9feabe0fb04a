package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Answers a fuzzy homework of a topic.
 */
@SuppressLint("ValidFragment")
public class TopicVagueDoHomeWorkFragment extends InfoFragment {

    public TopicVagueDoHomeWorkFragment(String id, String topicId) {
        super("作业", "话题：" + topicId);
    }
}
