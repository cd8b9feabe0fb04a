package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Users;

/**
 * The user's collection.
 */
@SuppressLint("ValidFragment")
public class CollectFragment extends InfoFragment {

    public CollectFragment(Users user) {
        super("我的收藏", user.getName());
    }
}
