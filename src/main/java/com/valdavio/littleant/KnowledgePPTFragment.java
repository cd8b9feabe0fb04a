package com.valdavio.littleant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * Materials (slides and videos), page by page from requestData, which users of this screen give.
 * A tap opens the material's first attachment in a web page.
 */
public class KnowledgePPTFragment extends RequestFragment<Material> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPull;
    private ListView mList;
    private final EXBaseAdapter<Material> mAdapter = new EXBaseAdapter<Material>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position).getName());
            return row;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "资源";
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPull;
    }

    @Override
    protected View onCreateAbsListView() {
        return mList;
    }

    @Override
    protected void requestData(ObjectRequest<Material, QXResponse<List<Material>>> request, Pagination pagination) {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mPull = new ExSwipeRefreshLayout(inflater.getContext());
        mList = new ListView(inflater.getContext());
        mList.setOnItemClickListener(this);
        mPull.addView(mList);
        return mPull;
    }

    @Override
    protected void onActivityPrepared(android.os.Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Material material = mAdapter.getItem(position);
        if (material.getAttachements() != null && !material.getAttachements().isEmpty()) {
            startFragment(new WebViewFragment(material.getAttachements().get(0).getPath()));
        }
    }
}
