package com.valdavio.littleant;

import android.annotation.SuppressLint;
import com.valdavio.littleant.modle.StructureRole;

/**
 * A role and its member count; onEditToFinish and onDeleteFinish tell the caller of a rename or removal.
 */
@SuppressLint("ValidFragment")
public class EditRoleUserFragment extends InfoFragment {

    public EditRoleUserFragment(StructureRole role, int memberCount) {
        super("编辑角色", role.getName(), "成员：" + memberCount + "人");
    }

    public void onEditToFinish(String name) {
    }

    public void onDeleteFinish() {
    }
}
