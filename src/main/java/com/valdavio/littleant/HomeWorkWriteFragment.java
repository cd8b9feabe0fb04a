/*
 * A homework answer screen: a web view shows the question for the work id, a touch drawing surface
 * driven through mHelper sits beside it, and a grid collects answer attachments (picked pictures,
 * recorded audio and JPEG snapshots of drawings). Drawing pages are .vg files held in mSvgFiles,
 * with index marking the page on screen; prePage, nextPage and newPage first write the current
 * page to its file, then clear the surface and load or start the target page. Save renders each
 * non-empty page to a JPEG on a background task, adds it to the grid and records the page-to-image
 * pair in fileMap, so tapping that image later reopens its source drawing for editing. The page
 * list, arrows and adapter are set up in onActivityPrepared; onResume rebuilds the surface each
 * time and restores what onPause wrote.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.quiz.SubjectQuizedFragment;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.PaintColorUtils;
import com.valdavio.littleant.widget.WrapcontentWebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import rhcad.touchvg.IViewHelper;
import rhcad.touchvg.ViewFactory;

/**
 * The selected state of the seven tool ImageViews is the only record of the active drawing tool;
 * onMenuClick sets it and buildCommand reads it back into mHelper.
 */
@SuppressWarnings("deprecation")
public class HomeWorkWriteFragment extends PagerItemFragment
        implements View.OnClickListener {

    /**
     * Parent view for the drawing surface, which onResume creates inside it.
     */
    protected ViewGroup mNotesContainer;//笔记显示
    private LinearLayout imageZuoda;
    private ImageView helpImage;
    private ImageView tupianImage;
    private ImageView dangqianyeImage;
    private ImageView yuyinImage;
    private LinearLayout helpZuoda;
    private LinearLayout dangqianyeZuoda;
    private LinearLayout yuyinZuoda;
    /**
     * Visible only while the adapter holds at least one item;
     * SelectDataAdapter.notifyDataSetChanged switches it.
     */
    private GridView mSelectedImagesGrid;//关于音频与截屏的显示
    private View mControlContainer;
    protected View mPrepage;
    protected View mNextPage;
    protected View mNewPage;
    protected View mSave;
    protected View mSeeSubject;
    /**
     * The two views ending in zhihei are shown in place of the previous and next arrows whenever
     * updateIndicator hides those arrows.
     */
    protected View mPrepagezhihei;
    protected View mNextpageZhihei;
    private ImageView mSwipe;
    /**
     * Loads the question page in onActivityPrepared and is also captured as a bitmap when the
     * current-page answer area is tapped.
     */
    private WrapcontentWebView web;
    /**
     * Given by the constructor and attached to every grid item made from exported drawing pages.
     */
    private String uuid;
    private PushSubject mSubject;
    /**
     * Work id: put into the question URL, returned by getWorkId and passed to the quiz and
     * handwriting fragments.
     */
    private long mSid;
    private boolean mEmptyPage;
    public HomeWorkWriteFragment(PushSubject mSubject,String uuid,long sid,boolean isEmptyPage){
        this.uuid=uuid;
        this.mSubject=mSubject;
        mSid=sid;
        mEmptyPage=isEmptyPage;
    }

    private View mBrushWidth;
    private View mEraser;
    private View mSplines;
    private View mUndo;
    private View mRedo;
    private View mBrushColor;
    /**
     * One seek bar with a maximum of 20, reused by every brush width dialog.
     */
    private SeekBar mBrushWidthSeekBar;
    private SelectDataAdapter mAdapter;
    private ImageView shuxieImage;
    private ImageView xiangpiImage;
    private ImageView circleImage;
    private ImageView yanseImage;
    private ImageView cuxiImage;
    private ImageView zhengfangxingImage;
    private ImageView sanjiaoxingImage;
    private View rect;
    private View circle;
    private ImageView lineImage;
    private View triangle;
    private View beeline;
    private View select;
    private ImageView xuanzeImage;
    private ImageView chexiaoImage;
    private ImageView huifuImage;

    /** 图形绘制接口 */
    protected IViewHelper mHelper = ViewFactory.createHelper();
    /**
     * Stored by onActivityPrepared and handed to createSurfaceView on each resume.
     */
    private Bundle mSavedInstanceState;
    /**
     * Set by onPause only when saving succeeds; onResume loads it once and clears it, so a later
     * resume without a new save loads nothing.
     */
    private String mSavedSvgFilePath;
    /**
     * Random file name fixed per fragment instance in onCreate, so each pause overwrites the same
     * file.
     */
    private String mSavedSvgName;
    /**
     * One file per drawing page in creation order; a file exists on disk only after saveCurrentSvg
     * or the exporter has written it.
     */
    protected List<File> mSvgFiles = new ArrayList<File>();


    /**
     * Base folder of the undo record started in onResume.
     */
    private static final String PATH = "/mnt/sdcard/LittleAnt/Notes/";
    /**
     * Position of the on-screen page in mSvgFiles.
     */
    private int index = 0;
    /**
     * Maps a drawing page file to the JPEG exported from it, in insertion order; populateImage
     * uses it to find the page behind a tapped image.
     */
    private LinkedHashMap<File, File> fileMap = new LinkedHashMap<File, File>();

    /**
     * 根据选中的工具设置绘制命令
     */
    private void buildCommand() {
        // The checks run in this fixed order and the first selected button wins; if none is
        // selected the current command is left as it was.
        if (shuxieImage.isSelected()) {
            mHelper.setCommand("splines");

        } else if (xiangpiImage.isSelected()) {
            mHelper.setCommand("erase");
        } else if (sanjiaoxingImage.isSelected()) {
            mHelper.setCommand("triangle");
        } else if (circleImage.isSelected()) {
            mHelper.setCommand("ellipse");
        } else if (lineImage.isSelected()) {
            mHelper.setCommand("line");
        } else if (zhengfangxingImage.isSelected()) {
            mHelper.setCommand("rect");
        } else if (xuanzeImage.isSelected()) {
            mHelper.setCommand("select");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name is created once here and reused by every onPause of this instance.
        mSavedSvgName = UUID.randomUUID().toString() + ".vg";
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();

        // The control bar is made visible again on every resume.
        mControlContainer.setVisibility(View.VISIBLE);

        if (mHelper != null) {
            // The previous surface is closed before a new one is created, so each resume builds a
            // fresh surface.
            mHelper.close();
            mHelper.createSurfaceView(getActivity(), mNotesContainer,
                    mSavedInstanceState);
            // 设置默认笔型
            mHelper.setCommand("splines");
            buildCommand();
            // When no other tool is selected the pen button is marked, so the UI agrees with the
            // splines command set just above.
            if (!xiangpiImage.isSelected() && !sanjiaoxingImage.isSelected() && !circleImage.isSelected()
                    && !lineImage.isSelected() && !zhengfangxingImage.isSelected() && !xuanzeImage.isSelected()) {
                shuxieImage.setSelected(true);
            }
            // 禁用缩放
            mHelper.setZoomEnabled(false);
            // 设置画笔颜色
            mHelper.setLineColor(PaintColorUtils.getInstance(getActivity())
                    .getNoteColor());

            mHelper.startUndoRecord(PATH + "/undo/");
            // 加载图形文件
            if (mSavedSvgFilePath != null) {
                mHelper.loadFromFile(mSavedSvgFilePath);
                mSavedSvgFilePath = null;
            }

        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the layout and wires the page, save, answer-type and tool buttons to this
        // fragment's onClick.
        View mRootView = inflater.inflate(
                R.layout.homework_write_layout, container, false);
        web = (WrapcontentWebView) mRootView.findViewById(R.id.web);
        mNotesContainer = (ViewGroup) mRootView.findViewById(R.id.notes_container);
        imageZuoda = (LinearLayout) mRootView.findViewById(R.id.image_zuoda);
        helpImage = (ImageView) mRootView.findViewById(R.id.helpImage);
        initNotesImage(mRootView);
        tupianImage = (ImageView) mRootView.findViewById(R.id.tupianImage);
        dangqianyeImage = (ImageView) mRootView.findViewById(R.id.dangqianyeImage);
        yuyinImage = (ImageView) mRootView.findViewById(R.id.yuyinImage);


        yuyinZuoda = (LinearLayout) mRootView.findViewById(R.id.yuyin_zuoda);
        helpZuoda = (LinearLayout) mRootView.findViewById(R.id.help_zuoda);
        dangqianyeZuoda = (LinearLayout) mRootView.findViewById(R.id.dangqianye_zuoda);
        mSelectedImagesGrid = (GridView) mRootView.findViewById(R.id.selected_image_grid);

        mSwipe = (ImageView) mRootView.findViewById(R.id.swipetonext);
        mControlContainer = mRootView.findViewById(R.id.control_container);
        mPrepage = mRootView.findViewById(R.id.pre_page);// 前一页
        mPrepagezhihei = mRootView.findViewById(R.id.pre_page_zhihei);// 前一页
        mNextPage = mRootView.findViewById(R.id.next_page);// 后一页
        mNextpageZhihei = mRootView.findViewById(R.id.next_page_zhihei);// 后一页
        mNewPage = mRootView.findViewById(R.id.new_page);// 新起一页

        mSeeSubject = mRootView.findViewById(R.id.see_subject);// 看题目
        mSave = mRootView.findViewById(R.id.save);
        // The see-question button is hidden; the question is shown in the web view instead.
        mSeeSubject.setVisibility(View.GONE);

        mPrepage.setOnClickListener(this);
        mNextPage.setOnClickListener(this);
        mNewPage.setOnClickListener(this);
        dangqianyeZuoda.setOnClickListener(this);
        yuyinZuoda.setOnClickListener(this);
        imageZuoda.setOnClickListener(this);
        helpZuoda.setOnClickListener(this);
        mSave.setOnClickListener(this);

        return mRootView;
    }

    /**
     * 初始化笔记工具按钮
     *
     * @param mRootView
     */
    private void initNotesImage(View mRootView) {
        shuxieImage = (ImageView) mRootView.findViewById(R.id.shuxieImage);
        xiangpiImage = (ImageView) mRootView.findViewById(R.id.xiangpiImage);
        circleImage = (ImageView) mRootView.findViewById(R.id.circleImage);
        yanseImage = (ImageView) mRootView.findViewById(R.id.yanseImage);
        cuxiImage = (ImageView) mRootView.findViewById(R.id.cuxiImage);
        zhengfangxingImage = (ImageView) mRootView.findViewById(R.id.zhengfangxingImage);
        sanjiaoxingImage = (ImageView) mRootView.findViewById(R.id.sanjiaoxingImage);
        lineImage = (ImageView) mRootView.findViewById(R.id.lineImage);
        xuanzeImage = (ImageView) mRootView.findViewById(R.id.xuanzeImage);
        chexiaoImage = (ImageView) mRootView.findViewById(R.id.chexiaoImage);
        huifuImage = (ImageView) mRootView.findViewById(R.id.huifuImage);

        shuxieImage.setOnClickListener(this);

        xiangpiImage.setOnClickListener(this);
        circleImage.setOnClickListener(this);
        yanseImage.setOnClickListener(this);
        cuxiImage.setOnClickListener(this);
        zhengfangxingImage.setOnClickListener(this);
        sanjiaoxingImage.setOnClickListener(this);
        lineImage.setOnClickListener(this);
        xuanzeImage.setOnClickListener(this);
        chexiaoImage.setOnClickListener(this);
        huifuImage.setOnClickListener(this);

    }


    public long getWorkId() {
        return mSid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 25 is taken as a finished recording; the request code is not checked.
        // The audio path and its time text become one grid item.
        if (resultCode == 25) {
            String path = data.getStringExtra("audio");
            String audioTime=data.getStringExtra("audioTime");
            mAdapter.add(new ItemData(path,audioTime));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHelper != null) {
            // The whole drawing is saved under the per-instance name in the save folder, and the
            // path is kept only if saving reports success.
            String path = new File(App.getSaveFolder(), mSavedSvgName)
                    .getAbsolutePath();
            if (mHelper.saveToFile(path)) {
                mSavedSvgFilePath = path;
            }
        }
    }

    /**
     * 选择图片答案
     */
    private void selectPictureAnswer() {
            // The image cutting fragment returns its result in a Bundle; a path is added to the
            // grid only if the key is present and the file exists.
            startFragment(new ImageCuttingFragment() {
                @Override
                public void finishForResult(Bundle data) {
                    super.finishForResult(data);
                    if (data != null && data.containsKey("pic_path")) {
                        String path = data.getString("pic_path");
                        if (new File(path).exists())
                            HomeWorkWriteFragment.this.mAdapter.add(new ItemData(path));
                    }
                }
            });
    }
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The question page is addressed by the work id as the sid query parameter.
        web.loadUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectShow?sid="+mSid);
        updateIndicator();
        // On this first call mSvgFiles is empty, so the lookup in saveCurrentSvg throws and is
        // caught there; newPage then adds the first page at index 0 and updates the arrows.
        newPage();
        mBrushWidthSeekBar = new SeekBar(getActivity());
        // Padding and a maximum width of 20 are set once; showBrushWidthsDialog reuses this bar.
        mBrushWidthSeekBar.setPadding(70, 50, 70, 0);
        mBrushWidthSeekBar.setMax(20);
        mAdapter = new SelectDataAdapter();
        mSelectedImagesGrid.setAdapter(mAdapter);
        // Pen selected and eraser cleared at start, so onResume selects the splines command.
        shuxieImage.setSelected(true);
        xiangpiImage.setSelected(false);
        mSavedInstanceState = savedInstanceState;

    }

    /**
     * 画笔大小Dialog
     * @param helper
     */
    private void showBrushWidthsDialog(final IViewHelper helper) {

        // The bar starts at the helper's current stroke width so confirming without moving it
        // keeps the width.
        mBrushWidthSeekBar.setProgress(helper.getStrokeWidth());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.create();
        dialog.setTitle("请选择画笔粗细");
        // An Android View can have only one parent, so the bar is detached from the dialog it was
        // last shown in before being set into the new one.
        if( mBrushWidthSeekBar.getParent() != null ) {
            ( (ViewGroup)mBrushWidthSeekBar.getParent() ).removeView( mBrushWidthSeekBar );
        }
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The width is applied only on the positive button; cancel just dismisses.
                        helper.setStrokeWidth(mBrushWidthSeekBar.getProgress());

                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setView(mBrushWidthSeekBar);
        dialog.show();
    }
    /**
     * Each tool branch marks its own button selected and clears the other six before buildCommand;
     * undo, redo, width and colour act on mHelper directly. Every branch is skipped when mHelper
     * is null.
     */
    protected void onMenuClick(View v) {

        if (v==shuxieImage) {
            if (mHelper != null) {
                shuxieImage.setSelected(true);
                xiangpiImage.setSelected(false);
                sanjiaoxingImage.setSelected(false);
                circleImage.setSelected(false);
                lineImage.setSelected(false);
                zhengfangxingImage.setSelected(false);
                xuanzeImage.setSelected(false);
                buildCommand();

            }// 橡皮擦
        } else if (v==xiangpiImage) {
            if (mHelper != null) {
                shuxieImage.setSelected(false);
                xiangpiImage.setSelected(true);
                sanjiaoxingImage.setSelected(false);
                circleImage.setSelected(false);
                lineImage.setSelected(false);
                zhengfangxingImage.setSelected(false);
                xuanzeImage.setSelected(false);
                buildCommand();

            }
        } else if (v==zhengfangxingImage) {//矩形
            if (mHelper != null) {
                shuxieImage.setSelected(false);
                xiangpiImage.setSelected(false);
                sanjiaoxingImage.setSelected(false);
                circleImage.setSelected(false);
                lineImage.setSelected(false);
                zhengfangxingImage.setSelected(true);
                xuanzeImage.setSelected(false);
                buildCommand();
            }
        } else if (v==sanjiaoxingImage) {//三角形
            if (mHelper != null) {
                shuxieImage.setSelected(false);
                xiangpiImage.setSelected(false);
                sanjiaoxingImage.setSelected(true);
                circleImage.setSelected(false);
                lineImage.setSelected(false);
                zhengfangxingImage.setSelected(false);
                xuanzeImage.setSelected(false);
                buildCommand();
            }
        } else if (v==circleImage) {//圆形
            if (mHelper != null) {
                shuxieImage.setSelected(false);
                xiangpiImage.setSelected(false);
                sanjiaoxingImage.setSelected(false);
                circleImage.setSelected(true);
                lineImage.setSelected(false);
                zhengfangxingImage.setSelected(false);
                xuanzeImage.setSelected(false);
                buildCommand();
            }
        } else if (v==xuanzeImage) {//选择
            if (mHelper != null) {
                shuxieImage.setSelected(false);
                xiangpiImage.setSelected(false);
                sanjiaoxingImage.setSelected(false);
                circleImage.setSelected(false);
                lineImage.setSelected(false);
                zhengfangxingImage.setSelected(false);
                xuanzeImage.setSelected(true);
                buildCommand();
            }
        } else if (v==lineImage) {
            if (mHelper != null) {
                shuxieImage.setSelected(false);
                xiangpiImage.setSelected(false);
                sanjiaoxingImage.setSelected(false);
                circleImage.setSelected(false);
                lineImage.setSelected(true);
                zhengfangxingImage.setSelected(false);
                xuanzeImage.setSelected(false);
                buildCommand();
            }
        } else if (v==chexiaoImage) {//撤销
            if (mHelper != null) {
                mHelper.undo();
            }

        } else if (v==huifuImage) {
            if (mHelper != null) {
                mHelper.redo();
            }
        } else if (v==cuxiImage) {
            if (mHelper != null) {
                showBrushWidthsDialog( mHelper );
            }
        } else if (v==yanseImage) {
            if (mHelper != null) {
                // The picker opens on the helper's current line colour.
                ColorPickerDialog mDialog = new ColorPickerDialog(getActivity(), mHelper.getLineColor());
                mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        mHelper.setLineColor(color);
                        // The colour is also stored through PaintColorUtils, which onResume reads
                        // when it rebuilds the surface.
                        PaintColorUtils.getInstance(getActivity()).setNoteColor(color);
                }});
                // The alpha slider is shown, so the chosen colour may be translucent.
                mDialog.setAlphaSliderVisible(true);
                mDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks on page, save and answer-type buttons are handled here; anything else falls
        // through to onMenuClick.
        if (v == mPrepage) {
            prePage();
        } else if (v == mNextPage) {
            nextPage();
        } else if (v == mNewPage) {
            newPage();
        } else if (v == mSave) {
            // The current page is written to its file first so the exporter sees the latest
            // strokes.
            saveCurrentSvg();
            exportImagesBySvgs();
        }else if(v==helpZuoda){
           startFragment(new SubjectQuizedFragment(App.getInstance(getActivity()).getLoginUsers().getColUid(),mSid));
        } else if (v == imageZuoda) {//照片
            selectPictureAnswer();
        } else if (v == yuyinZuoda) {
            Intent intent = new Intent(getActivity(), RecordActivity.class);
            // Request code 0; onActivityResult reads the recording when result code 25 comes back.
            startActivityForResult(intent, 0);
        } else if(v == dangqianyeZuoda){
            // The capture runs 350 ms later on a posted Runnable.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fresh uuid per capture names the saved web view bitmap and is passed to
                    // the handwriting fragment and stored on each returned grid item.
                    final String uuid = UUID.randomUUID().toString();
                    saveBitmap(createViewBitmap(web), uuid);
                    startFragment(new HomeworkHandsWriteFragment(uuid,mSid,false) {
                        @Override
                        protected void finishForResult(Bundle data) {
                            super.finishForResult(data);
                            // The result carries page-file to image-file pairs; each pair goes
                            // into fileMap and each image becomes a grid item flagged true with
                            // this capture's uuid, which isCurrentShouXie later returns when the
                            // item is reopened.
                            LinkedHashMap<File, File> map = (LinkedHashMap<File, File>) data.getSerializable("map");
                            HomeWorkWriteFragment.this.fileMap.putAll(map);
                            if (map != null && map.size() > 0) {
                                for (Map.Entry<File, File> mapnext : map.entrySet()) {
                                    File file = mapnext.getValue();
                                       HomeWorkWriteFragment.this.mAdapter.add(new ItemData(file.getAbsolutePath(), true, uuid));

                                }
                            }

                        }
                    });
                }
            }, 350);
        }else {
                // Tool buttons are matched against each view in onMenuClick; an unmatched view
                // does nothing there.
                onMenuClick(v);

        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * true only for landscape; portrait and any other orientation value give false.
     */
    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources()
                .getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Saves the current page, steps back, clears and loads the earlier page if its file exists.
     * mPrepage is hidden whenever index is 0 (RIGHT and EMPTY both hide it), so the arrow cannot
     * move index below zero.
     */
    private void prePage() {
        saveCurrentSvg();
        index--;
        updateIndicator();
        mHelper.eraseView();
        File file = mSvgFiles.get(index);
        if (file.exists()) {
            mHelper.loadFromFile(file.getAbsolutePath());
        }
    }

    /**
     * 保存当前图形
     */
    private void saveCurrentSvg() {
        // Writes the drawing to the file at index; any exception, including a lookup in an empty
        // list, is printed and ignored.
        try {
            mHelper.saveToFile(mSvgFiles.get(index).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void newPage() {
        saveCurrentSvg();
        // The new page gets a random .vg name in the save folder; no file is created until it is
        // saved.
        mSvgFiles.add(new File(App.getSaveFolder(), UUID.randomUUID().toString()
                + ".vg"));
        // The new page is always last, so the arrows show LEFT once there are two or more pages.
        index = mSvgFiles.size() - 1;
        updateIndicator();
        // The surface is cleared after the previous page was saved, so that page keeps its
        // strokes.
        mHelper.eraseView();
    }

    /**
     * mNextPage is hidden when index is the last position (LEFT and EMPTY both hide it), so the
     * arrow cannot move index past the end.
     */
    private void nextPage() {
        saveCurrentSvg();
        index++;
        updateIndicator();
        mHelper.eraseView();
        File file = mSvgFiles.get(index);
        if (file.exists()) {
            mHelper.loadFromFile(file.getAbsolutePath());
        }
    }

    /**
     * 保存当前图形为图片格式
     * @param toFile
     * @param bitmap
     */
    protected void saveToFile(File toFile, Bitmap bitmap) {
        // The stream is closed in finally whether or not writing succeeded.
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(toFile));
            // Written as JPEG at quality 100. On an error the file is removed, so the caller adds
            // no map entry for it.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                throw new IOException("JPEG write failed");
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            toFile.delete();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将编辑的笔记图形保存为图片
     */
    protected void exportImagesBySvgs() {
        // Shows a loading dialog, renders pages to JPEGs in doInBackground, then resets to a
        // single empty page and adds the images to the grid.
        new ExAsyncTask<Map<File, File>>() {
            @Override
            public void onPreExecute() {
                showLoadingDialog(false);
            }

            @Override
            public Map<File, File> doInBackground() {
                Map<File, File> map = new LinkedHashMap<File, File>();
                if (mSvgFiles.size() > 0) {
                    for (File file : mSvgFiles) {
                        // Pages never saved, or saved empty, have length 0 (File.length also gives
                        // 0 for a missing file) and are skipped, so they produce no image.
                        if (file.length() == 0l)
                            continue;
                        // Each page is loaded into the visible surface before its snapshot, so the
                        // surface content is replaced page by page during export.
                        mHelper.eraseView();
                        mHelper.loadFromFile(file.getAbsolutePath());
                        try {
                            // The wait before snapshot is 600 ms per page when there are several
                            // pages and 1000 ms for a single page; an interrupt just ends the wait
                            // early.
                            Thread.sleep(mSvgFiles.size() > 1 ? 600l : 1000l);
                        } catch (InterruptedException e) {
                        }
                        Bitmap bitmap = mHelper.snapshot();
                        File toFile = new File(App.getSaveImagesFolder(),
                                UUID.randomUUID().toString() + ".jpg");
                        saveToFile(toFile, bitmap);
                        // saveToFile deletes the JPEG on failure, so only pages with a written
                        // image enter the result.
                        if (toFile.exists())
                            map.put(file, toFile);
                    }
                }
                return map;
            }

            @Override
            public void onPostExecute(Map<File, File> result) {
                dismissLoadingDialog();
                mHelper.eraseView();
                // Removing the list from itself empties it; the .vg files stay on disk and remain
                // reachable through fileMap.
                mSvgFiles.removeAll(mSvgFiles);
                // With the list empty, saveCurrentSvg inside newPage fails quietly and a single
                // fresh page is added at index 0.
                newPage();
                updateIndicator();
                if (result!= null && result.size()>0 ) {
                    for (Map.Entry<File, File> map : result.entrySet()) {
                        File file = map.getValue();
                        // Each exported image becomes a grid item flagged true and carrying the
                        // constructor's uuid.
                        mAdapter.add(new ItemData(file.getAbsolutePath(), true, uuid));
                        // The full result is merged into fileMap so each image can later be traced
                        // back to its page file.
                        fileMap.putAll(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Which page arrows are active: LEFT only previous, RIGHT only next, ALL both, EMPTY neither.
     */
    public enum Indicator {

        LEFT,
        RIGHT,
        ALL,
        EMPTY, ;
    }

    @SuppressWarnings("ResourceType")
    private void updateIndicator() {
        // For each value, the active arrow is shown and its zhihei counterpart hidden, or the
        // reverse.
        Indicator indicator = showIndicator();
        if (indicator == Indicator.ALL) {
            mPrepagezhihei.setVisibility(View.GONE);
            mPrepage.setVisibility(View.VISIBLE);
            mNextPage.setVisibility(View.VISIBLE);
            mNextpageZhihei.setVisibility(View.GONE);
        } else if (indicator == Indicator.EMPTY) {
            mPrepagezhihei.setVisibility(View.VISIBLE);
            mPrepage.setVisibility(View.GONE);
            mNextPage.setVisibility(View.GONE);
            mNextpageZhihei.setVisibility(View.VISIBLE);
        } else if (indicator == Indicator.LEFT) {
            mPrepagezhihei.setVisibility(View.GONE);
            mPrepage.setVisibility(View.VISIBLE);
            mNextPage.setVisibility(View.GONE);
            mNextpageZhihei.setVisibility(View.VISIBLE);
        } else if (indicator == Indicator.RIGHT) {
            mPrepagezhihei.setVisibility(View.VISIBLE);
            mPrepage.setVisibility(View.GONE);
            mNextPage.setVisibility(View.VISIBLE);
            mNextpageZhihei.setVisibility(View.GONE);
        }

    }

    /**
     * Example with three pages: index 0 gives RIGHT, 1 gives ALL, 2 gives LEFT; with zero or one
     * page the result is EMPTY whatever index is.
     */
    private Indicator showIndicator() {
        if (mSvgFiles.size() < 2) {
            return Indicator.EMPTY;
        } else if (index == 0) {
            return Indicator.RIGHT;
        } else {
            return index == mSvgFiles.size() - 1 ? Indicator.LEFT
                    : Indicator.ALL;
        }
    }

    /**
     * 返回图片答案
     * @return List<File> 返回图片类
     */
    public List<File> getPicAnswer(){
        // Returns null before onActivityPrepared creates the adapter; otherwise the grid's
        // image-type paths whose files exist, in grid order.
        List<File> answers = null;
        if(mAdapter==null){
            return answers;
        }
        answers = new ArrayList<>();
        List<ItemData> datas = mAdapter.getDatas();
        for( ItemData data : datas ) {
            if( App.isImageType(data.getPath()) ){
                File file = new File(data.getPath());
                if( file.exists() )
                    answers.add(file);
            }
        }
        return answers;
    }

    /**
     * 返回语音答案
     * @return  List<File> 返回语音类型
     */
    public List<File> getAudioAnswer(){
        // Same as getPicAnswer for non-image paths, which are the recorded audio items; null
        // before the adapter exists.
        List<File> answers = null;
        if(mAdapter==null)
            return answers;
        answers = new ArrayList<>();
        List<ItemData> datas = mAdapter.getDatas();
        for( ItemData data : datas ) {
            if( !App.isImageType(data.getPath()) ){
                File file = new File(data.getPath());
                if( file.exists() )
                    answers.add(file);
            }
        }
        return answers;
    }

    private void stopAllAudioPlaying() {
        // Stops the player and clears every item's playing flag, so no audio row keeps animating.
        AudioPlayer.getInstance().stopPlay();
        List<ItemData> datas = mAdapter.getDatas();
        for( ItemData data : datas ) {
                data.setPlaying(false);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Toggles playback: if something is playing it is stopped, and a different path is then
     * started; tapping the playing item only stops it. When nothing plays, the item starts.
     */
    private void startOrStopAudioPlaying(final ItemData data) {
        final String audio = data.getPath();
        if (audio == null)
            return;
        if (AudioPlayer.getInstance().isPlaying()) {
            stopAllAudioPlaying();
            // getPlayUrl is compared with the tapped path to tell a stop from a switch to another
            // recording.
            if (!AudioPlayer.getInstance().getPlayUrl().equals(audio))
                AudioPlayer.getInstance().startPlay(audio,
                        new AudioPlayer.AudioPlayListener() {

                            @Override
                            public void onStart() {
                                // The flag is set when playback starts, and populateAudio starts
                                // the row's animation on the next refresh.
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
        } else {
            AudioPlayer.getInstance().startPlay(audio,
                    new AudioPlayer.AudioPlayListener() {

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
   private String isCurrentShouXie(ItemData data, boolean isCurrentShouXie) {
       // Items from the current-page capture or export reuse their stored uuid; other items get a
       // new random one.
       return isCurrentShouXie ? data.getUuid() : UUID.randomUUID().toString();
   }
    @SuppressLint("DefaultLocale")
    private class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        @SuppressLint("WrongConstant")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           ViewHolder holder = null;
            // Row type 0 is an image path and 1 anything else; getViewTypeCount returns 2 so a
            // recycled view always comes from the same row type and its holder matches.
            if( getItemViewType(position) == 0 ){
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.topic_select_image_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    convertView.setTag(holder);
                }
            }else if(getItemViewType(position)==1){
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.audio_homework_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.image_ = (ImageView) convertView.findViewById(R.id.image);
                    holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                    holder.audioText=(TextView)convertView.findViewById(R.id.time);
                    holder.imageContainer=convertView.findViewById(R.id.image_container);
                    convertView.setTag(holder);
                }
            }
            // Recycled and new views both get their holder from the tag.
            holder = (ViewHolder) convertView.getTag();
            holder.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is found by position when the cancel button is tapped, then removed
                    // from the adapter.
                    remove(getItem(position));
                }
            });
            if( getItemViewType(position)==0 ){
                populateImage(holder, getItem(position));
            }else if( getItemViewType(position)==1 ){
                populateAudio(holder, getItem(position));
            }
            return convertView;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Hides the grid when it becomes empty and shows it again on the first added item.
            if (getDatas().size() > 0)
                mSelectedImagesGrid.setVisibility(View.VISIBLE);
            else
                mSelectedImagesGrid.setVisibility(View.GONE);
        }

       /**
        * 返回图片答案
        * @return List<File> 返回图片类型
        */
       public List<File> getPicAnswer() {
           // Reads the fragment's mAdapter rather than this instance; null until it has been
           // assigned.
           List<File> answers = null;
           if (mAdapter == null)
               return answers;
           answers = new ArrayList<File>();
           List<ItemData> datas = mAdapter.getDatas();
           for (ItemData data : datas) {
               if (App.isImageType(data.getPath())) {
                   File file = new File(data.getPath());
                   if (file.exists())
                       answers.add(file);
               }
           }
           return answers;
       }

       /**
        * 返回语音答案
        * @return List<File> 返回语音类型
        */
       public List<File> getAudioAnswer() {
           List<File> answers = null;
           if (mAdapter == null)
               return answers;
           answers = new ArrayList<File>();
           List<ItemData> datas = mAdapter.getDatas();
           for (ItemData data : datas) {
               if (!App.isImageType(data.getPath())) {
                   File file = new File(data.getPath());
                   if (file.exists())
                       answers.add(file);
               }
           }
           return answers;
       }

        /**
         * image is the picture thumbnail, image_ the audio row's animated icon, audioText its
         * duration label.
         */
        private class ViewHolder {
            public ImageView cancel;
            public ImageView image;
            public ImageView image_;
            public TextView audioText;
            public View imageContainer;
        }

        /**
         * Tapping a thumbnail that is an exported drawing (its file is a value in fileMap) reopens
         * the source page for editing; any other image opens a slideshow of all image items
         * starting at the tapped one.
         */
        private void populateImage(final ViewHolder holder, final ItemData data) {
            App.getInstance(getActivity())
                    .getBitmapUtils()
                    .display(holder.image, data.getPath());
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (App.isImageType(data.getPath())) {
                        if (fileMap.values().contains(new File(data.getPath()))) {
                            for (final Map.Entry<File, File> entry : fileMap.entrySet()) {
                                // Entries are matched by absolute path so the page file behind
                                // this image is found.
                                if (entry.getValue().getAbsolutePath().equals(data.getPath())) {
                                   String uuid = isCurrentShouXie(data, data.getCurrentShouxie());
                                    // The third argument is true for items that did not come from
                                    // the current-page capture or export.
                                    HomeworkChangeHandWriteFragment homeworkChangeHandwriteFragment = new HomeworkChangeHandWriteFragment(uuid, mSid, !data.getCurrentShouxie()) {
                                        @Override
                                        protected void finishForResult(Bundle bundle) {
                                            super.finishForResult(bundle);
                                            String filePath = bundle.getString("filePath");
                                            dismissLoadingDialog();
                                            // On a non-empty result the item now points at the new
                                            // image, and fileMap maps the same page file to it, so
                                            // a later tap edits the updated drawing.
                                            if (filePath != null && !filePath.equals("")) {
                                                data.setPath(filePath);
                                                App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());
                                                HomeWorkWriteFragment.this.fileMap.put(entry.getKey(), new File(filePath));
                                                SelectDataAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                    };
                                    // The editor is given the original page file to load.
                                    homeworkChangeHandwriteFragment.setSvgFilePath(entry.getKey().getAbsolutePath());
                                    startFragment(homeworkChangeHandwriteFragment);

                                }
                            }
                        }else{
                            Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
                            ArrayList<String> mDatas = new ArrayList<String>();
                            // Only image-type items go into the slideshow list.
                            for (ItemData data : getDatas()) {
                                if (App.isImageType(data.getPath())) {
                                    mDatas.add(data.getPath());
                                }
                            }
                            intent.putExtra("datas", mDatas);
                            intent.putExtra("currentData", data.getPath());
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        private void populateAudio(ViewHolder holder, final ItemData data) {

            // The audio row's icon drawable is used as an AnimationDrawable: it runs while the
            // item is playing and is stopped and reset to its first frame otherwise.
            AnimationDrawable dr = (AnimationDrawable) holder.image_
                    .getDrawable();
            if (data.isPlaying()) {
                if (!dr.isRunning())
                    dr.start();
            } else {
                if (dr.isRunning()) {
                    dr.stop();
                    dr.selectDrawable(0);
                }
            }
            holder.imageContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                        startOrStopAudioPlaying(data);
                }
            });

              // The duration text is set only when the item has a non-empty time.
              if(holder.audioText!=null){

                    if(data.getAudioTime()!=null && !data.getAudioTime().equals("")){
                        holder.audioText.setText(data.getAudioTime());
                    }
              }


        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type depends only on the item's path.
            return App.isImageType(getItem(position).getPath()) ? 0 : 1;
        }


    }

    /**
     * One grid entry: a picture path, an audio path with its time text, or a drawing snapshot
     * flagged true with the uuid used to reopen it.
     */
    public static class ItemData {
        private String path;
        private boolean playing;
        /**
         * true for snapshots made from this fragment's capture or export; isCurrentShouXie then
         * reuses uuid instead of a random one.
         */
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

        public boolean getCurrentShouxie(){
            return isCurrentShouXie;
        }

        public ItemData(String path) {
            this.path = path;
        }
        private String audioTime;
        public ItemData(String  path,String  audioTime){
            this.path = path;
            this.audioTime=audioTime;
        }
        public String getAudioTime() {
            return audioTime;
        }
        public void setAudioTime(String audioTime) {
            this.audioTime = audioTime;
        }

        /**
         * Used for exported drawing pages and for images returned by the current-page handwriting
         * fragment.
         */
        public ItemData(String path, boolean isCurrentShouXie,String uuid) {
            this.path = path;
            this.isCurrentShouXie = isCurrentShouXie;
            this.uuid = uuid;
        }

    }


    public PushSubject getSubject(){
        return mSubject;
    }
}
