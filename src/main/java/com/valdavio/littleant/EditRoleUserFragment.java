package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;

/**
 * A role and its member count: 保存 renames the role on the server, 删除角色 deletes it;
 * onEditToFinish and onDeleteFinish then tell the caller of the rename or removal.
 */
@SuppressLint("ValidFragment")
public class EditRoleUserFragment extends PagerItemFragment implements View.OnClickListener {
    private final StructureRole mRole;
    private final int mMemberCount;
    private EditText mName;
    private Button mDelete;

    public EditRoleUserFragment(StructureRole role, int memberCount) {
        mRole = role;
        mMemberCount = memberCount;
    }

    @Override
    public String getTitle(Context context) {
        return "编辑角色";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasLoading() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        mName = new EditText(inflater.getContext());
        mName.setText(mRole.getName());
        TextView count = new TextView(inflater.getContext());
        count.setText("成员：" + mMemberCount + "人");
        mDelete = new Button(inflater.getContext());
        mDelete.setText("删除角色");
        mDelete.setOnClickListener(this);
        for (View v : new View[]{mName, count, mDelete}) {
            root.addView(v);
        }
        return root;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText("保存");
        getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String uid = "" + App.getInstance(getActivity()).getLoginUsers().getColUid();
        if (v == mDelete) {
            WebService.getInsance(getActivity()).deleteStructureRole(new Request() {
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    finish();
                    onDeleteFinish();
                }
            }, uid, "" + mRole.getId());
        } else {
            final String name = mName.getText().toString().trim();
            WebService.getInsance(getActivity()).updateStructureRole(new Request() {
                @Override
                public void onResponse(QXResponse<Boolean> response) {
                    super.onResponse(response);
                    mRole.setName(name);
                    onEditToFinish(name);
                    finish();
                }
            }, uid, "" + mRole.getId(), name);
        }
    }

    public void onEditToFinish(String name) {
    }

    public void onDeleteFinish() {
    }

    /** A request with the loading dialog; a failure shows the server's message. */
    private class Request extends ObjectRequest<Boolean, QXResponse<Boolean>> {
        @Override
        public void onRequestStart() {
            showLoadingDialog();
        }

        @Override
        public void onResponse(QXResponse<Boolean> response) {
            dismissLoadingDialog();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoadingDialog();
            ToastUtils.getInstance(getActivity()).show(error.getMessage());
        }
    }
}
