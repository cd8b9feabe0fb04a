/*
 * Saves edited handout pages in three steps. A background task redraws each non-empty SVG file on
 * the inherited drawing helper and snapshots it to a bitmap. The bitmaps then go out in one
 * multipart POST, and the server's reply string is registered through
 * WebService.addHandOutNoteList with the handout id, the logged-in user's colUid and a flag
 * derived from mKongbai. A loading dialog shows from rendering until the upload fails or the note
 * request answers; a successful save finishes the screen.
 */
package com.valdavio.littleant;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassEditPPTFragment extends HomeworkHandsWriteFragment {

    /**
     * Set when the upload starts and cleared when it fails.
     */
    private boolean pushing = false;
    private long handoutId;
    /**
     * Chooses the flag sent with the note list: "0" when true, "1" when false.
     */
    private boolean mKongbai;

    /**
     * Leaves handoutId at 0 and mKongbai false.
     */
    public ClassEditPPTFragment(String des, long pptId, boolean newQuest) {
        super(des, pptId, newQuest);
    }

    public ClassEditPPTFragment(String des, long pptId, boolean newQuest, boolean isKongbai, long handoutId) {
        super(des, pptId, newQuest);
        this.handoutId = handoutId;
        this.mKongbai = isKongbai;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Hides the inherited mSeeSubject view, which this screen does not use.
        mSeeSubject.setVisibility(View.GONE);
    }

    @Override
    protected void exportImagesBySvgs() {
        App.getInstance(getActivity()).finishApplication();
        new ExAsyncTask<List<Bitmap>>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            ;

            @Override
            public List<Bitmap> doInBackground() {
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                // With no SVG files the list stays empty and push falls back to a snapshot of the
                // current drawing.
                if (mSvgFiles.size() > 0) {
                    for (File file : mSvgFiles) {
                        // Zero-length files are skipped, so they add no page.
                        if (file.length() != 0) {
                            // Clearing first keeps strokes from the previous file out of this
                            // snapshot.
                            mHelper.eraseView();//进入转换前将之前的缓存移除
                            mHelper.loadFromFile(file.getAbsolutePath());//加载缓存文件
                            try {
                                // Waits 600 ms per file when there are several files, or 1000 ms
                                // for a single file, before the snapshot.
                                Thread.sleep(mSvgFiles.size() > 1 ? 600 : 1000);
                            } catch (InterruptedException e) {

                            }
                            Bitmap bitmap = mHelper.snapshot();//截屏
                            bitmaps.add(bitmap);
                        }
                    }
                }
                return bitmaps;
            }

            ;

            @Override
            public void onPostExecute(List<Bitmap> bitmaps) {
                super.onPostExecute(bitmaps);
                push(bitmaps);
            }

            ;


        }.execute();
    }

    private void push(final List<Bitmap> bitmaps) {
        // If no file produced a bitmap, the current drawing is snapshotted so at least one image
        // is uploaded.
        if (bitmaps.size() == 0) {
            bitmaps.add(mHelper.snapshot());
        }
        new ExAsyncTask<OrderRequestParams>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            ;

            @Override
            public OrderRequestParams doInBackground() {
                OrderRequestParams params = new OrderRequestParams();
                // Parts are numbered by position, e.g. two bitmaps give file0, fileFileName0,
                // file1, fileFileName1.
                for (int i = 0; i < bitmaps.size(); i++) {
                    // Android can compress to WEBP from API level 14 on; older devices fall back
                    // to the default stream and a .jpg name.
                    if (Build.VERSION.SDK_INT >= 14) {
                        // WEBP at quality 10 keeps the upload small.
                        InputStream in = ImageUtils.bitmap2InputStream(bitmaps.get(i), Bitmap.CompressFormat.WEBP, 10);
                        try {
                            // The part length is taken from available() on the freshly built
                            // stream; if that throws, the part is skipped but its name parameter
                            // is still added.
                            params.addBodyParameter("file" + i, in, in.available(), "123.webp");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.webp");
                    } else {
                        InputStream in = ImageUtils.bitmap2InputStream(bitmaps.get(i));
                        try {
                            params.addBodyParameter("file" + i, in, in.available(), "123.jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName" + i, "123.jpg");
                    }
                }

                return params;
            }

            ;

            @Override
            public void onPostExecute(OrderRequestParams params) {
                // Sent from onPostExecute, after the background work has built the parameters.
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        App.UPLOAD_URL_NEW,
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                pushing = true;
                            }

                            @Override
                            public void onFailure(HttpException erro, String message) {
                                pushing = false;
                                dismissLoadingDialog();
                                ToastUtils.getInstance(getActivity()).show(message);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> res) {
                                // The raw response body is passed on unchanged as the paths
                                // argument.
                                final String paths = res.result;
                                String s = mKongbai ? "0" : "1";
                                WebService.getInsance(getActivity()).addHandOutNoteList(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                    }

                                    @Override
                                    public void onResponse(QXResponse<Boolean> response) {
                                        super.onResponse(response);
                                        // The dialog is dismissed whatever the response holds,
                                        // then the screen finishes.
                                        dismissLoadingDialog();
                                        finish();
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                        // On a failed note request the screen stays open so the
                                        // user can save again.
                                        ToastUtils.getInstance(getActivity()).show("保存失败，请重试");
                                    }
                                }, handoutId + "", App.getInstance(getActivity()).getLoginUsers().getColUid() + ""
                                        , paths, s);
                            }

                        });
            }

            ;
        }.execute();

    }
}
