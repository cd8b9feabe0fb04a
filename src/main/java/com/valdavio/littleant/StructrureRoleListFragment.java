/*
 * Shows the members of one organization role as a paged, pull-to-refresh list and lets the user
 * add, remove or reassign them. The base request fragment drives loading through requestData, and
 * ListAdapter draws each StructureRoleUser. The shared flag isEdit_checked switches between two
 * modes: in browse mode a tap opens a grade or class editor, chosen by the role's create type; in
 * multi-select mode a tap toggles the row in mChecked. Selected ids are joined into a
 * comma-separated string for the batch delete call, and users picked in the structure selector are
 * joined the same way for the batch add call. A successful server change triggers a data refresh.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.modle.StructureRoleUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.utils.ExUploadImageUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织 角色列表
 */
public class StructrureRoleListFragment extends RequestFragment<StructureRoleUser>
        implements AdapterView.OnItemClickListener {


    private StructureRole structureRole;
    /**
     * Selected members keyed by their colUid, so selecting the same user twice keeps one entry.
     * Insertion order is kept, so parseId emits ids in the order they were ticked. The adapter
     * reads this map to set each row's checkbox.
     */
    private  LinkedHashMap<Long,Users> mChecked=new LinkedHashMap<Long,Users>();
    /**
     * True while the list is in multi-select mode. onItemClick, back, notifyToEdit and the
     * adapter's checkbox visibility all branch on it.
     */
    private boolean isEdit_checked;
    private LinearLayout ll_manager;
    private LinearLayout ll_edit;
    private LinearLayout ll_add;
    private ExSwipeRefreshLayout pull_to_refresh;
    private ListView list_view;
    private ListAdapter myAdapter;
    private TextView tv_delete;
    /**
     * Total record count reported by the base class through onGetRsCount; passed to
     * EditRoleUserFragment when editing the role.
     */
    private int rsCount;

    /**
     * The role is held for the fragment's lifetime: its id scopes every request, its name builds
     * the title and its create type picks the row detail and tap behaviour.
     */
    public StructrureRoleListFragment(StructureRole structureRole) {
        this.structureRole = structureRole;

    }

    @Override
    protected View onCreateAbsListView() {
        return list_view;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return pull_to_refresh;
    }

    @Override
    protected void requestData(ObjectRequest<StructureRoleUser, QXResponse<List<StructureRoleUser>>> request, Pagination pagination) {
        // Each id and the page number are turned into strings with "" + so they match the
        // service's string parameters. The page comes from the base class's Pagination, so paging
        // and refresh stay under its control.
        WebService.getInsance(getActivity()).getUsersByStructrureRoleId(request,
                "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                "" + structureRole.getId(),
                "" + pagination.getPageNo()
        );
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.role_user_list_layout, container, false);
        pull_to_refresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        ll_manager = (LinearLayout) rootView.findViewById(R.id.ll_manager);
        ll_edit = (LinearLayout) rootView.findViewById(R.id.ll_edit_role);
        ll_add = (LinearLayout) rootView.findViewById(R.id.ll_add_user);
        list_view = (ListView) rootView.findViewById(R.id.list_view);
        tv_delete = (TextView) rootView.findViewById(R.id.tv_delete);

        // This fragment handles taps for the list rows, the delete button and both manager
        // buttons; onClick tells them apart by comparing view references.
        list_view.setOnItemClickListener(this);
        tv_delete.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        list_view.setDividerHeight(1);

        return rootView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // Runs after onCreateContentView, so list_view and the other views are already bound here.
        super.onActivityPrepared(savedInstanceState);
        setRightLogo(R.drawable.icon_role_edit_right_logo);
        getRightLogo().setOnClickListener(this);
        getRightText().setOnClickListener(this);
        getLeftText().setOnClickListener(this);
        setTitle(structureRole.getName() + " 角色");

        getLeftText().setText(getString(R.string.cancel));

        // The adapter is created before requestFirstData so the first page has somewhere to land.
        myAdapter = new ListAdapter();
        list_view.setAdapter(myAdapter);

        requestFirstData();

    }

    @Override
    protected void onGetRsCount(int rsCount) {
        super.onGetRsCount(rsCount);
        // Cached only for the role editor.
        this.rsCount = rsCount;

    }

    @Override
    public void onClick(View v) {
        // The right logo enters multi-select mode. The adapter is refreshed so every row shows its
        // checkbox, then notifyToEdit swaps the action bar controls.
        if (v == getRightLogo()) {
            isEdit_checked = true;
            myAdapter.notifyDataSetChanged();
            notifyToEdit();
        } else if (v == getRightText()) {
            // The right text acts as a toggle: its current label decides whether to select or
            // clear all, and the label is then flipped to the other string.
            String text = getRightText().getText().toString();
            getLeftText().setVisibility(View.VISIBLE);
            getLogo().setVisibility(View.GONE);
            if (text.equals(getString(R.string.check_all))) {
                checkAll();
                getRightText().setText(getString(R.string.check_all_cancel));

            } else if (text.equals(getString(R.string.check_all_cancel))) {
                cancelAll();
                getRightText().setText(getString(R.string.check_all));
            }

        } else if (v == getLeftText()) {
            // The left text is the cancel button: it clears the selection and returns to browse
            // mode.
            isEdit_checked = false;
            cancelAll();
            notifyToEdit();

        } else if (v == tv_delete) {
            // Deletion always goes through a confirmation dialog, which also rejects an empty
            // selection.
            showMakeSureDialog();

        } else if (v == ll_add) {
            enterChoiceRole();
        } else if (v == ll_edit) {
            enterEditRoleUser();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap adds or removes the row's colUid in mChecked and redraws so the
        // checkbox follows.
        StructureRoleUser item = myAdapter.getItem(position);
        if (isEdit_checked) {
            if (mChecked.containsKey(item.getColUid())) {
                mChecked.remove(item.getColUid());
                myAdapter.notifyDataSetChanged();
            } else {
                mChecked.put(item.getColUid(), item);
                myAdapter.notifyDataSetChanged();
            }
        } else {
            if (item != null) {
                // Only create types 5 and 6 open a sub-editor: 5 edits the member's grades and 6
                // edits their classes. Any other type does nothing on tap.
                if (structureRole.getCreateType() == 5) {
                    startFragment(new StructrureRoleTeacherGradeFragment(item.getRoleUserId()
                            , item.getGrades()) {
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            // The sub-editor reports back through a Bundle; the list reloads only
                            // when it sets isRefresh, and a missing key counts as false.
                            boolean isRefresh = bundle.getBoolean("isRefresh", false);
                            if (isRefresh) {
                                StructrureRoleListFragment.this.autoRefreshData();
                            }
                        }
                    });
                } else if (structureRole.getCreateType() == 6) {
                    startFragment(new UpdateUserClassFragment(item.getRoleUserId(),
                            item.getClazzes()) {

                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            boolean isRefresh = bundle.getBoolean("isRefresh", false);
                            if (isRefresh) {
                                StructrureRoleListFragment.this.autoRefreshData();
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public boolean back() {
        boolean back = false;
        // While selecting, back leaves edit mode and returns true so the press is consumed;
        // otherwise the base class decides.
        if (isEdit_checked) {
            isEdit_checked = false;
            cancelAll();
            notifyToEdit();
            back = true;
        } else {
            back = super.back();

        }
        return back;
    }

    private void notifyToEdit() {
        // Edit mode shows the select-all toggle, cancel and delete, and hides the edit logo, the
        // manager bar and the logo. Browse mode does the reverse and also clears the selection.
        if (isEdit_checked) {
            getRightText().setVisibility(View.VISIBLE);
            getLeftText().setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
            getRightLogo().setVisibility(View.GONE);
            ll_manager.setVisibility(View.GONE);
            getLogo().setVisibility(View.GONE);
        } else {
            mChecked.clear();
            myAdapter.notifyDataSetChanged();
            getRightLogo().setVisibility(View.VISIBLE);
            ll_manager.setVisibility(View.VISIBLE);
            getLogo().setVisibility(View.VISIBLE);
            getRightText().setVisibility(View.GONE);
            getLeftText().setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
        }
        // Both branches reset the toggle to its select-all label, so a later entry into edit mode
        // always starts from select all.
        getRightText().setText(getString(R.string.check_all));

    }

    private void checkAll() {
        List<StructureRoleUser> datas = myAdapter.getDatas();
        // Each StructureRoleUser is stored as Users, which the loop variable type permits. Only
        // rows already loaded into the adapter are selected, so with paging "all" means the loaded
        // pages. The containsKey check keeps entries that were already ticked.
        for (Users user : datas) {
            if (!mChecked.containsKey(user.getColUid())) {
                mChecked.put(user.getColUid(), user);
            }
        }
        myAdapter.notifyDataSetChanged();

    }

    private void cancelAll() {
        mChecked.clear();
        myAdapter.notifyDataSetChanged();
    }

    private void enterChoiceRole(){
        // Loads the current user's structure first, because the member picker needs a Structure to
        // browse.
        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                Structure structure = response.getResult();
                // With no structure returned, the picker is not opened.
                if(structure!=null){
                    StructrureRoleListFragment.this.startFragment(new SelectUserByStuctureFragment(structure,structure,false){
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            List<Users> users = (List<Users>) bundle.getSerializable("users");
                            // Users picked in the selector come back in the Bundle under "users".
                            // A null or empty list gives a null id string, and then no add request
                            // is sent.
                            String userId=StructrureRoleListFragment.this.parseUserId(users);
                            if(userId!=null){
                                StructrureRoleListFragment.this.addUsers(userId);
                            }

                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "-1");

    }

    private void enterEditRoleUser() {
        int createType = structureRole.getCreateType();
        // Any positive create type marks a default role and is blocked; for example the grade type
        // 5 and class type 6 both show the toast. Only types of 0 or below reach the editor.
        if (createType > 0) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.default_role_cannot_be_edited));
        } else {
            startFragment(new EditRoleUserFragment(structureRole, rsCount) {
                @Override
                public void onEditToFinish(String reName) {
                    // After a rename the list is reloaded and the title rebuilt from the new name,
                    // the same way onActivityPrepared builds it.
                    super.onEditToFinish(reName);
                    StructrureRoleListFragment.this.autoRefreshData();
                    StructrureRoleListFragment.this.setTitle(reName + " 角色");
                }

                @Override
                public void onDeleteFinish() {
                    // When the role is deleted this screen closes, then the public onDeleteFinish
                    // hook lets an overriding subclass react.
                    super.onDeleteFinish();
                    StructrureRoleListFragment.this.finish();
                    StructrureRoleListFragment.this.onDeleteFinish();

                }
            });
        }

    }
    private String parseUserId(List<Users> users){
        String userId=null;
        // Returns null for a null or empty list; otherwise ids are joined with commas. For example
        // uids 12 and 34 give "12,34," and the trailing comma is then cut to "12,34".
        if(users!=null&&users.size()!=0){
            userId="";
            for(int i=0;i<users.size();i++){
                userId+=users.get(i).getColUid()+",";
            }
            if(userId.endsWith(",")){
                userId=userId.substring(0,userId.lastIndexOf(","));
            }
        }

        return userId;
    }
    private void addUsers(String useIds){
        String uid=""+App.getInstance(getActivity()).getLoginUsers().getColUid();
        WebService.getInsance(getActivity()).batchAddStrcutreRoleUsers(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // A loading dialog covers the request and is dismissed in both the success and
                // error callbacks.
                StructrureRoleListFragment.this.showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                StructrureRoleListFragment.this.dismissLoadingDialog();
                Boolean b = response.getResult();
                // A true result shows the success toast and reloads the list; any other result
                // shows the failure toast.
                if(b){
                    EXToastUtils.getInstance(StructrureRoleListFragment.this.getActivity()).show("添加成功");
                    StructrureRoleListFragment.this.autoRefreshData();
                }else{
                    EXToastUtils.getInstance(StructrureRoleListFragment.this.getActivity()).show("添加失败");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                StructrureRoleListFragment.this.dismissLoadingDialog();
                EXToastUtils.getInstance(StructrureRoleListFragment.this.getActivity()).show(error.getMessage());

            }
        },uid,""+structureRole.getId(),useIds);

    }
    private String parseId() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<Long, Users> entries : mChecked.entrySet()) {
            Long lccId = entries.getKey();
            sb.append(lccId + ",");
        }

        // Drops the trailing comma, so selected ids 5 and 9 become "5,9". This method is only
        // called after showMakeSureDialog has confirmed that mChecked is not empty.
        if (',' == sb.charAt(sb.length() - 1)) {
            sb = sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private void showMakeSureDialog() {
        // An empty selection only shows a toast, so deleteAll never runs with an empty id string.
        if (mChecked.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.please_select_roles));

        } else {
            showPromptDialog(getString(R.string.really_want_to_delete_members), true, new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    // Only the left button carries out the deletion; the other callbacks do
                    // nothing and simply let the dialog close.
                    String useIds=StructrureRoleListFragment.this.parseId();
                    StructrureRoleListFragment.this.deleteAll(useIds);

                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });

    }
    }
    private void deleteAll(String useIds){
        WebService.getInsance(getActivity()).deleteStructureRoleUsers(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                StructrureRoleListFragment.this.showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Boolean> response) {
                super.onResponse(response);
                StructrureRoleListFragment.this.dismissLoadingDialog();
                Boolean b = response.getResult();
                // On success the list is reloaded and edit mode is left; notifyToEdit clears
                // mChecked and restores the browse controls. A false result shows no message and
                // leaves the selection as it is.
                if (b) {
                    EXToastUtils.getInstance(StructrureRoleListFragment.this.getActivity()).show("删除成功");
                    StructrureRoleListFragment.this.autoRefreshData();
                    StructrureRoleListFragment.this.isEdit_checked = false;
                    StructrureRoleListFragment.this.myAdapter.notifyDataSetChanged();
                    StructrureRoleListFragment.this.notifyToEdit();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                StructrureRoleListFragment.this.dismissLoadingDialog();
                EXToastUtils.getInstance(StructrureRoleListFragment.this.getActivity()).show(error.getMessage());
            }
        }, ""+App.getInstance(getActivity()).getLoginUsers().getColUid(),""+structureRole.getId(),useIds);

    }

    /**
     * 当角色成员被删除空后
     */
    public void onDeleteFinish() {

    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    public class ListAdapter extends EXBaseAdapter<StructureRoleUser> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; the ViewHolder stored as the
            // tag saves repeated findViewById calls.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(StructrureRoleListFragment.this.getActivity()).inflate(R.layout.new_role_list_item_layout, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.grade = (TextView) convertView.findViewById(R.id.grade);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                viewHolder.image = (CircleImageView) convertView.findViewById(R.id.image);

                convertView.setTag(viewHolder);
            }

            StructureRoleUser item = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // A recycled row may carry an earlier row's state, so the checkbox visibility and
            // checked state are set on every bind.
            if (StructrureRoleListFragment.this.isEdit_checked) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (StructrureRoleListFragment.this.mChecked.containsKey(item.getColUid())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The phone number is appended in parentheses only when it is non-empty, so "Li" with
            // "123" shows as "Li (123)".
            String num = item.getPhoneNumber();
            if (TextUtils.isEmpty(num)) {
                holder.title.setText(item.getName());
            } else {
                holder.title.setText(item.getName() + " (" + num + ")");
            }

            // Create type 5 lists the member's grade names and type 6 lists their class names. Any
            // other type, or an empty list, hides the detail line.
            if (StructrureRoleListFragment.this.structureRole.getCreateType() == 5) {
                if (item.getGrades().size() > 0) {
                    holder.grade.setVisibility(View.VISIBLE);
                    String itemTitle = "所属年级: ";
                    for (int i = 0; i < item.getGrades().size(); i++) {
                        itemTitle += item.getGrades().get(i).getName() + ",";
                    }
                    if (itemTitle.endsWith(",")) {
                        itemTitle = itemTitle.substring(0, itemTitle.lastIndexOf(","));
                    }

                    holder.grade.setText(itemTitle);
                } else {
                    holder.grade.setVisibility(View.GONE);
                }
            } else if (StructrureRoleListFragment.this.structureRole.getCreateType() == 6) {
                if (item.getClazzes().size() > 0) {
                    holder.grade.setVisibility(View.VISIBLE);
                    String itemTitle = "所属班级: ";
                    for (int i = 0; i < item.getClazzes().size(); i++) {
                        // A class with a grade is prefixed by the grade name with no separator, so
                        // grade "G1" and class "C2" give "G1C2". A class without a grade shows its
                        // name alone.
                        if (item.getClazzes().get(i).getGrade() != null) {
                            itemTitle += item.getClazzes().get(i).getGrade().getName() +
                                    item.getClazzes().get(i).getName() + ",";
                        } else {
                            itemTitle += item.getClazzes().get(i).getName() + ",";
                        }

                    }
                    // The trailing comma from the loop is removed, so classes "A" and "B" end up
                    // as the label followed by "A,B".
                    if (itemTitle.endsWith(",")) {
                        itemTitle = itemTitle.substring(0, itemTitle.lastIndexOf(","));
                    }

                    holder.grade.setText(itemTitle);
                } else {
                    holder.grade.setVisibility(View.GONE);
                }
            } else {
                holder.grade.setVisibility(View.GONE);
            }

            ExUploadImageUtils.getInstance(StructrureRoleListFragment.this.getActivity()).display(item.getAvatar(), holder.image);

            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public TextView grade;
            public CheckBox checkBox;
            public CircleImageView image;

        }
    }

}
