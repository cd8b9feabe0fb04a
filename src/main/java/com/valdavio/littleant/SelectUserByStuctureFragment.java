package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users of the school's structure (from the server), or one user when single; 确定 hands them back as "users".
 */
@SuppressLint("ValidFragment")
public class SelectUserByStuctureFragment extends SelectContactsFragment {
    private final Structure mStructure;
    private final boolean mSingle;

    public SelectUserByStuctureFragment(Structure root, Structure structure, boolean single) {
        super(0);
        mStructure = structure;
        mSingle = single;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        if (mSingle) {
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public String getTitle(Context context) {
        return mStructure.getName();
    }

    @Override
    protected void loadContacts(ObjectRequest<Users, QXResponse<List<Users>>> request) {
        WebService.getInsance(getActivity()).getUsersByStructureId(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + mStructure.getId());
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
