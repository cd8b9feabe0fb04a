package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Users;

/**
 * A teacher's space: the same as a student's.
 */
@SuppressLint("ValidFragment")
public class MySelfSpaceFragment extends StudentSelfSpaceFragment {

    public MySelfSpaceFragment(Users user) {
        this(user, false);
    }

    public MySelfSpaceFragment(Users user, boolean fromContacts) {
        super(user, fromContacts);
    }
}
