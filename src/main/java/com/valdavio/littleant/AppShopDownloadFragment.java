/*
 * Shows the apps the logged-in user may install, fetched once from WebService by the user's uid,
 * and opens a detail screen for a tapped row. onCreateContentView must run before
 * onActivityPrepared, which uses the list view it found to attach an AppShopAdapter, register the
 * install receiver and start the request. The fetched apps are kept twice: in mAppInfoModles to
 * look up a clicked row's id, and in the adapter for display. The package-added receiver is
 * registered on the host activity in onActivityPrepared and unregistered in onDestroy, so the two
 * calls must stay paired.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.AppInfoModle;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.AppShopAdapter;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AppShopDownloadFragment extends BaseFragment implements View.OnClickListener {
    private ListView ls_app_shop;
    private LinearLayout ll_no_data_bg;
    private AppShopAdapter mAppShopAdapter;
    /**
     * Mirror of the adapter's rows; the click listener indexes it by list position, so it must
     * hold the same items in the same order as the adapter.
     */
    private List<AppInfoModle> mAppInfoModles = new ArrayList<>();
    /** Marks the row whose apk was installed and deletes the apk (AppShopAdapter). */
    private AppShopAdapter.InitApkBroadCastReceiver mInstallReceiver = new AppShopAdapter.InitApkBroadCastReceiver();

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.app_shop_download_layout, container, false);
        ls_app_shop = (ListView) rootView.findViewById(R.id.ls_app_shop);
        ll_no_data_bg = (LinearLayout) rootView.findViewById(R.id.ll_no_data_bg);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        getRightLogo().setVisibility(View.INVISIBLE);
        mAppShopAdapter = new AppShopAdapter(getActivity());
        ls_app_shop.setAdapter(mAppShopAdapter);
        // Package-added broadcasts carry the installed package as a package: URI, so the filter
        // must declare that data scheme or it matches none of them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(mInstallReceiver, filter);
        ls_app_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startFragment(new AppShopDownloadInfoFragment(mAppInfoModles.get(position).getId()));
            }
        });
        getDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mInstallReceiver);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getTitle(Context context) {
        return "应用商城";
    }

    private void getDatas() {
        // Sends the logged-in user's uid as a string; the loading view is shown when the request
        // starts and dismissed on either a response or an error.
        WebService.getInsance(getActivity()).getWhiteAppListByUserId(new ObjectRequest<AppInfoModle, QXResponse<List<AppInfoModle>>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onResponse(QXResponse<List<AppInfoModle>> response) {
                super.onResponse(response);
                dismissLoading();
                if (response != null) {
                    // A non-empty result replaces the local list, feeds the adapter and shows the
                    // list; an empty one shows the no-data background instead, and a null response
                    // leaves both views as they were.
                    if (response.getResult().size() != 0) {
                        mAppInfoModles.clear();
                        mAppInfoModles.addAll(response.getResult());
                        mAppShopAdapter.addAll(response.getResult());
                        ll_no_data_bg.setVisibility(View.GONE);
                        ls_app_shop.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_data_bg.setVisibility(View.VISIBLE);
                        ls_app_shop.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
                // A failure only shows a toast; neither the list nor the no-data view is changed.
                ToastUtils.getInstance(getActivity()).show("失败");
            }
        }, String.valueOf(App.getInstance().getLoginUsers().getColUid()));
    }
}
