package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An exam pushed to the student, while it runs: the paper's questions one page each, as the
 * homework pager shows them (handwriting for type "S", choices for the rest). The right-hand text
 * submits every page's answer in one POST as this exam's answers, then the screen closes.
 */
@SuppressLint("ValidFragment")
public class StudentExamContentFragment extends PagerFragment implements View.OnClickListener {
    private final ExmPush mExam;
    private String workIds = "";

    public StudentExamContentFragment(ExmPush exam) {
        mExam = exam;
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        setRightText(getString(R.string.button_submit));
        getRightText().setOnClickListener(this);
        WebService.getInsance(getActivity()).getExmPaperSubjects(new ObjectRequest<PushSubject, QXResponse<List<PushSubject>>>() {
            @Override
            public void onRequestStart() {
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<List<PushSubject>> response) {
                dismissLoading();
                List<PushSubject> subjects = response.getResult();
                List<PagerItemFragment> fragments = new ArrayList<PagerItemFragment>();
                for (int i = 0; i < subjects.size(); i++) {
                    PushSubject sub = subjects.get(i);
                    workIds += (i == 0 ? "" : ",") + sub.getId();
                    if (sub.getSubjectType().equals("S")) {
                        fragments.add(new HomeWorkWriteFragment(sub, "" + UUID.randomUUID(), sub.getId(), false));
                    } else {
                        fragments.add(new ELearningSubjectDoingFragmentForChoiceType(sub, i == subjects.size() - 1));
                    }
                }
                addFragment(fragments);
                setTitle(getCurrentItem() + 1 + "/" + getTotleItem());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showMessageDialog(error.getMessage());
            }
        }, "" + mExam.getPaper().getId(), "1");
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onPageSelected(int position) {
        setTitle(position + 1 + "/" + getTotleItem());
    }

    @Override
    protected boolean hasIndicator() {
        return false;
    }

    @Override
    protected boolean hasLoading() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == getRightText() && mAdapter.getCount() > 0) {
            // Fields as the homework pager sends them: choice answers keyed by subject id, files
            // "<id>#picture<n>" and "<id>#audio<n>" with n counting from 1 over the whole paper.
            RequestParams params = new RequestParams();
            int index = 1;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PagerItemFragment fg = mAdapter.getItem(i);
                if (fg instanceof ELearningSubjectDoingFragmentForChoiceType) {
                    String answer = ((ELearningSubjectDoingFragmentForChoiceType) fg).getAnswer();
                    if (answer != null) {
                        params.addBodyParameter(((ELearningSubjectDoingFragmentForChoiceType) fg).getSubject().getId() + "", answer);
                    }
                } else if (fg instanceof HomeWorkWriteFragment) {
                    long id = ((HomeWorkWriteFragment) fg).getSubject().getId();
                    List<File> answerPics = ((HomeWorkWriteFragment) fg).getPicAnswer();
                    List<File> answerAudios = ((HomeWorkWriteFragment) fg).getAudioAnswer();
                    for (int m = 0; answerPics != null && m < answerPics.size(); m++) {
                        params.addBodyParameter(id + "#picture" + index++, answerPics.get(m));
                    }
                    for (int m = 0; answerAudios != null && m < answerAudios.size(); m++) {
                        params.addBodyParameter(id + "#audio" + index++, answerAudios.get(m));
                    }
                }
            }
            params.addQueryStringParameter("examId", mExam.getId() + "");
            params.addQueryStringParameter("workIds", workIds);
            params.addQueryStringParameter("ident", App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
            new HttpUtils().send(HttpRequest.HttpMethod.POST, App.PHONE_SERVICE_ROOT + "/api/exam/submit", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog(false);
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            dismissLoadingDialog();
                            showMessageDialog(e.getExceptionCode() + msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dismissLoadingDialog();
                            QXResponse<?> response = JSON.parseObject(responseInfo.result, QXResponse.class);
                            if (response.isSuccess()) {
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.success));
                                finish();
                            } else {
                                showMessageDialog(response.getMsg());
                            }
                        }
                    });
        }
    }
}
