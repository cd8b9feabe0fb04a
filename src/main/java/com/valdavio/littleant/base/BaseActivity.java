/*
 * Common base for the app's activities: it tracks lifecycle state, routes fragments into the
 * content frame, relays broadcasts and permission results, and shows shared dialogs. The pause,
 * isStop and dead flags are set from onResume, onPause, onStop and onDestroy, and isDead combines
 * them with the platform's destroyed state. The fragment and loading-dialog helpers consult isDead
 * and do nothing once the activity counts as destroyed. Broadcast listeners are registered with,
 * and broadcasts are sent through, the BroadCastConnection singleton bound to the application
 * context. onCreate must run before post and postDelayed, since it creates the handler they use.
 */
package com.valdavio.littleant.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.FontScaleUtils;
import com.valdavio.littleant.utils.StatusBarCompat;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AbstractActivity {
    /**
     * Set only in onDestroy; isDead uses it as a fallback on API levels below 17.
     */
    private boolean dead = false;//界面状态
    /**
     * True between onPause and the next onResume; it is public, so other classes can read it
     * directly.
     */
    public boolean pause = false;//是否处于后台状态，true：是；false：否

    /**
     * Separate from mHandler and used only by setWindowAlpha, which clears all of its callbacks at
     * the start of each call.
     */
    private Handler handler = new Handler();
    /**
     * True from onStop until the next onResume; onStart does not clear it.
     */
    private boolean isStop;

    /**
     * If the fragment now in the content frame is a BaseFragment, navigation is delegated to it.
     * Otherwise the new fragment replaces the content with start type "WINDOW" and is recorded on
     * the back stack under its UUID. commitAllowingStateLoss lets the commit go through even after
     * the activity state has been saved, but that transaction is then not kept in the saved state.
     */
    public void startFragment(BaseFragment fragment) {
        if (fragment == null || isFinishing() || isDead()) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        Fragment bas = manager.findFragmentById(android.R.id.content);
        if (bas != null && bas instanceof BaseFragment) {
            ((BaseFragment) bas).startFragment(fragment);
        } else {
            fragment.setStartType("WINDOW");
            manager.beginTransaction().addToBackStack(fragment.getUUID()).replace(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Same delegation as startFragment, but the fallback adds the fragment on top of the existing
     * content instead of replacing it, and sets no start type.
     */
    public void coverFragment(BaseFragment fragment) {
        if (fragment == null || isFinishing() || isDead()) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        Fragment bas = manager.findFragmentById(android.R.id.content);
        if (bas != null && bas instanceof BaseFragment) {
            ((BaseFragment) bas).coverFragment(fragment);
        } else {
            manager.beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared only here, so the foreground state comes back on resume, not on
        // start.
        pause = false;
        setStop(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        setStop(true);
    }

    /**
     * 判断应用是否处于后台状态
     *
     * @return
     */
    public boolean isPaused() {
        return pause;
    }

    /**
     * 添加广播接收
     *
     * @param listener
     */
    public void addOnBroadcastRecieverListener(BaseFragment.OnBroadcastRecieverListener listener) {
        // Listeners are held by the BroadCastConnection singleton rather than by the activity, so
        // each add needs a matching removeOnBroadcastRecieverListener, as
        // TiniVideoRecorderActivity does in onDestroy.
        BroadCastConnection.getInstance(getApplicationContext()).addOnBroadCastReceiver(listener);
    }

    /**
     * 移除广播接收
     *
     * @param listener
     */
    public void removeOnBroadcastRecieverListener(BaseFragment.OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getApplicationContext()).removeBroadCaseReceiver(listener);
    }

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from super.onCreate, font scaling or status bar setup ends in reboot, so
        // none reaches a subclass; the process is killed instead.
        try {
            super.onCreate(savedInstanceState);
            mHandler = new Handler();
            // 更改字体大小
            FontScaleUtils.getInstance(this).displayFontScale();
            // 状态栏颜色设置
            StatusBarCompat.compat(this, getStatusBarColor(), 0);
        } catch (Exception e) {
            reboot(this);
        }

    }

    /**
     * True only when the manifest meta-data entry "isHanWang" equals "hanwang"; a null context, a
     * missing package manager, absent meta-data or an unknown package all give false.
     */
    public static boolean isHanWangType(Context ctx) {
        boolean isYes = false;
        if (ctx == null) return false;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager == null) return false;
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                String channel = applicationInfo.metaData.getString("isHanWang");
                if ("hanwang".equals(channel)) {
                    isYes = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isYes;
    }

    /**
     * Same checks as isHanWangType, but it reads the meta-data key "isAppChannel" and compares it
     * with "fuxuedao".
     */
    public static boolean isFuXueDaoType(Context ctx) {
        boolean isYes = false;
        if (ctx == null) return false;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager == null) return isYes;
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                String channel = applicationInfo.metaData.getString("isAppChannel");
                if ("fuxuedao".equals(channel)) {
                    isYes = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isYes;
    }

    /**
     * 发送广播
     * * @param jsdata
     */
    public void sendBroadcast(JsonProtocol jsdata) {
        // Goes through the same BroadCastConnection singleton that the add and remove methods
        // register listeners with.
        BroadCastConnection.getInstance(getApplicationContext()).sendBroadCast(jsdata);
    }

    /**
     * 获取应用顶部状态栏颜色
     *
     * @return
     */
    protected int getStatusBarColor() {
        // "#ffffff" parses to opaque white, the int -1 (0xFFFFFFFF); subclasses override this to
        // change the color that onCreate passes to StatusBarCompat.
        int color = Color.parseColor("#ffffff");
        Log.e("debugtag", "parse color :" + color);
        return color;
    }

    public void post(Runnable run) {
        // mHandler exists only after onCreate has run, and its runnables run on the thread that
        // created it.
        mHandler.post(run);
    }

    protected void postDelayed(Runnable run, long delay) {
        mHandler.postDelayed(run, delay);
    }

    /**
     * 强制竖屏
     */
    public void forceVerticalScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void cancelForceVerticalScreen() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Font scale is applied again on every configuration change that the activity handles
        // itself.
        FontScaleUtils.getInstance(this).displayFontScale();
    }

    /**
     * Calls runApp with this package name and then kills the current process, so nothing after the
     * call site in onCreate runs.
     */
    private static void reboot(Context context) {
        App.getInstance(context).runApp(context.getPackageName(), true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dead = true;
    }

    /**
     * On API 17 and above the result is exactly isDestroyed(). Below that, it reads the
     * framework's private "mDestroyed" flag by reflection, and falls back to dead or isFinishing()
     * only when that field is missing or can't be read.
     */
    public boolean isDead() {
        boolean isFinish = false;
        if (Build.VERSION.SDK_INT >= 17) {
            isFinish = isDestroyed();
        } else {
            Field field = BaseActivity.getDeclaredField(this, "mDestroyed");
            if (field != null) {
                try {
                    field.setAccessible(true);
                    isFinish = field.getBoolean(this);
                    field.setAccessible(false);
                    return isFinish;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            isFinish = dead || isFinishing();
        }
        return isFinish;
    }

    /**
     * Walks from the object's runtime class up through its superclasses, stopping before Object,
     * and returns the first field with that name declared at any level. A miss at one level is
     * swallowed and the search moves up; null is returned if no class declares the field. Private
     * fields are found too, since getDeclaredField sees every access level.
     */
    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;

        Class<?> clazz = object.getClass();

        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 显示确定和取消dialog
     *
     * @param msg
     */
    public void showMessageDialog(String msg, final View.OnClickListener okListener) {
        // The OK handler dismisses the dialog before calling okListener, and it passes the
        // listener a null view.
        DialogUtil dialog = new DialogUtil(this);
        dialog.builderOkCancel(true);
        dialog.setMessage(msg);
        dialog.setOnDiaLogClickListener(new DialogUtil.OnDiaLogClickListener() {
            @Override
            public void onOkClick(AlertDialog dialog) {
                dialog.dismiss();
                okListener.onClick(null);
            }
        });
        dialog.show();
    }

    /**
     * Fades the window alpha towards bgAlpha in steps of 0.05, one step per posted runnable. The
     * runnable posts itself again until alpha reaches or passes the target, then sets it to
     * exactly bgAlpha; for example, going from 1.0 to 0.5 takes about ten steps. Clearing the
     * handler first stops any fade still running, so the latest call wins.
     */
    public void setWindowAlpha(final float bgAlpha) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        handler.removeCallbacksAndMessages(null);
        // The direction is picked once from the current alpha: above the target fades down, and
        // anything else fades up; an alpha equal to the target takes the upward branch and is
        // simply set once.
        if (attrs.alpha > bgAlpha) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (lp.alpha <= bgAlpha) {
                        lp.alpha = bgAlpha;
                        getWindow().setAttributes(lp);
                    } else {
                        lp.alpha -= 0.05f;
                        getWindow().setAttributes(lp);
                        handler.post(this);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (lp.alpha >= bgAlpha) {
                        lp.alpha = bgAlpha;
                        getWindow().setAttributes(lp);
                    } else {
                        lp.alpha += 0.05f;
                        getWindow().setAttributes(lp);
                        handler.post(this);
                    }
                }
            });

        }
    }

    /**
     * Every registered listener receives every permission result this activity gets, whatever the
     * request code, so each listener filters by requestCode itself.
     */
    private List<onRequestPermissionListener> listeners = new ArrayList<>();

    public void addRequestPermissionsListener(onRequestPermissionListener listener) {
        listeners.add(listener);
    }

    public void removeRequestPermissionsListener(onRequestPermissionListener listener) {
        listeners.remove(listener);
    }

    private void onRequestResult(int requestCode,
                                 @NonNull String[] permissions,
                                 int[] grantResults) {
        for (onRequestPermissionListener listener : listeners) {
            listener.onRequestResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The framework handling runs first, then each registered listener is called in
        // registration order.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestResult(requestCode, permissions, grantResults);
    }

    public interface onRequestPermissionListener {
        void onRequestResult(int requestCode,
                             @NonNull String[] permissions,
                             int[] grantResults);
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    private AlertDialog loadingDialog;

    /**
     * A dialog is built only when none is showing, so a second call while one is up is ignored.
     * builder.show() displays the dialog before its content view is set. With canCancel false,
     * neither back nor an outside touch closes it; with true, only the outside touch is blocked.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean canCancel) {
        if (isDead()) {
            return;
        }
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(this, R.style.loading_dialog);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            loadingDialog = builder.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!canCancel) {
                loadingDialog.setCancelable(false);
            }
            View loadingView = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                loadingView = LayoutInflater.from(this).inflate(R.layout.photo_loading_layout_smooth, null);
            } else {
                loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingDialog.setInverseBackgroundForced(false);
            loadingDialog.setContentView(loadingView);
        }
    }

    /**
     * Same as the one-argument version, but the chosen layout must contain R.id.tv_msg for the
     * message; if a dialog is already showing, the new message is not applied.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean canCancel, String msg) {
        if (isDead()) {
            return;
        }
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(this, R.style.loading_dialog);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            loadingDialog = builder.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!canCancel) {
                loadingDialog.setCancelable(false);
            }
            View loadingView = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                loadingView = LayoutInflater.from(this).inflate(R.layout.photo_loading_layout_smooth, null);
            } else {
                loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
            }
            TextView tv_msg = (TextView) loadingView.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
            loadingView.setVisibility(View.VISIBLE);
            loadingDialog.setInverseBackgroundForced(false);
            loadingDialog.setContentView(loadingView);
        }
    }


    /**
     * Does nothing once the activity counts as dead; otherwise it dismisses the shared dialog if
     * it is showing, and the next show then builds a fresh one.
     */
    public void dismissLoadingDialog() {
        if (isDead()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    // 在API 19~22上使用透明状态栏，并补一块状态栏高度的主题色背景
    public void applyFullScreen() {
        // Outside this API range the method changes nothing. The added view is as tall as the
        // system status_bar_height dimension and is filled with main_color. The first child of the
        // content frame is made to fit system windows so that its content is padded below the bar,
        // which means setContentView must already have run so that this child exists.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int dimensionPixelSize = getResources().getDimensionPixelSize(identifier);
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimensionPixelSize);
            view.setLayoutParams(params);
            view.setBackgroundColor(getResources().getColor(R.color.main_color));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(view);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Opens the given URI with ACTION_VIEW, limited to a single package; if no activity there can
     * handle it, startActivity throws ActivityNotFoundException to the caller.
     * FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
     */
    protected void enterWXPublic(String publicUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(publicUrl));
        intent.setPackage("com.tencent.mm");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
