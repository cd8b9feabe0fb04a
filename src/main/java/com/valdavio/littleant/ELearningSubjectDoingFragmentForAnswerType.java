/*
 * Shows one answer-type homework subject in a WebView and collects the student's answer
 * attachments in a grid below it. A floating action menu offers four ways to answer: hand-writing
 * over a snapshot of the current page, hand-writing on a blank page, recording audio in
 * RecordActivity, or picking a cropped picture. Each result becomes an ItemData in
 * SelectDataAdapter, which drives the grid. Handwritten results are also kept in fileMap, so
 * tapping one reopens an editor on its source file instead of the image viewer. Callers read the
 * answers through getPicAnswer and getAudioAnswer, which split the adapter's items by
 * App.isImageType.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.WrapcontentWebView;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;
import com.lantavel.widget.RecordButton;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class ELearningSubjectDoingFragmentForAnswerType extends PagerItemFragment implements OnClickListener, RecordButton.OnFinishedRecordListener {

    /**
     * Links each handwriting result's key file to the image file shown in the grid. The key's path
     * is later handed to the edit fragment as its svg file path. A LinkedHashMap keeps insertion
     * order, so lookups in populateImage scan entries in the order they were added.
     */
    private LinkedHashMap<File, File> fileMap = new LinkedHashMap<>();

    /**
     * The subject supplied at construction; its id builds the page URL and is passed to every
     * handwriting fragment, and its type name is the pager title.
     */
    private PushSubject mSubject;

    private WrapcontentWebView mWebView;

    private SelectDataAdapter mAdapter;

    private View mControlContainer;

    private ImageView mSwipe;

    private GridView mSelectedImagesGrid;

    private FloatingActionMenu floatingActionMenu;

    private FloatingActionToggleButton toggleButton;

    private FadingBackgroundView fadingBackgroundView;

    private ViewGroup rootView;

    /**
     * When true, the animated swipe hint is hidden; the one-argument constructor leaves it false.
     */
    private boolean toHide = false;

    public ELearningSubjectDoingFragmentForAnswerType(PushSubject subject, boolean toHide) {
        this.mSubject = subject;
        this.toHide = toHide;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the control container visible each time the fragment resumes, so it must already
        // have been found in onCreateContentView.
        mControlContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitle(Context activity) {
        return mSubject.getTypeName();
    }

    public ELearningSubjectDoingFragmentForAnswerType(PushSubject subject) {
        this(subject, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Only inflates and looks up views here. The adapter and page load wait for
        // onActivityPrepared, so mAdapter stays null until then.
        rootView = (ViewGroup) inflater.inflate(R.layout.ex_homework_doing_answer_layout, container, false);
        mWebView = (WrapcontentWebView) rootView.findViewById(R.id.webview);
        mControlContainer = rootView.findViewById(R.id.control_container);
        mSelectedImagesGrid = (GridView) rootView.findViewById(R.id.selected_image_grid);

        mSwipe = (ImageView) rootView.findViewById(R.id.swipetonext);
        floatingActionMenu = (FloatingActionMenu) rootView.findViewById(R.id.fam);
        fadingBackgroundView = (FadingBackgroundView) rootView.findViewById(R.id.fading);
        toggleButton = (FloatingActionToggleButton) rootView.findViewById(R.id.fab_toggle);

        // The swipe hint's drawable is cast to AnimationDrawable and started even when toHide then
        // hides the view.
        AnimationDrawable drawable = (AnimationDrawable) mSwipe.getDrawable();
        drawable.start();
        if (toHide) {
            mSwipe.setVisibility(View.GONE);
        } else {
            mSwipe.setVisibility(View.VISIBLE);
        }

        mWebView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.main_bg_color));

        return rootView;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        initFloatingMenu();

        // Loads the subject page from the app's root URL, with the subject id as the sid query
        // parameter.
        mWebView.loadUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectShow?sid=" + mSubject.getId());
        // The adapter is created only here, which is why getPicAnswer and getAudioAnswer return
        // null when called before this point.
        mAdapter = new SelectDataAdapter();

        mSelectedImagesGrid.setAdapter(mAdapter);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initFloatingMenu() {
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(new OnFloatingActionMenuSelectedListener() {
            @Override
            public void onFloatingActionMenuSelected(FloatingActionButton fab) {
                // Selecting the toggle button itself does nothing here. Any other button first
                // collapses the menu, then dispatches on its id.
                if (fab.getId() != R.id.fab_toggle) {
                    toggleButton.toggleOff();
                    if (fab.getId() == R.id.dangqianye_shouxie_zuoda) {
                        // Snapshot the current page and hand-write on top of it
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A single uuid names the saved snapshot, is passed to the
                                // handwriting fragment, and is stored on every ItemData this
                                // session produces. This lets a later edit reuse the same snapshot
                                // instead of a fresh id.
                                String uuid = UUID.randomUUID().toString();

                                saveBitmap(createViewBitmap(rootView), uuid);

                                startFragment(new ELearningHomeworkHandsWriteFragment(uuid, mSubject.getId(), false) {
                                    @Override
                                    protected void finishForResult(Bundle bundle) {
                                        super.finishForResult(bundle);
                                        // The result bundle carries a map under "map" from key
                                        // file to rendered image. All entries are merged into
                                        // fileMap, and each value becomes a grid item flagged as
                                        // current-page handwriting.
                                        LinkedHashMap<File, File> map = (LinkedHashMap<File, File>) bundle.getSerializable("map");

                                        fileMap.putAll(map);

                                        if (map != null && map.size() > 0) {
                                            for (Map.Entry<File, File> entries : map.entrySet()) {
                                                File value = entries.getValue();
                                                // The three-argument ItemData marks the item as
                                                // current-page handwriting and records the snapshot
                                                // uuid, which isCurrentShouXie later returns when
                                                // the item is edited.
                                                mAdapter.add(new ItemData(value.getAbsolutePath(), true, uuid));
                                            }
                                        }
                                    }
                                }
                                );
                            }
                        }, 350);
                    } else if (fab.getId() == R.id.kongbaiye_shouxie_zuoda) {
                        // Blank-page handwriting passes true as the third argument and a throwaway
                        // uuid. Its results are added with the one-argument ItemData, so their
                        // flag stays false and their uuid null.
                        startFragment(new ELearningHomeworkHandsWriteFragment(UUID.randomUUID().toString(), mSubject.getId(), true) {
                                          @Override
                                          protected void finishForResult(Bundle bundle) {
                                              super.finishForResult(bundle);
                                              LinkedHashMap<File, File> map = (LinkedHashMap<File, File>) bundle.getSerializable("map");

                                              fileMap.putAll(map);

                                              if (map != null && map.size() > 0) {
                                                  for (Map.Entry<File, File> entries : map.entrySet()) {
                                                      File value = entries.getValue();
                                                      mAdapter.add(new ItemData(value.getAbsolutePath()));
                                                  }
                                              }
                                          }
                                      }
                        );
                    } else if (fab.getId() == R.id.yuyin_zuoda) {
                        // Voice answering is refused with a toast while the app reports the
                        // lianmai state; otherwise RecordActivity is started with request code 0.
                        if (!App.getInstance(getActivity()).isLianMaiState()) {
                            Intent intent = new Intent(getActivity(), RecordActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            ToastUtils.getInstance(getActivity()).show("连麦模式下不能语音作答");
                        }
                    } else if (fab.getId() == R.id.tupian_zuoda) {
                        selectPictureAnswer();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 25 is handled, and the request code is not checked. The "audio" extra
        // is the file path and "audioTime" the duration text shown for that item.
        if (resultCode == 25) {
            String path = data.getStringExtra("audio");
            String audioTime = data.getStringExtra("audioTime");
            mAdapter.add(new ItemData(path, audioTime));
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Opens the cropping fragment. A picture is added only when the result bundle has "pic_path"
     * and that file exists on disk; otherwise nothing changes.
     */
    private void selectPictureAnswer() {
        startFragment(new ImageCuttingFragment() {
            @Override
            public void finishForResult(Bundle bundle) {
                super.finishForResult(bundle);
                if (bundle != null && bundle.containsKey("pic_path")) {
                    String path = bundle.getString("pic_path");
                    if (new File(path).exists()) {
                        mAdapter.add(new ItemData(path));
                    }
                }
            }
        });
    }

    @Override
    public boolean back() {
        // Back first collapses an open floating menu and reports it handled. Otherwise it returns
        // false, leaving the back press to the caller.
        if (toggleButton.isToggleOn()) {
            toggleButton.toggleOff();
            return true;
        }
        return false;
    }

    @Override
    public void onFinishedRecord(String audioPath) {
        // Adds a recorded file with no duration text, unlike onActivityResult, which also stores
        // audioTime.
        mAdapter.add(new ItemData(audioPath));
    }

    /**
     * Collects every item whose path App.isImageType accepts, skipping files that no longer exist.
     * The result is empty, not null, once the adapter exists but has no images.
     */
    public List<File> getPicAnswer() {
        if (mAdapter == null) {
            return null;
        } else {
            List<File> files = new ArrayList<File>();
            for (ItemData data : mAdapter.getDatas()) {
                if (App.isImageType(data.getPath())) {
                    File file = new File(data.getPath());
                    if (file.exists()) {
                        files.add(file);
                    }
                }
            }
            return files;
        }
    }

    /**
     * The complement of getPicAnswer: every item whose path is not an image type counts as audio,
     * again only if the file still exists.
     */
    public List<File> getAudioAnswer() {
        if (mAdapter == null) {
            return null;
        } else {
            List<File> files = new ArrayList<File>();
            for (ItemData data : mAdapter.getDatas()) {
                if (!App.isImageType(data.getPath())) {
                    File file = new File(data.getPath());
                    if (file.exists()) {
                        files.add(file);
                    }
                }
            }
            return files;
        }
    }

    public PushSubject getSubject() {
        return mSubject;
    }

    /**
     * One grid entry. path is the file shown or played, and playing drives the audio animation.
     * audioTime is display text, and the handwriting flag plus uuid tie current-page handwriting
     * to its page snapshot.
     */
    public static class ItemData {
        private String path;

        private boolean playing;

        private String audioTime;

        private boolean isCurrentShouXie;

        private String uuid;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean getCurrentShouxie() {
            return isCurrentShouXie;
        }

        public ItemData(String path) {
            this.path = path;
        }

        public ItemData(String path, String audioTime) {
            this.path = path;
            this.audioTime = audioTime;
        }

        public String getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(String audioTime) {
            this.audioTime = audioTime;
        }

        public ItemData(String path, boolean isCurrentShouXie, String uuid) {
            this.path = path;
            this.isCurrentShouXie = isCurrentShouXie;
            this.uuid = uuid;
        }
    }

    /**
     * Stops the shared player and clears every item's playing flag. The notify call then redraws
     * all audio cells with their animations reset.
     */
    private void stopAllAudioPlaying() {
        AudioPlayer.getInstance().stopPlay();
        List<ItemData> ats = mAdapter.getDatas();
        for (ItemData data : ats) {
            data.setPlaying(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles playback for one item. If something is playing, everything stops first, and playback
     * restarts only when the tapped path differs from the player's current URL. For example,
     * tapping a playing clip stops it, while tapping another clip switches to that one.
     */
    private void startOrStopAudioPlaying(final ItemData data) {
        final String audio = data.getPath();

        // Items with a null path cannot be played, so the tap is ignored.
        if (audio == null) {
            return;
        }
        if (AudioPlayer.getInstance().isPlaying()) {
            stopAllAudioPlaying();
            if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
                AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
                    @Override
                    public void onStart() {
                        // The playing flag is set only when the player reports onStart, so the
                        // animation begins with actual playback.
                        data.setPlaying(true);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        stopAllAudioPlaying();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        stopAllAudioPlaying();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
                @Override
                public void onStart() {
                    data.setPlaying(true);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    stopAllAudioPlaying();
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onComplete() {
                    stopAllAudioPlaying();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Renders image items and audio items with separate layouts, using two view types so that
     * recycled views are never passed between the two layouts.
     */
    @SuppressLint("DefaultLocale")
    private class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is an image and type 1 is audio, decided from the path by App.isImageType,
            // the same test the answer getters use.
            return App.isImageType(getItem(position).getPath()) ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_image_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    convertView.setTag(holder);
                }
            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_homework_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image_ = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    holder.imageContainer = convertView.findViewById(R.id.image_container);
                    convertView.setTag(holder);
                }
            }

            // The holder is always read back from the tag, whether the view was just inflated or
            // recycled. This works because a recycled view only ever comes from the same view
            // type.
            holder = (ViewHolder) convertView.getTag();

            // The delete listener is rebound on every bind, so it removes the item now at this
            // position rather than the one the view first showed.
            holder.cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(getItem(position));
                }

            });

            if (getItemViewType(position) == 0) {
                populateImage(holder, getItem(position));
            } else if (getItemViewType(position) == 1) {
                populateAudio(holder, getItem(position));
            }

            return convertView;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getDatas().size() > 0) {
                mSelectedImagesGrid.setVisibility(View.VISIBLE);
            } else {
                mSelectedImagesGrid.setVisibility(View.GONE);
            }
        }

        private void populateImage(ViewHolder holder, final ItemData data) {
            ExUploadImageUtils.getInstance(getActivity()).display(data.getPath(), holder.image);
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (App.isImageType(data.getPath())) {
                        // A path found among fileMap's values marks a handwriting result. It opens
                        // the editor on the matching entry, while any other image opens the slide
                        // viewer over all image items.
                        if (fileMap.values().contains(new File(data.getPath()))) {

                            for (Map.Entry<File, File> entries : fileMap.entrySet()) {
                                if (entries.getValue().getAbsolutePath().equals(data.getPath())) {
                                    // Current-page handwriting reuses its stored snapshot uuid,
                                    // and blank-page handwriting gets a new random one. The
                                    // negated flag reproduces the blank-page argument used when
                                    // the item was first created.
                                    String uuid = isCurrentShouXie(data, data.getCurrentShouxie());

                                    ELearningHomeworkChangeHandWriteFragment homeworkChangeHandwriteFragment = new ELearningHomeworkChangeHandWriteFragment(uuid, mSubject.getId(), !data.getCurrentShouxie()) {
                                        @Override
                                        protected void finishForResult(Bundle bundle) {
                                            super.finishForResult(bundle);
                                            String filePath = bundle.getString("filePath");

                                            // An absent or empty "filePath" leaves the item
                                            // unchanged. A new path replaces the item's path, its
                                            // displayed image, and the fileMap value under the
                                            // same key, so later taps still find the entry.
                                            if (filePath != null && !filePath.equals("")) {

                                                data.setPath(filePath);
                                                ExUploadImageUtils.getInstance(getActivity()).display(data.getPath(), holder.image);
                                                fileMap.put(entries.getKey(), new File(filePath));
                                                SelectDataAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                    };
                                    homeworkChangeHandwriteFragment.setSvgFilePath(entries.getKey().getAbsolutePath());
                                    startFragment(homeworkChangeHandwriteFragment);

                                }
                            }
                        } else {
                            // The viewer receives every image path in list order plus the tapped
                            // one. After the loop, data again refers to the clicked item, because
                            // the loop variable is out of scope there.
                            Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
                            ArrayList<String> datas = new ArrayList<String>();
                            for (ItemData data : getDatas()) {
                                if (App.isImageType(data.getPath())) {
                                    datas.add(data.getPath());
                                }
                            }
                            intent.putExtra("datas", datas);
                            intent.putExtra("currentData", data.getPath());
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        private void populateAudio(ViewHolder holder, final ItemData data) {
            // The audio cell's drawable must be an AnimationDrawable. It runs while the item is
            // playing and is stopped and reset to frame 0 otherwise, so recycled cells do not keep
            // animating.
            AnimationDrawable dr = ((AnimationDrawable) holder.image_.getDrawable());

            if (data.isPlaying()) {
                if (!dr.isRunning()) {
                    dr.start();
                }
            } else {
                if (dr.isRunning()) {
                    dr.stop();
                    dr.selectDrawable(0);
                }
            }
            // Duration text is written only when a text view is present and the item has non-empty
            // audioTime.
            if (holder.audioText != null && data.getAudioTime() != null && !data.getAudioTime().equals("")) {
                holder.audioText.setText(data.getAudioTime());
            }
            // Tapping the audio cell's image container, not its delete icon, starts or stops
            // playback for this item.
            holder.imageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOrStopAudioPlaying(data);
                }
            });
        }

        /**
         * One holder type serves both layouts. Image rows fill image and cancel, and audio rows
         * fill image_, cancel and imageContainer.
         */
        private class ViewHolder {
            public ImageView image;
            public ImageView image_;
            public ImageView cancel;
            public TextView audioText;
            public View imageContainer;

        }

    }

    /**
     * Picks the uuid for re-editing a handwriting item: the stored snapshot uuid when the flag is
     * true, or a new random uuid otherwise, since blank-page items store none.
     */
    private String isCurrentShouXie(ItemData data, boolean isCurrentShouXie) {
        if (isCurrentShouXie) {
            return data.getUuid();
        } else {
            return UUID.randomUUID().toString();
        }
    }

}
