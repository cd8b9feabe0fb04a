/*
 * Shows a fixed list of materials in a grid and opens a tapped one in a web view. The list comes
 * in through the constructor and is added to the adapter once in onActivityPrepared, after the
 * views from onCreateContentView exist and pull-to-refresh is enabled. Each cell shows the name,
 * uploader avatar and name, cover or a default icon, and creation time. A tap builds a show-page
 * URL from the uploader id, material id, login uid and a type code.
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
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class NotableTeacherPPTFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Found in onCreateContentView and enabled in onActivityPrepared.
     */
    private ExSwipeRefreshLayout mPullToRefreshView;

    protected GridView mGridView;

    private KnowledgePPTAdapter mAdapter;
    /**
     * The list passed to the constructor, kept as given and read once when the adapter is filled.
     */
    private List<Material> materials;

    public NotableTeacherPPTFragment(List<Material> materials) {
        this.materials = materials;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // Runs after onCreateContentView, which set both views used here.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new KnowledgePPTAdapter();
        mGridView.setAdapter(mAdapter);
        // Filled only here; this class pushes no later changes to the list into the adapter.
        mAdapter.addAll(materials);

    }

    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "资源列表";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Same layout as the live-class list, but here its refresh wrapper is used too.
        ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) view.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        return view;
    }


    private class KnowledgePPTAdapter extends EXBaseAdapter<Material> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell and caches its views in a ViewHolder on first use; recycled
            // cells are only rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_knowledge_ppt_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                viewHolder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(viewHolder, convertView);
                // Set once at creation, since every bind sets its text.
                viewHolder.date.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            Material material = getItem(position);
            viewHolder.title.setText(material.getName());
            // The material's user must be non-null, because the avatar and name are read without
            // checks.
            App.getInstance(getActivity()).getBitmapUtils().display(viewHolder.avatar_teacher, material.getUser().getAvatar());
            viewHolder.avatar_name.setText(material.getUser().getName());
            // A null or empty cover falls back to the stock icon, so a recycled cell never keeps
            // another item's cover.
            if (material.getCover() != null && !material.getCover().equals("")) {
                App.getInstance(getActivity()).getBitmapUtils().display(viewHolder.image, material.getCover());
            } else {
                viewHolder.image.setImageResource(R.drawable.icon_knowledge_ppt);
            }

            // Shows the creation time's plain string form, with no date formatting.
            viewHolder.date.setText(material.getCreateTime() + "");
            return convertView;
        }

        private class ViewHolder {

            private ImageView image;
            private TextView title;
            private TextView date;
            private ImageView avatar_teacher;
            private TextView avatar_name;
        }
    }


    /**
     * Opens the show page in a new WebViewFragment through startFragment; the uid segment is the
     * logged-in user, not the uploader, so the page differs per viewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Material material = mAdapter.getItem(position);
        // Only TYPE_JIAOFU gets type=3; TYPE_ATTACHEMENT_WEIKE and every other type get type=2.
        // Example: userId 7, id 99, login uid 5 and TYPE_JIAOFU give
        // VALDAVIO_PC/material/show/7/99/5?type=3&fid=99, where fid repeats the material id.
        if (material.getType() == Material.TYPE_ATTACHEMENT_WEIKE) {

            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "" + "?type=2" + "&fid=" + material.getId()));
        } else if (material.getType() == Material.TYPE_JIAOFU) {
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "" + "?type=3" + "&fid=" + material.getId()));
        } else {
            startFragment(new WebViewFragment(App.VALDAVIO_PC + "/material/show/" + material.getUserId() + "/" + material.getId() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "" + "?type=2" + "&fid=" + material.getId()));
        }
    }

}
