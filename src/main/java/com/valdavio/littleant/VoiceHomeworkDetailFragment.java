/*
 * Shows the detail list of a voice-homework topic, leaning on the parent list fragment for paging
 * and rows. It also fetches participation counts and the server time, which decide whether the
 * answer button shows. For "STUD" users it may play guidance audio with a popup once the activity
 * is prepared. It then starts the face-send service and timer and registers this fragment for
 * three face callbacks, each of which plays a clip and changes the popup's expression. Tapping
 * answer pauses face participation and opens a commit fragment; a successful publish resumes it
 * and refreshes the counts and the list.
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
 * The Topic arrives through a constructor argument rather than a no-argument constructor, which
 * the ValidFragment lint check would flag; the warning is suppressed instead.
 */
@SuppressLint("ValidFragment")
public class VoiceHomeworkDetailFragment extends HuatiDetailListFragment implements FaceSendUtils.OnFaceSubjectListener {


    /**
     * The topic is kept by the parent class and read back through getTopic in every request below.
     */
    public VoiceHomeworkDetailFragment(Topic topic) {
        super(topic);

    }

    @Override
    public void onRefresh() {
        // The parent's refresh reloads the list, and the counts are fetched right after, so every
        // refresh updates both.
        super.onRefresh();
        updateCanyuCount();
    }

    @Override
    public void updateCanyuCount() {
        final Topic topic = getTopic();

        // The info request is keyed by the topic's own id as a string, unlike the list request,
        // which may use the parent id. Only a response handler is supplied here.
        WebService.getInsance(getActivity()).getZuoYeInfo(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {

            @Override
            public void onResponse(QXResponse<JSONObject> response) {

                // A response counts as content, so the empty view is removed before the labels are
                // filled.
                dismissEmptyView();
                JSONObject obj = response.getResult();

                mCanyuCount.setText("作答" + obj.getInteger("participatecount") + ResUtils.getString(R.string.people));
                mWeiCanyuCount.setText("未作答" + obj.getInteger("unParticipatecount") + ResUtils.getString(R.string.people));
                // The server's "now" value is used for the deadline check instead of the device
                // clock, so a wrong phone time does not change which buttons show.
                Long webTime = obj.getLong("now");
                isTimeAfter(webTime);
            }
        }, topic.getId() + "");
    }

    @Override
    protected void requestData(ObjectRequest<Topic, QXResponse<List<Topic>>> request, Pagination pagination) {
        final Topic mTopic = getTopic();
        long l;
        // Child topics list their answers under the parent: a topic with id 42 and parent id 7
        // requests page data for "7", and a top-level topic with id 42 requests "42".
        if (mTopic.getParent() == null) {
            l = mTopic.getId();
        } else {
            l = mTopic.getParent().getId();
        }
        // The logged-in user's id is sent as well, so the listing is scoped to the current user.
        long colUid = App.getInstance(getActivity()).getLoginUsers().getColUid();

        WebService.getInsance(getActivity()).getTopicsByZuoYeId(request, colUid + "", l + "", pagination.getPageNo() + "");
    }

    @Override
    public boolean isDetail() {
        // Fixed flags that switch the shared parent list into its detail and voice-homework
        // behaviour.
        return true;
    }

    @Override
    protected boolean isVoiceHomework() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Other clicks are handled by the parent; here only the ll_bidui view is added, and it
        // opens the audio-answer editing screen.
        switch (v.getId()) {
            case R.id.ll_bidui:
                enterBidui();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs only while the activity is still alive. The face-send cleanup applies to
        // "STUD" users, matching the setup in initStudentAntRebot. When the activity is being
        // destroyed with this screen, only the face-send service and timer are stopped.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            // Sets the flag that onActivityPrepared clears, so the popup is marked for dismissal
            // while this screen goes away.
            AntRebotUtils.getInstance(getActivity()).setDismissWindow(true);
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
                FaceSendUtils.getInstance(getActivity()).setFaceCanYu(false);
                AntRebotUtils.getInstance(getActivity()).dismissPopupWindow();
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
            }
        } else if (getActivity() != null) {
            // When the activity is already dead, the popup is left alone; only the service and the
            // timer are stopped.
            FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
            FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
        }
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Clears the dismiss flag that a previous onDestroy may have left set, so the popup can
        // appear on this screen.
        AntRebotUtils.getInstance(getActivity()).setDismissWindow(false);

        initStudentAntRebot();

    }

    private void initStudentAntRebot() {
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            // If a camera is still marked open, the running face-send service is stopped and the
            // mark cleared before a new start.
            if (ExImageLoader.getInstance().isOpenCamera()) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                ExImageLoader.getInstance().setOpenCamera(false);
            }
            // A per-user counter in preferences, keyed by the user id string, limits how often the
            // spoken introduction plays.
            int antRebot = SharePreferencesUtils.getInstance(getActivity()).getInt("antRebot", App.getInstance(getActivity()).getLoginUsers().getColUid() + "");
            // Example: a stored 0 becomes 1 and the intro plays; once it reaches 3 the else branch
            // runs and writes 10, so later visits stay on the short path.
            if (antRebot < 3) {
                SharePreferencesUtils.getInstance(getActivity()).put("antRebot", App.getInstance(getActivity()).getLoginUsers().getColUid() + "", antRebot + 1);
                AntRebotUtils.getInstance(getActivity()).showRebotPopupWindowAsGif(AntRebotUtils.EXPRESSSION_NORMAL, "请调整好您的手机位置,保持好坐姿哦", getActivity());

                // The intro chains clip 1, then clip 2, then the service start. Each error
                // callback also starts the service, so a failed download never leaves face sending
                // off.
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
                                // On the intro path the face service starts once the second clip
                                // completes, or as soon as either clip fails.
                                initService();
                            }

                            @Override
                            public void onError() {
                                initService();
                            }
                        });
                        // Once the first clip ends, the animated popup is replaced by a still
                        // image while the second clip plays.
                        AntRebotUtils.getInstance(getActivity()).showImagePopupWindow(R.drawable.icon_pingban_ant_rebot, "请调整好您的手机位置,保持好坐姿哦", getActivity());
                    }

                    @Override
                    public void onError() {
                        initService();
                    }
                });
            } else {
                // Returning users get the service at once and only the animated popup, with no
                // audio; the counter is pinned at 10.
                initService();
                SharePreferencesUtils.getInstance(getActivity()).put("antRebot", App.getInstance(getActivity()).getLoginUsers().getColUid() + "", 10);
                AntRebotUtils.getInstance(getActivity()).showRebotPopupWindowAsGif(AntRebotUtils.EXPRESSSION_NORMAL, "请调整好您的手机位置,保持好坐姿哦", getActivity());
            }
        }
    }

    @Override
    public void onFaceFound() {
        // Callbacks that arrive after the activity has died are dropped. Work is posted to the UI
        // thread because it touches popups and starts playback.
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
                    // A found face pairs clip 3 with the happy expression; the two callbacks below
                    // pair clip 4 with sadness and clip 5 with regret.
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

    @Override
    public void onHuaTiPublishFinish() {
        // After a publish, a "STUD" user's service is restarted the same way as on entry: any open
        // camera is released first, then initService runs.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            if (ExImageLoader.getInstance().isOpenCamera()) {
                FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
                ExImageLoader.getInstance().setOpenCamera(false);
            }
            initService();
        }
    }

    /**
     * Does nothing when the topic has no comment display time. Example: display time 1000 and
     * server now 1500 hides the answer button and sets the adapter's hide-delete flag; a now of
     * 1000 or less shows the button with its answer text and clears the flag.
     */
    private void isTimeAfter(Long webTime) {
        Topic topic = getTopic();
        Timestamp commentDisplayTime = topic.getCommentDisplayTime();

        if (commentDisplayTime != null) {
            long time = commentDisplayTime.getTime();
            if (webTime > time) {
                mCanyu.setVisibility(View.INVISIBLE);
                getAdapter().sethasHideDelete(true);
            } else {
                getAdapter().sethasHideDelete(false);
                mCanyu.setVisibility(View.VISIBLE);
                // The answer view is not always a TextView, so its label is only set when the cast
                // is valid.
                if (mCanyu instanceof TextView) {
                    ((TextView) mCanyu).setText("立即作答");
                }
            }
        }
    }

    private void enterBidui() {
        Topic topic = getTopic();

        startFragment(new ModifyAudioHomeworkAnswerFragment(topic));
    }

    @Override
    protected void onCanyuCLick(Topic huati) {
        // Face participation is paused and the popup hidden while the answer screen is open. The
        // publish callback below undoes both and then refreshes the counts and the list.
        FaceSendUtils.getInstance(getActivity()).setFaceCanYu(false);
        AntRebotUtils.getInstance(getActivity()).dismissPopupWindow();
        startFragment(new StudentVoiceCommitFragment(huati) {
            @Override
            public void onPublishSuccess() {
                FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
                AntRebotUtils.getInstance(getActivity()).showWindow(getActivity());
                // The outer instance is named explicitly because this code runs inside an
                // anonymous subclass of another fragment.
                VoiceHomeworkDetailFragment.this.updateCanyuCount();
                VoiceHomeworkDetailFragment.this.autoRefreshData();
            }
        });
    }

    private void initService() {
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            // The start-timer flag is set to true only around startFaceEmojiTimer and reset at
            // once. The listener is registered after the service starts and is set again on every
            // call.
            FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
            FaceSendUtils.getInstance(getActivity()).setStartTimer(true);
            FaceSendUtils.getInstance(getActivity()).startFaceEmojiTimer();
            FaceSendUtils.getInstance(getActivity()).setStartTimer(false);
            FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
            FaceSendUtils.getInstance(getActivity()).setOnFaceSubjectListener(this);
        }
    }


}
