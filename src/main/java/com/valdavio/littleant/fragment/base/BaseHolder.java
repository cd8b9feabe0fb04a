package com.valdavio.littleant.fragment.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of an MBaseAdapter: builds its view once, then shows each item bound to it.
 */
public abstract class BaseHolder<T> {
    protected MBaseAdapter<T> adapter;

    protected abstract View initView(ViewGroup parent);

    protected abstract void refreshView(T data);
}
