package com.valdavio.littleant.utils;

import android.content.Context;

/** Input dialog whose left button leaves closing to the listener, e.g. until a password is right. */
public class ExCustomDialogUtils extends ExDialogUtils {
    public ExCustomDialogUtils(Context context) {
        super(context);
    }

    /** text, when not null, is put in the input box. */
    public void setEditDialogAndShow(boolean isShowCancel, int inputType, String text) {
        setEditDialogAndShow(isShowCancel, inputType, false);
        if (text != null) mEdit.setText(text);
    }
}
