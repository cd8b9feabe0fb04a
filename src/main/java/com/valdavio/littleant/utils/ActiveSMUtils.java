package com.valdavio.littleant.utils;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Activation on the managed Samsung tablets: the app is made device administrator (result to
 * MainActivity's request code 20), then the vendor's enterprise license is activated with the key
 * in the manifest meta-data "knox_license_key"; the vendor answers with a license status broadcast.
 */
public class ActiveSMUtils {
    private static final int REQUEST_CODE_MANAGER = 20;
    private final Activity mActivity;

    private ActiveSMUtils(Activity activity) {
        mActivity = activity;
    }

    public static ActiveSMUtils getInstance(Activity activity) {
        return new ActiveSMUtils(activity);
    }

    public void activateManager() {
        ComponentName admin = new ComponentName(mActivity, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) mActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.isAdminActive(admin)) {
            ELicenseActivate();
            return;
        }
        mActivity.startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活设备管理器以使用平板管控功能"), REQUEST_CODE_MANAGER);
    }

    public void ELicenseActivate() {
        try {
            String key = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("knox_license_key");
            Class<?> c = Class.forName("android.app.enterprise.license.EnterpriseLicenseManager");
            Object manager = c.getMethod("getInstance", Context.class).invoke(null, mActivity);
            c.getMethod("activateLicense", String.class).invoke(manager, key);
        } catch (Exception e) {
            Log.w("ActiveSMUtils", "license activation not available: " + e);
        }
    }

    /** Handles the vendor's license status broadcast. */
    public void activeResult(Intent intent) {
        String status = intent.getStringExtra("edm.intent.extra.license.status");
        if ("success".equals(status)) ToastUtils.getInstance(mActivity).show("授权激活成功");
        else ToastUtils.getInstance(mActivity).show("授权激活失败:" + intent.getIntExtra("edm.intent.extra.license.errorcode", -1));
    }

    public static class AdminReceiver extends DeviceAdminReceiver {
    }
}
