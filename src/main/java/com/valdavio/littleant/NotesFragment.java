package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.utils.PaintColorUtils;

import java.io.File;
import java.util.UUID;

/**
 * Handwritten notes on a blank page, or over the page snapshot saved as uuid.jpg in the save
 * folder. The menu of the right logo starts a new page or saves the notes into a notes category.
 */
@SuppressLint("ValidFragment")
public class NotesFragment extends PagerItemFragment implements View.OnClickListener, PopupMenuCompat.OnMenuItemClickListener {
    protected ViewGroup mRootView, mNotesContainer;
    protected View right_logo;
    private final String mUuid;
    private final boolean mEmptyPage;

    public NotesFragment(String uuid) {
        this(uuid, false);
    }

    public NotesFragment(String uuid, boolean emptyPage) {
        mUuid = uuid;
        mEmptyPage = emptyPage;
    }

    /** Notes taken in class vid go to the user's notes like the others. */
    public NotesFragment(String uuid, long vid, boolean emptyPage) {
        this(uuid, emptyPage);
    }

    @Override
    public String getTitle(Context context) {
        return "笔记";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    /** A subclass that lays ruled lines under a blank page itself. */
    protected boolean hasLine() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRootView = mNotesContainer = new FrameLayout(inflater.getContext());
        return mRootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        right_logo = getRightLogo();
        setRightLogo(R.drawable.icon_more);
        right_logo.setOnClickListener(this);
        if (!mEmptyPage) {
            ImageView page = new ImageView(getActivity());
            page.setImageBitmap(BitmapFactory.decodeFile(new File(App.getSaveFolder(), mUuid + ".jpg").getPath()));
            mNotesContainer.addView(page, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!hasLine()) {
            mNotesContainer.setBackgroundColor(Color.WHITE);
        }
        mHelper.createSurfaceView(getActivity(), mNotesContainer, savedInstanceState);
        mHelper.setCommand("splines");
        mHelper.setLineColor(PaintColorUtils.getInstance(getActivity()).getNoteColor());
    }

    @Override
    public void onClick(View v) {
        if (v == right_logo) {
            PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), right_logo);
            menu.inflate(R.menu.menu_dati_dangqianye);
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }
    }

    /** Saving hands the page image to the notes category dialog, as an edited picture note. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_new_page) {
            mHelper.eraseView();
        } else if (item.getItemId() == R.id.menu_save) {
            String id = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mNotesContainer), id);
            super.onActivityResult(REQ_IMAGE_EDIT, Activity.RESULT_OK,
                    new Intent().putExtra("path", new File(App.getSaveFolder(), id + ".jpg").getPath()));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHelper.close();
    }
}
