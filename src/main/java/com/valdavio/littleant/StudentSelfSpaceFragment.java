package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.School;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * A student's space: avatar, name, school and classes, and the topics the student posted (listed
 * and opened as the topics tab does). Opened from the contacts (fromContacts) it offers a chat;
 * the logged-in student's own space hosts the space sections (PersonalSpaceFragment).
 */
@SuppressLint("ValidFragment")
public class StudentSelfSpaceFragment extends TopicPagerFragment {
    private final Users mUser;
    private final boolean mFromContacts;
    private ImageView mAvatar;
    private TextView mName, mSchool;
    private View mSections;

    public StudentSelfSpaceFragment(Users user) {
        this(user, false);
    }

    public StudentSelfSpaceFragment(Users user, boolean fromContacts) {
        mUser = user;
        mFromContacts = fromContacts;
    }

    @Override
    public String getTitle(Context context) {
        return mUser.getName() + "的空间";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View space = inflater.inflate(R.layout.self_space_layout, container, false);
        ((ViewGroup) space.findViewById(R.id.list_container)).addView(super.onCreateContentView(inflater, container));
        mAvatar = (ImageView) space.findViewById(R.id.avatar);
        mName = (TextView) space.findViewById(R.id.name);
        mSchool = (TextView) space.findViewById(R.id.school);
        mSections = space.findViewById(R.id.sections);
        View chat = space.findViewById(R.id.chat);
        chat.setVisibility(mFromContacts ? View.VISIBLE : View.GONE);
        chat.setOnClickListener(this);
        return space;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        if (mUser.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
            mSections.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.sections, new PersonalSpaceFragment() {
                @Override
                protected boolean hasActionBar() {
                    return false;
                }
            }).commitAllowingStateLoss();
        }
        WebService.getInsance(getActivity()).getUserSpace(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
            @Override
            public void onResponse(QXResponse<JSONObject> response) {
                Users user = response.getResult().getObject("user", Users.class);
                mName.setText(user.getName());
                App.getInstance(getActivity()).getBitmapUtils().display(mAvatar, user.getAvatar());
                School school = response.getResult().getObject("school", School.class);
                StringBuilder text = new StringBuilder(school == null ? "" : school.getName());
                for (PBClazz clazz : response.getResult().getJSONArray("clazzes").toJavaList(PBClazz.class)) {
                    text.append(text.length() == 0 ? "" : " ").append(clazz.getGrade() == null ? "" : clazz.getGrade().getName()).append(clazz.getName());
                }
                mSchool.setText(text);
            }
        }, "" + mUser.getColUid());
    }

    @Override
    protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getUserTopics(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + mUser.getColUid(), pagination);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat) {
            startFragment(new UserChatFragment(mUser));
        } else {
            super.onClick(v);
        }
    }
}
