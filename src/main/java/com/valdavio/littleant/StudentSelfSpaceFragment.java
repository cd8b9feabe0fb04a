package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.Users;

/**
 * A student's space.
 */
@SuppressLint("ValidFragment")
public class StudentSelfSpaceFragment extends InfoFragment {

    public StudentSelfSpaceFragment(Users user) {
        this(user, false);
    }

    public StudentSelfSpaceFragment(Users user, boolean fromContacts) {
        super(user.getName() + "的空间");
    }
}
