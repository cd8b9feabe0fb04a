package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;

import java.util.List;

/**
 * The materials of a subject's knowledge point, opened as the point's materials are.
 */
@SuppressLint("ValidFragment")
public class KnowledgeCheckMaterialFragment extends KnowledgePPTAndVideoFragment {
    private final String mSubjectId;

    public KnowledgeCheckMaterialFragment(String subjectId) {
        super(null);
        mSubjectId = subjectId;
    }

    @Override
    public String getTitle(Context context) {
        return "知识点材料";
    }

    @Override
    protected void requestMaterials(ObjectRequest<Material, QXResponse<List<Material>>> request) {
        WebService.getInsance(getActivity()).getKnowledgeMaterials(request, null, mSubjectId, new Pagination());
    }
}
