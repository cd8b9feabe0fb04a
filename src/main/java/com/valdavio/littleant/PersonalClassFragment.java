/*
 * Shows a grid menu of class-related entries. onActivityPrepared fills a SectionAdapter with
 * Section records, each holding an id, a label and an icon. onItemClick picks the next screen by
 * section id, not by grid position. The live-class entry shows a badge with the count from the App
 * statistics. A "beat" view is hidden when the view is created, but onClick still opens the
 * evaluation list if it is clicked.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PersonalClassFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private GridView mGrid;
    private SectionAdapter mAdapter;
    private View beatView;

    /**
     * Section ids, compared only against each other in onItemClick and getView, so they must stay
     * distinct.
     */
    private static final int tab_kaike_laoshi = 3;
    private static final int tab_ketang_xiti_tongji = 4;
    private static final int tab_ketang_jiangyi_huigu = 5;
    private static final int tab_ketang_shipin_kaike = 6;//视频课堂

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attach set to false, so the base fragment decides where the returned root
        // goes.
        ViewGroup root = (ViewGroup) inflater.inflate(com.valdavio.littleant.student.R.layout.personal_grid_layout, container,
                false);
        mGrid = (GridView) root.findViewById(com.valdavio.littleant.student.R.id.grid);
        beatView = root.findViewById(com.valdavio.littleant.student.R.id.beat);
        beatView.setVisibility(View.GONE);
        beatView.setOnClickListener(this);
        return root;
    }

    @Override
    public String getTitle(Context context) {
        return "课堂区";
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Dispatching on the id instead of the position keeps each tap mapped to the right screen
        // even if the add order changes.
        Section section = mAdapter.getItem(position);
        int sectionid = section.getSectionId();
        if (sectionid == tab_kaike_laoshi) {
            startFragment(new TeachingTeacherListFragment());
        } else if (sectionid == tab_ketang_xiti_tongji) {
            // Both class-list entries use VClassListFragment. The constructor argument, 1 here and
            // 0 below, selects the list, and each anonymous subclass sets its own title and action
            // bar.
            startFragment(new VClassListFragment(1) {
                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.class_subjects_tongji);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });

        } else if (sectionid == tab_ketang_jiangyi_huigu) {
            startFragment(new VClassListFragment(0){
                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.class_handout_review);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionid == tab_ketang_shipin_kaike) {
            startFragment(new VideoClassFragment(){

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "直播课堂";
                }
            });
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter is attached first and the sections are added after it. The order of the add
        // calls is the order of cells in the grid.
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mAdapter.add(new Section(tab_kaike_laoshi, "本校开课", com.valdavio.littleant.student.R.drawable.ic_kaike_teacher));
        mAdapter.add(new Section(tab_ketang_xiti_tongji, "课堂统计", com.valdavio.littleant.student.R.drawable.ic_xiti_tongji));
        mAdapter.add(new Section(tab_ketang_jiangyi_huigu, "讲义回顾", com.valdavio.littleant.student.R.drawable.ic_handsout_review));
        mAdapter.add(new Section(tab_ketang_shipin_kaike, "直播课堂", com.valdavio.littleant.student.R.drawable.icon_video_class));
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == beatView) {
            startFragment(new EvaluationListFragment(){

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }
    }

    /**
     * Holds the grid's sections in insertion order. getItemId returns the position itself.
     */
    private class SectionAdapter extends BaseAdapter {
        private List<Section> datas = new ArrayList<>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Section getItem(int arg0) {
            return datas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created only when a cell is inflated. Reused cells get it back from
            // the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        com.valdavio.littleant.student.R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                // The text and image ids come from the org.webrtc R class. The badge id comes from
                // the app's own R class.
                holder.text = (TextView) convertView.findViewById(org.webrtc.R.id.text);
                holder.image = (ImageView) convertView.findViewById(org.webrtc.R.id.image);
                holder.badger = (TextView) convertView.findViewById(com.valdavio.littleant.student.R.id.badger);
                convertView.setTag(holder);
            }
            Section section = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Only the live-class cell can show a badge. It is visible when statistics exist and
            // the count is above zero, so a count of 3 shows "3". Every branch sets the
            // visibility, so a recycled cell never keeps a badge from another section.
            if (section.getSectionId() == tab_ketang_shipin_kaike) {
                if (App.getInstance(getActivity()).getStatistics() != null && App.getInstance(getActivity()).getStatistics().getVideoClassCount()>0) {
                    holder.badger.setVisibility(View.VISIBLE);
                    holder.badger.setText(""+App.getInstance(getActivity()).getStatistics().getVideoClassCount());
                }else{
                    holder.badger.setVisibility(View.GONE);
                }
            } else {
                holder.badger.setVisibility(View.GONE);
            }
            holder.text.setText(section.getTitle());
            holder.image.setImageResource(section.getIcon());
            return convertView;
        }

        /**
         * Each add notifies at once, so the grid redraws after every section is added.
         */
        public void add(Section section) {
            datas.add(section);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
            TextView badger;
        }
    }

    /**
     * An immutable menu entry. The id drives dispatch, and the title and drawable id drive
     * display.
     */
    private class Section {
        private String title;
        private int icon;
        private int sectionId;

        public Section(int sectionId, String title, int icon) {
            this.sectionId = sectionId;
            this.title = title;
            this.icon = icon;
        }

        public int getSectionId() {
            return sectionId;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }
    }
}
