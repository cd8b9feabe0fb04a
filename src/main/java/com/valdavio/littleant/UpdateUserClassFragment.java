/*
 * Lets the user choose which classes a role user belongs to, and saves that choice. The classes
 * already bound are passed to the constructor and seeded into bindClass, a map keyed by class id
 * that holds all selection state. Typing in the search field clears the list and reloads it
 * through requestData with the typed key. Row clicks and the check-all toggle add or remove
 * entries in bindClass, and each row's checkbox is redrawn from it. The confirm button turns the
 * map's keys into a JSON payload and posts it, closing with an isRefresh flag when the server
 * returns true.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;
import com.lantavel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class UpdateUserClassFragment extends RequestFragment<PBClazz> implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private RefreshListView list_view;
    private MAdapter mAdapter;
    private ExSwipeRefreshLayout pull_to_refresh;
    private TextView tv_sure;
    private EditText et_search;

    /**
     * Current search text, sent with every request; it starts empty and is replaced on each text
     * change.
     */
    private String key = "";
    /**
     * Selected classes keyed by class id, so a class can be chosen only once. Searching never
     * clears this map, so selections survive new searches and can include classes missing from the
     * current results.
     */
    private HashMap<Long, PBClazz> bindClass = new HashMap<Long, PBClazz>();
    private Users users;
    private long roleUserId;

    /**
     * Seeds the selection with the classes already bound to the user given by roleUserId; a null
     * or empty list leaves nothing selected.
     */
    public UpdateUserClassFragment(long roleUserId, List<PBClazz> pbClazz) {
        users = App.getInstance(getActivity()).getLoginUsers();
        this.roleUserId = roleUserId;
        initData(pbClazz);
    }

    @Override
    public String getTitle(Context context) {
        return "修改所属班级";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.update_user_class_layout,
                container, false);
        list_view = (RefreshListView) view.findViewById(R.id.list_view);
        pull_to_refresh = (ExSwipeRefreshLayout) view
                .findViewById(R.id.pull_to_refresh);
        tv_sure=(TextView)(view.findViewById(R.id.sure));
        tv_sure.setOnClickListener(this);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new MTextWatcher());
        list_view.setOnItemClickListener(this);

        // The spinner is hidden right after autoRefreshData is called, so it does not stay visible
        // while the reload runs.
        pull_to_refresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        autoRefreshData();
                        pull_to_refresh.setRefreshing(false);
                    }
                });
        return view;
    }

    @Override
    protected View onCreateAbsListView() {
        return list_view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return pull_to_refresh;
    }

    /**
     * Ignores the page argument: each request searches by the logged-in user's colUid and the
     * current key.
     */
    @Override
    protected void requestData(
            ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> request,
            Pagination page) {

        WebService.getInsance(getActivity()).searchClazz(request,
                users.getColUid() + "", key);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * The right-hand action bar text becomes the check-all toggle. Its label, not a flag, records
     * which mode it is in, and notifyCheckAll reads that label back.
     */
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mAdapter = new MAdapter();
        list_view.setAdapter(mAdapter);
        getRightText().setOnClickListener(this);
        et_search.requestFocus();
        openSoftKeyboard();
        getRightLogo().setVisibility(View.GONE);
        getRightText().setVisibility(View.VISIBLE);
        getRightText().setText(getString(R.string.check_all));
    }

    @Override
    public boolean back() {
        closeSoftKeyboard();
        return super.back();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v==tv_sure) {
            update();
        } else if (v == getRightText()) {
            notifyCheckAll();
        }
    }

    /**
     * JSON payload for the update call; its getters supply the roleUserId, createType and datas
     * keys. createType defaults to 6, and getCheckedData also sets it to 6.
     */
    private static class ItemData {
        private long createType = 6;

        public long getCreateType() {
            return createType;
        }

        public void setCreateType(long createType) {
            this.createType = createType;
        }

        private long roleUserId;

        public long getRoleUserId() {
            return roleUserId;
        }

        public void setRoleUserId(long roleUserId) {
            this.roleUserId = roleUserId;
        }

        private List<Long> datas;

        public List<Long> getDatas() {
            return datas;
        }

        public void setDatas(List<Long> datas) {
            this.datas = datas;
        }
    }

    private static class ViewHolder {
        private CheckBox check;
        private TextView title;
        private TextView date;
        private ImageView image;
        private ImageView arrow;
    }

    public class MAdapter extends EXBaseAdapter<PBClazz> {
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Views are inflated only when no recycled row is given. The date field is hidden once
            // at that point and stays hidden when the row is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.homowork_update_class_list_item_layout,
                                parent, false);
                ViewHolder holder = new ViewHolder();
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.date.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            PBClazz item = getItem(position);
            // 显示是否选中样式
            holder.check.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            holder.title.setTextColor(Color.parseColor("#333333"));
            long id = item.getId();
            // The checkbox is set from bindClass on every bind, so recycled rows never show a
            // stale tick; for example, a row for class id 12 is checked exactly when 12 is a key
            // in the map.
            holder.check.setChecked(bindClass.containsKey(id));
            holder.title.setText(item.getName());
            holder.image.setImageResource(R.drawable.icon_item_ban);
            return convertView;
        }
    }

    private class MTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Fires on every keystroke, so typing "ab" starts two searches: one with key "a", then
            // one with "ab".
            key = s.toString();
            search();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the clicked class: an id already present is removed, an absent one is added with
        // its item, then the list is redrawn so the checkbox follows.
        PBClazz item = mAdapter.getItem(position);
        if (bindClass.containsKey(item.getId())) {
            bindClass.remove(item.getId());
        } else {
            bindClass.put(item.getId(), item);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initData(List<PBClazz> mPbClazz) {
        if (mPbClazz==null||mPbClazz.size()==0){
            return;
        }
        int size=mPbClazz.size();
        for (int i=0;i<size;i++){
            PBClazz pbClazz=mPbClazz.get(i);
            bindClass.put(pbClazz.getId(),pbClazz);
        }
    }

    /**
     * 显示全选
     */
    private void notifyCheckAll() {
        // An empty list only shows a toast. Otherwise the right text is compared with the two
        // string resources: the check-all label selects every loaded class and flips the label to
        // cancel, and the cancel label clears everything and flips it back. Any other text changes
        // nothing.
        List<PBClazz> datas = mAdapter.getDatas();
        if (datas == null || datas.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show("没有数据");
            return;
        }
        String text = getRightText().getText().toString();
        getLogo().setVisibility(View.GONE);
        if (text.equals(getString(R.string.check_all))) {
            // 全选
            checkAll();
            getRightText().setText(getString(R.string.check_all_cancel));
        } else if (text.equals(getString(R.string.check_all_cancel))) {
            // 全部取消
            cancelAll();
            getRightText().setText(getString(R.string.check_all));
        }
    }

    /**
     * Adds only the classes currently loaded in the adapter, so classes outside the present search
     * results keep their state.
     */
    private void checkAll() {
        List<PBClazz> mPbClazz = mAdapter.getDatas();
        for (PBClazz pc : mPbClazz) {
            if (!bindClass.containsKey(pc.getId())) {
                bindClass.put(pc.getId(), pc);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every selection, including classes bound earlier that the current search does not
     * show.
     */
    private void cancelAll() {
        bindClass.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the keyboard 100 ms later rather than at once, after the search field has requested
     * focus in onActivityPrepared.
     */
    private void openSoftKeyboard() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(et_search);
            }
        }, 100);
    }

    private void closeSoftKeyboard() {
        post(new Runnable() {

            @Override
            public void run() {
                Utils.closeSoftKeyboard(getActivity());
            }
        });
    }

    /**
     * Empties the list before requestFirstData, so rows from the previous key are not shown next
     * to the new results.
     */
    private void search() {
        mAdapter.clear();
        requestFirstData();
    }

    /**
     * Builds the payload from the map's keys, in the map's iteration order. For example,
     * roleUserId 7 with classes 3 and 5 selected gives roleUserId 7, createType 6, and datas
     * holding 3 and 5.
     */
    private String getCheckedData() {
        Set<Long> longs = bindClass.keySet();
        List<Long> ids = new ArrayList<Long>();
        for (Long l : longs) {
            ids.add(l);
        }
        ItemData itemData = new ItemData();
        itemData.setRoleUserId(roleUserId);
        itemData.setCreateType(6);
        itemData.setDatas(ids);
        String jsonString = JSON.toJSONString(itemData);
        return jsonString;
    }

    private void update(){
        int size=bindClass.size();
        // Refuses to send an empty selection and shows a toast instead.
        if (size==0){
            EXToastUtils.getInstance(getActivity()).show("请选择班级");
            return;
        }
        String json=getCheckedData();
        // The loading dialog shown when the request starts is dismissed in both the success and
        // the error callback.
        WebService.getInsance(getActivity()).updateStrcutreRoleUsersExtend(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                closeSoftKeyboard();
                Boolean result = response.getResult();
                // Only a true result closes the screen and hands back isRefresh true; otherwise
                // the screen stays open with no message.
                if (result){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRefresh", true);
                    finishForResult(bundle);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                EXToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        }, json);
    }
}
