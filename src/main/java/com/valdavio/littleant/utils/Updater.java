package com.valdavio.littleant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Apk;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Asks the server for the newest apk of an app id (each build passes its own).
 * A higher version code than the installed one is offered in a dialog, then downloaded and installed.
 */
public class Updater {
    public interface UpdaterListner {
        void onStart();

        void onResult(boolean has);
    }

    public static void checkForUpdate(Context context, int appId) {
        checkForUpdate(context, appId, null);
    }

    public static void checkForUpdate(final Context context, int appId, final UpdaterListner listener) {
        WebService.getInsance(context).checkForUpdates2(new ObjectRequest<Apk, QXResponse<Apk>>() {
            @Override
            public void onRequestStart() {
                if (listener != null) listener.onStart();
            }

            @Override
            public void onResponse(QXResponse<Apk> response) {
                Apk apk = response.getResult();
                boolean has = apk != null && apk.getWebPath() != null && apk.getVersionCode() > versionCode(context);
                if (listener != null) listener.onResult(has);
                if (has) askToUpdate(context, apk.getWebPath());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onResult(false);
            }
        }, String.valueOf(appId));
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void askToUpdate(final Context context, final String url) {
        new AlertDialog.Builder(context).setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, url);
                    }
                }).setNegativeButton("以后再说", null).show();
    }

    private static void download(final Context context, final String url) {
        ToastUtils.getInstance(context).show("正在下载新版本...");
        new ExAsyncTask<File>() {
            @Override
            public File doInBackground() {
                File file = new File(App.getSaveFolder(), "update.apk");
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new URL(url).openStream();
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    out.close();
                    in.close();
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (in != null) in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onPostExecute(File file) {
                if (file != null) installApk(context, file.getAbsolutePath());
                else ToastUtils.getInstance(context).show("下载失败");
            }
        }.execute();
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
