package com.valdavio.littleant.fragment.base;

import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.ui.adapter.EXBaseAdapter;

/**
 * A list adapter whose rows are BaseHolders made by getHolder and kept as the views' tags.
 */
public abstract class MBaseAdapter<T> extends EXBaseAdapter<T> {
    public abstract BaseHolder<T> getHolder();

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder;
        if (convertView == null) {
            holder = getHolder();
            holder.adapter = this;
            convertView = holder.initView(parent);
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder<T>) convertView.getTag();
        }
        holder.refreshView(getItem(position));
        return convertView;
    }
}
