package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Topic;

/**
 * Changes the voice answer to a homework topic.
 */
@SuppressLint("ValidFragment")
public class ModifyAudioHomeworkAnswerFragment extends InfoFragment {

    public ModifyAudioHomeworkAnswerFragment(Topic topic) {
        super("修改答案", topic.getContent());
    }
}
