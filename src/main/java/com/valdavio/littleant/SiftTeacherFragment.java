package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The notable teachers' spaces: the notable teachers, one row each; a tap opens the teacher's
 * space.
 */
public class SiftTeacherFragment extends RequestFragment<Users> implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private TeacherAdapter mAdapter;

    static class Holder3 {
        TextView tv;
        CheckBox cb_check;
    }

    static class Holder4 {
        TextView tv;
        CheckBox cb_check;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public String getTitle(Context context) {
        return "名师空间";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<Users, QXResponse<List<Users>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getFamousTeachers(request, pagination);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new TeacherAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startFragment(new NotableTeacherFragment(mAdapter.getItem(position).getColUid()));
    }

    /**
     * Rows as VideoHuiguFragment builds its drop-down rows; nothing is checked here.
     */
    class TeacherAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder3 h3;
            if (convertView == null) {
                h3 = new Holder3();
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.student.R.layout.item_area_detail, parent, false);
                h3.tv = (TextView) convertView.findViewById(com.valdavio.littleant.student.R.id.tv_pulldown);
                h3.cb_check = (CheckBox) convertView.findViewById(com.valdavio.littleant.student.R.id.cb_check);
                h3.cb_check.setVisibility(View.GONE);
                convertView.setTag(h3);
            } else {
                h3 = (Holder3) convertView.getTag();
            }
            h3.tv.setText(getItem(position).getName());
            return convertView;
        }
    }
}
