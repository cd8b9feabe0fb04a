package com.valdavio.littleant;

import android.annotation.SuppressLint;

/**
 * The school's role groups; opened by the page's operateStructureRole call.
 */
@SuppressLint("ValidFragment")
public class AdminRoleGroupFragment extends InfoFragment {

    public AdminRoleGroupFragment() {
        super("角色管理");
    }
}
