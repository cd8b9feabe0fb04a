/*
 * Shows a pull-to-refresh, paged grid of the handouts pushed to the logged-in user in one class.
 * Each cell has a thumbnail, a push time and two markers for the notes attached to that handout.
 * The RequestFragment base drives loading: this class supplies the grid and refresh views, builds
 * each page request in requestData and starts the first load once the activity is prepared.
 * Tapping a marker opens a photo viewer of that kind of note. Tapping a cell opens a viewer over
 * all loaded handouts, added in place during class or started as a new fragment otherwise.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.modle.HandOutNote;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.photoselector.util.ExImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class HandoutNotesDetailFragment extends RequestFragment<HandOut> implements AdapterView.OnItemClickListener {
    private HandoutNotesAdpater mAdapter;
    private String mVid;
    private static final String THUMBNAIL_PATH = "?size=300x300";
    private ExSwipeRefreshLayout mPullToRefreshView;
    private RefreshGridView mGridView;

    /**
     * Both overrides return fields set in onCreateContentView, so they yield null until that has
     * run.
     */
    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    /**
     * The vid is kept as a string and sent with every page request.
     */
    public HandoutNotesDetailFragment(String vid) {
        super();
        mVid = vid;
    }

    /**
     * The base class is prepared first, then refresh is enabled and the adapter attached. The
     * first load is requested last, so results land in an adapter that already exists.
     */
    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new HandoutNotesAdpater();
        mGridView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    protected void requestData(final ObjectRequest<HandOut, QXResponse<List<HandOut>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getHandOutsByVidAndUid(request, mVid, "" + App.getInstance(getActivity()).getLoginUsers().getColUid()
                , pagination);
    }

    private class HandoutNotesAdpater extends EXBaseAdapter<HandOut> {
        private class ViewHolder {
            @ViewInject(R.id.image)
            private ImageView image;
            @ViewInject(R.id.image_delete)
            private ImageView image_delete;
            @ViewInject(R.id.redImage)
            private ImageView redImage;
            @ViewInject(R.id.blueImage)
            private ImageView blueImage;
            @ViewInject(R.id.tv_time)
            private TextView tv_time;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created and injected only once per inflated cell. The delete icon is
            // hidden at that point, and this adapter never shows it again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_note_detail, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.image_delete.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final HandOut handOut = getItem(position);
            // Both markers are set explicitly on every bind because cells are recycled. With no
            // notes, both are hidden; otherwise blue follows hasKongBai and red follows
            // hasDangqian.
            if (handOut.getNotes() == null || handOut.getNotes().size() == 0) {
                holder.blueImage.setVisibility(View.GONE);
                holder.redImage.setVisibility(View.GONE);
            } else {
                if (handOut.hasKongBai()) {
                    holder.blueImage.setVisibility(View.VISIBLE);
                } else {
                    holder.blueImage.setVisibility(View.GONE);
                }
                if (handOut.hasDangqian()) {
                    holder.redImage.setVisibility(View.VISIBLE);
                } else {
                    holder.redImage.setVisibility(View.GONE);
                }
            }
            // Listeners are reattached on every bind so they capture this position's handout. The
            // red marker collects the paths of notes with type 1, and the first collected path is
            // the photo the viewer opens on.
            holder.redImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> dangqianUrls = new ArrayList<>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 1) {
                            dangqianUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(dangqianUrls, dangqianUrls.get(0)) {
                        @Override
                        public String getTitle(Context context) {
                            return "当前疑问";
                        }

                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }
                    });

                }
            });
            holder.blueImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same pattern as the red marker, but it collects notes with type 0 and
                    // uses a different viewer title.
                    List<String> kongbaiUrls = new ArrayList<>();
                    for (int i = 0; i < handOut.getNotes().size(); i++) {
                        if (handOut.getNotes().get(i).getType() == 0) {
                            kongbaiUrls.add(handOut.getNotes().get(i).getPath());
                        }
                    }
                    startFragment(new NotesPhotoFragment(kongbaiUrls, kongbaiUrls.get(0)) {
                        @Override
                        public String getTitle(Context context) {
                            return "当前笔记";
                        }

                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }
                    });
                }
            });
            // The push time is formatted with Date.toLocaleString, so the text follows the device
            // locale.
            holder.tv_time.setText(new Date(handOut.getPushTime().getTime()).toLocaleString());

            // The thumbnail URL appends a size query to the handout path. For example, ".../a.jpg"
            // becomes ".../a.jpg?size=300x300".
            ExImageLoader.getInstance().displayImage(handOut.getPath() + THUMBNAIL_PATH, holder.image);
            return convertView;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the root's XML layout params are not applied. The grid's
        // click events are routed to onItemClick.
        View view = inflater.inflate(R.layout.layout_refresh_gridview, null);
        mPullToRefreshView = (ExSwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        mGridView = (RefreshGridView) view.findViewById(R.id.refresh_grid_view);
        mGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list passed to the viewer is the adapter's full data, and the tapped item is the
        // starting photo. isInclass decides whether the viewer is added to the current content or
        // started as a separate fragment.
        if (App.getInstance(getActivity()).isInclass()) {
            addContentFragment(new NotesPhotoFragment(mAdapter.getDatas(), mAdapter.getDatas().get(position), true));
        } else {
            startFragment(new NotesPhotoFragment(mAdapter.getDatas(), mAdapter.getDatas().get(position), true));
        }
    }
}
