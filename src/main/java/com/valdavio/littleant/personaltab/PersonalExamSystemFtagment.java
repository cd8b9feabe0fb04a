/*
 * Shows a grid menu with a single exam entry that opens the student exam screen.
 * onCreateContentView inflates the grid layout and hides the extra beat view. onActivityPrepared
 * then builds the SectionAdapter, attaches it and the item listener, and adds the one section. A
 * tap looks up the Section by position and acts on its id. Section holds each entry's id, title
 * and icon, and SectionAdapter binds the title and icon into recycled item views.
 */
package com.valdavio.littleant.personaltab;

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

import com.valdavio.littleant.EvaluationListFragment;
import com.valdavio.littleant.ExamStudentFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.student.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalExamSystemFtagment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView mGrid;
    private SectionAdapter mAdapter;
    private View beatView;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup contentView=(ViewGroup) inflater.inflate(R.layout.personal_grid_layout,container,false);
        mGrid=(GridView) contentView.findViewById(R.id.grid);
        beatView=contentView.findViewById(R.id.beat);
        // The beat view starts hidden, but its click handler stays registered and opens the
        // evaluation list if the view is ever shown.
        beatView.setVisibility(View.GONE);
        beatView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public String getTitle(Context context) {
        return "考试系统";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mAdapter is never null here, because the listener is registered only after the adapter
        // is created in onActivityPrepared.
        Section section=mAdapter.getItem(position);
        int sectionId=section.getSectionId();
        if(sectionId==tab_exam){
            startFragment(new ExamStudentFragment());
        }

    }
    /**
     * Section id of the exam entry. onItemClick matches only this id, so a tap on any other id
     * does nothing.
     */
    private static final int tab_exam=1;
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter=new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        mAdapter.add(new Section(tab_exam, "考试", R.drawable.icon_exam));
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    private class Section {
        private int sectionId;
        private String title;
        private int icon;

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

    private class SectionAdapter extends BaseAdapter {
        /**
         * Backing list in display order. A grid position is an index into this list, and getItemId
         * returns that same position.
         */
        private List<Section> datas = new ArrayList<PersonalExamSystemFtagment.Section>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Section getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item view is inflated once and its child lookups are cached in a ViewHolder
            // tag. A recycled view skips straight to rebinding the title and icon.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_item_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.badger=(TextView) convertView.findViewById(R.id.badger);
                convertView.setTag(viewHolder);
            }
            Section section = getItem(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.text.setText(section.getTitle());
            viewHolder.image.setImageResource(section.getIcon());
            return convertView;
        }

        /**
         * Appends the section and notifies the grid so the new entry gets drawn.
         */
        public void add(Section section){
            datas.add(section);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
            TextView badger;
        }
    }
    @Override
    public void onClick(View v) {
        if(v==beatView){
            // An anonymous subclass forces an action bar on the evaluation list.
            startFragment(new EvaluationListFragment(){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }
    }
}
