package com.valdavio.littleant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.util.ExImageLoader;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.LittleVideoUser;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Statistics;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.student.BuildConfig;
import com.valdavio.littleant.utils.SharePreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: the logged-in user, the app-wide class state and the server's addresses.
 */
public class App extends Application {
    /** Server used unless ApiEnvironmentActivity's debug mode names another: this machine. */
    private static final String DEFAULT_SERVER = "127.0.0.1:8686";
    public static String VALDAVIO_FOR_EDUCATION_ROOT, PHONE_SERVICE_ROOT, ANT_SERVICE_ROOT, UPLOAD_URL_NEW, WS_URL,
            MESSAGE_WS_URL, VALDAVIO_PC, MOBILE_SHARE_URL, MOBILE_DOMAIN, WRONGSUBJECT_TOPICWRONGLIST;
    public static boolean debug = BuildConfig.DEBUG;
    public static final int MESSAGE_PROMPT_CLOSE = 1;

    static {
        setServer(DEFAULT_SERVER, DEFAULT_SERVER);
    }

    private static App sApp;
    public boolean isSystemUI;
    public List<AnimationDrawable> mDrawables = new ArrayList<>();
    public LittleVideoUser mLittleVideoUser;
    private LoginUser mLoginUser;
    private Statistics mStatistics;
    private boolean mInclass, mInVideoClass, mLianMaiState, mPublishSend, mCamera, mStartPlanActivity, mInRedBag;
    private int mMessagePrompt, mClassMode;
    private Activity mMainActivity, mClassCourseWareActivity;
    private DbUtils mDbUtils;
    private final BitmapUtils mBitmapUtils = new BitmapUtils();

    public App() {
        sApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        changeApiEnvironment();
        ExImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static App getInstance() {
        return sApp;
    }

    public static App getInstance(Context context) {
        return sApp;
    }

    public static App getContext() {
        return sApp;
    }

    /** Applies the stored server setting: debug mode ("0") uses the server and web addresses typed in. */
    public void changeApiEnvironment() {
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance(this);
        boolean debugMode = "0".equals(sp.getString("changeMode", "isDebug"));
        String server = sp.getString("changeApiUrl", "serverip"), web = sp.getString("changeApiUrl", "webip");
        server = debugMode && !TextUtils.isEmpty(server) ? server : DEFAULT_SERVER;
        setServer(server, debugMode && !TextUtils.isEmpty(web) ? web : server);
    }

    /**
     * server and web are host[:port] (an http:// prefix or a trailing slash is dropped). The class
     * and the message socket listen on the server's port + 1 and + 2.
     */
    private static void setServer(String server, String web) {
        server = server.trim().replaceFirst("^\\w+://", "").replaceFirst("/+$", "");
        web = web.trim().replaceFirst("^\\w+://", "").replaceFirst("/+$", "");
        int colon = server.lastIndexOf(':');
        String host = colon < 0 ? server : server.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(server.substring(colon + 1));
        VALDAVIO_FOR_EDUCATION_ROOT = "http://" + server + "/education";
        PHONE_SERVICE_ROOT = "http://" + server + "/phone";
        ANT_SERVICE_ROOT = "http://" + server + "/ant";
        UPLOAD_URL_NEW = "http://" + server + "/upload";
        WS_URL = "ws://" + host + ":" + (port + 1) + "/class";
        MESSAGE_WS_URL = "ws://" + host + ":" + (port + 2) + "/message";
        VALDAVIO_PC = "http://" + web + "/pc";
        MOBILE_SHARE_URL = "http://" + web + "/share";
        WRONGSUBJECT_TOPICWRONGLIST = "http://" + web + "/video/topicWrongList";
        MOBILE_DOMAIN = web.split(":")[0];
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    public void saveLoginUsers(LoginUser user) {
        mLoginUser = user;
        prefs().edit().putString("loginUser", user == null ? null : JSON.toJSONString(user)).commit();
    }

    public LoginUser getLoginUsers() {
        if (mLoginUser == null) {
            String json = prefs().getString("loginUser", null);
            mLoginUser = json == null ? null : JSON.parseObject(json, LoginUser.class);
        }
        return mLoginUser;
    }

    /** Logs the current user out: nothing of them is kept for the next login. */
    public void changeUsers() {
        saveLoginUsers(null);
        saveLittleVideoUser(null);
    }

    /** The logged-in user's id as the server's user ident. */
    public String getIdent() {
        LoginUser user = getLoginUsers();
        return user == null ? null : "" + user.getColUid();
    }

    public void saveLittleVideoUser(LittleVideoUser user) {
        mLittleVideoUser = user;
        prefs().edit().putString("littleVideoUser", user == null ? null : JSON.toJSONString(user)).commit();
    }

    public static LittleVideoUser getDatabaseLittleVideoUser() {
        String json = sApp.prefs().getString("littleVideoUser", null);
        return json == null ? null : JSON.parseObject(json, LittleVideoUser.class);
    }

    /** A random id made once for this installation. */
    public String getDeviceUUID(Context context) {
        String id = prefs().getString("deviceUUID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("deviceUUID", id).commit();
        }
        return id;
    }

    public DbUtils getDatabaseUtils() {
        if (mDbUtils == null) {
            mDbUtils = DbUtils.create(this);
        }
        return mDbUtils;
    }

    public BitmapUtils getBitmapUtils() {
        return mBitmapUtils;
    }

    /** Shows images from a URL or a file path in an ImageView. */
    public static class BitmapUtils {
        public void display(ImageView view, String uri) {
            Glide.with(view.getContext().getApplicationContext()).load(uri).into(view);
        }
    }

    /** The request queue is the server client's. */
    public WebService getVolleyUtils() {
        return WebService.getInsance(this);
    }

    public void startTaskService() {
        startService(new Intent(this, MsgService.class));
    }

    /** Starts the package's launcher screen; clearTask first closes the app's open screens. */
    public void runApp(String packageName, boolean clearTask) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK : 0));
            startActivity(intent);
        }
    }

    public void reboot() {
        runApp(getPackageName(), true);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static boolean isImageType(String path) {
        return path != null && path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }

    private static File folder(String name) {
        File folder = new File(sApp.getExternalFilesDir(null), name);
        folder.mkdirs();
        return folder;
    }

    public static File getSaveFolder() {
        return folder("");
    }

    public static File getSaveImagesFolder() {
        return folder("images");
    }

    public static File getSaveAudiosFolder() {
        return folder("audios");
    }

    public static void showMessageDialog(Context context, String message, boolean cancelable,
                                         final View.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }).show();
    }

    public void setMainActivity(Activity activity) {
        mMainActivity = activity;
    }

    /** Hides or shows the status and navigation bars over the main screen. */
    public void setSystemUIVisible(boolean visible) {
        if (mMainActivity != null) {
            mMainActivity.getWindow().getDecorView().setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE
                    : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void saveClassCourseWareActivity(Activity activity) {
        mClassCourseWareActivity = activity;
    }

    public void clearClassCourseWareActivity() {
        mClassCourseWareActivity = null;
    }

    /** Closes the courseware window that floats over the app, if open. */
    public void finishApplication() {
        if (mClassCourseWareActivity != null) {
            mClassCourseWareActivity.finish();
        }
    }

    public Statistics getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Statistics statistics) {
        mStatistics = statistics;
    }

    public int getMessagePrompt() {
        return mMessagePrompt;
    }

    public void setMessagePrompt(int messagePrompt) {
        mMessagePrompt = messagePrompt;
    }

    public boolean isInclass() {
        return mInclass;
    }

    public void setInclass(boolean inclass) {
        mInclass = inclass;
    }

    public boolean isInVideoClass() {
        return mInVideoClass;
    }

    public void setInVideoClass(boolean inVideoClass) {
        mInVideoClass = inVideoClass;
    }

    public boolean isLianMaiState() {
        return mLianMaiState;
    }

    public void setLianMaiState(boolean lianMaiState) {
        mLianMaiState = lianMaiState;
    }

    public boolean isPublishSend() {
        return mPublishSend;
    }

    public void setPublishSend(boolean publishSend) {
        mPublishSend = publishSend;
    }

    public boolean isCamera() {
        return mCamera;
    }

    public void setCamera(boolean camera) {
        mCamera = camera;
    }

    public void setStartPlanActivity(boolean startPlanActivity) {
        mStartPlanActivity = startPlanActivity;
    }

    public boolean isInRedBag() {
        return mInRedBag;
    }

    public int getClassMode() {
        return mClassMode;
    }
}
