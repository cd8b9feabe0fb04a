package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Base of the screens this client only opens: the title and, one a line, what the caller handed
 * over. With nothing to show, the empty view says so.
 */
@SuppressLint("ValidFragment")
public class InfoFragment extends PagerItemFragment {
    private final String mTitle;
    private final Object[] mInfo;
    private TextView mText;

    public InfoFragment(String title, Object... info) {
        mTitle = title;
        mInfo = info;
    }

    @Override
    public String getTitle(Context context) {
        return mTitle;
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
        StringBuilder text = new StringBuilder();
        for (Object line : mInfo) {
            if (line != null) {
                text.append(line).append('\n');
            }
        }
        mText = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        mText.setText(text.toString().trim());
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(mText);
        return scroll;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (mText.length() == 0) {
            showEmptyView();
        }
    }
}
