package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The messages of a quiz.
 */
@SuppressLint("ValidFragment")
public class QuizMessagesFragment extends InfoFragment {

    public QuizMessagesFragment(long quizId) {
        super("问答消息", "提问编号：" + quizId);
    }
}
