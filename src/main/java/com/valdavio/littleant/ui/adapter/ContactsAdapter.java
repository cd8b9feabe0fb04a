/*
 * Adapter over Users items built on EXBaseAdapter, telling the list it uses three view types.
 */
package com.valdavio.littleant.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.modle.Users;

public class ContactsAdapter extends EXBaseAdapter<Users> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


}
