package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Users;

/**
 * The teachers the user follows.
 */
@SuppressLint("ValidFragment")
public class AttentionTeacherFragment extends InfoFragment {

    public AttentionTeacherFragment(Users user) {
        super("我的关注", user.getName());
    }
}
