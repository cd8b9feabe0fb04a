package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valdavio.littleant.base.BaseFragment;

/**
 * Search among past live classes: every change of the keyword rebuilds the list below, as
 * VideoHuiguFragment rebuilds it for its filters; an empty keyword lists nothing.
 */
public class LivedClassesSearchFragment extends BaseFragment {
    private EditText et_search;

    @Override
    public String getTitle(Context context) {
        return "搜索";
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
        View view = inflater.inflate(R.layout.lived_classes_search_layout, container, false);
        et_search = (EditText) view.findViewById(R.id.et_search);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString().trim();
                Fragment list = getChildFragmentManager().findFragmentById(R.id.search_fragment_layout);
                if (keyword.isEmpty()) {
                    if (list != null) {
                        getChildFragmentManager().beginTransaction().remove(list).commitAllowingStateLoss();
                    }
                } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.search_fragment_layout, new LivedClassesVideoHuiGuFragment("", "", "", keyword)).commitAllowingStateLoss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
