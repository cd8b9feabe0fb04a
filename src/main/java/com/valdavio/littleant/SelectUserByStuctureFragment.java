package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;

import java.util.ArrayList;

/**
 * Picks users of the school's structure; 确定 hands them back as "users".
 */
@SuppressLint("ValidFragment")
public class SelectUserByStuctureFragment extends SelectContactsFragment {
    private final Structure mStructure;

    public SelectUserByStuctureFragment(Structure root, Structure structure, boolean single) {
        super(0);
        mStructure = structure;
    }

    @Override
    public String getTitle(Context context) {
        return mStructure.getName();
    }

    @Override
    protected Bundle result(ArrayList<ShareUser> chosen) {
        ArrayList<Users> users = new ArrayList<>();
        for (ShareUser user : chosen) {
            users.add(user.getUser());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", users);
        return bundle;
    }
}
