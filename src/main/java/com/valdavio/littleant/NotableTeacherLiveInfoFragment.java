/*
 * Lists live classes in a grid, each cell showing the cover, title, teacher avatar and name,
 * school, course and time since the class started. The view is built in onCreateContentView and
 * the adapter is attached in onActivityPrepared, so the grid must exist before the adapter is set.
 * Cells are bound through a view holder kept in each view's tag.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;

import java.sql.Timestamp;

public class NotableTeacherLiveInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Set in onCreateContentView; onActivityPrepared relies on it being non-null.
     */
    protected GridView mGridView;

    private VideoClassSelectAdapter mAdapter;

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter starts empty; this fragment only attaches it to the grid.
        mAdapter = new VideoClassSelectAdapter();
        mGridView.setAdapter(mAdapter);
    }

    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "名师视频开课";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Shares the refresh layout used by the resource list but looks up only its grid.
        ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        return view;
    }


    private class VideoClassSelectAdapter extends EXBaseAdapter<LiveInfo> {

        /**
         * A new cell is inflated once and its views are cached in a ViewHolder tag; recycled cells
         * skip the lookups and are only rebound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_video_class_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.video_title = (TextView) convertView.findViewById(R.id.video_title);
                viewHolder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
                viewHolder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                viewHolder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(viewHolder, convertView);
                // Set only at creation, since every later bind writes the date text.
                viewHolder.date.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            LiveInfo liveInfo = getItem(position);
            // The item's user must be non-null, because its avatar and name are read without
            // checks.
            App.getInstance(getActivity()).getBitmapUtils().display(viewHolder.avatar_teacher, liveInfo.getUser().getAvatar());

            // A null or empty cover clears the image, so a recycled cell does not keep the
            // previous item's cover.
            if (liveInfo.getLiveCover() != null && liveInfo.getLiveCover().getCover() != null && !liveInfo.getLiveCover().getCover().equals("")) {
                App.getInstance(getActivity()).getBitmapUtils().display(viewHolder.image, liveInfo.getLiveCover().getCover());
            } else {
                viewHolder.image.setImageDrawable(null);
            }
            viewHolder.video_title.setText(liveInfo.getTitle());
            // Elapsed time runs from the item's start time to the moment of binding, so it changes
            // only when the cell is bound again; getStartTime must be non-null.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            String _date = DateUtil.getDiffTime(liveInfo.getStartTime().getTime(), timestamp.getTime());

            viewHolder.date.setText("已开课 : " + _date);
            viewHolder.avatar_name.setText(liveInfo.getUser().getName());
            viewHolder.class_name.setText(liveInfo.getSchoolName());
            viewHolder.subject_name.setText(liveInfo.getCourseName());
            return convertView;
        }

        private class ViewHolder {

            private ImageView image;
            private TextView video_title;
            private TextView subject_name;
            private TextView date;
            private TextView class_name;
            private ImageView avatar_teacher;
            private TextView avatar_name;


        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LiveInfo liveInfo = mAdapter.getItem(position);
    }

}
