package com.valdavio.littleant.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdavio.littleant.modle.AntRebotData;

/**
 * The study robot: a small popup in the lower corner with a face for its mood (or an image) and a
 * tip. It takes tips only while a homework screen has it switched on (setDismissWindow(false));
 * a tip arriving meanwhile is kept with setAntRebotData and shown by showWindow.
 */
public class AntRebotUtils {
    public static final int EXPRESSSION_NORMAL = 0;
    public static final int EXPRESSSION_HAPPY = 1;
    public static final int EXPRESSSION_SADNESS = 2;
    public static final int EXPRESSSION_REGRET = 3;
    private static final String[] FACES = {"(・ω・)", "(＾▽＾)", "(╥﹏╥)", "(´･_･`)"};
    private static AntRebotUtils sInstance;
    private boolean mDismissWindow = true;
    private AntRebotData mData;
    private PopupWindow mWindow;
    private ImageView mImage;
    private TextView mFace, mText;
    private int mType, mRes;
    private String mMessage = "";

    public static synchronized AntRebotUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new AntRebotUtils();
        return sInstance;
    }

    public void setDismissWindow(boolean dismissWindow) {
        mDismissWindow = dismissWindow;
    }

    public boolean isCandReceive() {
        return !mDismissWindow;
    }

    public void setAntRebotData(AntRebotData data) {
        mData = data;
    }

    public void showRebotPopupWindowAsGif(int type, String message, Activity activity) {
        show(activity, type, 0, message);
    }

    public void showImagePopupWindow(int res, String message, Activity activity) {
        show(activity, EXPRESSSION_NORMAL, res, message);
    }

    /** Changes the mood and keeps the tip. */
    public void updateAsGif(int type, Activity activity) {
        show(activity, type, 0, mMessage);
    }

    public void updateAsGif(int type, String message, Activity activity) {
        show(activity, type, 0, message);
    }

    public void showServiceNormalRebot(String tip, Activity activity) {
        show(activity, EXPRESSSION_NORMAL, 0, tip);
    }

    /** Shows the kept tip, if one came while the robot was off, else the last state again. */
    public void showWindow(Activity activity) {
        if (mData != null) {
            show(activity, mData.getType(), 0, mData.getMessage());
            mData = null;
        } else {
            show(activity, mType, mRes, mMessage);
        }
    }

    public void dismissPopupWindow() {
        if (mWindow != null) mWindow.dismiss();
        mWindow = null;
    }

    private void show(Activity activity, int type, int res, String message) {
        if (activity == null || activity.isFinishing()) return;
        mType = type;
        mRes = res;
        mMessage = message == null ? "" : message;
        if (mWindow == null || !mWindow.isShowing()) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(Color.argb(220, 255, 255, 255));
            layout.setPadding(16, 16, 16, 16);
            layout.addView(mImage = new ImageView(activity));
            layout.addView(mFace = new TextView(activity));
            layout.addView(mText = new TextView(activity));
            mFace.setTextSize(22);
            mText.setPadding(16, 0, 0, 0);
            mWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.END, 0, 0);
        }
        mImage.setVisibility(res != 0 ? View.VISIBLE : View.GONE);
        if (res != 0) mImage.setImageResource(res);
        mFace.setVisibility(res != 0 ? View.GONE : View.VISIBLE);
        mFace.setText(FACES[type]);
        mText.setText(mMessage);
    }
}
