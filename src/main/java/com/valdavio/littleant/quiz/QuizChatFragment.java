package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valdavio.littleant.UserChatFragment;
import com.valdavio.littleant.modle.Quiz;

/**
 * Chat with the user of a quiz about it, under the quiz's description.
 */
@SuppressLint("ValidFragment")
public class QuizChatFragment extends UserChatFragment {
    private final Quiz mQuiz;

    public QuizChatFragment(Quiz quiz) {
        super(quiz.getUser());
        mQuiz = quiz;
    }

    @Override
    public String getTitle(Context context) {
        return mQuiz.getDescription();
    }
}
