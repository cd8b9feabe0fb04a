package com.valdavio.littleant;

import android.annotation.SuppressLint;

import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * The materials used in class vid.
 */
@SuppressLint("ValidFragment")
public class ResouceReviewFragment extends KnowledgePPTFragment {
    private final long mVid;

    public ResouceReviewFragment(long vid) {
        mVid = vid;
    }

    @Override
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getVclassUsedMaterials(request, mVid + "", pagination.getPageNo() + "");
    }
}
