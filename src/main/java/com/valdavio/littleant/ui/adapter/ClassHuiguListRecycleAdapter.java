/*
 * Shows a mixed RecyclerView list of LiveInfo entries in which each entry's own getViewType picks
 * its row: a date heading, a grid card or a load-more footer. onCreateViewHolder inflates the
 * layout for the type and looks up the holder's views, and onBindViewHolder fills them from the
 * item at the same position, formatting start times by day. Items are added or the list is swapped
 * by the caller; add and addAll don't notify the RecyclerView, so the caller must refresh it
 * afterwards. Clicks on grid cards go through GridHolder to the listener set with setOnItemclick.
 */
package com.valdavio.littleant.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.LiveInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassHuiguListRecycleAdapter extends RecyclerView.Adapter {

    private List<LiveInfo> data = new ArrayList<>();

    public static final int TYPE_GRID = 1; // 表格布局
    public static final int TYPE_TIME = 2;
    public static final int TYPE_FOOT = 3;

    private Context context;

    /**
     * Day-level format of four-digit year, month and day separated by slashes, shared by heading
     * rows and card rows.
     */
    private SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");

    private LayoutInflater inflater;

    private OnItemclickListener mListener;

    public ClassHuiguListRecycleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null entries are skipped, and the RecyclerView isn't notified.
     */
    public void add(LiveInfo bean) {
        if (bean != null) {
            data.add(bean);
        }
    }

    /**
     * Assigns the caller's list reference, so later changes the caller makes to that list show up
     * here; no notification is sent.
     */
    public void addAll(List<LiveInfo> data) {
        this.data = data;
    }

    public List<LiveInfo> getData() {
        return data;
    }

    public LiveInfo getItem(int position) {
        // Returns null for a null or empty list; on a non-empty list an out-of-range position
        // still throws from List.get.
        return data == null || data.size() == 0 ? null : data.get(position);
    }

    public void clear() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without an inflater no holder is created.
        if (inflater != null) {
            RecyclerView.ViewHolder holder = null;
            View view = null;

            // Each branch inflates its own layout and fills the matching holder's view fields.
            if (viewType == TYPE_TIME) {
                view = inflater.inflate(R.layout.video_huigu_time_item_layout, parent, false);
                holder = new TimeHolder(view);
                ((TimeHolder) holder).tv_time = (TextView) view.findViewById(R.id.time);
            } else if (viewType == TYPE_GRID) {
                view = inflater.inflate(R.layout.ex_video_class_layout, parent, false);
                holder = new GridHolder(view);
                ((GridHolder) holder).image = (ImageView) view.findViewById(R.id.image);
                ((GridHolder) holder).video_title = (TextView) view.findViewById(R.id.video_title);
                ((GridHolder) holder).subject_name = (TextView) view.findViewById(R.id.subject_name);
                ((GridHolder) holder).class_name = (TextView) view.findViewById(R.id.class_name);
                ((GridHolder) holder).date = (TextView) view.findViewById(R.id.date);
                ((GridHolder) holder).avatar_teacher = (ImageView) view.findViewById(R.id.avatar_teacher);
                ((GridHolder) holder).keyImage = (ImageView) view.findViewById(R.id.keyImage);
                ((GridHolder) holder).avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            } else if (viewType == TYPE_FOOT) {
                view = inflater.inflate(R.layout.footer, parent, false);
                holder = new FootHolder(view);
                ((FootHolder) holder).tv_foot = (TextView) view;
            }

            return holder;
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LiveInfo item = getItem(position);

        // The holder's class, picked through getItemViewType, decides which of the item's fields
        // are read.
        if (holder instanceof TimeHolder) {
            TimeHolder e_holder = (TimeHolder) holder;
            long millionSeconds = item.getStartTime().getTime();
            String date_str = f.format(new Date(millionSeconds));
            e_holder.tv_time.setText(date_str);

        } else if (holder instanceof GridHolder) {
            GridHolder g_holder = (GridHolder) holder;
            App.getInstance(context).getBitmapUtils().display(g_holder.avatar_teacher, item.getUser().getAvatar());

            if (item.getLiveCover() != null) {
                App.getInstance(context).getBitmapUtils().display(g_holder.image, item.getLiveCover().getCover());
            }

            // The key icon shows only for a non-null, non-empty password; the else branch hides it
            // so a recycled card doesn't keep a stale icon.
            if (!"".equals(item.getPassword()) && item.getPassword() != null) {
                if (null != item.getPassword() && !"".equals(item.getPassword())) {
                    g_holder.keyImage.setVisibility(View.VISIBLE);
                }

            } else {
                g_holder.keyImage.setVisibility(View.GONE);
            }
            g_holder.avatar_name.setText(item.getUser().getName());

            String school = item.getSchoolName();
            // Names over ten characters keep the first nine plus an ellipsis: a 12-character name
            // becomes its first 9 characters followed by ....
            if (school != null && school.length() > 10) {
                school = school.substring(0, 9) + "...";
            }

            String date = f.format(new Date(item.getStartTime().getTime()));
            g_holder.date.setText(date);
            g_holder.video_title.setText(item.getTitle());
            g_holder.class_name.setText(school);
            g_holder.subject_name.setText(item.getCourseName());

        } else if (holder instanceof FootHolder) {
            FootHolder f_holder = (FootHolder) holder;

            f_holder.tv_foot.setVisibility(View.VISIBLE);
            // dp_16 is converted to pixels and used as both top and bottom padding.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
            f_holder.tv_foot.setPadding(0, padding, 0, padding);
            f_holder.tv_foot.setText(R.string.click_load_more);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null || (data.size() < 0) ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("kk", "position:" + position);
        LiveInfo item = getItem(position);
        int type;
        // The item's own view type is passed through when it is 1, 2 or 3; any other value maps to
        // -1.
        if (item.getViewType() == TYPE_GRID) {
            type = TYPE_GRID;
        } else if (item.getViewType() == TYPE_TIME) {
            type = TYPE_TIME;
        } else if (item.getViewType() == TYPE_FOOT) {
            type = TYPE_FOOT;
        } else {
            type = -1;
        }
        return type;
    }

    private class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image, avatar_teacher;
        private TextView video_title, subject_name, class_name, date, avatar_name;
        private ImageView keyImage;

        public GridHolder(View itemView) {
            super(itemView);
            // The holder itself listens for clicks on the whole card.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current adapter position, which is passed on through
            // the outer onItemclick.
            onItemclick(v, getPosition());
        }
    }

    private class TimeHolder extends RecyclerView.ViewHolder {
        private TextView tv_time;

        public TimeHolder(View itemView) {
            super(itemView);
        }
    }

    private class FootHolder extends RecyclerView.ViewHolder {
        private TextView tv_foot;

        public FootHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemclickListener {
        void onItemclick(View view, int position);
    }

    public void setOnItemclick(OnItemclickListener listener) {
        this.mListener = listener;
    }

    /**
     * Forwards the click only when a listener has been set.
     */
    public void onItemclick(View view, int position) {
        if (mListener != null) {
            mListener.onItemclick(view, position);
        }
    }
}
