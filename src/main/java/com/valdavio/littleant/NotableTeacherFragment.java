package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;

import java.util.List;

/**
 * A notable teacher's space: the teacher's live classes (NotableTeacherLiveInfoFragment) above
 * and the teacher's materials (NotableTeacherPPTFragment) below, each under its own title.
 */
@SuppressLint("ValidFragment")
public class NotableTeacherFragment extends BaseFragment {
    private final long mTeacherId;

    public NotableTeacherFragment(long teacherId) {
        mTeacherId = teacherId;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.notable_teacher_layout, container, false);
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getChildFragmentManager().beginTransaction().replace(R.id.live_layout, new NotableTeacherLiveInfoFragment() {
            @Override
            public void onActivityPrepared(Bundle savedInstanceState) {
                super.onActivityPrepared(savedInstanceState);
                WebService.getInsance(getActivity()).getTeacherLiveInfos(new ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(QXResponse<List<LiveInfo>> response) {
                        super.onResponse(response);
                        ((EXBaseAdapter<LiveInfo>) mGridView.getAdapter()).addAll(response.getResult());
                    }
                }, mTeacherId + "");
            }
        }).commitAllowingStateLoss();
        WebService.getInsance(getActivity()).getTeacherMaterials(new ObjectRequest<Material, QXResponse<List<Material>>>() {
            @Override
            public void onResponse(QXResponse<List<Material>> response) {
                super.onResponse(response);
                if (getActivity() != null) {
                    getChildFragmentManager().beginTransaction().replace(R.id.material_layout, new NotableTeacherPPTFragment(response.getResult())).commitAllowingStateLoss();
                }
            }
        }, mTeacherId + "");
    }
}
