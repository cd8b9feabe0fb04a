/*
 * Shows one app's details, namely icon, name, introduction, version and package name, fetched from
 * WebService by the app id passed to the constructor. onCreateContentView finds the views and
 * onActivityPrepared then starts the request, so the views exist before any response fills them.
 * The loading view stays up from request start until a response or error arrives.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.AppInfoModle;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.GlideUtils;
import com.valdavio.littleant.utils.ToastUtils;

public class AppShopDownloadInfoFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_app_icon;
    private TextView tv_app_name, tv_app_info, tv_app_version, tv_app_Package;
    /**
     * The only constructor overwrites this default with the caller's id, which is sent unchanged
     * to findWhiteAppById.
     */
    private String appId = "-1";

    /**
     * Package-private; AppShopDownloadFragment creates it with the id of the tapped row.
     */
    AppShopDownloadInfoFragment(String appId) {
        this.appId = appId;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.app_shop_download_info_layout, container, false);
        iv_app_icon = (ImageView) rootView.findViewById(R.id.iv_app_icon);
        tv_app_name = (TextView) rootView.findViewById(R.id.tv_app_name);
        tv_app_info = (TextView) rootView.findViewById(R.id.tv_app_info);
        tv_app_version = (TextView) rootView.findViewById(R.id.tv_app_version);
        tv_app_Package = (TextView) rootView.findViewById(R.id.tv_app_Package);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getRightLogo().setVisibility(View.INVISIBLE);
        getDatas();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getTitle(Context context) {
        return "应用详情";
    }

    private void getDatas() {
        WebService.getInsance(getActivity()).findWhiteAppById(new ObjectRequest<AppInfoModle, QXResponse<AppInfoModle>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<AppInfoModle> response) {
                super.onResponse(response);
                dismissLoading();
                if (response != null) {
                    // Only the response is null-checked, not its result, so a non-null response
                    // must carry an app for the fields below to be filled.
                    AppInfoModle appInfoModle = response.getResult();
                    GlideUtils.loadImg(getActivity(), appInfoModle.getIcon(), iv_app_icon);
                    tv_app_name.setText(appInfoModle.getName());
                    tv_app_info.setText(appInfoModle.getIntroduction());
                    // Version and package lines get fixed label prefixes; a version number of 1.2
                    // is shown as the label followed by v1.2.
                    tv_app_version.setText("版本号：v" + appInfoModle.getVersionNumber());
                    tv_app_Package.setText("包名：" + appInfoModle.getPackageName());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
                // On failure the fields keep their layout defaults and only a toast is shown.
                ToastUtils.getInstance(getActivity()).show("失败");
            }
        }, appId);
    }
}
