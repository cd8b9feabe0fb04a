/*
 * Binds LiveInfo records to a RecyclerView of replay entries in one of two layouts, always
 * reporting a footer, the view passed to the constructor. getItemType chooses the layout from the
 * item's user and view type, onCreateHolder inflates it, and convert fills the views that layout
 * has, shortening long titles, names, school names and course names to fit.
 */
package com.valdavio.littleant.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.LiveInfo;
import com.utils.ExUploadImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoHuiGuAdapter extends BaseRecyclerAdapter<LiveInfo> {

    /**
     * TYPE_LIST inflates live_huigu_layout; any other type returned by getItemType inflates
     * ex_video_huigu_layout.
     */
    public static final int TYPE_LIST = 3;
    public static final int TYPE_GRID = 4;
    public Context context;
    private View footView;

    public VideoHuiGuAdapter(Context context, View footView) {
        super();
        this.context = context;
        this.footView = footView;

    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View convertView = null;
        BaseViewHolder viewHolder;
        if (viewType == TYPE_LIST) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_huigu_layout, viewGroup, false);
            viewHolder = BaseViewHolder.get(context, viewGroup, convertView);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.ex_video_huigu_layout, viewGroup, false);
            viewHolder = BaseViewHolder.get(context, viewGroup, convertView);
        }
        return viewHolder;
    }

    @Override
    protected int getItemType(int position) {
        Log.d("kk","position:"+position);
        // Position 0 always maps to TYPE_LIST; later positions pick TYPE_LIST when the user is
        // missing or the view type is 1, TYPE_GRID when a user is present and the view type is 2,
        // and TYPE_LIST otherwise.
        if (position > 0 && this.getDatas() != null && this.getDatas().size() != 0) {
            if (this.getDatas().get(position).getUser() == null || this.getDatas().get(position).getViewType() == 1) {

                return TYPE_LIST;
            } else if (this.getDatas().get(position).getUser() != null && this.getDatas().get(position).getViewType() == 2) {

                return TYPE_GRID;
            }
        }
        return TYPE_LIST;
    }

    private String formatData(long data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(data));
    }

    @Override
    public boolean hasFooterView() {
        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void convert(BaseViewHolder viewHolder, LiveInfo liveInfo) {
        Log.d("xgw2", "====convert");
        TextView timeTitle = viewHolder.getView(R.id.time);
        if (timeTitle != null) {
            timeTitle.setText(formatData(liveInfo.getStartTime().getTime()));
        }
        ImageView imageView = viewHolder.getView(R.id.image);
        // All views are looked up first and null-checked where used, because each layout holds
        // only some of these ids.
        TextView video_title = viewHolder.getView(R.id.video_title);
        TextView subject_name = viewHolder.getView(R.id.subject_name);
        TextView class_name = viewHolder.getView(R.id.class_name);
        TextView date = viewHolder.getView(R.id.date);
        ImageView avatar_teacher = viewHolder.getView(R.id.avatar_teacher);
        ImageView keyImage = viewHolder.getView(R.id.keyImage); //密码锁
        TextView avatar_name = viewHolder.getView(R.id.avatar_name);
        if (liveInfo.getUser()!=null && avatar_teacher != null) {
            ExUploadImageUtils.getInstance(context).display(liveInfo.getUser().getAvatar(), avatar_teacher);
        }
        if (liveInfo.getLiveCover() != null && imageView != null) {
            ExUploadImageUtils.getInstance(context).display(liveInfo.getLiveCover().getCover(), imageView);
        }
        if (video_title != null) {
            String mTitle = liveInfo.getTitle();
            // Titles over ten characters keep their first ten plus three dots; a null title is
            // passed to setText as is.
            if (mTitle != null && mTitle.length() > 10) {
                mTitle = mTitle.substring(0, 10) + "...";
            }
            video_title.setText(mTitle);
        }
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // getStartTime() must be non-null, as it is dereferenced unconditionally here and for the
        // time view above.
        long data = liveInfo.getStartTime().getTime();
        String time = sdf.format(new Date(data));
        if (date != null) {
            date.setText(time);
        }

        if (keyImage != null) {
            // The lock icon is visible only for a non-empty password; setting GONE explicitly
            // resets rows reused from a password-protected item.
            if ("".equals(liveInfo.getPassword()) || liveInfo.getPassword() == null) {
                keyImage.setVisibility(View.GONE);
            } else if (liveInfo.getPassword() != null && !"".equals(liveInfo.getPassword())) {
                keyImage.setVisibility(View.VISIBLE);
            }
        }



        if (liveInfo.getUser()!=null && avatar_name != null) {
            String name = liveInfo.getUser().getName();
            // Names over four characters become the first four plus three dots, so "abcdefg" shows
            // as "abcd...".
            if (name != null && name.length() > 4) {
                name = name.substring(0, 4) + "...";
            }
            avatar_name.setText(name);
        }

        String schoolName = liveInfo.getSchoolName();
        // School names longer than ten characters keep only nine before the three dots, so an
        // eleven-character name shows as twelve characters.
        if (schoolName != null && schoolName.length() > 10) {
            schoolName = schoolName.substring(0, 9) + "...";
        }
        if (class_name != null) {
            class_name.setText(schoolName);
        }
        String courseName = liveInfo.getCourseName();
        if (courseName != null) {
            // Course names keep at most three characters, then two dots; a null course name leaves
            // the view untouched.
            if (courseName.length() > 3) {
                courseName = courseName.substring(0, 3) + "..";
            }

            subject_name.setText(courseName);
        }

    }

    /**
     * Returns the footer supplied to the constructor, paired with hasFooterView, which always
     * returns true.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected View getFooterLayoutView() {
        return footView;
    }

}
