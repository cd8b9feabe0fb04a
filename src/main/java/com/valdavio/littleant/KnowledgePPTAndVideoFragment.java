package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valdavio.littleant.activity.ClassCardNewPLVideoPlayActivity;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The slides, videos and PDFs of a knowledge point, from the server, in the materials grid. A video opens in the
 * video player, a PDF in PDFViewFragment, anything else in the material's page.
 */
@SuppressLint("ValidFragment")
public class KnowledgePPTAndVideoFragment extends NotableTeacherPPTFragment {
    private final KnowledgePoint mPoint;
    private final List<Material> mMaterials;

    public KnowledgePPTAndVideoFragment(KnowledgePoint point) {
        this(point, new ArrayList<Material>());
    }

    private KnowledgePPTAndVideoFragment(KnowledgePoint point, List<Material> materials) {
        super(materials);
        mPoint = point;
        mMaterials = materials;
    }

    @Override
    public String getTitle(Context context) {
        return "知识点资源";
    }

    protected void requestMaterials(ObjectRequest<Material, QXResponse<List<Material>>> request) {
        WebService.getInsance(getActivity()).getKnowledgeMaterials(request, mPoint.getId() + "", null, new Pagination());
    }

    /** The grid shows the list it is given when prepared, so it is prepared once the materials are here. */
    @Override
    public void onActivityPrepared(final Bundle savedInstanceState) {
        showLoading();
        requestMaterials(new ObjectRequest<Material, QXResponse<List<Material>>>() {
            @Override
            public void onResponse(QXResponse<List<Material>> response) {
                dismissLoading();
                if (getActivity() == null) {
                    return;
                }
                mMaterials.addAll(response.getResult());
                KnowledgePPTAndVideoFragment.super.onActivityPrepared(savedInstanceState);
                if (mMaterials.isEmpty()) {
                    showEmptyView();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                if (getActivity() != null) {
                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Material material = (Material) parent.getItemAtPosition(position);
        String path = material.getAttachements() == null || material.getAttachements().isEmpty() ? "" : material.getAttachements().get(0).getPath();
        if (path.toLowerCase().endsWith(".mp4")) {
            // As the page's startPlayer opens a video.
            Intent intent = new Intent(getActivity(), ClassCardNewPLVideoPlayActivity.class);
            intent.putExtra("videopath", path);
            intent.putExtra("isClick", true);
            startActivity(intent);
        } else if (path.toLowerCase().endsWith(".pdf")) {
            // As a teaching plan's PDF opens: downloaded once into the save folder.
            final File file = new File(App.getSaveFolder(), new File(path).getName());
            if (file.exists() && file.length() > 0) {
                startFragment(new PDFViewFragment(file.getAbsolutePath()));
                return;
            }
            new HttpUtils().download(path, file.getAbsolutePath(), new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissLoading();
                    startFragment(new PDFViewFragment(responseInfo.result.getAbsolutePath()));
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    file.delete();
                    dismissLoading();
                    ToastUtils.getInstance(getActivity()).show(R.string.load_failed);
                }
            });
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
