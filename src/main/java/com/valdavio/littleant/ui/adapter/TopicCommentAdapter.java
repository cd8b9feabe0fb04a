/*
 * Shows topic comments in a ListView with two row kinds, voice comments (type 2) and text
 * comments, each bound through its own layout and holder. addAll keeps only types 0 and 2, so
 * those are the only kinds getView sees. Voice rows play their recording through the shared
 * AudioPlayer singleton when tapped, and the icon's AnimationDrawable is tracked in a list on the
 * App instance so that stopping playback from any row resets the animation another row started.
 */
package com.valdavio.littleant.ui.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.TopicComment;
import com.valdavio.littleant.utils.AudioPlayer;
import com.lantavel.utils.TextBrowUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicCommentAdapter extends EXBaseAdapter<TopicComment> {
    private static final int ITEM_VIEW_TYPE_NORMAL = 0;//普通评论
    private static final int ITEM_VIEW_TYPE_VOICE = 1;//做语音回复

    /**
     * Reporting two types gives the ListView separate recycle pools, so a convertView handed back
     * always carries the holder class matching that position's type and the casts in getView hold.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 maps to the voice row; every other type, including 0, uses the normal row.
        TopicComment mComment = getItem(position);
        if (mComment.getType() == 2) {
            return ITEM_VIEW_TYPE_VOICE;
        } else {
            return ITEM_VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CommonViewHolder holder = null;
        TopicComment mComment = getItem(position);
        if (getItemViewType(position) == ITEM_VIEW_TYPE_NORMAL) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.topic_comment_item, parent, false);
                holder = new NormalCommentViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
            }
            // Binding runs for both new and recycled rows, so text left from the previous item is
            // always replaced.
            bindNormalCommentData(mComment, holder, parent);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.topic_comment_voice_item, parent, false);
                holder = new VoiceViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
                // recycled row: point the holder at the current item
                ((VoiceViewHolder) holder).mPosition = position;
            }
            bindVoiceCommentData(mComment, holder, parent);
        }

        return convertView;
    }

    /**
     * 绑定语音评论的数据
     */
    private void bindVoiceCommentData(TopicComment comment, CommonViewHolder holder, ViewGroup parent) {
        VoiceViewHolder mVoiceViewHolder = (VoiceViewHolder) holder;
        if (comment != null) {
            if (comment.getContent() != null && comment.toString().trim().equals("")) {

            }
            // The voice row shows only the sender name followed by a colon, with the name coloured
            // by TextBrowUtils; all three branches pass the same text, so a reply target does not
            // change what is displayed.
            if (comment.getToUser() == null) {
                TextBrowUtils.getInstance(parent.getContext()).setBrowText2color(mVoiceViewHolder.content,
                        comment.getUser().getUserName() + ":", comment.getUser().getUserName());
            } else {
                if (("" + comment.getUser().getColUid()).equals(""
                        + comment.getToUser().getColUid())) {
                    TextBrowUtils.getInstance(parent.getContext()).setBrowText2color(mVoiceViewHolder.content,
                            comment.getUser().getUserName() + ":", comment.getUser().getUserName());
                } else {
                    TextBrowUtils.getInstance(parent.getContext()).setBrowText2color(mVoiceViewHolder.content,
                            comment.getUser().getUserName() + ":", comment.getUser().getUserName());
                }
            }

        }
    }

    /**
     * 绑定普通评论的数据
     */
    private void bindNormalCommentData(TopicComment comment,
                                       CommonViewHolder holder, final ViewGroup parent) {
        NormalCommentViewHolder mCommentViewHolder = (NormalCommentViewHolder) holder;
        if (comment != null) {
            // With no target user, or a target whose colUid matches the sender's, the row reads as
            // a plain comment, "name: content", with the name highlighted.
            if (comment.getToUser() == null) {
                TextBrowUtils.getInstance(parent.getContext())
                        .setBrowText2color(
                                mCommentViewHolder.content,
                                comment.getUser().getUserName() + ": "
                                        + comment.getContent(),
                                comment.getUser().getUserName());
            } else {
                // The colUids are compared as strings, so equal ids match whether they are
                // primitives or boxed objects.
                if (("" + comment.getUser().getColUid()).equals(""
                        + comment.getToUser().getColUid())) {
                    TextBrowUtils.getInstance(parent.getContext())
                            .setBrowText2color(
                                    mCommentViewHolder.content,
                                    comment.getUser().getUserName() + ": "
                                            + comment.getContent(),
                                    comment.getUser().getUserName());
                } else {
                    // A reply to another user reads sender, the word 回复 (reply), target, then the
                    // content; sender A answering B with "ok" gives "A 回复 B: ok", with both names
                    // passed for highlighting and the full text plus colour #7a809b as the last
                    // two arguments.
                    TextBrowUtils
                            .getInstance(parent.getContext())
                            .setBrowText(
                                    mCommentViewHolder.content,
                                    comment.getUser().getUserName()
                                            + " 回复 "
                                            + comment.getToUser()
                                            .getUserName()
                                            + ": "
                                            + comment.getContent(),
                                    comment.getUser().getUserName(),
                                    comment.getToUser().getUserName(),
                                    comment.getUser().getUserName()
                                            + " 回复 "
                                            + comment.getToUser()
                                            .getUserName()
                                            + ": "
                                            + comment.getContent(), "#7a809b");
                }
            }

        }

    }


    @Override
    public void addAll(List<TopicComment> models) {
        // Items are filtered before reaching the base list: only types 0 and 2 are kept, any other
        // type is dropped, and null or empty input adds an empty list, so positions in getView
        // index the filtered list.
        List<TopicComment> ts = new ArrayList<TopicComment>();
        if (models != null && models.size() > 0) {
            for (TopicComment topicComment : models) {
                if (topicComment.getType() == 0 || topicComment.getType() == 2) {
                    ts.add(topicComment);
                }
            }
        }
        super.addAll(ts);
    }

    /**
     * Common base so both row holders are stored in and cast back from the view tag as one type;
     * its empty onClick lets subclasses register themselves as click listeners.
     */
    class CommonViewHolder implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    class VoiceViewHolder extends CommonViewHolder {
        ImageView iv_voice;
        LinearLayout llVoice;
        TextView content;
        /**
         * Position of the item this row shows; getView refreshes it on reuse so a tap plays the
         * comment currently displayed rather than the one the row was created for.
         */
        int mPosition;

        public VoiceViewHolder(View convertView, int position) {
            content = (TextView) convertView.findViewById(R.id.content);
            iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            llVoice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
            mPosition = position;
            // The holder listens only on the voice bar, and onClick acts only when the clicked
            // view is llVoice.
            llVoice.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v == llVoice) {
                // The comment is fetched by position at tap time, not captured at bind time.
                final TopicComment comment = getItem(mPosition);
                if (comment != null) {
                    playRecord(comment);
                }

            }
        }

        public void playRecord(final TopicComment comment) {
            AudioPlayer mAudioPlayer = AudioPlayer.getInstance();
            // The player is app-wide: if any recording is playing, a tap on any voice row stops it
            // instead of starting this one.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stopPlay();
                stopVoiceAnim();
            } else {
                // Playback starts from the comment's voice URL; the listener starts the icon
                // animation on start and resets it on completion or error.
                mAudioPlayer.startPlay(comment.getVoiceUrl(),
                        new AudioPlayer.AudioPlayListener() {
                            @Override
                            public void onStart() {
                                startVoiceAnim();

                            }

                            @Override
                            public void onComplete() {
                                stopVoiceAnim();
                            }

                            @Override
                            public void onError() {
                                stopVoiceAnim();
                            }
                        });
            }
        }

        private void startVoiceAnim() {
            // On API 19 and below the icon is swapped for a static loading drawable instead of
            // animating.
            if (Build.VERSION.SDK_INT <= 19) {
                iv_voice.setImageResource(R.drawable.topic_voice_loading);

            } else {
                // On newer versions the image view's drawable must be an AnimationDrawable; it
                // replaces whatever was tracked on App so stopVoiceAnim, called from any row, can
                // find and stop it.
                AnimationDrawable anim = (AnimationDrawable) iv_voice
                        .getDrawable();
                App.getInstance().mDrawables.clear();
                App.getInstance().mDrawables.add(anim);
                anim.start();
            }

        }

        private void stopVoiceAnim() {
            // On API 19 and below, stopping restores the voice_three image on this row.
            if (Build.VERSION.SDK_INT <= 19) {
                iv_voice.setImageResource(R.drawable.voice_three);

            } else {
                // Every tracked animation is stopped and rewound to frame 0, which resets the icon
                // on whichever row started it, not only this one.
                for (int i = 0; i < App.getInstance().mDrawables.size(); i++) {
                    App.getInstance().mDrawables.get(i).stop();
                    App.getInstance().mDrawables.get(i).selectDrawable(0);
                }
            }

        }

    }

    class NormalCommentViewHolder extends CommonViewHolder {
        TextView content;
        ImageView imageComment;

        /**
         * Looks up the content text and comment image views once per inflated row.
         */
        public NormalCommentViewHolder(View convertView, int position) {
            content = (TextView) convertView.findViewById(R.id.content);
            imageComment = (ImageView) convertView.findViewById(R.id.imageComment);
        }
    }

}
