/*
 * Shows a grid of personal-space sections and opens a different screen for each one tapped.
 * onActivityPrepared fills a SectionAdapter with Section entries, each holding a numeric id, a
 * title and an icon. onItemClick looks up the tapped Section and chooses the screen by its id, not
 * by its grid position, so the display order can differ from the id order. A separate beat view is
 * hidden when the layout is built, but onClick still opens an evaluation list if that view is
 * tapped.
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
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.quiz.UserAskedQuizFragment;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set in onCreateContentView and given its adapter and click listener in onActivityPrepared,
     * so it must not be used before the content view exists.
     */
    private GridView mGrid;
    private SectionAdapter mAdapter;
    /**
     * Kept so onClick can recognise this view by identity.
     */
    private View beatView;
    /**
     * The section ids run up one at a time from 6: notes 6, wrong subjects 7, collect 8, jiaofu 9,
     * jiangtang 10, quiz 11, self subject 12, knowledge resource 13. Dispatch only needs them to
     * be distinct.
     */
    private static final int tab_my_notes = 6;//我的笔记
    private static final int tab_my_wrong_subjects = tab_my_notes + 1;//我的错题
    private static final int tab_my_collect = tab_my_wrong_subjects + 1;//收藏
    private static final int tab_jiaofu = tab_my_collect + 1;//电子教辅
    private static final int tab_jiangtang = tab_jiaofu + 1;//名师讲堂
    private static final int tab_quiz = tab_jiangtang + 1;
    private static final int tab_self_subject = tab_quiz + 1;
    private static final int tab_knowledge_resource = tab_self_subject + 1;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.personal_grid_layout, container, false);
        mGrid = (GridView) rootView.findViewById(R.id.grid);
        beatView = rootView.findViewById(R.id.beat);
        // The view starts hidden, but its click listener is still registered, so showing it
        // elsewhere is enough to make it open the evaluation list.
        beatView.setVisibility(View.GONE);
        beatView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public String getTitle(Context context) {
        return "我的空间";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is mapped to a Section through the adapter, and the branch is then picked by
        // id. For example, position 2 holds the "玩转习题" entry with id 12, which opens the pager
        // below. An id with no branch does nothing.
        Section section = mAdapter.getItem(position);
        int sectionId = section.getSectionId();
        if (sectionId == tab_my_notes) {
            //我的笔记
            startFragment(new NotesCategoryListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_my_wrong_subjects) {
            //我的错题
            startFragment(new TeachScheduleFragmentForWrongSubjects() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_my_collect) {
            //我的收藏
            startFragment(new CollectListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_jiaofu) {
            //电子教辅
            startFragment(new JiaoFuListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_jiangtang) {
            //名师讲堂
            startFragment(new JiangTangListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_quiz) {
            // The logged-in user's uid is read at click time, so a logged-in user must exist when
            // this branch runs.
            startFragment(new UserAskedQuizFragment(App.getInstance(getActivity()).getLoginUsers().getColUid()));
        } else if (sectionId == tab_self_subject) {
            //自主做题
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
        } else if (sectionId == tab_knowledge_resource) {
            //知识点资源
            KnowledgeFragment knowledgeFragment = new KnowledgeFragment(false);
            // The listener is set before the fragment starts, so any point picked there opens
            // KnowledgePPTAndVideoFragment for that point.
            knowledgeFragment.setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {
                @Override
                public void onKnowledgeSelect(KnowledgePoint knowledgePoint) {
                    startFragment(new KnowledgePPTAndVideoFragment(knowledgePoint));
                }
            });
            startFragment(knowledgeFragment);
        }
    }


    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

        // The adapter is attached before the adds. Each add calls notifyDataSetChanged, so the
        // grid refreshes after every one of the eight entries. The grid shows the entries in this
        // insertion order, not in id order.
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mAdapter.add(new Section(tab_my_notes, "我的笔记", R.drawable.ic_notes));
        mAdapter.add(new Section(tab_my_wrong_subjects, "错题集", R.drawable.ic_wrong_subjects));
        mAdapter.add(new Section(tab_self_subject, "玩转习题", R.drawable.icon_zizhuzuoti));
        mAdapter.add(new Section(tab_knowledge_resource, "知识点资源", R.drawable.icon_knowledge_point));
        mAdapter.add(new Section(tab_my_collect, "我的收藏", R.drawable.ic_collect));
        mAdapter.add(new Section(tab_jiaofu, "电子教辅", R.drawable.ic_jiaofu));
        mAdapter.add(new Section(tab_jiangtang, "名师讲堂", R.drawable.ic_jiangtang));
        mAdapter.add(new Section(tab_quiz, "我的提问", R.drawable.icon_tiwen));
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The check uses reference identity against the stored field, so only the exact beat view
        // instance matches.
        if (v == beatView) {
            startFragment(new EvaluationListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }
    }

    /**
     * Holds one grid entry. Its fields are set only in the constructor and read only through
     * getters, so an entry never changes after it is added.
     */
    private class Section {
        private int sectionId;
        private String title;
        private int icon;

        public Section(int id, String title, int icon) {
            this.sectionId = id;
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

    /**
     * Backed by an in-memory list that only grows through add. Item ids are just positions, so
     * they are not stable if the list order changes.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder is created once for each newly inflated cell and stored in its tag.
            // Recycled cells reuse it and skip the findViewById lookups.
            if (convertView == null) {
                // Inflation goes through getActivity(), so this runs only while the fragment is
                // attached to an activity.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            Section section = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(section.getTitle());
            holder.image.setImageResource(section.getIcon());
            return convertView;
        }

        public void add(Section section) {
            datas.add(section);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
        }
    }
}
