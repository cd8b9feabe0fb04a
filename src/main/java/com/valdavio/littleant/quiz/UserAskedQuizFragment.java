package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import com.valdavio.littleant.InfoFragment;

/**
 * The quizzes the user asked.
 */
@SuppressLint("ValidFragment")
public class UserAskedQuizFragment extends InfoFragment {

    public UserAskedQuizFragment(long userId) {
        super("我的提问");
    }
}
