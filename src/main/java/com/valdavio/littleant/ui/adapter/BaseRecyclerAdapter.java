/*
 * Generic RecyclerView adapter over a list of items with optional header and footer rows.
 * Subclasses supply item holders through onCreateHolder and binding through convert, and can turn
 * on a header or footer by overriding hasHeaderView or hasFooterView together with the layout-view
 * getters. When a header exists, item counting, view types and binding all shift positions by one.
 * Every mutator calls notifyDataSetChanged, even when handed null, so the whole list redraws after
 * each change. Click and long-click listeners receive the adapter position, which includes the
 * header offset.
 */
package com.valdavio.littleant.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<E> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Header and footer type values are reserved; a getItemType override that returns 1 or 2 for a
     * normal row would have that row built as a header or footer.
     */
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_FOOTER = 2;
    /**
     * Handed out as is by getDatas, so callers that change it directly must call
     * notifyDataSetChanged themselves.
     */
    protected List<E> datas = new ArrayList<E>();

    public int getCount() {
        return datas.size();
    }

    /**
     * Indexes datas directly with no header offset; when a header exists, a clicked position must
     * be reduced by one first.
     */
    public E getItem(int position) {
        return datas.get(position);
    }

    /**
     * first inserts at index 0, otherwise the item is appended; a null item only triggers a
     * redraw.
     */
    public void add(E data, boolean first) {
        if (data == null) {
            notifyDataSetChanged();
        } else {
            if (first) {
                datas.add(0, data);
            } else {
                datas.add(data);
            }
            notifyDataSetChanged();
        }
    }

    public void add(E data) {
        if (data == null) {
            notifyDataSetChanged();
        } else {
            datas.add(data);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<E> datas) {
        addAll(datas, false);

    }

    public void remove(E data) {
        if (data == null) {
            notifyDataSetChanged();
        } else {
            datas.remove(data);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list keeps the current items; otherwise they are replaced, and first makes no
     * difference to order because the list is already empty before addAll.
     */
    public void clearAndAddAll(List<E> datas, boolean first) {
        if (datas == null) {
            notifyDataSetChanged();
        } else {
            this.datas.clear();
            if (first) {
                this.datas.addAll(0, datas);
            } else {
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }

    }

    public void addAll(List<E> datas, boolean first) {
        if (datas == null) {
            notifyDataSetChanged();
        } else {
            if (first) {
                this.datas.addAll(0, datas);
            } else {
                this.datas.addAll(datas);
            }
            notifyDataSetChanged();
        }
    }

    public List<E> getDatas() {
        return datas;
    }

    public boolean hasHeaderView() {
        return false;
    }

    public boolean hasFooterView() {
        return false;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Footer and header types take their views from the layout getters; every other type is
        // built by the subclass.
        return i == ITEM_TYPE_FOOTER ? BaseViewHolder.get(viewGroup.getContext(), viewGroup, getFooterLayoutView()) : (i == ITEM_TYPE_HEADER ? BaseViewHolder.get(viewGroup.getContext(), viewGroup, getHeaderLayoutView()) : onCreateHolder(viewGroup, i));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, final int i) {
        // With a header, adapter position 1 maps to item 0; the header (dataPosition -1) and the
        // footer (dataPosition equal to size) fail the range check and are not passed to convert.
        int dataPosition = hasHeaderView() ? i - 1 : i;
        if (!(datas == null || datas.size() == 0 || dataPosition < 0 || dataPosition >= datas.size())) {
            convert(viewHolder, datas.get(dataPosition));
        }
        if (viewHolder != null) {
            View convertView = viewHolder.getConvertView();
            // Listeners are installed again on every bind and capture i, the position at bind
            // time.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clicklistener != null) {
                        clicklistener.onHolderItemClick(i);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClicklistener != null) {
                        longClicklistener.onHolderItemLongClick(i);
                    }
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // can still fire afterwards.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for a header or a footer alone, two for both: 5 items with both give 7
        // rows.
        return (hasFooterView() && !hasHeaderView()) || (hasHeaderView() && !hasFooterView()) ? datas.size() + 1 : (hasHeaderView() && hasFooterView()) ? datas.size() + 2 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With both rows and 3 items, position 0 is the header, position 4 (size + 1) is the
        // footer, and positions 1 to 3 ask getItemType for 0 to 2. With a footer only, position
        // size is the footer; with neither, getItemType gets the position unchanged.
        return ((!hasFooterView() && !hasHeaderView()) || (hasFooterView() && !hasHeaderView())) ? (hasFooterView() && !hasHeaderView() && position == datas.size()) ? ITEM_TYPE_FOOTER : getItemType(position) : (hasHeaderView() && !hasFooterView()) ? (position == 0 ? ITEM_TYPE_HEADER : getItemType(position - 1)) : (hasHeaderView() && hasFooterView()) ? (position == 0 ? ITEM_TYPE_HEADER : (position == datas.size() + 1 ? ITEM_TYPE_FOOTER : getItemType(position - 1))) : ITEM_TYPE_NORMAL;
    }

    protected int getItemType(int position) {
        return ITEM_TYPE_NORMAL;
    }

    protected View getHeaderLayoutView() {
        return null;
    }

    protected View getFooterLayoutView() {
        return null;
    }

    protected abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void convert(BaseViewHolder holder, E item);

    private OnHolderItemClickListener clicklistener;

    public void setOnHolderItemClickListener(OnHolderItemClickListener listener) {
        clicklistener = listener;
    }

    public interface OnHolderItemClickListener {
        void onHolderItemClick(int position);
    }

    private OnHolderItemLongClickListener longClicklistener;

    public void setOnHolderItemLongClickListener(OnHolderItemLongClickListener listener) {
        longClicklistener = listener;
    }

    public interface OnHolderItemLongClickListener {
        void onHolderItemLongClick(int position);
    }
}
