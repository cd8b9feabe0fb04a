package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * The user's discussions: the topics the user commented on or answered, newest first, listed and
 * opened as the topics tab does.
 */
@SuppressLint("ValidFragment")
public class DiscussFragment extends TopicPagerFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.my_discussion);
    }

    @Override
    protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getDiscussTopics(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), pagination);
    }
}
