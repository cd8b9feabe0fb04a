/*
 * Lists past classes as a timeline grouped by day: each row shows the class title, a time range or
 * a having-class label, and a date heading that consecutive classes on the same formatted day
 * share. Holder fields are bound by xUtils ViewUtils.inject from their @ViewInject ids when a row
 * view is first inflated. getView compares each item's pretty-formatted start date with the
 * previous item's and either collapses the heading into a connecting line (hideToSame) or shows it
 * above a top margin (showToDiff). Only the first row shows the top head view.
 */
package com.valdavio.littleant.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.ResUtils;
import com.lantavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClasshuiguListAdapter extends EXBaseAdapter<VirtualClass> {


    private class ViewHolder {
        @ViewInject(org.webrtc.R.id.title)
        private TextView title;
        @ViewInject(com.valdavio.littleant.student.R.id.tv_time)
        private TextView time;
        @ViewInject(com.valdavio.littleant.student.R.id.tv_date)
        private TextView date;
        @ViewInject(org.webrtc.R.id.image)
        private ImageView image;
        @ViewInject(com.valdavio.littleant.student.R.id.rl_content)
        private RelativeLayout rl_content;
        //垂直灰色线
        @ViewInject(com.valdavio.littleant.student.R.id.content_line)
        private View content_line;
        //顶部线
        @ViewInject(com.valdavio.littleant.student.R.id.view_head)
        private View view_head;
    }

    //前后两个时间一样,隐藏View
    private void hideToSame(ViewHolder holder) {
        // Sets every view and margin that the two row layouts differ in, so a recycled row never
        // keeps the other layout's state.
        holder.date.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.content_line.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
        // Zero top margin pulls the content up into the space the hidden date heading would take.
        lp.topMargin = 0;
        holder.rl_content.setLayoutParams(lp);
    }

    //显示View
    private void showToDiff(ViewHolder holder) {
        holder.content_line.setVisibility(View.GONE);
        holder.date.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
        // The margin leaves room for the date and image shown above the content.
        lp.topMargin = App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
        holder.rl_content.setLayoutParams(lp);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.R.layout.class_huigu_list_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        VirtualClass clazz = getItem(position);
        holder.title.setText("课堂: " + clazz.getClazzName() + clazz.getCname());

        // The date is set from the start time even when the finish time is missing.
        holder.date.setText(DateUtil.formatPretty(clazz.getColStartTime(), false));


        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        Date startTime = clazz.getColStartTime();
        Date endTime = clazz.getColFinishTime();
        // Only with both times is a range shown, for example 09:00-09:45; otherwise the row shows
        // the having_class string in another colour.
        if(startTime != null && endTime != null) {
            holder.time.setText(f.format(startTime) + "-" + f.format(endTime));
            holder.date.setText(DateUtil.formatPretty(startTime, false));
            holder.time.setTextColor(Color.parseColor("#999999"));
        }else{
            holder.time.setText(ResUtils.getString(com.valdavio.littleant.student.R.string.having_class));
            holder.time.setTextColor(Color.parseColor("#F56A55"));
        }
        //前后半个时间不用显示:隐藏View
        if (position > 0) {
            VirtualClass proItem = getItem(position - 1);
            VirtualClass afItem = getItem(position);
            String proTime = DateUtil.formatPretty(proItem.getColStartTime(), false);
            String afTime = DateUtil.formatPretty(afItem.getColStartTime(), false);
            if (afTime.equals(proTime)) {
                hideToSame(holder);
                // view_head is hidden on every row but the first.
                holder.view_head.setVisibility(View.GONE);
            } else {//前后半个时间不一样:显示View
                showToDiff(holder);
                holder.view_head.setVisibility(View.GONE);
            }
        } else {
            holder.view_head.setVisibility(View.VISIBLE);
            showToDiff(holder);
        }
        return convertView;
    }
}
