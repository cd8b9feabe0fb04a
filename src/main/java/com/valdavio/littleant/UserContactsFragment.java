package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's contacts as users; leachUsers may drop some once they are in, onItemClick gets the
 * one tapped, and with selectAble the rows show whether their position is among the selected.
 */
public class UserContactsFragment extends PagerItemFragment implements AdapterView.OnItemClickListener {
    protected final ContactAdapter mAdapter = new ContactAdapter();
    private ListView mList;

    @Override
    public String getTitle(Context context) {
        return "联系人";
    }

    protected boolean selectAble() {
        return false;
    }

    protected void leachUsers(List<Users> data) {
    }

    protected void onItemClick(int position, Contact contact) {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mList = new ListView(inflater.getContext());
        mList.setOnItemClickListener(this);
        return mList;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mList.setAdapter(mAdapter);
        BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
            @Override
            public void onResponse(QXResponse<List<Users>> response) {
                if (response.getResult() != null) {
                    mAdapter.addAll(response.getResult());
                    mAdapter.notifyDataSetChanged();
                    leachUsers(response.getResult());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(position, mAdapter.getItem(position));
    }

    public class ContactAdapter extends EXBaseAdapter<Contact> {
        private final Set<Integer> mSelected = new HashSet<>();

        public Set<Integer> getSelectedPositions() {
            return mSelected;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(selectAble() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, parent, false));
            row.setText(((Users) getItem(position)).getName());
            if (row instanceof CheckedTextView) {
                ((CheckedTextView) row).setChecked(mSelected.contains(position));
            }
            return row;
        }
    }
}
