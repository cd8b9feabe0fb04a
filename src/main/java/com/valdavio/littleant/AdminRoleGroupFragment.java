package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles of the user's school structure; opened by the page's operateStructureRole call. A tap
 * opens the role's users.
 */
@SuppressLint("ValidFragment")
public class AdminRoleGroupFragment extends PagerItemFragment implements AdapterView.OnItemClickListener {
    private ListView mList;
    private List<StructureRole> mRoles = new ArrayList<>();

    @Override
    public String getTitle(Context context) {
        return "角色管理";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mList = new ListView(inflater.getContext());
        mList.setOnItemClickListener(this);
        return mList;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        WebService.getInsance(getActivity()).getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onResponse(QXResponse<Structure> response) {
                if (response.getResult() == null || getActivity() == null) return;
                mRoles = response.getResult().getRoles();
                List<String> names = new ArrayList<>();
                for (StructureRole role : mRoles) names.add(role.getName());
                mList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
            }
        }, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "-1");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startFragment(new StructrureRoleListFragment(mRoles.get(position)));
    }
}
