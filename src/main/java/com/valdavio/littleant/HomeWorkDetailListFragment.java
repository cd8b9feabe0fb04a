/*
 * Shows the list of answers under one homework topic, and for student users it also runs a
 * face-detection helper with a robot popup. Each refresh reloads the list through the superclass
 * and fetches the answered and unanswered counts. The server time in that reply decides, in
 * isTimeAfter, whether the answer button is shown. When the screen is ready, students see the
 * robot and, on their first few visits, hear two intro clips before initService starts the face
 * service and registers this fragment as its listener. The three face callbacks then play a clip
 * and change the robot's expression on the UI thread, and onDestroy stops the timer and service
 * again.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.AntRebotUtils;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SharePreferencesUtils;
import com.photoselector.util.ExImageLoader;

import java.sql.Timestamp;
import java.util.List;

/**
 * The topic arrives through a non-default constructor, which the ValidFragment lint check would
 * otherwise flag.
 */
@SuppressLint("ValidFragment")
public class HomeWorkDetailListFragment extends HuatiDetailListFragment implements FaceSendUtils.OnFaceSubjectListener {

    public HomeWorkDetailListFragment(Topic topic) {
        super(topic);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refetching the counts here also re-evaluates the answer button, because the count reply
        // carries the server time that isTimeAfter uses.
        updateCanyuCount();
    }


    @Override
    public void updateCanyuCount() {
        final Topic topic = getTopic();
        // The homework is identified by the current topic's id, sent as a string.
        WebService.getInsance(getActivity()).getZuoYeInfo(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
            @Override
            public void onResponse(QXResponse<JSONObject> response) {
                dismissEmptyView();
                JSONObject obj = response.getResult();
                // fastjson getInteger yields null for a missing key, which string concatenation
                // then prints as "null" in the label.
                mCanyuCount.setText("作答" + obj.getInteger("participatecount") + ResUtils.getString(R.string.people));
                mWeiCanyuCount.setText("未作答" + obj.getInteger("unParticipatecount") + ResUtils.getString(R.string.people));
                // The server's "now" is compared with the topic's display time, rather than the
                // device clock.
                Long webTime = obj.getLong("now");
                isTimeAfter(webTime);

            }
        }, "" + topic.getId());
    }


    @Override
    protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request, Pagination pagination) {
        // 如果是子作业, 按父作业查找
        Topic mTopic = getTopic();
        // A child homework lists the answers of its parent. For example, a topic with id 42 whose
        // parent has id 7 requests topics for 7, and a topic without a parent uses its own id.
        long parentId = mTopic.getParent() == null ? mTopic.getId() : mTopic.getParent().getId();
        long colUid = App.getInstance(getActivity()).getLoginUsers().getColUid();
        // The logged-in user's id, the homework id and the page number all go to the server as
        // strings.
        WebService.getInsance(getActivity()).getTopicsByZuoYeId(request, "" + colUid, "" + parentId, "" + pagination.getPageNo());
    }

    @Override
    public boolean isDetail() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run after the activity is gone. The helpers are only touched while the
        // activity is still alive; when it is being destroyed with this screen (leaving the app,
        // or a logout that has already dropped the user), only the face-send service and timer
        // are stopped.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            // Resets the robot window flag that onActivityPrepared set to false when the screen
            // opened.
            AntRebotUtils.getInstance(getActivity()).setDismissWindow(true);
            // Only student users ever get the face service from initService, so only they need
            // this teardown while the activity lives.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
                FaceSendUtils.getInstance(getActivity()).setFaceCanYu(false);
                // 关闭表情
                AntRebotUtils.getInstance(getActivity()).dismissPopupWindow();

                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
            }

        } else if (getActivity() != null) {
            FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
            FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
        }
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // 显示宝宝系统
        AntRebotUtils.getInstance(getActivity()).setDismissWindow(false);
        // The flag is set before the student setup, which may show robot popups at once.
        initStudentAntRebot();

    }

    private void initStudentAntRebot() {
        // Users of any other type get no robot, audio or face service.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            boolean isOpenCamera = ExImageLoader.getInstance().isOpenCamera();
            // A camera flag left set by the image loader stops the running face service and clears
            // the flag, so the later initService starts the service again from a stopped state.
            if (isOpenCamera) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                ExImageLoader.getInstance().setOpenCamera(false);
            }
            // The visit count is stored per user, keyed by the user's id under "antRebot".
            // Starting from a stored 0, visits that read 0, 1 and 2 play the intro and store 1, 2
            // and 3. The fourth visit reads 3 and takes the else branch.
            int antRebot = SharePreferencesUtils.getInstance(getActivity()).getInt("antRebot", "" + App.getInstance(getActivity()).getLoginUsers().getColUid());
            if (antRebot < 3) {
                SharePreferencesUtils.getInstance(getActivity()).put("antRebot", "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), antRebot + 1);
                AntRebotUtils.getInstance(getActivity()).showRebotPopupWindowAsGif(AntRebotUtils.EXPRESSSION_NORMAL, "请调整好您的手机位置,保持好坐姿哦", getActivity());
                // Clip 1 plays first and its onComplete starts clip 2, so the face service only
                // starts once both clips are done. Detection therefore does not begin during the
                // intro.
                AudioPlayer.getInstance().startPlay(App.UPLOAD_URL_NEW + "2/common/img/1.m4a", new AudioPlayer.AudioPlayListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        AudioPlayer.getInstance().startPlay(App.UPLOAD_URL_NEW + "2/common/img/2.m4a", new AudioPlayer.AudioPlayListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete() {
                                // If either clip reports onError, the face service starts then.
                                initService();
                            }

                            @Override
                            public void onError() {
                                initService();
                            }
                        });
                        // Swaps the animated robot for a still image while the second clip plays.
                        AntRebotUtils.getInstance(getActivity()).showImagePopupWindow(R.drawable.icon_pingban_ant_rebot, "请调整好您的手机位置,保持好坐姿哦", getActivity());

                    }

                    @Override
                    public void onError() {
                        initService();
                    }
                });


            } else {
                // Without the intro the service starts at once. The count is overwritten with 10,
                // which keeps every later visit in this branch.
                initService();
                SharePreferencesUtils.getInstance(getActivity()).put("antRebot", "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), 10);
                AntRebotUtils.getInstance(getActivity()).showRebotPopupWindowAsGif(AntRebotUtils.EXPRESSSION_NORMAL, "请调整好您的手机位置,保持好坐姿哦", getActivity());

            }
        }
    }


    // 表情定时检测相关操作
    @Override
    public void onFaceFound() {
        // Each callback posts its work with runOnUiThread, and it is dropped when the fragment has
        // no activity or the activity is dead.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Found face: clip 3 plus the happy expression. Playback callbacks are empty,
                    // so an audio error leaves only the expression change.
                    AudioPlayer.getInstance().startPlay(App.UPLOAD_URL_NEW + "2/common/img/3.m4a", new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    AntRebotUtils.getInstance(getActivity()).updateAsGif(AntRebotUtils.EXPRESSSION_HAPPY, getActivity());

                }
            });
        }
    }

    @Override
    public void onFaceNotFound() {
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Face not found: clip 4 plus the sadness expression, with an empty caption.
                    AudioPlayer.getInstance().startPlay(App.UPLOAD_URL_NEW + "2/common/img/4.m4a", new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    AntRebotUtils.getInstance(getActivity()).updateAsGif(AntRebotUtils.EXPRESSSION_SADNESS, "", getActivity());
                }
            });
        }
    }

    @Override
    public void onFaceNoUnderStand() {
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The not-understand callback: clip 5 plus the regret expression, with an
                    // empty caption.
                    AudioPlayer.getInstance().startPlay(App.UPLOAD_URL_NEW + "2/common/img/5.m4a", new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    AntRebotUtils.getInstance(getActivity()).updateAsGif(AntRebotUtils.EXPRESSSION_REGRET, "", getActivity());
                }
            });
        }
    }

    // 表情定时检测相关操作end

    @Override
    public void onHuaTiPublishFinish() {
        // After a publish, students get the face service restarted with the same camera-flag reset
        // as on entry, but without the intro clips or popup.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            boolean isOpenCamera = ExImageLoader.getInstance().isOpenCamera();
            if (isOpenCamera) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                ExImageLoader.getInstance().setOpenCamera(false);
            }
            initService();
        }
    }

    /**
     * Nothing changes when the topic has no display time. With now=1000 and display time=900 the
     * button is hidden and the adapter is told to hide delete. With now=900 (equal) the button
     * shows, because the test is strictly greater.
     */
    private void isTimeAfter(Long webTime) {
        Topic topic = getTopic();
        Timestamp commentDisplayTime = topic.getCommentDisplayTime();
        if (commentDisplayTime != null) {
            // 比较是否有权限答题
            long time = commentDisplayTime.getTime();
            if (webTime > time) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                mCanyu.setVisibility(View.INVISIBLE);
                getAdapter().sethasHideDelete(true);
            } else {
                getAdapter().sethasHideDelete(false);
                mCanyu.setVisibility(View.VISIBLE);
                // The label is only set when the view is a TextView.
                if (mCanyu instanceof TextView)
                    ((TextView) mCanyu).setText("立即作答");
            }

        }

    }

    private void initService() {
        // setStartTimer brackets startFaceEmojiTimer, true just before and false right after.
        // Registering this fragment as the listener routes the face callbacks above to this
        // screen.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
            FaceSendUtils.getInstance(getActivity()).setStartTimer(true);
            FaceSendUtils.getInstance(getActivity()).startFaceEmojiTimer();
            FaceSendUtils.getInstance(getActivity()).setStartTimer(false);
            FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
            FaceSendUtils.getInstance(getActivity()).setOnFaceSubjectListener(this);
        }
    }
}
