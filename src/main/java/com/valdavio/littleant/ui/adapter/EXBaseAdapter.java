package com.valdavio.littleant.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list adapter over its own list of items; every change redraws the list.
 */
public abstract class EXBaseAdapter<T> extends BaseAdapter {
    private final List<T> datas = new ArrayList<T>();

    public List<T> getDatas() {
        return datas;
    }

    public void add(T item) {
        insert(item == null ? null : Collections.singletonList(item), false);
    }

    /** first puts the item at the head of the list instead of its end. */
    public void add(T item, boolean first) {
        insert(item == null ? null : Collections.singletonList(item), first);
    }

    public void addAll(List<T> items) {
        insert(items, false);
    }

    public void addAll(Collection<? extends T> items) {
        insert(items, false);
    }

    public void addAll(List<T> items, boolean first) {
        insert(items, first);
    }

    private void insert(Collection<? extends T> items, boolean first) {
        if (items != null) datas.addAll(first ? 0 : datas.size(), items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        datas.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
