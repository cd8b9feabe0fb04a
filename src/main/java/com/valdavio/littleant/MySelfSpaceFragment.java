package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Users;

/**
 * A teacher's space.
 */
@SuppressLint("ValidFragment")
public class MySelfSpaceFragment extends InfoFragment {

    public MySelfSpaceFragment(Users user) {
        this(user, false);
    }

    public MySelfSpaceFragment(Users user, boolean fromContacts) {
        super(user.getName() + "的空间");
    }
}
