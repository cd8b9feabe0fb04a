/*
 * Shows a teacher's class groups as rows of student avatars and keeps them in step with group
 * events from the class connection. onActivityPrepared registers the fragment as a connection
 * listener and loads the groups over HTTP; each group becomes a GroupLinearLayout child of
 * groupGridLayout, tagged with its ClassGroup and backed by a StudentGroupAdapter. onMessage then
 * rebuilds, extends or prunes those rows for each "classGroup" action. A Users item whose type is
 * "0" stands in as a join placeholder; tapping it sends a join request, and the placeholder is
 * offered only while the login user sits in no group. The rename dialog sends an update request
 * whose reply renames the group row.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ClassGroup;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.GroupLinearLayout;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.utils.Utils;

import java.util.List;

public class StudentGroupFragment extends BaseFragment implements View.OnClickListener, OnWSListener {

    /**
     * Holds one GroupLinearLayout per group, in display order; every message handler walks its
     * children and casts each to GroupLinearLayout.
     */
    private LinearLayout groupGridLayout;

    private String mVid;
    private String mTeacherId;
    /**
     * True once the login user is found in some group; it decides whether join placeholders are
     * added or removed, and each handler resets or recomputes it before use.
     */
    private boolean selfIsJoin = false;
    /**
     * Set only while handling removeGroup, when the removed group held the login user, so that the
     * remaining groups get a join placeholder.
     */
    private boolean isIndeleteGroup = false;
    /**
     * Set only while handling kick, when the kicked user is the login user; it hides the rename
     * link and triggers the placeholders, then is cleared.
     */
    private boolean isDelete = false;

    public StudentGroupFragment() {
    }

    /**
     * Both values are kept only to be passed to getClassGroup when the activity is prepared.
     */
    public StudentGroupFragment(String teacherId, String vid) {
        mVid = vid;
        mTeacherId = teacherId;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.group_class_student_tab, container, false);
        groupGridLayout = (LinearLayout) view.findViewById(R.id.group_grid_layout);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The listener is added before the HTTP request starts, so socket messages can reach
        // onMessage while the initial list is still loading; onDestroy removes it.
        ClazzConnection.getInstance(getActivity()).addWSListener(this);
        // The request takes the teacher id as text plus mVid; the loading dialog is shown on start
        // and dismissed on both success and error.
        WebService.getInsance(getActivity()).getClassGroup(new ObjectRequest<ClassGroup, QXResponse<List<ClassGroup>>>() {
            public void onRequestStart() {
                super.onRequestStart();
                StudentGroupFragment.this.showLoadingDialog();
            }

            public void onResponse(QXResponse<List<ClassGroup>> response) {
                super.onResponse(response);
                StudentGroupFragment.this.dismissLoadingDialog();
                final List<ClassGroup> result = response.getResult();
                // A null or empty result leaves the layout untouched, with no rows and no
                // placeholders.
                if (result != null && result.size() != 0) {
                    int i;
                    for (i = 0; i < result.size(); ++i) {
                        final StudentGroupFragment.StudentGroupAdapter studentGroupAdapter;
                        final ClassGroup classGroup = result.get(i);
                        GroupLinearLayout groupLinearLayout = new GroupLinearLayout(StudentGroupFragment.this.getActivity());
                        WrapContentGridView wrapContentGridView = groupLinearLayout.getmGridView();
                        groupLinearLayout.getGroupName().setText(classGroup.getName());
                        // Each row gets its own adapter, and the click listener below captures
                        // that adapter and this row's ClassGroup, so a tap always joins the group
                        // of the tapped row.
                        studentGroupAdapter = StudentGroupFragment.this.new StudentGroupAdapter();
                        wrapContentGridView.setAdapter(studentGroupAdapter);
                        groupLinearLayout.setTag(classGroup);
                        studentGroupAdapter.addAll(classGroup.getStudents());
                        StudentGroupFragment.this.groupGridLayout.addView(groupLinearLayout);
                        groupLinearLayout.getmGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Users item = studentGroupAdapter.getItem(position);
                                // Only the placeholder reacts to a tap; tapping a real student
                                // does nothing. The join request carries the group id and login
                                // uid as text, and the reply arrives later as a "join" action in
                                // onMessage.
                                if (item.getColUtype().equals("0")) {
                                    JsonProtocol jsonProtocol = new JsonProtocol("classGroup");
                                    jsonProtocol.put("classGroupId", "" + classGroup.getId());
                                    jsonProtocol.put("uid", "" + App.getInstance(StudentGroupFragment.this.getActivity()).getLoginUsers().getColUid());
                                    jsonProtocol.put("action", "join");
                                    ClazzConnection.getInstance(StudentGroupFragment.this.getActivity()).send(jsonProtocol);
                                    StudentGroupFragment.this.showLoadingDialog();
                                }

                            }
                        });
                    }
                    // The creation mode is taken from the first group alone; for any other mode
                    // the rows stay without rename links or placeholders.
                    if (result.get(0).getCreateType().equals("hand")) {
                        // First pass over the rows: the rename link is shown only in a group whose
                        // student list contains the login user, a test that relies on how Users
                        // defines equality.
                        for (i = 0; i < StudentGroupFragment.this.groupGridLayout.getChildCount(); ++i) {
                            final GroupLinearLayout gll = (GroupLinearLayout) StudentGroupFragment.this.groupGridLayout.getChildAt(i);
                            ListAdapter adapter = gll.getmGridView().getAdapter();
                            TextView changeName = gll.getChangeName();
                            if (adapter instanceof StudentGroupFragment.StudentGroupAdapter) {
                                if (((StudentGroupFragment.StudentGroupAdapter) adapter).getDatas().contains(App.getInstance(StudentGroupFragment.this.getActivity()).getLoginUsers())) {
                                    changeName.setVisibility(View.VISIBLE);
                                } else {
                                    changeName.setVisibility(View.GONE);
                                }
                            }

                            changeName.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ClassGroup tag = (ClassGroup) gll.getTag();
                                    StudentGroupFragment.this.showChangeNameDialog(tag.getId());
                                }
                            });
                            // Any group without the login user gets a placeholder, and a group
                            // with the login user sets selfIsJoin, so after this pass placeholders
                            // may sit beside the user's own group.
                            if (adapter instanceof StudentGroupFragment.StudentGroupAdapter) {
                                if (((StudentGroupFragment.StudentGroupAdapter) adapter).getDatas().contains(App.getInstance(StudentGroupFragment.this.getActivity()).getLoginUsers())) {
                                    StudentGroupFragment.this.selfIsJoin = true;
                                } else {
                                    Users users = new Users();
                                    users.setColUtype("0");
                                    ((StudentGroupFragment.StudentGroupAdapter) adapter).add(users, true);
                                }
                            }
                        }

                        // When the user turned out to be in a group, every placeholder added above
                        // is removed again; the removal checks only item 0 of each adapter. The
                        // flag is then cleared.
                        if (StudentGroupFragment.this.selfIsJoin) {
                            for (i = 0; i < StudentGroupFragment.this.groupGridLayout.getChildCount(); ++i) {
                                GroupLinearLayout gll = (GroupLinearLayout) StudentGroupFragment.this.groupGridLayout.getChildAt(i);
                                ListAdapter adapter = gll.getmGridView().getAdapter();
                                if (adapter instanceof StudentGroupFragment.StudentGroupAdapter && ((StudentGroupFragment.StudentGroupAdapter) adapter).getDatas().size() != 0) {
                                    Users item1 = (Users) adapter.getItem(0);
                                    if (item1.getColUtype().equals("0")) {
                                        ((StudentGroupFragment.StudentGroupAdapter) adapter).remove(item1);
                                    }
                                }
                            }

                            StudentGroupFragment.this.selfIsJoin = false;
                        }

                        // A row with no students hides its line and any other row shows it, so an
                        // emptied group looks different from a filled one.
                        for (i = 0; i < StudentGroupFragment.this.groupGridLayout.getChildCount(); ++i) {
                            final GroupLinearLayout gll = (GroupLinearLayout) StudentGroupFragment.this.groupGridLayout.getChildAt(i);
                            ListAdapter adapter = gll.getmGridView().getAdapter();
                            if (adapter instanceof StudentGroupFragment.StudentGroupAdapter) {
                                if (((StudentGroupFragment.StudentGroupAdapter) adapter).getDatas().size() == 0) {
                                    gll.hideLine();
                                } else {
                                    gll.showLine();
                                }
                            }
                        }
                    }

                }
            }

            // On failure the loading dialog is closed and the error text is shown as a toast; the
            // layout is left as it was.
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                StudentGroupFragment.this.dismissLoadingDialog();
                ToastUtils.getInstance(StudentGroupFragment.this.getActivity()).show(error.toString());
            }
        }, "" + mTeacherId, mVid);
    }

    /**
     * Handles only the "classGroup" command; each action branch edits groupGridLayout in place,
     * matching rows to groups by the ClassGroup stored in each row's tag.
     */
    public void onMessage(JsonProtocol protocol) {


        // Any classGroup message closes the loading dialog opened by a join tap, whatever its
        // action is.
        if (protocol.getCommand().equals("classGroup")) {
            this.dismissLoadingDialog();
            String action = (String) protocol.get("action");
            //随机组队
            if (action.equals("random")) {
                selfIsJoin = false;
                // A random grouping replaces every row; these rows get no click listener, no
                // placeholder and no rename link handling.
                groupGridLayout.removeAllViews();
                List<ClassGroup> classGroup = protocol.getArray("classGroups", ClassGroup.class);
                if (classGroup != null) {
                    for (int i = 0; i < classGroup.size(); i++) {
                        GroupLinearLayout groupLinearLayout = new GroupLinearLayout(getActivity());
                        StudentGroupAdapter studentGroupAdapter = new StudentGroupAdapter();
                        groupLinearLayout.getGroupName().setText(
                                classGroup.get(i).getName());
                        groupLinearLayout.setTag(classGroup.get(i));
                        groupLinearLayout.getmGridView().setAdapter(
                                studentGroupAdapter);
                        studentGroupAdapter.addAll(classGroup.get(i)
                                .getStudents());
                        groupGridLayout.addView(groupLinearLayout);
                    }
                }
            }
            //自己组队
            else if (action.equals("hand")) {

                // For hand grouping the message may add to the existing rows or, when isClean is
                // "Y", replace them all.
                final List<ClassGroup> classGroups = protocol.getArray("classGroups", ClassGroup.class);
                String isClean = (String) protocol.get("isClean");
                if (isClean.equals("Y")) {
                    groupGridLayout.removeAllViews();
                    selfIsJoin = false;
                }
                // Each group is built completely, including its placeholder decision, before it is
                // added to the layout.
                for (int j = 0; j < classGroups.size(); j++) {
                    final ClassGroup classGroup = classGroups.get(j);
                    GroupLinearLayout groupLinearLayout = new GroupLinearLayout(getActivity());
                    final StudentGroupAdapter studentGroupAdapter = new StudentGroupAdapter();
                    groupLinearLayout.getGroupName().setText(classGroup.getName());
                    groupLinearLayout.getmGridView().setAdapter(
                            studentGroupAdapter);
                    studentGroupAdapter.addAll(classGroup.getStudents());
                    final TextView changeName = groupLinearLayout.getChangeName();
                    //如果此group里包含了自己，那么“更改组名”就显示
                    if (studentGroupAdapter.getDatas().contains(App.getInstance(getActivity()).getLoginUsers())) {
                        changeName.setVisibility(View.VISIBLE);
                        groupLinearLayout.showLine();
                    } else {
                        changeName.setVisibility(View.GONE);
                        if (studentGroupAdapter.getDatas().size() == 0) {
                            groupLinearLayout.hideLine();
                        } else {
                            groupLinearLayout.showLine();
                        }

                    }
                    changeName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showChangeNameDialog(classGroup.getId());
                        }
                    });
                    groupLinearLayout.setTag(classGroup);
                    //是否有自己加入的,如果没有，那么添加一个"进入分组"
                    for (int i = 0; i < groupGridLayout.getChildCount(); i++) {
                        GroupLinearLayout gll = (GroupLinearLayout) groupGridLayout
                                .getChildAt(i);
                        ListAdapter adapter = gll.getmGridView().getAdapter();
                        if (adapter instanceof StudentGroupAdapter) {

                            if (((StudentGroupAdapter) adapter).getDatas()
                                    .contains(
                                            App.getInstance(getActivity())
                                                    .getLoginUsers())) {
                                selfIsJoin = true;
                            }
                        }
                    }
                    // While the login user is not yet found in a row, the new group gets a
                    // placeholder, added with the flag true.
                    if (!selfIsJoin) {
                        Users users = new Users();
                        users.setColUtype("0");
                        studentGroupAdapter.add(users, true);
                    }
                    // Added after the scan above, so the next group's scan includes this one.
                    groupGridLayout.addView(groupLinearLayout);
                    groupLinearLayout.getmGridView().setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    Users item = studentGroupAdapter.getItem(position);
                                    if (item.getColUtype().equals("0")) {
                                        JsonProtocol jsonProtocol = new JsonProtocol("classGroup");
                                        jsonProtocol.put("classGroupId", "" + classGroup.getId());
                                        jsonProtocol.put("uid", "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
                                        jsonProtocol.put("action", "join");
                                        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
                                        showLoadingDialog();
                                    }

                                }
                            }
                    );
                }
            }
            //加入小组
            else if (action.equals("join")) {
                // selfIsJoin is recomputed from this message alone: it is true only when the
                // joining user has the login user's uid.
                selfIsJoin = false;
                dismissLoadingDialog();
                ClassGroup classGroup = protocol.getObject("classGroup", ClassGroup.class);
                Users user = protocol.getObject("user", Users.class);
                // The uids are compared with ==, as in the kick and adapter code.
                if (user.getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid()) {
                    selfIsJoin = true;
                }

                // The joining user is added to every row whose tag id matches the group in the
                // message; other rows are not changed.
                for (int i = 0; i < groupGridLayout.getChildCount(); i++) {
                    GroupLinearLayout child = (GroupLinearLayout) groupGridLayout.getChildAt(i);
                    ClassGroup tag = (ClassGroup) child.getTag();
                    if (tag.getId() == classGroup.getId()) {
                        ListAdapter adapter = child.getmGridView().getAdapter();
                        if (adapter instanceof StudentGroupAdapter) {
                            ((StudentGroupAdapter) adapter).add(user);
                        }

                    }
                }
                //如果自己加入，那么在本组显示更改组名
                if (selfIsJoin) {
                    //如果有“进入分组”的icon，那么删除
                    for (int k = 0; k < groupGridLayout.getChildCount(); k++) {
                        // When the login user has joined, each row is refreshed: the rename link
                        // shows only in the user's group, and a placeholder at item 0 is dropped
                        // everywhere.
                        GroupLinearLayout gll = (GroupLinearLayout) groupGridLayout
                                .getChildAt(k);
                        ListAdapter adapter_group = gll.getmGridView()
                                .getAdapter();
                        TextView changeName = gll.getChangeName();
                        if (adapter_group instanceof StudentGroupAdapter) {
                            if (((StudentGroupAdapter) adapter_group).getDatas().contains(App.getInstance(getActivity()).getLoginUsers())) {
                                changeName.setVisibility(View.VISIBLE);
                                gll.showLine();
                            } else {
                                changeName.setVisibility(View.GONE);
                            }
                            // Only item 0 is checked, so a placeholder held at any other position
                            // stays.
                            if (((StudentGroupAdapter) adapter_group).getDatas()
                                    .size() != 0) {
                                Users item = ((StudentGroupAdapter) adapter_group).getItem(0);
                                if (item.getColUtype().equals("0")) {
                                    ((StudentGroupAdapter) adapter_group)
                                            .remove(item);
                                }
                            }
                            // The line follows the size after the placeholder is removed; for
                            // example, a row holding only a placeholder drops to 0 students and
                            // hides its line.
                            int size = ((StudentGroupAdapter) adapter_group).getDatas().size();
                            Log.d("wtf", "size" + size);
                            if (size == 0) {
                                gll.hideLine();
                            } else {
                                gll.showLine();
                            }

                        }

                    }

                }

            }
            //老师踢人
            else if (action.equals("kick")) {
                // The kicked user arrives as a Users object, and it is removed by equality below,
                // not by uid.
                Users student = protocol.getObject("user", Users.class);
                //*如果是老师踢自己，那么就要再次添加“进入分组”
                if (student.getColUid() == App.getInstance(getActivity())
                        .getLoginUsers().getColUid()) {
                    // Marks the self-kick before the loop, because the kicked user is still in the
                    // adapter when the rename visibility is decided.
                    isDelete = true;
                    selfIsJoin = false;
                }
                // Each row: set the rename link, then remove the kicked user if that row holds
                // them; only the login user sees the removal toast.
                for (int i = 0; i < groupGridLayout.getChildCount(); i++) {
                    GroupLinearLayout gll = (GroupLinearLayout) groupGridLayout
                            .getChildAt(i);
                    ListAdapter adapter = gll.getmGridView().getAdapter();
                    TextView changeName = gll.getChangeName();
                    if (adapter instanceof StudentGroupAdapter) {

                        // The rename link stays only in the login user's group, unless the login
                        // user is the one kicked. Both branches show the line.
                        if (((StudentGroupAdapter) adapter).getDatas()
                                .contains(
                                        App.getInstance(getActivity())
                                                .getLoginUsers())) {
                            changeName.setVisibility(isDelete ? View.GONE : View.VISIBLE);
                            gll.showLine();
                        } else {
                            changeName.setVisibility(View.GONE);
                            gll.showLine();
                        }
                        if (((StudentGroupAdapter) adapter).getDatas().contains(
                                student)) {
                            ((StudentGroupAdapter) adapter).remove(student);
                            if (student.getColUid() == App
                                    .getInstance(getActivity())
                                    .getLoginUsers().getColUid()) {
                                ToastUtils.getInstance(getActivity()).show("您被移除该组!");
                            }
                        }
                    }
                }
                // After a self-kick every row, including empty ones, gets a join placeholder, so
                // the user can pick any group again.
                if (isDelete) {
                    for (int j = 0; j < groupGridLayout.getChildCount(); j++) {
                        GroupLinearLayout gll = (GroupLinearLayout) groupGridLayout
                                .getChildAt(j);
                        ListAdapter adapter_group = gll.getmGridView()
                                .getAdapter();
                        if (adapter_group instanceof StudentGroupAdapter) {
                            Users users = new Users();
                            users.setColUtype("0");
                            ((StudentGroupAdapter) adapter_group).add(users, true);
                        }

                    }

                    isDelete = false;
                }

            }
            //删除小组
            else if (action.equals("removeGroup")) {
                isIndeleteGroup = false;
                // classGroupId is compared as text against each tag id turned into a string, so
                // "7" matches a group whose id is 7.
                String classGroupId = (String) protocol.get("classGroupId");

                // Stays -1 when no row matches; if several rows match, the last one wins.
                int removeIndex = -1;
                for (int i = 0; i < groupGridLayout.getChildCount(); i++) {
                    GroupLinearLayout child = (GroupLinearLayout) groupGridLayout.getChildAt(i);
                    ClassGroup tag = (ClassGroup) child.getTag();

                    if ((tag.getId() + "").equals(classGroupId)) {
                        removeIndex = i;
                        ListAdapter adapter = child.getmGridView().getAdapter();
                        if (adapter instanceof StudentGroupAdapter) {//判断你自己在不在这个组当中，来给加入组队button

                            if (((StudentGroupAdapter) adapter).getDatas().contains(App.getInstance(getActivity()).getLoginUsers())) {
                                // Losing the user's own group means the user no longer belongs to
                                // any group, so placeholders are needed afterwards.
                                isIndeleteGroup = true;
                                selfIsJoin = false;
                            }


                        }
                    }
                }
                // ViewGroup.getChildAt returns null for an index out of range, so a -1 index
                // removes nothing.
                if (null != groupGridLayout.getChildAt(removeIndex)) {
                    groupGridLayout.removeViewAt(removeIndex);

                }
                // The removed row is gone by now, so placeholders are added only to the remaining
                // rows, each with the flag true.
                if (isIndeleteGroup) {

                    for (int j = 0; j < groupGridLayout.getChildCount(); j++) {
                        GroupLinearLayout gll = (GroupLinearLayout) groupGridLayout
                                .getChildAt(j);
                        ListAdapter adapter = gll.getmGridView().getAdapter();
                        if (adapter instanceof StudentGroupAdapter) {
                            Users users = new Users();
                            users.setColUtype("0");
                            ((StudentGroupAdapter) adapter).add(users, true);
                        }

                    }
                    isIndeleteGroup = false;
                }


            }
            //自己修改组名
            else if (action.equals("update")) {
                // The group id and new name come as strings; the uid in the message identifies who
                // sent the rename.
                String groupId = (String) protocol.get("classGroupId");
                String groupName = (String) protocol.get("classGroupName");

                // With no rows nothing is renamed; otherwise every row whose id matches has its
                // name text replaced.
                if (groupGridLayout.getChildCount() != 0) {
                    for (int j = 0; j < groupGridLayout.getChildCount(); j++) {
                        GroupLinearLayout gll = (GroupLinearLayout) groupGridLayout.getChildAt(j);
                        ClassGroup tag = (ClassGroup) gll.getTag();
                        TextView groupNameText = gll.getGroupName();
                        // Integer.parseInt throws on a missing or non-numeric id. The success
                        // toast is shown only to the user who sent the rename.
                        if (tag.getId() == Integer.parseInt(groupId)) {
                            groupNameText.setText(groupName);
                            if (("" + App.getInstance(getActivity()).getLoginUsers().getColUid()).equals(protocol.get("uid"))) {
                                ToastUtils.getInstance(getActivity()).show("修改名称成功");
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * The warn, error, connect and close callbacks from OnWSListener are left empty, so those
     * connection events change nothing on screen.
     */
    public void onWarn(String warn) {
    }

    public void onError(String error) {
    }

    public void onConnect(boolean isReconnect) {
    }

    public void onClose() {
    }

    /**
     * Registered as a click listener type only; its body does nothing.
     */
    public void onClick(View v) {
    }

    /**
     * Opens an edit dialog for renaming the group with this id; the displayed name changes only
     * when the server's "update" message comes back through onMessage.
     */
    private void showChangeNameDialog(final long groupId) {
        // Skips the dialog when the fragment has no activity, the BaseActivity reports itself
        // dead, or the fragment has no view.
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getView() != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            final TextView editMessage = (TextView) view.findViewById(R.id.edit_message);
            TextView editSure = (TextView) view.findViewById(R.id.edit_sure);
            TextView editCancel = (TextView) view.findViewById(R.id.edit_cancel);
            title.setText("请输入小组名称");

            editCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            editSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty name keeps the dialog open and shows the prompt again as a toast;
                    // there is no other length or content check.
                    String message = editMessage.getText().toString();
                    if ("".equals(message)) {
                        ToastUtils.getInstance(getActivity()).show("请输入小组名称");
                    } else {
                        alertDialog.dismiss();
                        Utils.closeSoftKeyboard(getActivity());
                        // The dialog and keyboard are closed before sending, and the request
                        // carries the uid, the new name and the group id as text with action
                        // "update".
                        JsonProtocol jsonProtocol = new JsonProtocol("classGroup");
                        jsonProtocol.put("uid", "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
                        jsonProtocol.put("classGroupName", message);
                        jsonProtocol.put("classGroupId", "" + groupId);
                        jsonProtocol.put("action", "update");
                        ClazzConnection.getInstance(getActivity()).send(jsonProtocol);
                    }

                }
            });

            alertDialog.setView(view);
            alertDialog.show();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // The listener added in onActivityPrepared is removed while the fragment still has its
        // activity.
        if (getActivity() != null) {
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
        }

    }

    /**
     * Renders each Users item of one group as an avatar cell, drawing placeholders differently
     * from real students; the adds, removes and data list it offers come from EXBaseAdapter.
     */
    private class StudentGroupAdapter extends EXBaseAdapter<Users> {
        /**
         * Caches the three child views of one cell so that recycled cells skip findViewById.
         */
        private class ViewHolder {
            private CircleImageView avatar_image;
            private TextView avatar_name;
            private ImageView jinru;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated and given a holder only when no recycled view is passed in;
            // otherwise the holder from its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_grid_item_layout, parent, false);
                ViewHolder holder = new StudentGroupFragment.StudentGroupAdapter.ViewHolder();
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                holder.avatar_image = (CircleImageView) convertView.findViewById(R.id.avatar_image);
                holder.jinru = (ImageView) convertView.findViewById(R.id.jinru);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Users item = getItem(position);
            if (item != null) {
                // A type "0" item is drawn as the join placeholder: a fixed circle image, the
                // jinru icon and a fixed label, with no avatar loading.
                if (item.getColUtype().equals("0")) {
                    holder.avatar_image.setImageResource(R.drawable.icon_group_circle_bg);
                    holder.jinru.setVisibility(View.VISIBLE);
                    holder.avatar_name.setText("进入分组");
                } else {
                    holder.jinru.setVisibility(View.GONE);
                    String name = item.getName();
                    // Names longer than 4 characters are cut to their first 4 and followed by
                    // "..."; for example, a 6-character name shows as 4 characters plus "...". A
                    // null name is set as it is.
                    if (name != null && name.length() > 4) {
                        name = name.substring(0, 4) + "...";
                    }

                    holder.avatar_name.setText(name);


                    // The avatar is loaded through the app's bitmap helper into the recycled image
                    // view, so each bind replaces whatever image the view held before.
                    App.getInstance(StudentGroupFragment.this.getActivity()).getBitmapUtils().display(holder.avatar_image, item.getAvatar());
                }

                // The login user's own name is drawn in rgb(156, 71, 71) and everyone else in
                // rgb(66, 66, 66); the color is set on every bind, so recycled cells never keep
                // the previous item's color.
                if (item.getColUid() == App.getInstance(StudentGroupFragment.this.getActivity()).getLoginUsers().getColUid()) {
                    holder.avatar_name.setTextColor(Color.rgb(156, 71, 71));
                } else {
                    holder.avatar_name.setTextColor(Color.rgb(66, 66, 66));
                }
            }

            return convertView;
        }
    }
}
