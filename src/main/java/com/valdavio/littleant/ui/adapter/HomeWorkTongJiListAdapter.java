/*
 * Builds the rows of a homework list grouped by day. getView inflates a row only once, lets
 * ViewUtils fill the inner ViewHolder's annotated fields, and keeps the holder as the row's tag so
 * that recycled rows skip the lookup. Each Course gives a title, a formatted date, a subject icon
 * and its hcount. Comparing each item's calendar day with the item above decides whether the date
 * and its icon are shown, so the grouping holds only when the items come ordered by use date.
 */
package com.valdavio.littleant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.utils.DateUtil;
import com.lantavel.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeWorkTongJiListAdapter extends EXBaseAdapter<Course> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; the holder bound here is read
        // back from the tag on every later bind of that view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.R.layout.homowork_tongji_list_item_layout_new, parent, false);
            ViewHolder vh = new ViewHolder();
            ViewUtils.inject(vh, convertView);
            convertView.setTag(vh);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        Course course = getItem(position);
        holder.setTitle(course, parent.getContext());
        holder.setDate(course.getUseDate());
        holder.setImage(course);

        // The count is concatenated into a string because setText with a bare int would be taken
        // as a string resource id.
        int hcount=course.getHcount();
        holder.tv_num.setText(hcount+"");

        // The first row always shows its date. Later rows format both timestamps as year-month-day
        // in the device's time zone, so items at 23:59 and at 00:01 the next day count as
        // different days.
        if(position>0){
            Course proItem=getItem(position-1);
            Course afItem=getItem(position);
            proItem.getUseDate();
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            String proTime_y=format.format(new Date(proItem.getUseDate()));
            String afTime_y=format.format(new Date(afItem.getUseDate()));
            // On the same day as the row above, the date is hidden and the content line joins the
            // rows; otherwise the date is shown again. Both branches set the state because a
            // recycled row may carry the other layout.
            if(afTime_y.equals(proTime_y)){
                holder.view_head.setVisibility(View.GONE);
                holder.hideToSame();

            }else{
                holder.view_head.setVisibility(View.GONE);
                holder.showToDiff();
            }
        }else{
            // Only the first row makes the head view visible; every later row hides it in both
            // branches above.
            holder.view_head.setVisibility(View.VISIBLE);
            holder.showToDiff();

        }


        return convertView;
    }

    /**
     * ViewUtils.inject fills these fields from their annotation ids; they stay null until getView
     * runs inject.
     */
    private class ViewHolder {
        @ViewInject(org.webrtc.R.id.title)
        private TextView title;
        @ViewInject(com.valdavio.littleant.student.R.id.tv_date)
        private TextView date;
        @ViewInject(com.valdavio.littleant.student.R.id.im_kemu)
        private ImageView image;
        @ViewInject(com.valdavio.littleant.student.R.id.content_line)
        private View content_line;
        @ViewInject(com.valdavio.littleant.student.R.id.rl_content)
        private RelativeLayout rl_content;
        @ViewInject(com.valdavio.littleant.student.R.id.view_head)
        private View view_head;
        @ViewInject(com.valdavio.littleant.student.R.id.tv_num)
        private TextView tv_num;
        @ViewInject(com.valdavio.littleant.R.id.im_date)
        private ImageView im_date;


        //隐藏日期，仅显示名字内容等
        private void hideToSame(){
            // Hiding the date text and its icon, and zeroing the content's top margin, pulls this
            // row up under the previous one.
            im_date.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            content_line.setVisibility(View.VISIBLE);
            // The cast holds only while rl_content sits in a RelativeLayout. setLayoutParams is
            // called again so that the changed margin triggers a new layout.
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)rl_content.getLayoutParams();
            lp.topMargin=0;
            rl_content.setLayoutParams(lp);
        }

        //显示日期
        private void showToDiff(){
            // Undoes hideToSame: the date and icon come back, and the content is pushed down by
            // the dimension margin to make room for them.
            content_line.setVisibility(View.GONE);
            im_date.setVisibility(View.VISIBLE);
            date.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)rl_content.getLayoutParams();
            // The margin comes from the dimension in com.lantavel.view.R, the R imported by this
            // file, while the view ids come from other R classes.
            lp.topMargin=App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
            rl_content.setLayoutParams(lp);
        }

        public void setTitle(Course course, Context context) {
            // The class name, the subject and the fixed suffix are joined with no separator; the
            // context argument is not used.
            title.setText(course.getClazzName() + course.getColCourse() + "作业");
        }

        public void setDate(long time) {
            // The millisecond timestamp is wrapped in a Date and formatted by
            // DateUtil.formatPretty.
            date.setText(DateUtil.formatPretty(new Date(time), false));
        }

        public void setImage(Course course) {
            // The subject must be non-null, since trim is called on it. After trimming,
            // surrounding spaces still match; a subject outside the nine listed gets the qita
            // icon.
            String colCourse = course.getColCourse().trim();
            if (colCourse.equals("语文")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_yuwen);
            } else if (colCourse.equals("数学")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_shuxue);
            } else if (colCourse.equals("英语")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_yingyu);
            } else if (colCourse.equals("历史")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_lishi);
            } else if (colCourse.equals("地理")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_dili);
            } else if (colCourse.equals("政治")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_zhengzhi);
            } else if (colCourse.equals("物理")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_wuli);
            } else if (colCourse.equals("化学")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_huaxue);
            } else if (colCourse.equals("生物")) {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.icon_shengwu);
            } else {
                image.setImageResource(com.valdavio.littleant.student.R.drawable.qita);
            }
        }
    }
}
