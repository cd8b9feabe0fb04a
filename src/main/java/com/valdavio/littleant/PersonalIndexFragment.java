/*
 * Builds a personal index page with three grid tiles, a beat-percent line and a level icon.
 * onActivityPrepared fills the SectionAdapter and calls loadPercent, which sends two independent
 * requests. A Volley string request fetches the percent of students beaten, and a WebService
 * request fetches the user's AntLevel, whose icon is shown in levelImage. Tapping a tile starts
 * the homework, class or space fragment by its tab id, and tapping the percent area starts an
 * EvaluationListFragment with an action bar.
 */
package com.valdavio.littleant;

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
import com.valdavio.littleant.modle.AntLevel;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;

import java.util.ArrayList;
import java.util.List;

public class PersonalIndexFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Tab ids matched in onItemClick; they identify a tile independently of its grid position.
     */
    private static final int tab_zuouye = 1;
    private static final int tab_ketang = 2;
    private static final int tab_kongjian = 3;
    /**
     * View references are set in onCreateContentView and are null before it runs.
     */
    private GridView mGrid;
    private TextView beatPercentView;
    private View beatView;
    private ImageView levelImage;
    private SectionAdapter mAdapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                com.valdavio.littleant.student.R.layout.personal_grid_layout, container, false);
        mGrid = (GridView) root.findViewById(com.valdavio.littleant.student.R.id.grid);
        beatPercentView = (TextView) root.findViewById(com.valdavio.littleant.student.R.id.beat_percent);
        levelImage = (ImageView) root.findViewById(com.valdavio.littleant.student.R.id.level_image);
        beatView = root.findViewById(com.valdavio.littleant.student.R.id.beat);
        beatView.setOnClickListener(this);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The position picks the Section in add order, and its id chooses which fragment to start;
        // an id with no matching branch does nothing.
        Section section = mAdapter.getItem(position);
        int sectionId = section.getSectionId();
        if (sectionId == tab_zuouye) {
            startFragment(new PersonalHomeworkFragment());
        } else if (sectionId == tab_ketang) {
            startFragment(new PersonalClassFragment());
        } else if (sectionId == tab_kongjian) {
            startFragment(new PersonalSpaceFragment());
        }
    }

    /**
     * List-backed grid adapter that only grows through add and uses the holder pattern: each row's
     * views are looked up once when it is inflated and reused from the tag.
     */
    private class SectionAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView text;
            ImageView image;
        }

        private List<Section> datas = new ArrayList<PersonalIndexFragment.Section>();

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
         * Appends the tile and notifies the grid at once, so each tile added in onActivityPrepared
         * shows without a separate refresh call.
         */
        public void add(Section section) {
            datas.add(section);
            notifyDataSetChanged();
        }

    }

    /**
     * Tile data: the tab id used for dispatch, the title text and the drawable resource id.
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
        // The adapter is attached before the tiles are added, so each add's notification reaches
        // the grid.
        mAdapter = new SectionAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        mAdapter.add(new Section(tab_zuouye, "我的作业", R.drawable.icon_kuai_zuoye));
        mAdapter.add(new Section(tab_ketang, "我的课堂", R.drawable.icon_kuai_ketang));
        mAdapter.add(new Section(tab_kongjian, "我的空间", R.drawable.icon_kuai_kongjian));
        loadPercent();
    }

    /**
     * The page itself has no action bar; the evaluation list pushed from onClick overrides this
     * method to show one.
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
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
     * Shows the loading indicator and queues a GET to /edu/percent carrying the logged-in user's
     * uid; the loading indicator is tied only to this request, not to the level request sent
     * afterwards.
     */
    private void loadPercent() {
        showLoading();

        StringRequest request = new StringRequest(App.ANT_SERVICE_ROOT
                + "/edu/percent?uid="
                + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Skips updating views once the fragment is detached or has no activity,
                        // since the reply can come back after the user has left.
                        if (getActivity() == null || isDetached()) {
                            return;
                        }
                        dismissLoading();
                        // The percent line is made visible both on success and on error; on error
                        // it keeps the text it already had.
                        beatPercentView.setVisibility(View.VISIBLE);
                        beatPercentView.setText("恭喜你,击败" + response + "%的学生");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                beatPercentView.setVisibility(View.VISIBLE);
            }
        });

        App.getInstance(getActivity()).getVolleyUtils().getRequestQueue().add(request);

        // A second request, independent of the first: the QXResponse wraps an AntLevel, and only a
        // non-null result updates the level image with its icon through BitmapUtils.
        ObjectRequest<AntLevel, QXResponse<AntLevel>> levelRequest = new ObjectRequest<AntLevel, QXResponse<AntLevel>>() {

            @Override
            public void onResponse(QXResponse<AntLevel> response) {
                if (response.getResult() != null) {
                    App.getInstance(getActivity()).getBitmapUtils()
                            .display(levelImage, response.getResult().getIcon());
                }
            }
        };
        // Sent with the app's ident rather than the uid used for the percent request.
        WebService.getInsance(getActivity()).getUserAntLevel(levelRequest,
                App.getInstance(getActivity()).getIdent());
    }

}
