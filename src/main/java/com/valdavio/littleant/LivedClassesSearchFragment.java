package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * Search among past live classes.
 */
@SuppressLint("ValidFragment")
public class LivedClassesSearchFragment extends InfoFragment {

    public LivedClassesSearchFragment() {
        super("搜索");
    }
}
