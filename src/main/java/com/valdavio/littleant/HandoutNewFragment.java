/*
 * Drives a student's classroom screen that shows one of three panels: a web PPT player, the
 * handout image pager or a handwriting web view. Socket messages from the class connection choose
 * the panel. When the activity is ready, it builds the three child fragments and puts each into
 * its own container in the activity's fragment manager. It also registers as a socket listener,
 * shows the image panel and asks the server which PPT is already open. onMessage maps each command
 * to a URL and a panel, and switchContent toggles container visibility. The child fragment fields
 * stay null until onActivityPrepared runs, so showHandsout and the message handlers depend on it
 * having happened.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.PPTOpenInfo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import uk.co.senab.photoview.PhotoView;

public class HandoutNewFragment extends BaseFragment implements OnWSListener {

    protected PhotoView mImageView;
    protected LinearLayout fragment_layout;
    protected LinearLayout sendDanMu;
    protected FrameLayout boardLink;
    protected HandoutNewPagerFragment handoutPagerFragment;
    private ImageView mLockImage;// 分发板书image
    /**
     * Stored by showLock and reapplied to the pager each time showHandsout adds an image.
     */
    private boolean lock;// 是否分发板书
    public FullWebViewFragment handWriteFragment;
    public FullWebViewFragment pptPlayerFragment;
    private FragmentManager supportFragmentManager;
    private long mVid;
    protected LinearLayout imageLayout;
    protected LinearLayout handsWriteLayout;

    /**
     * mVid identifies the class. It is embedded in every drawboard URL and sent, as a string, with
     * the PPT open-info request.
     */
    public HandoutNewFragment(long vid) {
        this.mVid = vid;
    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View body = inflater.inflate(R.layout.ex_handsout_student_layout, container, false);
        mImageView = (PhotoView) body.findViewById(R.id.image_photo);
        fragment_layout = (LinearLayout) body
                .findViewById(R.id.handoutLayoutFragment);
        mLockImage = (ImageView) body
                .findViewById(R.id.lock_image);
        sendDanMu = (LinearLayout) body
                .findViewById(R.id.send_danmu);
        boardLink = (FrameLayout) body.findViewById(R.id.boardLink);

        imageLayout = (LinearLayout) body.findViewById(R.id.imageLayout);
        handsWriteLayout = (LinearLayout) body.findViewById(R.id.handsWriteLayout);

        return body;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        handoutPagerFragment = new HandoutNewPagerFragment();
        // Both web views return false from onContextItemSelected, reporting context-menu
        // selections as unhandled so normal menu dispatch continues.
        pptPlayerFragment = new FullWebViewFragment(null) {
            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        };
        handWriteFragment = new FullWebViewFragment(null) {
            @Override
            public boolean onContextItemSelected(MenuItem item) {
                return false;
            }
        };

        // Registered here and removed in onDestroy, but only while the activity is still present.
        ClazzConnection.getInstance(getActivity()).addWSListener(this);

        supportFragmentManager = getActivity().getSupportFragmentManager();
        // Three separate transactions place each child in its own container. switchContent(1)
        // below then leaves only the image pager visible until PPT info or a socket message
        // changes the panel.
        supportFragmentManager.beginTransaction()
                .replace(R.id.handoutLayoutFragment, pptPlayerFragment)
                .commitAllowingStateLoss();
        supportFragmentManager.beginTransaction()
                .replace(R.id.imageLayout, handoutPagerFragment).commitAllowingStateLoss();

        supportFragmentManager.beginTransaction()
                .replace(R.id.handsWriteLayout, handWriteFragment)
                .commitAllowingStateLoss();
        switchContent(1);
        // 获取当前课堂已打开的PPT信息
        initppt();
    }

    /**
     * Asynchronous: nothing changes until the response arrives, and a null response or result
     * leaves the image panel showing. For vid 42, user id 7 and pptUrl "p.pptx", the URL becomes
     * ROOT + "/drawboard/main_app.html?vid=42&userId=7&role=student&ppt=p.pptx". Loading that URL
     * switches to the PPT panel.
     */
    private void initppt() {
        WebService.getInsance(getActivity()).getVclassPPTOpenInfo(new ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>>() {
            @Override
            public void onResponse(QXResponse<PPTOpenInfo> response) {
                super.onResponse(response);
                if (response != null) {
                    final PPTOpenInfo result = response.getResult();
                    if (result != null) {
                        String pptUrl = result.getPptUrl();
                        String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html" +
                                "?vid=" + mVid + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + pptUrl;
                        Log.d("kk", "url:" + url);
                        pptPlayerFragment.setmUrl(url);
                        switchContent(0);
                        // Waits 3000 ms after setting the URL before calling the page's
                        // pptCheckPage script with the server's current page, so the page has time
                        // to load before it is told which slide to show.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pptPlayerFragment.loadUrl("javascript:pptCheckPage(" + result.getCurrentPage() + ");");
                            }
                        }, 3000);
                    }
                }
            }
        }, mVid + "");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onDestroy() {
        super.onDestroy();
        // getActivity() is null once detached. The listener is then left registered.
        if (getActivity()!=null){
            ClazzConnection.getInstance(getActivity()).removeWSListener(this);
            // All three children are removed in one transaction, and only while ActivityUtils does
            // not report the activity as dead.
            if (!ActivityUtils.getInstance().isDead(getActivity())) {
                supportFragmentManager.beginTransaction()
                        .remove(pptPlayerFragment)
                        .remove(handoutPagerFragment)
                        .remove(handWriteFragment)
                        .commitAllowingStateLoss();
            }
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
        // The non-video branch also brings the image panel forward. The video branch hides only
        // the PPT container and leaves the image and handwriting containers at their current
        // visibility.
        if (!isVideoClass) {
            handoutPagerFragment.addImageFragment(url, handoutId);
            handoutPagerFragment.setIsLock(lock);
            switchContent(1);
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

    /**
     * Maps 0 to the PPT container, 1 to the image pager and 2 to the handwriting view, leaving
     * exactly the chosen one visible. Any other value changes nothing.
     */
    public void switchContent(int i) {

        if (i == 0) {
            fragment_layout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            handsWriteLayout.setVisibility(View.GONE);
        } else if (i == 1) {
            fragment_layout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            handsWriteLayout.setVisibility(View.GONE);
        } else if (i == 2) {
            fragment_layout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            handsWriteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These callbacks are empty, so connect, error, warning and close events never change the
     * displayed panel.
     */
    @Override
    public void onConnect(boolean isReconnect) {

    }

    @Override
    public void onMessage(JsonProtocol data) {
        Log.d("xgw2", "----" + data.getCommand());
        // For class_ppt, control is read as an Integer. Only control 1 with a non-empty html value
        // builds a new player URL and shows the PPT panel. Any other combination leaves the screen
        // as it is.
        if (data.getCommand().equals("class_ppt")) {
            String html = (String) data.get("html");
            Log.d("xgw2", "html::::" + html);
            int control = (Integer) data.get("control");
            Log.d("xgw2", "=====" + control);
            if (control == 1) {
                if (html != null && !"".equals(html)) {
                    String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html" +
                            "?vid=" + mVid + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + html;
                    pptPlayerFragment.setmUrl(url);
                    switchContent(0);
                }
            }
        } else if (data.getCommand().equals("handwriting_synchronization")) {
            if (data.has("type")) {
                Object type = data.get("type");
                // The type is parsed from its string form, so it matches whether it arrives as a
                // number or as the text "0". Only type 0 loads the handwriting page, built with
                // the same URL pattern as the PPT player but with the image URL as the ppt
                // parameter.
                if (Integer.parseInt(type + "") == 0) {
                    String imageUrl = (String) data.get("url");
                    String url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/drawboard/main_app.html" +
                            "?vid=" + mVid + "&userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&role=student&ppt=" + imageUrl;
                    Log.d("xgw2", "手写同步:" + url);
                    handWriteFragment.setmUrl(url);

                    switchContent(2);
                }
            }
        } else if (data.getCommand().equals("simpleServerchangePPTPage")) {
            // Only brings the PPT panel forward. The player keeps whatever URL it last received.
            switchContent(0);
        }
    }

    @Override
    public void onError(String cause) {

    }

    @Override
    public void onWarn(String cause) {

    }

    @Override
    public void onClose() {

    }
}
