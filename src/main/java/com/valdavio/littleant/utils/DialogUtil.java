package com.valdavio.littleant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds either an OK/cancel message dialog or an item list dialog, then shows it. */
public class DialogUtil {
    public interface OnDiaLogClickListener {
        void onOkClick(AlertDialog dialog);
    }

    public interface OnDiaLogItemClickListener {
        void onItemClick(AlertDialog dialog, int position);
    }

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private OnDiaLogClickListener mListener;

    public DialogUtil(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public void builderOkCancel(boolean showCancel) {
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (mListener != null) mListener.onOkClick(mDialog);
            }
        });
        if (showCancel) mBuilder.setNegativeButton("取消", null);
    }

    public void builderItems(String[] items, final OnDiaLogItemClickListener listener) {
        mBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                listener.onItemClick(mDialog, which);
            }
        });
    }

    public void setMessage(String message) {
        mBuilder.setMessage(message);
    }

    public void setOnDiaLogClickListener(OnDiaLogClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog = mBuilder.show();
    }
}
