/*
 * Shows the logged-in user's teaching plans as a paged list with pull-to-refresh, handing its list
 * and refresh views to RequestFragment, which calls requestData with a Pagination for each page.
 * Each row shows the plan's name and file type. Tapping a ppt, pdf or doc plan opens its PDF, from
 * the save folder if a copy is stored there and otherwise after downloading it there. Tapping an
 * mp4 plan hands its URL to an external video player.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.TeachPlans;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.List;

public class TeachPlansListFragment extends RequestFragment<TeachPlans> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private TeachPlansListAdapter mAdapter;

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }


    @Override
    protected void requestData(ObjectRequest<TeachPlans, QXResponse<List<TeachPlans>>> request, Pagination pagination) {
        // Sends the logged-in user's id and the requested page number, both as text, so each page
        // of results is fetched for this user.
        WebService.getInsance(getActivity()).getTeachPlansForUser(request,
                "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                "" + pagination.getPageNo());
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new TeachPlansListAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
        mListView.setOnItemClickListener(this);

        return rootView;
    }


    private class TeachPlansListAdapter extends EXBaseAdapter<TeachPlans> {
        @SuppressWarnings("ConstantConditions")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated and its holder injected only when no recycled view is passed
            // in, so the date field is hidden once per created row and stays hidden on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.student.R.layout.homowork_tongji_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            TeachPlans plan = getItem(position);
            // For example, a plan named "Unit1" with type "ppt" shows "Unit1.ppt"; every row gets
            // the same homework icon.
            holder.title.setText(plan.getColName() + "." + plan.getColFileType());
            holder.image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_homework);
            return convertView;
        }

        private class ViewHolder {
            /**
             * ViewUtils.inject in getView fills these fields from the annotated view ids.
             */
            @ViewInject(org.webrtc.R.id.title)
            private TextView title;

            @ViewInject(com.valdavio.littleant.student.R.id.date)
            private TextView date;

            @ViewInject(org.webrtc.R.id.image)
            private ImageView image;
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(com.valdavio.littleant.student.R.string.fudao_ziliao);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TeachPlans plan = mAdapter.getItem(position);
        // File types are compared case-insensitively; if a type is neither an office nor a video
        // type, the tap does nothing.
        if (isOfficeType(plan.getColFileType())) {
            // Office plans without a PDF path are ignored.
            if (plan.getPdfPath() != null) {
                String basePdf = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + plan.getPdfPath();
                String url;
                // When getColFilePname() contains neither "uploadFile/" nor "upload/", "/upload/"
                // is inserted before the PDF path. For example, a PDF path "a/b.pdf" becomes
                // ROOT/upload/a/b.pdf; otherwise it becomes ROOT/a/b.pdf.
                if (plan.getColFilePname().indexOf("uploadFile/") == -1 && plan.getColFilePname().indexOf("upload/") == -1) {
                    url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/upload/" + plan.getPdfPath();
                } else {
                    url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + plan.getPdfPath();
                }
                // The cache name is only the last segment of the PDF path, so "a/b.pdf" is stored
                // as b.pdf in the save folder, and plans whose PDFs share a file name share one
                // cached file.
                final File file = new File(App.getSaveFolder(), new File(plan.getPdfPath()).getName());
                if (file.exists()) {
                    // A stored copy is opened directly, with no download.
                    addContentFragment(new PDFViewFragment(file.getAbsolutePath()));
                } else {
                    HttpUtils utils = new HttpUtils();
                    // The download writes straight to the cache path; a failure deletes that file,
                    // so a later tap does not find a partial file and treat it as cached.
                    utils.download(url, file.getAbsolutePath(), new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            dismissLoading();
                            addContentFragment(new PDFViewFragment(responseInfo.result.getAbsolutePath()));
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            file.delete();
                            dismissLoading();
                            ToastUtils.getInstance(getActivity()).show(com.valdavio.littleant.student.R.string.load_failed);
                        }
                    });
                }
            }
        } else if (isVideoType(plan.getColFileType())) {
            // flv counts as a video type but is refused here with a toast; only mp4 is handed to a
            // player.
            if (!"mp4".equals(plan.getColFileType().toLowerCase())) {
                ToastUtils.getInstance(getActivity()).show(com.valdavio.littleant.student.R.string.only_mp4);
            } else {
                String url;
                // Applies the same URL rule as for office files, but builds from getColFilePname()
                // itself; for example, "v/c.mp4" becomes ROOT/upload/v/c.mp4.
                if (plan.getColFilePname().indexOf("uploadFile/") == -1 && plan.getColFilePname().indexOf("upload/") == -1) {
                    url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/upload/" + plan.getColFilePname();
                } else {
                    url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/" + plan.getColFilePname();
                }
                try {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(uri, "video/*");
                    startActivity(it);
                } catch (Exception e) {
                    ToastUtils.getInstance(getActivity()).show(com.valdavio.littleant.student.R.string.no_player);
                }
            }
        }

    }

    @SuppressLint("DefaultLocale")
    private boolean isOfficeType(String type) {
        // Lower-casing uses the default locale, and a null type throws here.
        String t = type.toLowerCase();
        return t.equals("ppt") || t.equals("pdf") || t.equals("doc");

    }

    @SuppressLint("DefaultLocale")
    private boolean isVideoType(String type) {
        String t = type.toLowerCase();
        return t.equals("mp4") || t.equals("flv");

    }

}
