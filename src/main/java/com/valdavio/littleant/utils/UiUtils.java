package com.valdavio.littleant.utils;

import android.content.Context;

import com.valdavio.littleant.App;

public class UiUtils {
    public static Context getContext() {
        return App.getContext();
    }
}
