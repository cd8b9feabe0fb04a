package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Topic;

/**
 * One topic.
 */
@SuppressLint("ValidFragment")
public class TopicDetailFragment extends InfoFragment {

    public TopicDetailFragment(Topic topic) {
        super("话题详情", topic.getContent());
    }
}
