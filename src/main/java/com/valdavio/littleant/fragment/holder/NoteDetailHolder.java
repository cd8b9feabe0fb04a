package com.valdavio.littleant.fragment.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoselector.util.ExImageLoader;
import com.valdavio.littleant.NotesPhotoFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.modle.HandOut;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A handout cell: thumbnail and push time. For handouts the red and blue markers open its type 1
 * ("当前疑问") and type 0 ("当前笔记") notes; the delete button, when shown, takes the cell out.
 */
public class NoteDetailHolder extends BaseHolder<HandOut> {
    private static final String THUMBNAIL_PATH = "?size=300x300";
    private final RequestFragment fragment;
    private final boolean isShowDelete, isHandout;
    private ImageView image, imageDelete, redImage, blueImage;
    private TextView tvTime;
    private HandOut handOut;

    public NoteDetailHolder(RequestFragment fragment, boolean isShowDelete, boolean isHandout) {
        this.fragment = fragment;
        this.isShowDelete = isShowDelete;
        this.isHandout = isHandout;
    }

    @Override
    protected View initView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_note_detail, parent, false);
        image = (ImageView) v.findViewById(R.id.image);
        imageDelete = (ImageView) v.findViewById(R.id.image_delete);
        redImage = (ImageView) v.findViewById(R.id.redImage);
        blueImage = (ImageView) v.findViewById(R.id.blueImage);
        tvTime = (TextView) v.findViewById(R.id.tv_time);
        imageDelete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.remove(handOut);
            }
        });
        redImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotes(1, "当前疑问");
            }
        });
        blueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotes(0, "当前笔记");
            }
        });
        return v;
    }

    @Override
    protected void refreshView(HandOut data) {
        handOut = data;
        boolean notes = isHandout && data.getNotes() != null && data.getNotes().size() > 0;
        blueImage.setVisibility(notes && data.hasKongBai() ? View.VISIBLE : View.GONE);
        redImage.setVisibility(notes && data.hasDangqian() ? View.VISIBLE : View.GONE);
        tvTime.setText(data.getPushTime() == null ? "" : new Date(data.getPushTime().getTime()).toLocaleString());
        String path = data.getPath();
        ExImageLoader.getInstance().displayImage(path == null || path.contains("?") ? path : path + THUMBNAIL_PATH, image);
    }

    private void openNotes(int type, final String title) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < handOut.getNotes().size(); i++) {
            if (handOut.getNotes().get(i).getType() == type) urls.add(handOut.getNotes().get(i).getPath());
        }
        fragment.startFragment(new NotesPhotoFragment(urls, urls.get(0)) {
            @Override
            public String getTitle(Context context) {
                return title;
            }

            @Override
            protected boolean hasActionBar() {
                return true;
            }
        });
    }
}
