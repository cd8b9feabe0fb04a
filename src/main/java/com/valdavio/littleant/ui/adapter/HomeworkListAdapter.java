/*
 * Fills a simpler homework list without day grouping. Each row is inflated once, its ViewHolder
 * fields are injected by ViewUtils, and the holder rides in the view's tag for reuse. Each Course
 * supplies a title built from a string resource, a pretty-printed date and a subject icon.
 */
package com.valdavio.littleant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;

public class HomeworkListAdapter extends EXBaseAdapter<Course> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view gets a new holder; recycled views already carry one in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
            ViewHolder vh = new ViewHolder();
            ViewUtils.inject(vh, convertView);
            convertView.setTag(vh);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        Course course = getItem(position);
        holder.setTitle(course, parent.getContext());
        holder.setDate(course.getUseDate());
        holder.setImage(course);


        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.title)
        private TextView title;
        @ViewInject(R.id.date)
        private TextView date;
        @ViewInject(R.id.image)
        private ImageView image;

        public void setTitle(Course course, Context context) {
            // The homework_info resource takes the class name, hcount and subject as its three
            // format arguments in that order, so its placeholders must fit those types.
            title.setText(context.getString(R.string.homework_info, course.getClazzName(), course.getHcount(), course.getColCourse()));
        }

        public void setDate(long time) {

            // The timestamp is read as milliseconds and passed through DateUtil.formatPretty.
            date.setText(DateUtil.formatPretty(new Date(time), false));
        }

        public void setImage(Course course) {
            // Uses the same subject-to-icon table as the day-grouped list, read from this
            // package's R. The subject is trimmed first, and any other subject gets the qita icon.
            String colCourse = course.getColCourse().trim();
            if (colCourse.equals("语文")) {
                image.setImageResource(R.drawable.icon_yuwen);
            } else if (colCourse.equals("数学")) {
                image.setImageResource(R.drawable.icon_shuxue);
            } else if (colCourse.equals("英语")) {
                image.setImageResource(R.drawable.icon_yingyu);
            } else if (colCourse.equals("历史")) {
                image.setImageResource(R.drawable.icon_lishi);
            } else if (colCourse.equals("地理")) {
                image.setImageResource(R.drawable.icon_dili);
            } else if (colCourse.equals("政治")) {
                image.setImageResource(R.drawable.icon_zhengzhi);
            } else if (colCourse.equals("物理")) {
                image.setImageResource(R.drawable.icon_wuli);
            } else if (colCourse.equals("化学")) {
                image.setImageResource(R.drawable.icon_huaxue);
            } else if (colCourse.equals("生物")) {
                image.setImageResource(R.drawable.icon_shengwu);
            } else {
                image.setImageResource(R.drawable.qita);
            }
        }
    }
}
