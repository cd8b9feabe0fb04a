package com.valdavio.littleant.utils;

import com.valdavio.littleant.App;

/** Resource look-ups through the application context. */
public class ResUtils {
    public static String getString(int id) {
        return App.getContext().getString(id);
    }

    public static int getColor(int id) {
        return App.getContext().getResources().getColor(id);
    }
}
