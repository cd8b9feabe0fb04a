package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.valdavio.littleant.fragment.myspase.CheckKnowledgeSubjectFragment;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.SubjectLinearView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a test paper: a title and subjects chosen by knowledge point, created on the server.
 */
@SuppressLint("ValidFragment")
public class TeacherMakeShiJuanFragment extends PagerItemFragment implements View.OnClickListener {
    private EditText mTitle;
    private View mSelect;
    private SubjectLinearView mSubjects;

    public TeacherMakeShiJuanFragment() {
    }

    @Override
    public String getTitle(Context context) {
        return "组卷";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.make_shijuan_layout, container, false);
        mTitle = (EditText) rootView.findViewById(R.id.paper_title);
        mSelect = rootView.findViewById(R.id.select_subject);
        mSubjects = (SubjectLinearView) rootView.findViewById(R.id.subjects);
        mSelect.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText("确定");
        getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSelect) {
            final CheckKnowledgeSubjectFragment chooser = new CheckKnowledgeSubjectFragment();
            chooser.setOnCheckedDataListener(new CheckKnowledgeSubjectFragment.OnCheckedDataListener() {
                @Override
                public void OnCheckedData(List<PushSubject> lists) {
                    ArrayList<PushSubject> all = new ArrayList<PushSubject>(mSubjects.getSubjects());
                    for (PushSubject sub : lists) {
                        boolean had = false;
                        for (PushSubject s : all) {
                            had |= s.getId() == sub.getId();
                        }
                        if (!had) {
                            all.add(sub);
                        }
                    }
                    mSubjects.removeAllViews();
                    mSubjects.addSubjects(all);
                    chooser.finish();
                }
            });
            startFragment(chooser);
        } else if (v == getRightText()) {
            String title = mTitle.getText().toString().trim();
            if (title.isEmpty()) {
                ToastUtils.getInstance(getActivity()).show("请输入试卷标题");
                return;
            }
            if (mSubjects.getSubjects().isEmpty()) {
                ToastUtils.getInstance(getActivity()).show("至少选择一个题目");
                return;
            }
            String subjectIds = "";
            for (PushSubject s : mSubjects.getSubjects()) {
                subjectIds += s.getId() + ",";
            }
            WebService.getInsance(getActivity()).createExmPaper(new ObjectRequest<Long, QXResponse<Long>>() {
                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoading();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoading();
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }

                @Override
                public void onResponse(QXResponse<Long> response) {
                    super.onResponse(response);
                    dismissLoading();
                    ToastUtils.getInstance(getActivity()).show(getString(R.string.success));
                    finish();
                }
            }, App.getInstance(getActivity()).getIdent(), title, subjectIds);
        }
    }
}
