/*
 * Renders VirtualClassVo items as ListView rows, each with a class icon, a title built from the
 * class name and a formatted start time. A row view is inflated and its holder injected once, then
 * reused through the view tag on later calls.
 */
package com.valdavio.littleant.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.VirtualClassVo;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TeachingTeacherListAdapter extends EXBaseAdapter<VirtualClassVo> {

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        if (convertview == null) {
            convertview = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.homowork_tongji_list_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            // ViewUtils.inject fills the holder's @ViewInject fields from the new row, so the view
            // lookup happens once per inflated row.
            ViewUtils.inject(holder, convertview);
            convertview.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertview.getTag();
        VirtualClassVo clazz = getItem(position);
        holder.image.setImageResource(R.drawable.icon_class);
        // The who_in_class string resource receives the class name as its format argument.
        holder.title.setText(parent.getContext().getString(R.string.who_in_class, clazz.getName()));
        holder.date.setText(DateUtil.formatPretty(clazz.getStartTime(), true));
        return convertview;
    }

    private class ViewHolder {
        @ViewInject(org.webrtc.R.id.image)
        private ImageView image;
        @ViewInject(org.webrtc.R.id.title)
        private TextView title;
        @ViewInject(R.id.date)
        private TextView date;
    }
}
