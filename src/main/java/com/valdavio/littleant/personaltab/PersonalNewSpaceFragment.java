/*
 * Shows a grid of five personal-space entries and opens the matching screen when one is tapped.
 * onCreateContentView inflates the layout and keeps the grid and a hidden extra view.
 * onActivityPrepared then builds a SectionAdapter, attaches it with this fragment as item
 * listener, and fills it with Section entries. A tap goes from the grid position through the
 * adapter to the Section's id, and onItemClick picks the fragment to start by that id. The extra
 * view, if clicked, opens an evaluation list through onClick.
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

import com.valdavio.littleant.App;
import com.valdavio.littleant.CollectFragment;
import com.valdavio.littleant.DiscussFragment;
import com.valdavio.littleant.EvaluationListFragment;
import com.valdavio.littleant.NotesCategoryListFragment;
import com.valdavio.littleant.TeachScheduleFragmentForWrongSubjects;
import com.valdavio.littleant.quiz.UserAskedQuizFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.student.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalNewSpaceFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SectionAdapter mAdapter;
    private GridView mGrid;
    /**
     * Section ids checked in onItemClick; they only need to be distinct, because the grid shows
     * entries in add order, not id order.
     */
    private static final int tab_notes = 1;//笔记
    private static final int tab_shoucang = 2;//收藏
    private static final int tab_cuotiji = 3;//错题集
    private static final int tab_self_tiwen = 4;//我的提问
    private static final int tab_discuss = 5;//调查/讨论

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.personal_grid_layout, container, false);
        mGrid = (GridView) root.findViewById(R.id.grid);
        beatView = root.findViewById(R.id.beat);
        // Hidden from the start, but the click listener is still set, so onClick handles it if it
        // is made visible.
        beatView.setVisibility(View.GONE);
        beatView.setOnClickListener(this);
        return root;
    }

    @Override
    public String getTitle(Context context) {
        return "我的空间";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is the index in add order, so position 2 gives the Section with tab_cuotiji (3)
        // and opens the wrong-questions list; an id matching no branch starts nothing.
        Section section = mAdapter.getItem(position);
        int sectionId = section.getSectionId();
        if (sectionId == tab_notes) {
            // Each screen started here, except the questions screen, is an anonymous subclass that
            // turns its action bar on, and some also set their own title.
            startFragment(new NotesCategoryListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_shoucang) {
            // Assumes a logged-in user: this screen takes the current login user object, and the
            // next two branches read its col uid.
            startFragment(new CollectFragment(App.getInstance(getActivity()).getLoginUsers()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "我的收藏";
                }
            });
        } else if (sectionId == tab_cuotiji) {
            startFragment(new TeachScheduleFragmentForWrongSubjects(App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_self_tiwen) {
            startFragment(new UserAskedQuizFragment(App.getInstance(getActivity()).getLoginUsers().getColUid()));
        } else if (sectionId == tab_discuss) {
            startFragment(new DiscussFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "我的讨论";
                }
            });
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Relies on mGrid having been set by onCreateContentView. The adapter is attached before
        // entries are added, and each add calls notifyDataSetChanged, so the grid refreshes once
        // per entry.
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mAdapter.add(new Section(tab_notes, "笔记", R.drawable.ic_notes));
        mAdapter.add(new Section(tab_shoucang, "收藏", R.drawable.ic_collect));
        mAdapter.add(new Section(tab_cuotiji, "错题集", R.drawable.ic_wrong_subjects));
        mAdapter.add(new Section(tab_self_tiwen, "我的提问", R.drawable.icon_tiwen_tab));
        mAdapter.add(new Section(tab_discuss, "调查", R.drawable.icon_discuss_tab));
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Adapter over a plain list of Section entries that only grows through add.
     */
    private class SectionAdapter extends BaseAdapter {
        private List<Section> datas = new ArrayList<Section>();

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
            // Ids are positions; they stay stable because entries are only ever appended, never
            // removed or reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; its child views are
            // looked up once and kept in a ViewHolder set as the tag, so reused rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(org.webrtc.R.id.text);
                holder.image = (ImageView) convertView.findViewById(org.webrtc.R.id.image);
                holder.badger = (TextView) convertView.findViewById(R.id.badger);
                convertView.setTag(holder);
            }
            Section section = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The badge shows the video class count only for a section whose id equals this
            // resource id, and only when statistics exist and the count is above zero. Every other
            // case sets it GONE, which also clears a badge left on a recycled row.
            if (section.getSectionId() == R.id.tab_ketang_shipin_kaike) {
                if (App.getInstance(getActivity()).getStatistics() != null && App.getInstance(getActivity()).getStatistics().getVideoClassCount() > 0) {
                    holder.badger.setVisibility(View.VISIBLE);
                    // Appending an empty string turns the count into its text, for example 3
                    // becomes "3".
                    holder.badger.setText(App.getInstance(getActivity()).getStatistics().getVideoClassCount() + "");
                } else {
                    holder.badger.setVisibility(View.GONE);
                }
            } else {
                holder.badger.setVisibility(View.GONE);
            }
            holder.text.setText(section.getTitle());
            holder.image.setImageResource(section.getIcon());
            return convertView;
        }

        public void add(Section section) {
            datas.add(section);
            // Tells the grid the list changed so it calls getCount and getView again.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
            TextView badger;
        }
    }

    /**
     * Entry holding an id used for dispatch, the label text and a drawable resource id for the
     * icon; fields are set only in the constructor.
     */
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

    private View beatView;

    @Override
    public void onClick(View v) {
        // Only the extra view is registered with this listener, so any other view passed in does
        // nothing.
        if (v == beatView) {
            startFragment(new EvaluationListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }
    }
}
