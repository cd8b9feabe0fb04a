/*
 * Backs a grid of HandOut items, with each cell drawn by a NoteDetailHolder that receives the
 * fragment and the delete and handout flags. The adapter registers itself as the grid's item click
 * listener. A tap gathers every item's path and opens a NotesPhotoFragment on the tapped path, and
 * the App's class state decides where that fragment goes.
 */
package com.valdavio.littleant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.NotesPhotoFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.NoteDetailHolder;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailAdapter extends MBaseAdapter<HandOut> implements AdapterView.OnItemClickListener {

    private RequestFragment fragment;
    private boolean isShowDelete;
    private boolean isHandout;
    /**
     * A null grid is accepted, but then no click listener is registered, so this adapter handles
     * no taps.
     */
    public NoteDetailAdapter(RequestFragment fragment, RefreshGridView gridView, boolean isShowDelete, boolean isHandout) {
        this.fragment = fragment;
        this.isShowDelete = isShowDelete;
        this.isHandout = isHandout;
        if(gridView != null) {
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    public BaseHolder getHolder() {
        // Each holder MBaseAdapter asks for gets the same fragment and flags given to the
        // constructor.
        return new NoteDetailHolder(fragment, isShowDelete, isHandout);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // The path list keeps the adapter's order, so the viewer receives every path along with
        // the tapped one.
        List<HandOut> datas = getDatas();
        List<String> lists = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {
            lists.add(datas.get(i).getPath());
        }
        // Outside class, the viewer is started as its own fragment with an action bar and the
        // picture_view title. In a video class it is added as content of this fragment. In any
        // other class it goes to the parent fragment.
        if(!App.getInstance(App.getContext()).isInclass()){
            fragment.startFragment(new NotesPhotoFragment(lists,getDatas().get(position).getPath()){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.picture_view);
                }
            });
        }else if(App.getInstance(App.getContext()).isInVideoClass()){
            fragment.addContentFragment(new NotesPhotoFragment(lists,getDatas().get(position).getPath()));
        }else if(App.getInstance(App.getContext()).isInclass()){
            // The parent fragment, when there is one, is assumed to be a BaseFragment; without a
            // parent, this fragment hosts the viewer.
            BaseFragment baseFragment = (BaseFragment) fragment.getParentFragment();
            if(baseFragment != null){
                baseFragment.addContentFragment(new NotesPhotoFragment(lists,getDatas().get(position).getPath()));
            }else {
                fragment.addContentFragment(new NotesPhotoFragment(lists,getDatas().get(position).getPath()));
            }
        }
    }

}
