/*
 * Shows a grid of four study-resource entries and opens the matching screen on a tap.
 * onCreateContentView keeps the grid and a hidden extra view. onActivityPrepared attaches a
 * SectionAdapter and fills it with Section entries in display order. onItemClick maps a tapped
 * position to its Section id and starts a fragment. The resource-library entry adds a second step:
 * a knowledge-point picker whose selection callback opens the slides-and-video screen for the
 * chosen point, while the practice entry opens a paged screen hosting two child fragments.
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
import com.valdavio.littleant.ArenaFragment;
import com.valdavio.littleant.AttentionTeacherFragment;
import com.valdavio.littleant.DoSubjectFragment;
import com.valdavio.littleant.EvaluationListFragment;
import com.valdavio.littleant.KnowledgeFragment;
import com.valdavio.littleant.KnowledgePPTAndVideoFragment;
import com.valdavio.littleant.PagerFragment;
import com.valdavio.littleant.SiftTeacherFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.student.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalNewStudyResourceFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SectionAdapter mAdapter;
    private GridView mGrid;
    /**
     * Ids serve only for dispatch in onItemClick. Grid order comes from the add calls, so
     * tab_wanzhuanxiti (2) is the second cell even though tab_teacher_space (3) is checked before
     * it.
     */
    private static final int tab_kejian_video = 1;//课件&视频信息
    private static final int tab_wanzhuanxiti = 2;//玩转习题
    private static final int tab_teacher_space = 3;//名师空间
    private static final int tab_teacher_guanzhu = 4;//我的关注

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.personal_grid_layout, container, false);
        mGrid = (GridView) root.findViewById(R.id.grid);
        beatView = root.findViewById(R.id.beat);
        // Hidden from the start, yet still wired to onClick, which opens the evaluation list if
        // the view is ever shown and tapped.
        beatView.setVisibility(View.GONE);
        beatView.setOnClickListener(this);
        return root;
    }

    @Override
    public String getTitle(Context context) {
        return "学习资源";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 1 yields the Section with id 2 and opens the practice pager; an id
        // matching no branch starts nothing.
        Section section = mAdapter.getItem(position);
        int sectionId = section.getSectionId();
        if (sectionId == tab_kejian_video) {
            KnowledgeFragment knowledgeFragment = new KnowledgeFragment(false);
            // Registered on the picker before it is started. On a choice, the qualified call
            // starts KnowledgePPTAndVideoFragment for that point through this grid fragment rather
            // than through the picker.
            knowledgeFragment.setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {
                @Override
                public void onKnowledgeSelect(KnowledgePoint point) {
                    PersonalNewStudyResourceFragment.this.startFragment(new KnowledgePPTAndVideoFragment(point));
                }
            });
            startFragment(knowledgeFragment);
        } else if (sectionId == tab_teacher_space) {
            startFragment(new SiftTeacherFragment());
        } else if (sectionId == tab_wanzhuanxiti) {
            // The pager adds its pages in onPagerPrepared, self-practice first and arena second.
            // Both children turn their own action bar off, while the pager itself keeps one titled
            // 历史战绩.
            startFragment(new PagerFragment() {
                @Override
                public void onPagerPrepared(Bundle savedInstanceState) {
                    addFragment(new DoSubjectFragment() {
                        @Override
                        protected boolean hasActionBar() {
                            return false;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "自主做题";
                        }

                    });

                    addFragment(new ArenaFragment() {
                        @Override
                        protected boolean hasActionBar() {
                            return false;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "竞技场";
                        }
                    });
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "历史战绩";
                }
            });
        } else if (sectionId == tab_teacher_guanzhu) {
            // Assumes a logged-in user, whose object is handed to the followed-teachers screen.
            startFragment(new AttentionTeacherFragment(App.getInstance(getActivity()).getLoginUsers()));
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Relies on mGrid from onCreateContentView. Each add refreshes the grid, and the add order
        // fixes the cells at positions 0 to 3.
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mAdapter.add(new Section(tab_kejian_video, "资源库", R.drawable.icon_knowledge_point));
        mAdapter.add(new Section(tab_wanzhuanxiti, "玩转习题", R.drawable.icon_zizhuzuoti));
        mAdapter.add(new Section(tab_teacher_space, "名师空间", R.drawable.icon_teacher_space));
        mAdapter.add(new Section(tab_teacher_guanzhu, "我的关注", com.valdavio.littleant.R.drawable.icon_new_space_collect));
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Adapter over a list of Section entries; entries are only appended through add.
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
            // Positions double as ids, which holds because the list is never reordered or shrunk.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no view to recycle, caching its child views in a
            // ViewHolder stored as the tag for later reuse.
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
            // The badge is visible only for a section id equal to this resource id with statistics
            // present and a positive video class count. Otherwise it is set GONE, resetting any
            // badge left on a recycled row.
            if (section.getSectionId() == R.id.tab_ketang_shipin_kaike) {
                if (App.getInstance(getActivity()).getStatistics() != null && App.getInstance(getActivity()).getStatistics().getVideoClassCount() > 0) {
                    holder.badger.setVisibility(View.VISIBLE);
                    // String concatenation converts the count to text, for example 12 becomes
                    // "12".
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
            // Makes the grid re-query the adapter after each append.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
            TextView badger;
        }
    }

    /**
     * Entry pairing a dispatch id with a label and a drawable resource id; its fields are only
     * assigned in the constructor.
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
        // Only the extra view triggers navigation here; clicks from any other view are ignored.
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
