package com.valdavio.littleant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt dialog with a message, an optional image or input box, a left (confirm) button and an
 * optional right (cancel) button. Text and cancelable may still change after it is shown. A click
 * dismisses the dialog, except the left one of an input dialog shown with autoDismiss false.
 */
public class ExDialogUtils {
    public interface OnDiaLogClickListener {
        void onLeftButtonClick(AlertDialog dialog);

        void onLeftButtonClick(AlertDialog dialog, String editTextInfo);

        void onRightButtonClick(AlertDialog dialog);

        void onRightButtonClick(AlertDialog dialog, String editTextInfo);
    }

    protected final Context mContext;
    private final TextView mMessage;
    protected EditText mEdit;
    private String mLeft = "确定", mRight = "取消";
    private int mRes;
    private boolean mCancelable = true;
    protected boolean mAutoDismiss = true;
    private AlertDialog mDialog;
    private OnDiaLogClickListener mListener;

    public ExDialogUtils(Context context) {
        mContext = context;
        mMessage = new TextView(context);
        mMessage.setTextSize(16);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setLeft(String left) {
        mLeft = left;
    }

    public void setRight(String right) {
        mRight = right;
    }

    public void setRes(int res) {
        mRes = res;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) mDialog.setCancelable(cancelable);
    }

    public void setOnDiaLogClickListener(OnDiaLogClickListener listener) {
        mListener = listener;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public void setDialogAndShow(boolean isShowCancel, View parent) {
        show(isShowCancel);
    }

    /** Shown at four fifths of the given (screen) width. */
    public void setDialogAndShow(boolean isShowCancel, int width) {
        show(isShowCancel);
        mDialog.getWindow().setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setEditDialogAndShow(boolean isShowCancel, int inputType) {
        setEditDialogAndShow(isShowCancel, inputType, true);
    }

    /** editNum is the most characters the input takes. */
    public void setEditDialogAndShow(boolean isShowCancel, int inputType, int editNum) {
        createEdit(inputType).setFilters(new InputFilter[]{new InputFilter.LengthFilter(editNum)});
        show(isShowCancel);
    }

    public void setEditDialogAndShow(boolean isShowCancel, int inputType, boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        createEdit(inputType);
        show(isShowCancel);
    }

    protected EditText createEdit(int inputType) {
        mEdit = new EditText(mContext);
        mEdit.setInputType(inputType);
        return mEdit;
    }

    private void show(boolean isShowCancel) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int p = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        root.setPadding(p, p, p, 0);
        if (mRes != 0) {
            ImageView image = new ImageView(mContext);
            image.setImageResource(mRes);
            root.addView(image);
        }
        detach(mMessage);
        root.addView(mMessage);
        if (mEdit != null) {
            detach(mEdit);
            root.addView(mEdit);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(root)
                .setCancelable(mCancelable).setPositiveButton(mLeft, null);
        if (isShowCancel) builder.setNegativeButton(mRight, null);
        mDialog = builder.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                click(true);
            }
        });
        if (isShowCancel)
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    click(false);
                }
            });
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private void click(boolean left) {
        if (!left || mAutoDismiss) mDialog.dismiss();
        if (mListener == null) return;
        if (mEdit == null) {
            if (left) mListener.onLeftButtonClick(mDialog);
            else mListener.onRightButtonClick(mDialog);
        } else {
            String text = mEdit.getText().toString();
            if (left) mListener.onLeftButtonClick(mDialog, text);
            else mListener.onRightButtonClick(mDialog, text);
        }
    }
}
