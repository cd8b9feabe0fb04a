/*
 * Shows a list of image paths in a RecyclerView, loading each one through the image loader held by
 * ConfigManager, and keeps a map from path to the holder last bound to it so a selection
 * background (the ll_preview view) can be toggled by path. showSelectBg shows the background of a
 * bound path, or stores the path in selectPath so the next bind of that path shows it.
 * reviewSelectBg hides every tracked background, and deleteSelectBg stops tracking a path. Tapping
 * an image hands the background view, the path and the position to the listener given at
 * construction.
 */
package com.photoselector.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photoselector.R;
import com.photoselector.manager.ConfigManager;
import com.photoselector.view.SquareImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片预览列表适配器
 */
public class ImagePreviewRvAdpter extends RecyclerView.Adapter<ImagePreviewRvAdpter.ImgViewHolder> {
    private List<String> list;
    private Context mContext;
    private OnItemPreviewClickListener mOnItemPreviewClickListener;
    /**
     * Path to holder map; at bind time a recycled holder is first removed from its old path, so it
     * stops answering for the item it showed before.
     */
    private Map<String, ImgViewHolder> mImgViewHolders = new HashMap<>();
    /**
     * Pending path stored by showSelectBg when no holder is bound for it; the bind that matches it
     * consumes it and resets it to null.
     */
    private String selectPath = null;

    /**
     * 图片点击事件
     */
    public interface OnItemPreviewClickListener{
         void onItemPreviewImageClick(View llPreview, String previewFile, int position);
    }


    public ImagePreviewRvAdpter(Context context, List<String> list, OnItemPreviewClickListener listener) {
        this.mContext = context;
        this.list = list;
        this.mOnItemPreviewClickListener = listener;
    }


    @Override
    @NonNull
    public ImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_perview_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ImgViewHolder holder,final int position) {
        final String imagePath = getMediaFile(position);
        // A holder that arrives with a different path than last time drops its old mapping and
        // hides its background, so a selection from its previous item does not carry over;
        // rebinding the same path keeps its current visibility.
        if (mImgViewHolders.get(imagePath) != holder) {
            mImgViewHolders.values().remove(holder);
            holder.mLinearLayout.setVisibility(View.INVISIBLE);
        }
        mImgViewHolders.put(imagePath, holder);

        if (selectPath != null && selectPath.equals(imagePath)) {
            holder.mLinearLayout.setVisibility(View.VISIBLE);
            selectPath = null;
        }

        // The background view is passed along so the listener can toggle it directly.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemPreviewClickListener.onItemPreviewImageClick(holder.mLinearLayout,imagePath,position);
            }
        });

        bindMedia(holder, imagePath);
    }

    /**
     * 通过ConfigManager中的ImageLoader加载图片
     */
    private void bindMedia(ImgViewHolder mediaHolder, String imagePath) {
        // Load failures, including a null loader from ConfigManager, are caught and printed, so
        // the item stays bound without an image.
        try {
            ConfigManager.getInstance().getImageLoader()
                    .loadImage(mediaHolder.mImageView, imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (this.list == null)?0:this.list.size();
    }


    /**
     * 获取指定位置的图片路径
     */
    public String getMediaFile(int position){
        // There is no bounds check, so position must be below getItemCount().
        return this.list.get(position);
    }

    class ImgViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView mImageView;
        public View mLinearLayout;

        public ImgViewHolder(View itemView) {
            super(itemView);
            mImageView = (SquareImageView) itemView.findViewById(R.id.iv_item_image);
            mLinearLayout = itemView.findViewById(R.id.ll_preview);
        }
    }

    /**
     * 隐藏所有选中背景
     */
    public void reviewSelectBg() {
        if (mImgViewHolders != null) {
            // Only tracked holders are hidden; a pending selectPath is left as it is and still
            // shows on its next bind.
            for (ImgViewHolder holder : mImgViewHolders.values()) {
                holder.mLinearLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示选中背景，条目尚未绑定时记下路径待绑定时显示
     */
    public void showSelectBg(String imagePath) {
        ImgViewHolder viewHolder = mImgViewHolders.get(imagePath);
        if (viewHolder != null) {
            viewHolder.mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // Only the latest unbound path is remembered; a later call replaces it.
            selectPath = imagePath;
        }
    }

    /**
     * 移除该路径对应的条目
     */
    public void deleteSelectBg(String imagePath) {
        // The holder's background keeps its visibility, and a later showSelectBg for this path is
        // stored as pending instead.
        mImgViewHolders.remove(imagePath);
    }

}
