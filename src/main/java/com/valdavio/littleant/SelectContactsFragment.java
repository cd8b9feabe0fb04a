package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdavio.littleant.modle.ShareUser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Picks contacts (those of the given map, keyed by uid, start picked). 确定 hands the picked ones
 * back as "shareUsers".
 */
@SuppressLint("ValidFragment")
public class SelectContactsFragment extends LayerContactsFragment implements View.OnClickListener {
    private final Map<Long, ShareUser> mChosen;

    public SelectContactsFragment(int type) {
        this(null, type);
    }

    public SelectContactsFragment(Map<Long, ShareUser> chosen, int type) {
        mChosen = chosen;
    }

    @Override
    public String getTitle(Context context) {
        return "选择联系人";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected int rowLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setRightText(getString(R.string.sure));
        getRightText().setOnClickListener(this);
    }

    @Override
    protected void onContactsLoaded() {
        for (int i = 0; mChosen != null && i < mAdapter.getCount(); i++) {
            mList.setItemChecked(i, mChosen.containsKey(mAdapter.getItem(i).getUser().getColUid()));
        }
    }

    @Override
    protected void onItemClick(int index, ShareUser user) {
    }

    @Override
    public void onClick(View v) {
        ArrayList<ShareUser> chosen = new ArrayList<>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mList.isItemChecked(i)) {
                chosen.add(mAdapter.getItem(i));
            }
        }
        finishForResult(result(chosen));
    }

    protected Bundle result(ArrayList<ShareUser> chosen) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareUsers", chosen);
        return bundle;
    }
}
