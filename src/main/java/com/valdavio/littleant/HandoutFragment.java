/*
 * Hosts the handout display for a class: either a pager of distributed images or, in a video
 * class, one zoomable image. When the activity is ready it creates the child pager fragment and
 * places it in the layout container. It then forwards each incoming image and the current lock
 * flag to that pager. On destroy it removes the pager from the activity's fragment manager. The
 * lock flag is kept in a field, so images added later pick up the latest setting.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;

import uk.co.senab.photoview.PhotoView;

public class HandoutFragment extends BaseFragment {

    protected PhotoView mImageView;
    protected LinearLayout fragment_layout;
    protected LinearLayout sendDanMu;
    protected FrameLayout boardLink;
    protected HandoutNewPagerFragment handoutPagerFragment;
    private ImageView mLockImage;// 分发板书image
    /**
     * Remembered so that showHandsout can reapply it after each new image. It starts false, so
     * swiping is allowed until showLock(true) arrives.
     */
    private boolean lock;// 是否分发板书


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View body = inflater.inflate(R.layout.ex_handsout_layout, container, false);
        mImageView = (PhotoView) body.findViewById(R.id.image_photo);
        fragment_layout = (LinearLayout) body
                .findViewById(R.id.handoutLayout);
        mLockImage = (ImageView) body
                .findViewById(R.id.lock_image);
        sendDanMu = (LinearLayout) body
                .findViewById(R.id.send_danmu);
        boardLink = (FrameLayout) body.findViewById(R.id.boardLink);
        return body;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The pager goes into the activity's fragment manager, not a child manager, which is why
        // onDestroy removes it explicitly. commitAllowingStateLoss lets the transaction run even
        // after the activity has saved its state.
        handoutPagerFragment = new HandoutNewPagerFragment();
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.handoutLayout, handoutPagerFragment).commitAllowingStateLoss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onDestroy() {
        super.onDestroy();
        // The cast assumes the host is a BaseActivity. Removal is skipped when isDead reports the
        // activity as gone, or when the pager was never created.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (fragmentTransaction != null && handoutPagerFragment != null && !((BaseActivity) getActivity()).isDead()) {

            fragmentTransaction.remove(handoutPagerFragment).commitAllowingStateLoss();
        }

    }

    /**
     * 点击分发讲义
     *
     * @param url          图片url
     * @param handoutId    图片id
     * @param isVideoClass 是否是视频
     */
    public void showHandsout(String url, long handoutId, boolean isVideoClass) {
        // A non-video class appends the image to the pager, which jumps to the new last page, and
        // then reapplies the stored lock. A video class hides the pager container and shows the
        // image alone in mImageView, replacing any earlier one. The non-video branch needs
        // onActivityPrepared to have created the pager first.
        if (!isVideoClass) {
            handoutPagerFragment.addImageFragment(url, handoutId);
            handoutPagerFragment.setIsLock(lock);
        } else {
            fragment_layout.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            App.getInstance(getActivity()).getBitmapUtils()
                    .display(mImageView, url);
        }
    }

    /**
     * 开始 or 停止 分发讲义 类型
     *
     * @param lock 是否锁定
     */
    public void showLock(boolean lock) {
        this.lock = lock;
        // The pager null checks allow showLock before onActivityPrepared. The flag is still stored
        // and reaches the pager on the next showHandsout.
        if (lock) {
            mLockImage.setVisibility(View.VISIBLE);
            if (handoutPagerFragment != null) {
                handoutPagerFragment.setIsLock(true);
            }
        } else {
            mLockImage.setVisibility(View.GONE);
            if (handoutPagerFragment != null) {
                handoutPagerFragment.setIsLock(false);
            }
        }
    }

}
