/*
 * Builds the parent's home grid of section entries and shows, on one of them, a percentage fetched
 * from the server. onActivityPrepared fills the adapter and then calls loadPercent. loadPercent
 * makes a Volley request and, on success, rewrites the title of the item at position 1 and
 * redraws. onItemClick picks the next screen by section id: evaluations, a parent class list,
 * homework statistics or a study-track web page. Both beat views are hidden when the view is
 * created.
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

import java.util.ArrayList;
import java.util.List;

public class PersonalFragmentForParent extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private GridView mGrid;
    private SectionAdapter mAdapter;
    private TextView beatPercentView;
    private View beatView;

    /**
     * Section ids, compared in onItemClick, so they must stay distinct.
     */
    private static final int tab_xuexi_qikuang = 1;
    private static final int tab_zaixiao_biaoxian = 2;
    private static final int tab_biji = 3;
    private static final int tab_zuoye_qingkuang = 4;
    private static final int tab_class_jiangyi = 5;
    private static final int tab_class_homework = 6;
    private static final int tab_class_qingkuang = 7;
    private static final int tab_class_xuexiguiji = 8;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(com.valdavio.littleant.student.R.layout.personal_grid_layout, container,
                false);
        mGrid = (GridView) root.findViewById(com.valdavio.littleant.student.R.id.grid);
        // Both beat views are looked up only to be hidden.
        beatPercentView = (TextView) root.findViewById(com.valdavio.littleant.student.R.id.beat_percent);
        beatView = root.findViewById(com.valdavio.littleant.student.R.id.beat);
        beatView.setVisibility(View.GONE);
        beatPercentView.setVisibility(View.GONE);
        return root;
    }

    /**
     * Dispatch uses the section id, so the position that loadPercent relabels does not affect
     * which screen opens.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Section section = mAdapter.getItem(position);
        int sectionid = section.getSectionId();
        if (sectionid == tab_zaixiao_biaoxian) {
            startFragment(new EvaluationListFragment(){

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        } else if (sectionid == tab_class_qingkuang) {
            // -1 is passed as the virtual class type to ParentClassListFragment, which forwards it
            // to VClassListFragment.
            startFragment(new ParentClassListFragment(-1){

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "选择课堂";
                }
            });
        } else  if (sectionid == tab_zuoye_qingkuang) {
            startFragment(new HomeworkDoneListFragment(){
                @Override
                public String getTitle(Context context) {
                    return context.getString(com.valdavio.littleant.student.R.string.homework_tongj);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            });
        }else  if (sectionid == tab_class_xuexiguiji) {
            // The logged-in user's uid is added as the last path segment of the study-track URL
            // under PHONE_SERVICE_ROOT.
            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/studytrack/"
                    + App.getInstance(getActivity()).getLoginUsers().getColUid()));
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        // The add order matters: loadPercent relabels getItem(1), which is the second entry added
        // here, the school-performance section. Reordering these calls would put the percentage on
        // another entry.
        mAdapter.add(new Section(tab_zuoye_qingkuang, "作业情况", R.drawable.icon_kuai_zuoye));
        mAdapter.add(new Section(tab_zaixiao_biaoxian, "在校表现", com.valdavio.littleant.student.R.drawable.ic_xiti_tongji));
        mAdapter.add(new Section(tab_class_xuexiguiji, "学习轨迹", R.drawable.icon_xuexiguiji));
        mAdapter.add(new Section(tab_class_qingkuang, "孩子课堂表现", com.valdavio.littleant.student.R.drawable.icon_class));
        // Called after the adds, because the response handler indexes position 1 and would fail on
        // an empty list.
        loadPercent();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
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

    private void loadPercent() {
        // The loading indicator shown here is dismissed by both the success handler and the error
        // handler.
        showLoading();
        StringRequest request = new StringRequest(App.ANT_SERVICE_ROOT + "/edu/percent?uid="
                + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the fragment has left its activity or is detached, the response is
                        // dropped before any view is touched, and dismissLoading is not called.
                        if (getActivity() == null || isDetached()) {
                            return;
                        }
                        dismissLoading();
                        // The response body goes into the label unparsed, so a body of "85" gives
                        // the title "击败85%学生".
                        mAdapter.getItem(1).setTitle("击败" + response + "%学生");
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, only the indicator is dismissed, and the entry keeps its
                        // original title.
                        dismissLoading();
                    }
                });
        // The request is queued on the app-wide Volley queue, and the uid is read from the
        // logged-in user when the URL is built.
        App.getInstance(getActivity()).getVolleyUtils().getRequestQueue().add(request);
    }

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
            // These cells have no badge, so the holder carries only the label and the icon.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        com.valdavio.littleant.student.R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(org.webrtc.R.id.text);
                holder.image = (ImageView) convertView.findViewById(org.webrtc.R.id.image);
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

    /**
     * A menu entry whose title can change, so loadPercent can replace one label after the server
     * responds.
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

        /**
         * Only loadPercent calls setTitle. The new title shows after the adapter is notified.
         */
        public void setTitle(String title) {
            this.title = title;
        }
    }
}
