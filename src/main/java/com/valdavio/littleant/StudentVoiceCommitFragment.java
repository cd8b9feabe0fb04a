package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Topic;

/**
 * Answers a topic by voice; onPublishSuccess tells the caller.
 */
@SuppressLint("ValidFragment")
public class StudentVoiceCommitFragment extends InfoFragment {

    public StudentVoiceCommitFragment(Topic topic) {
        super("语音作答", topic.getContent());
    }

    public void onPublishSuccess() {
    }
}
