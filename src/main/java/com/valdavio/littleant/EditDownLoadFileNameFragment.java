package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Edits the name a download is saved under; 确定 hands it back as "fileName".
 */
@SuppressLint("ValidFragment")
public class EditDownLoadFileNameFragment extends PagerItemFragment implements View.OnClickListener {
    private final String mName;
    private EditText mEdit;

    public EditDownLoadFileNameFragment(String name) {
        mName = name;
    }

    @Override
    public String getTitle(Context context) {
        return "文件名";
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
        mEdit = new EditText(inflater.getContext());
        mEdit.setText(mName);
        return mEdit;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText(getString(R.string.sure));
        getRightText().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", mEdit.getText().toString().trim());
        finishForResult(bundle);
    }
}
