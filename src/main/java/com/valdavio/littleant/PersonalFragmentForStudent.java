/*
 * Builds the student's personal page: a grid of eleven entry tiles plus a line reporting what
 * percent of students the user beat. onActivityPrepared fills a SectionAdapter with Section
 * objects, each pairing a tab id with a title and icon, and then calls loadPercent, which fetches
 * the percentage over Volley. Tapping a tile looks up its Section and starts the fragment matched
 * to its tab id, while tapping the percent area starts an EvaluationListFragment. The page itself
 * has no action bar, so most pushed fragments are anonymous subclasses that turn one on.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.quiz.UserAskedQuizFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生端的我的页面
 */
public class PersonalFragmentForStudent extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The grid, the percent text and its tappable container are looked up in onCreateContentView
     * and are null before it runs.
     */
    private GridView mGrid;

    private TextView beatPercentView;

    private View beatView;

    private SectionAdapter mAdapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                com.valdavio.littleant.student.R.layout.personal_grid_layout, container, false);
        mGrid = (GridView) root.findViewById(com.valdavio.littleant.student.R.id.grid);
        beatPercentView = (TextView) root.findViewById(com.valdavio.littleant.student.R.id.beat_percent);
        beatView = root.findViewById(com.valdavio.littleant.student.R.id.beat);
        // The percent area routes its clicks to onClick, which opens the evaluation list.
        beatView.setOnClickListener(this);

        return root;
    }

    /**
     * Tab ids that onItemClick compares against Section.getSectionId. They tie a tile to its
     * target whatever its grid position, so reordering the add calls does not change which
     * fragment a tile opens; each id must stay distinct.
     */
    private static final int tab_daizuo_zuoye = 1;

    private static final int tab_zuoye_tongji = 2;

    private static final int tab_kaike_laoshi = 3;

    private static final int tab_ketang_xiti_tongji = 4;

    private static final int tab_ketang_jiangyi_huigu = 5;

    private static final int tab_my_notes = 6;

    private static final int tab_my_wrong_subjects = 7;

    private static final int tab_my_collect = 8;

    private static final int tab_jiaofu = 9;

    private static final int tab_jiangtang = 10;

    private static final int tab_quiz = 11;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The adapter position maps to a Section in the order the tiles were added; its id, not
        // the position, decides the target.
        final Section section = mAdapter.getItem(position);
        int sectionId = section.getSectionId();
        if (sectionId == tab_daizuo_zuoye) {
            // An anonymous subclass overrides hasActionBar to return true, so the pushed screen
            // shows an action bar even though this page hides its own; the same pattern repeats in
            // the branches below.
            startFragment(new HomeworkToDoListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });

        } else if (sectionId == tab_zuoye_tongji) {

            // Besides turning on the action bar, this subclass supplies its title from a string
            // resource.
            startFragment(new HomeworkDoneListFragment() {
                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.homework_tongj);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });

        } else if (sectionId == tab_kaike_laoshi) {
            // Started as is, without the hasActionBar override used by most other branches.
            startFragment(new TeachingTeacherListFragment());

        } else if (sectionId == tab_ketang_xiti_tongji) {
            // Both classroom tiles reuse VClassListFragment, told apart by the int passed to its
            // constructor (1 here, 0 for handout review) and by the title each anonymous subclass
            // returns.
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

        } else if (sectionId == tab_ketang_jiangyi_huigu) {
            startFragment(new VClassListFragment(0) {
                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.class_handout_review);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });

        } else if (sectionId == tab_my_notes) {
            startFragment(new NotesCategoryListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });

        } else if (sectionId == tab_my_wrong_subjects) {
            startFragment(new TeachScheduleFragmentForWrongSubjects() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_my_collect) {
            startFragment(new CollectListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_jiaofu) {
            startFragment(new JiaoFuListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_jiangtang) {
            startFragment(new JiangTangListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionId == tab_quiz) {

            // Passes the logged-in user's col uid from App; getLoginUsers must return a user here,
            // or the call chain throws a NullPointerException.
            startFragment(new UserAskedQuizFragment(App.getInstance(getActivity()).getLoginUsers().getColUid()));
        }
    }

    /**
     * Backs the grid with an in-memory list that only grows through add; getItemId returns the
     * position itself.
     */
    private class SectionAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView text;

            ImageView image;
        }

        private List<Section> datas = new ArrayList<Section>();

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
            // Inflates the row and caches its text and image views only for a new row; recycled
            // rows reuse the holder from their tag and just get new text and a new icon.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        com.valdavio.littleant.student.R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(touchvg.core.R.id.text);
                holder.image = (ImageView) convertView.findViewById(touchvg.core.R.id.image);
                convertView.setTag(holder);
            }
            Section section = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(section.getTitle());
            holder.image.setImageResource(section.getIcon());
            return convertView;
        }

        /**
         * Appends one tile and notifies the grid, so each of the eleven add calls in
         * onActivityPrepared triggers its own refresh.
         */
        public void add(Section section) {
            datas.add(section);
            notifyDataSetChanged();
        }

    }

    /**
     * Unchanging tile description: a tab id for click dispatch, a display title and a drawable
     * resource id for the icon.
     */
    private class Section {
        private int sectionId;

        private String title;

        private int icon;

        public Section(int sectionId, String title, int icon) {
            super();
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

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The adapter is set on the grid before the tiles are added; each add notifies the grid,
        // so tiles appear as they are appended.
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        mAdapter.add(new Section(tab_daizuo_zuoye, "待做作业", com.valdavio.littleant.student.R.drawable.ic_daizuo_zuoye));
        mAdapter.add(new Section(tab_zuoye_tongji, "作业统计", com.valdavio.littleant.student.R.drawable.ic_zuoye_tongji));
        mAdapter.add(new Section(tab_kaike_laoshi, "开课老师", com.valdavio.littleant.student.R.drawable.ic_kaike_teacher));
        mAdapter.add(new Section(tab_ketang_xiti_tongji, "课堂统计", com.valdavio.littleant.student.R.drawable.ic_xiti_tongji));
        mAdapter.add(new Section(tab_ketang_jiangyi_huigu, "讲义回顾",
                com.valdavio.littleant.student.R.drawable.ic_handsout_review));
        mAdapter.add(new Section(tab_my_notes, "我的笔记", com.valdavio.littleant.student.R.drawable.ic_notes));
        mAdapter.add(new Section(tab_my_wrong_subjects, "错题集",
                com.valdavio.littleant.student.R.drawable.ic_wrong_subjects));
        mAdapter.add(new Section(tab_my_collect, "我的收藏", com.valdavio.littleant.student.R.drawable.ic_collect));

        // 电子教辅
        mAdapter.add(new Section(tab_jiaofu, "电子教辅", com.valdavio.littleant.student.R.drawable.ic_jiaofu));
        // 名师讲堂
        mAdapter.add(new Section(tab_jiangtang, "名师讲堂", com.valdavio.littleant.student.R.drawable.ic_jiangtang));
        // 我的提问
        mAdapter.add(new Section(tab_quiz, "我的提问", R.drawable.icon_tiwen));


        // Started last, after the grid is populated; the percent arrives asynchronously.
        loadPercent();
    }

    /**
     * This page shows no action bar; fragments pushed from it opt back in by overriding this
     * method.
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the percent area is registered with this listener, and it is checked by reference.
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
     * Shows the loading indicator, then queues a GET on the app's shared Volley queue for
     * /edu/percent, with the logged-in user's uid as the query parameter; the reply body is used
     * as plain text.
     */
    private void loadPercent() {
        showLoading();

        StringRequest request = new StringRequest(App.ANT_SERVICE_ROOT
                + "/edu/percent?uid="
                + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response may arrive after the fragment has left its activity, when
                        // touching its views would act on a screen that is gone, so the callback
                        // returns early.
                        if (getActivity() == null || isDetached()) {
                            return;
                        }
                        dismissLoading();
                        // The raw response text is inserted as the number; for example, a body of
                        // 85 shows the user as beating 85% of students.
                        beatPercentView.setText("恭喜你,击败" + response + "%的学生");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading indicator is cleared; the percent text keeps
                // whatever the layout set.
                dismissLoading();
            }
        });

        App.getInstance(getActivity())
                .getVolleyUtils()
                .getRequestQueue().add(request);
    }

}
