/*
 * Lists downloadable apps, each row showing icon, name, introduction, version and an install
 * button whose label depends on whether the package is already on the device. Clicking install
 * stores the row's holder in the static mholder and downloads the APK into App.getSaveFolder() as
 * packageName.apk behind a progress dialog. When the download succeeds, the system installer is
 * launched and the file path is kept in the static localpath. InitApkBroadCastReceiver later
 * matches a package-added broadcast against localpath and mholder to mark that row installed,
 * remove the downloaded file and clear both fields. The button's tag carries the row's package
 * name so the receiver can check that the remembered holder still shows that app.
 */
package com.valdavio.littleant.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.AppInfoModle;
import com.valdavio.littleant.utils.GlideUtils;
import com.valdavio.littleant.utils.comm;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 功能描述: 应用商店
 */

public class AppShopAdapter extends EXBaseAdapter<AppInfoModle> {


    private Activity mContext;
    private List<PackageInfo> listPinfo;

    /**
     * Path of the last APK handed to the installer; static so InitApkBroadCastReceiver can read
     * it, and reset to null once the matching package has been added.
     */
    private static String localpath;

    public AppShopAdapter(Activity c) {
        mContext = c;
        listPinfo = mContext.getPackageManager().getInstalledPackages(0);
    }

    private class ViewHolder {
        ImageView iv_app_icon;
        TextView tv_app_name;
        TextView tv_app_info;
        TextView tv_app_version;
        Button bt_install;
    }

    /**
     * Holder of the row whose install button was last clicked; the receiver updates its button
     * when that package is added, so it must be dropped whenever its recycled view moves on to
     * another package.
     */
    private static ViewHolder mholder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_shop_list_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.tv_app_info = (TextView) convertView.findViewById(R.id.tv_app_info);
            holder.tv_app_version = (TextView) convertView.findViewById(R.id.tv_app_version);
            holder.bt_install = (Button) convertView.findViewById(R.id.bt_install);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final AppInfoModle appInfoModle = getItem(position);
        // Recycling check: this holder is the remembered one but its button tag names a different
        // package from the item now being bound, so the pending install no longer belongs to this
        // row and the reference is cleared before the tag is overwritten.
        if (holder == mholder && !appInfoModle.getPackageName().equals(holder.bt_install.getTag())) {
            mholder = null;
        }
        holder.bt_install.setTag(appInfoModle.getPackageName());
        // Installed packages are queried again on every bind so an app installed after
        // construction shows as installed when its row is redrawn.
        listPinfo = mContext.getPackageManager().getInstalledPackages(0);
        GlideUtils.loadImg(mContext, appInfoModle.getIcon(), holder.iv_app_icon);
        holder.tv_app_name.setText(appInfoModle.getName());
        holder.tv_app_info.setText("简介：" + appInfoModle.getIntroduction());
        holder.tv_app_version.setText("版本号：" + appInfoModle.getVersionNumber() );
        // tag stays true only if no installed package has the item's package name, which selects
        // the install branch below.
        boolean tag = true;
        for (PackageInfo p : listPinfo) {
            if (p.applicationInfo.packageName.equals(appInfoModle.getPackageName())) {
                tag = false;
                break;
            }
        }
        if (tag) {
            holder.bt_install.setText("安装");
            holder.bt_install.setBackgroundColor(Color.parseColor("#3672ED"));
            holder.bt_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered before the download starts so the receiver can find this row once
                    // the install finishes.
                    mholder = holder;
                    downloadNewApk(mContext, appInfoModle.getDownloadAddress(), appInfoModle.getPackageName());
                }
            });
        } else {
            holder.bt_install.setText("已安装");
            holder.bt_install.setBackgroundColor(Color.parseColor("#B5B5B5"));
            // An empty listener replaces any install listener the recycled view may still carry,
            // so an installed row's button does nothing.
            holder.bt_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return convertView;
    }

    /**
     * 下载apk
     *
     * @param context
     * @param url
     */
    public void downloadNewApk(final Context context, String url, String name) {
        HttpUtils http = new HttpUtils();
        // File name is the package name plus .apk; the receiver relies on this naming to match the
        // added package against localpath.
        final File file = new File(App.getSaveFolder(), name + ".apk");
        // The file's canonical parent must equal the canonical save folder; a package name with
        // path segments such as ../ resolves elsewhere, and then nothing is downloaded.
        if (!isInSaveFolder(file)) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        http.download(url, file.getAbsolutePath(), false, false, new RequestCallBack<File>() {
            AlertDialog dialog;

            @Override
            public void onStart() {
                if (context != null) {
                    dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle("正在下载");
                    dialog.setMessage("正在下载...");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (context != null) {
                    if (dialog.isShowing()) {
                        // Integer arithmetic: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, shown
                        // as 25%.
                        dialog.setMessage("已下载" + current * 100 / total + "%");
                    }
                    Log.d("xgw2", "已下载" + current * 100 / total + "%");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (context != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog is closed before the installer activity is started with the saved
                    // file.
                    installApk(context, responseInfo.result.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (context != null) {
                    if (dialog.isShowing()) {
                        // On failure the dialog becomes cancelable so the user can close it.
                        dialog.setMessage("不知道为什么，下载失败了!");
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        });
    }


    private static boolean isInSaveFolder(File file) {
        try {
            // Appending . and canonicalising normalises the save folder the same way as the file's
            // parent, so relative segments or links don't make equal folders compare unequal.
            File base = new File(App.getSaveFolder(), ".").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 安装Apk
     *
     * @param context
     * @param path
     */
    public void installApk(Context context, String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity launch the installer from whatever Context the caller
        // passes.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(i);
        // Recorded after the launch so the receiver can delete this file when the package appears.
        localpath = path;
    }

    public static class InitApkBroadCastReceiver extends BroadcastReceiver {

        public InitApkBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry data of the form package:<name>; substring(8) drops the
            // eight-character package: prefix.
            String packageName = intent.getDataString().substring(8);

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // Acts only when the added package matches the last downloaded file name, so
                // packages installed by other means leave the stored state alone.
                if (localpath != null && new File(localpath).getName().equals(packageName + ".apk")) {
                    // The row is updated only if the remembered holder is still tagged with this
                    // package.
                    if (mholder != null && packageName.equals(mholder.bt_install.getTag())) {
                    mholder.bt_install.setText("已安装");
                    mholder.bt_install.setBackgroundColor(Color.parseColor("#B5B5B5"));
                    mholder.bt_install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    }
                    // The file is removed and both static fields are cleared even when no matching
                    // row is on screen.
                    comm.rmoveFile(localpath);
                    localpath = null;
                    mholder = null;
                }
            }//安装成功
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            }//卸载成功
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            }//替换成功
        }
    }
}
