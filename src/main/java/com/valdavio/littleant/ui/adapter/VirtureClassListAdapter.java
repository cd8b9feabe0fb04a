/*
 * Renders VirtualClass items as ListView rows showing a class icon, the class name with a suffix
 * from string resources, the start and finish times, and a label visible only while the finish
 * time is null. Each row's holder is injected once by xUtils and reused through the view tag.
 */
package com.valdavio.littleant.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class VirtureClassListAdapter extends EXBaseAdapter<VirtualClass> {

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        if (convertview == null) {
            convertview = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.homowork_tongji_list_item_layout,
                            parent, false);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertview);
            convertview.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertview.getTag();
        VirtualClass clazz = getItem(position);
        // A null finish time shows the inClassType label and any other value hides it, so a
        // recycled row always gets an explicit state.
        if(clazz.getColFinishTime() == null){
            holder.inClassType.setVisibility(View.VISIBLE);
        }else{
            holder.inClassType.setVisibility(View.GONE);
        }
        holder.image.setImageResource(R.drawable.icon_class);
        holder.title.setText(clazz.getCname() + " " + parent.getContext().getString(R.string.clazz));
        // Start and finish times are formatted separately and joined by two spaces; formatPretty
        // receives the finish time even when it is null.
        holder.date.setText(DateUtil.formatPretty(clazz.getColStartTime(), true) + "  "
				+ DateUtil.formatPretty(clazz.getColFinishTime(), true));
        return convertview;
    }

    private class ViewHolder {
        @ViewInject(org.webrtc.R.id.image)
        private ImageView image;
        @ViewInject(org.webrtc.R.id.title)
        private TextView title;
        @ViewInject(R.id.date)
        private TextView date;
        @ViewInject(R.id.inClassType)
        private TextView inClassType;
    }
}
