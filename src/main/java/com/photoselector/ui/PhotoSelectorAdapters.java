/*
 * Shows PhotoModel items in a RecyclerView grid of PhotoItem cells, each sized square from the
 * screen width split over five columns. Position 0 has its own view type: when
 * PhotoSelectorDomain.isRecent is set it is drawn as a take-photo tile from assets and sets the
 * camera flag on the shared ExImageLoader. Otherwise a cell shows its model's image, with a
 * checked state taken from checheds. Taps on the check area and on the image go to two listeners,
 * which have to be set through the setters before the user can tap. update replaces the list
 * contents in place.
 */
package com.photoselector.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.photoselector.R;
import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.ExImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorAdapters extends RecyclerView.Adapter<PhotoSelectorAdapters.MyViewHodler> {
    private static final int VIEWTYPE_ONE = 1;
    private static final int VIEWTYPE_TWO = 2;
    private Context context;
    private int itemWidth;
    /**
     * Built in setItemWidth and applied to every holder at creation, so it must exist before the
     * first holder; the constructor sets it.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    private List<PhotoModel> modellist = new ArrayList<PhotoModel>();
    /**
     * Selected models. In this adapter the list is only read, through contains, and getSelected
     * returns this same list object to callers.
     */
    private List<PhotoModel> checheds = new ArrayList<PhotoModel>();

    //点击回调
    public OnCheckClickListener onClickListener;
    public OnImageClickListener onImageClickListener;

    public PhotoSelectorAdapters(Context context, List<PhotoModel> modellist, int screentWidth) {
        this.context = context;
        this.modellist = modellist;

        // Five cells per row.
        setItemWidth(screentWidth, 5);
    }

    @Override
    public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHodler hodler = null;

        // Both view types build the same PhotoItem cell and differ only in binding;
        // getItemViewType yields only these two values.
        if (viewType == VIEWTYPE_ONE) {

            PhotoItem photoItem = new PhotoItem(context);
            hodler = new MyViewHodler(photoItem);

        } else if (viewType == VIEWTYPE_TWO) {

            PhotoItem photoItem = new PhotoItem(context);
            hodler = new MyViewHodler(photoItem);
        }


        return hodler;
    }

    @Override
    public void onBindViewHolder(final MyViewHodler holder, final int position) {
        final PhotoModel model = modellist.get(position);
        // Position 0 becomes the camera tile only while isRecent is true; otherwise it falls
        // through and is bound as a normal image.
        if (getItemViewType(position) == VIEWTYPE_ONE && PhotoSelectorDomain.isRecent) {
            if (position == 0 && PhotoSelectorDomain.isRecent) {

                holder.photoItem.setSelected(false);
                // The flag is stored on the shared singleton, so other users of ExImageLoader see
                // it.
                ExImageLoader.getInstance().setOpenCamera(true);
                ExImageLoader.getInstance().displayImage("assets://" + "takephoto_icon.png", holder.photoItem.ivPhoto);
                holder.photoItem.cbPhoto.setVisibility(View.GONE);
            }
        } else {
            //显示图片
            holder.photoItem.cbPhoto.setVisibility(View.VISIBLE);
            holder.photoItem.setImageDrawable(modellist.get(position));
            // contains compares with PhotoModel.equals, so an equal but separate model also counts
            // as checked.
            holder.photoItem.setSelected(checheds.contains(model));
        }

        //设置监听器
        holder.photoItem.check_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.OnChexckClickListener(model, position, holder.photoItem);
            }
        });
        holder.photoItem.ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera tile keeps both listeners too, and reports modellist.get(0) as its
                // model.
                onImageClickListener.OnImageClickListener(modellist, model, position, holder.photoItem);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int what = 0;
        if (position == 0) {
            what = VIEWTYPE_ONE;
        } else {
            what = VIEWTYPE_TWO;
        }
        return what;
    }

    @Override
    public int getItemCount() {
        return modellist != null ? modellist.size() : 0;
    }

    /**
     * 按屏幕宽度和每行个数计算条目宽度
     */
    public void setItemWidth(int screentWidth, int LINE_COUNT) {

        int horizontalSpace = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);

        // Example: with a 1080 px screen and 6 px spacing, (1080 - 4*6) / 5 = 1056 / 5 = 211 px,
        // and integer division drops the remaining 1 px.
        itemWidth = (screentWidth - (LINE_COUNT - 1) * horizontalSpace) / LINE_COUNT;


        // Width and height are both itemWidth, so every cell is square.
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    class MyViewHodler extends RecyclerView.ViewHolder {
        PhotoItem photoItem;

        public MyViewHodler(View itemView) {
            super(itemView);
            photoItem = (PhotoItem) itemView;

            itemView.setLayoutParams(itemLayoutParams);
        }
    }

    public List<PhotoModel> getSelected() {
        return checheds;
    }

    public interface OnCheckClickListener {
        public void OnChexckClickListener(PhotoModel model, int position, PhotoItem photoItem);
    }

    public interface OnImageClickListener {
        public void OnImageClickListener(List<PhotoModel> urls, PhotoModel model, int position, PhotoItem currentCacheImageView);
    }

    //供刷新时使得
    public void update(List<PhotoModel> datas) {
        if (datas != null) {
            // The adapter holds the very list given to its constructor, so clearing it also
            // empties the caller's list, and passing that same list as datas leaves it empty. Null
            // datas changes nothing.
            modellist.clear();
            for (PhotoModel string : datas) {
                modellist.add(string);
            }
            // A full refresh that rebinds every visible cell.
            notifyDataSetChanged();
        }
    }

    public void setOnChexckClickListener(OnCheckClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener onClickListener) {
        this.onImageClickListener = onClickListener;
    }
}
