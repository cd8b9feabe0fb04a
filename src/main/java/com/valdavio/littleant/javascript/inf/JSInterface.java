/*
 * Bridges JavaScript in a WebView to native screens of the app. The page either calls the
 * @JavascriptInterface methods directly or sends a JSON command to callHandler. callHandler routes
 * each command by its "method" name through onJsHandler to a native action and, when asked,
 * answers through Bridge.cb in the page. Bridge calls arrive on a WebView background thread, so
 * most UI work is posted through the host fragment or through the Handler created with this
 * object. Audio and PDF files are downloaded into app folders keyed by file name and reused later.
 * Many dispatch targets are empty protected hooks that do nothing in this class.
 */
package com.valdavio.littleant.javascript.inf;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.AdminRoleGroupFragment;
import com.valdavio.littleant.AntCloudAndGroupFragment;
import com.valdavio.littleant.App;
import com.valdavio.littleant.AppShopDownloadFragment;
import com.valdavio.littleant.AudioBroseFragment;
import com.valdavio.littleant.CheckShareCloudFragment;
import com.valdavio.littleant.ClassScancodePhysicalBoothFragment;
import com.valdavio.littleant.CloudMoveFragment;
import com.valdavio.littleant.ELStudentLiveClassFragment;
import com.valdavio.littleant.FileChooseActivity;
import com.valdavio.littleant.IndexTabHostFragment;
import com.valdavio.littleant.KnowledgeCheckMaterialFragment;
import com.valdavio.littleant.KnowledgeRecourseMoveFragment;
import com.valdavio.littleant.LiveInfoPlayerMultiFragment;
import com.valdavio.littleant.MDPlayerFragment;
import com.valdavio.littleant.MySelfSpaceFragment;
import com.valdavio.littleant.NewMessageSendFragment;
import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.NotesPhotoFragment;
import com.valdavio.littleant.PDFViewFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RecordPlayFragment;
import com.valdavio.littleant.SchoolFrameworkFragment;
import com.valdavio.littleant.SelectContactsFragment;
import com.valdavio.littleant.StudentChangePasswordFragment;
import com.valdavio.littleant.StudentSelfSpaceFragment;
import com.valdavio.littleant.TaskListFragment;
import com.valdavio.littleant.TeacherChangePassWordFragment;
import com.valdavio.littleant.TeacherElearningReviewFragment;
import com.valdavio.littleant.TeacherFoundPassWordFragment;
import com.valdavio.littleant.TeacherZuJuanListFragment;
import com.valdavio.littleant.TopicSendFragment;
import com.valdavio.littleant.TopicVagueDoHomeWorkFragment;
import com.valdavio.littleant.UserChatFragment;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.activity.ClassCardNewPLVideoPlayActivity;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.RecordGuiJiFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.MaterialAttachment;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.ClassRecordScreenService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.ui.PhotoSelectorActivity;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One instance serves one host fragment. The saved callback, the two reusable dialogs and the
 * password flag live on the instance, so every command a page sends through it shares them.
 */
public class JSInterface {

    /**
     * Public request codes, so other classes can match activity results by the same numbers.
     * REQUEST_CODE_TAKEPHOTO stays private; it is the code the toTakePhoto and moreSelectedImage
     * commands pass to startActivityForResult.
     */
    public static final int REQUEST_CODE_CUTTING_TAKEPHOTO = 1028;
    public static final int REQUEST_CODE_PICK_IMAGE = 1023;
    public static final int REQUEST_CODE_PICK_IMAGE_AND_Video = 1025;
    private static final int REQUEST_CODE_TAKEPHOTO = 10086;
    /**
     * Host for every action. Many commands act only when it is a WebViewFragment and otherwise
     * return silently, and callHandler casts it to WebViewFragment when writing back to the page.
     */
    private BaseFragment mBaseFragment;
    /**
     * Callback of the most recent callHandler command. Each new command replaces it, so
     * responseCallBack always answers the latest one.
     */
    private JsHandlerCallback jsCallback;
    /**
     * Created on the first share request and reused afterwards; its content view is replaced each
     * time it is shown.
     */
    private AlertDialog shareCloudFileDialog;
    /**
     * Bound to the looper of the thread that constructs this object, so construction needs a
     * thread with a looper.
     */
    private Handler mHadler = new Handler();
    /**
     * Picture-or-file chooser dialog, created once by showPopupWindow and reused.
     */
    private AlertDialog dialog;
    /**
     * Written by playVideoJSON on the calling thread and read by the runnable it posts; true when
     * the live has a non-empty password.
     */
    private boolean isHasPassWord;
    private BaseActivity activity;

    /**
     * Only stores the host. The Handler field is created here too, on whichever thread runs the
     * constructor.
     */
    public JSInterface(BaseFragment fragment) {
        mBaseFragment = fragment;
    }

    /**
     * JavaScript calls arrive off the UI thread, so the dialog is shown through the fragment's
     * post rather than directly.
     */
    @JavascriptInterface
    public void showLoading() {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.showLoadingDialog();
            }
        });
    }

    /**
     * Only the exact string "false" makes the dialog non-cancelable. "False", "no" or any other
     * text shows the default dialog.
     */
    @JavascriptInterface
    public void showLoading(final String cancelAble) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                if (cancelAble.equals("false"))
                    mBaseFragment.showLoadingDialog(false);
                else
                    mBaseFragment.showLoadingDialog();
            }
        });
    }

    @JavascriptInterface
    public void dismissLoading() {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.dismissLoadingDialog();
            }
        });
    }

    @JavascriptInterface
    public void showMessage(String message) {
        ToastUtils.getInstance(mBaseFragment.getActivity()).show(message);
    }

    /**
     * Plays audio from a local cache whose key is only the last path segment of the URL, so
     * a/lesson1.mp3 and b/lesson1.mp3 share one file in the audios folder. A cached file plays at
     * once; otherwise it is downloaded to that path first and then played from it.
     */
    @JavascriptInterface
    public void playAudio(final String url) {
        final File audio = new File(App.getSaveAudiosFolder(), new File(url).getName());
        // Any existing file counts as cached, whatever its length.
        if (audio.exists()) {
            startAudio(url);
        } else {
            HttpUtils httpUtils = new HttpUtils();

            httpUtils.download(url, audio.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Uses this bridge's own showLoading, which posts to the fragment, so the
                    // thread the download callback runs on does not matter.
                    showLoading();
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissLoading();
                    // startAudio rebuilds the same cache path from the URL, so the two methods
                    // must keep the same naming rule.
                    startAudio(url);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissLoading();
                    // The partial file is removed so that the exists() check above does not treat
                    // it as a finished download on the next call.
                    audio.delete();
                    ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
                }
            });
        }
    }

    /**
     * Opens a Material given as JSON. Only the first attachment's path decides the player. If it
     * names an mp4, flv or m3u8 file, every attachment with one of those extensions goes to the
     * multi-video player; otherwise the whole material opens in RecordPlayFragment. With no
     * attachments nothing opens.
     */
    @JavascriptInterface
    public void playVideoM(final String jsonObject) {
        final Material material = JSON.parseObject(jsonObject, Material.class);
        List<MaterialAttachment> attachements = material.getAttachements();
        if (attachements.size() > 0) {
            String path = attachements.get(0).getPath();
            // Uses contains rather than endsWith, so a path that holds the extension anywhere
            // matches, e.g. x.mp4?token=1.
            if (path.contains(".mp4") || path.contains(".flv") || path.contains(".m3u8")) {
                // Example: attachments [a.mp4, notes.pdf, b.m3u8] give paths [a.mp4, b.m3u8]. If
                // notes.pdf were first, the whole material would go to RecordPlayFragment instead.
                final List<String> paths = new ArrayList<>();
                for (MaterialAttachment attachement : attachements) {
                    String attachementPath = attachement.getPath();
                    if (attachementPath.contains(".mp4") || attachementPath.contains(".flv") || attachementPath.contains(".m3u8")) {
                        paths.add(attachementPath);
                    }
                }
                mBaseFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        mBaseFragment.startFragment(new LiveInfoPlayerMultiFragment(paths, material.getName()));
                    }
                });
            } else {
                mBaseFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        mBaseFragment.startFragment(new RecordPlayFragment(material));
                    }
                });
            }
        }
    }

    /**
     * Opens a live review. The live's owner, matched by colUid against the logged-in user, goes
     * straight in. Other users must enter the password when one is set; a null or empty password
     * lets them straight in too.
     */
    @JavascriptInterface
    public void playVideoJSON(final String jsonObject) {
        final LiveInfo liveInfo = JSON.parseObject(jsonObject, LiveInfo.class);
        if (liveInfo.getPassword() == null || "".equals(liveInfo.getPassword())) {
            isHasPassWord = false;
        } else {
            isHasPassWord = true;
        }
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread after the post, which is where showEditDialog has to build
                // its dialog.
                if (liveInfo.getUser().getColUid() == (App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid())) {
                    mBaseFragment.startFragment(new TeacherElearningReviewFragment(liveInfo.getVid(), liveInfo.getTitle()));
                } else {
                    if (isHasPassWord) {
                        showEditDialog(liveInfo);
                    } else {
                        mBaseFragment.startFragment(new TeacherElearningReviewFragment(liveInfo.getVid(), liveInfo.getTitle()));
                    }
                }
            }
        });
    }

    /**
     * Builds a numeric password dialog for a live. Confirm compares the trimmed input with the
     * live's password: a match closes the dialog and opens the review, a mismatch clears the field
     * and shows a toast, and empty input only shows a toast. Cancel just dismisses the dialog.
     */
    @TargetApi(3)
    public void showEditDialog(final LiveInfo liveInfo) {
        AlertDialog.Builder build = new AlertDialog.Builder(mBaseFragment.getActivity());
        final AlertDialog dialog = build.create();
        final View dialogView = LayoutInflater.from(mBaseFragment.getActivity()).
                inflate(R.layout.edit_dialog_layout, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(ResUtils.getString(R.string.please_enter_the_password_for_this_live));
        dialog.setView(dialogView);
        final EditText dialog_edit;
        dialog_edit = (EditText) dialogView.findViewById(R.id.edit_message);
        dialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextWatcher mTextWatcher = new TextWatcher() {
            // temp holds the latest text seen by onTextChanged, and afterTextChanged measures it.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = dialog_edit.getSelectionStart();
                editEnd = dialog_edit.getSelectionEnd();
                // Input longer than six characters is cut back by deleting the character just
                // before the cursor. Typing a seventh digit at the end removes that digit and
                // leaves six. setText runs the watcher again, but the text is then six long, so
                // the cut is not repeated.
                if (temp.length() > 6) {
                    ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.you_entered_the_limit));
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);
                }
            }
        };
        View edit_cancel = dialogView.findViewById(R.id.edit_cancel);
        edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_edit.addTextChangedListener(mTextWatcher);
        View sure = dialogView.findViewById(R.id.edit_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before the comparison, so leading or trailing spaces never
                // count toward a match.
                String fenshu = dialog_edit.getText().toString().trim();
                if (!fenshu.equals("")) {
                    if (fenshu.equals(liveInfo.getPassword())) {
                        dialog.dismiss();
                        mBaseFragment.startFragment(new TeacherElearningReviewFragment(liveInfo.getVid(), liveInfo.getTitle()));
                    } else {
                        dialog_edit.setText("");
                        ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.password_error_please_re_enter));
                    }
                } else {
                    ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.enter_the_live_password));
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows one image full screen in an inline BaseFragment without an action bar; tapping the
     * image closes it.
     */
    @JavascriptInterface
    public void showImage(final String url) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.addContentFragment(new BaseFragment() {

                    private PhotoView photoView;

                    @Override
                    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
                        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.image_show_layout, container, false);
                        photoView = (PhotoView) view.findViewById(R.id.photo_view);
                        return view;
                    }

                    @Override
                    protected void onActivityPrepared(Bundle savedInstanceState) {
                        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float v, float v2) {
                                finish();
                            }
                        });
                        // The image is loaded through the app's BitmapUtils once the activity is
                        // ready, after onCreateContentView has set photoView.
                        App.getInstance(getActivity()).getBitmapUtils().display(photoView, url);
                    }

                    @Override
                    protected boolean hasActionBar() {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * url holds several image URLs joined by '#'. For example, "a.jpg#b.jpg#c.jpg" yields three
     * entries, which are passed to NotesPhotoFragment together with currentUrl.
     */
    @JavascriptInterface
    public void showImage(String url, final String currentUrl) {
        String[] split = url.split("#");
        final ArrayList<String> urlStrings = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            urlStrings.add(split[i]);
        }
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                mBaseFragment.addContentFragment(new NotesPhotoFragment(urlStrings, currentUrl));
            }
        });
    }

    /**
     * Routes by suffix: URLs ending in .mp4 or .flv play as video, and anything else is fetched
     * and shown as a PDF. The check is case-sensitive, so .MP4 takes the PDF path.
     */
    @JavascriptInterface
    public void showPdf(final String pdfUrl) {
        if (pdfUrl.endsWith(".mp4") || pdfUrl.endsWith(".flv")) {
            playVideo(pdfUrl);
        } else {
            mBaseFragment.post(new Runnable() {
                @Override
                public void run() {
                    downloadAndOpenPdf(pdfUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void playVideo(String videoPath) {
        // Opens MDPlayerFragment with a fixed title string. Unlike most methods here, it is not
        // posted first.
        mBaseFragment.startFragment(new MDPlayerFragment(videoPath, "播放视频"));
    }

    @JavascriptInterface
    public void finish() {
        Log.d("xgw2", "finish");
        mBaseFragment.finish();
    }

    /**
     * Only WebViewFragment hosts act on this; any other host ignores it.
     */
    @JavascriptInterface
    public void finishForRefresh() {
        if (mBaseFragment instanceof WebViewFragment) {
            ((WebViewFragment) mBaseFragment).finishForRefresh();
        }
    }

    /**
     * cmd is handed unchanged to the host WebViewFragment, which decides how to run it.
     */
    @JavascriptInterface
    public void finishForExecute(final String cmd) {
        if (mBaseFragment instanceof WebViewFragment) {
            ((WebViewFragment) mBaseFragment).finishForExecute(cmd);
        }
    }

    /**
     * Replaces the current page with a new URL in the same kind of fragment. A
     * NoActionWebViewFragment host is replaced by another one, and any other host by a
     * WebViewFragment. The activity is read before the fragment finishes; if it is null, nothing
     * happens.
     */
    @JavascriptInterface
    public void finishForNewPage(String url) {
        Log.d("xgw2", "finishForNewPage");
        BaseActivity activity = (BaseActivity) mBaseFragment.getActivity();
        if (activity != null) {
            if (mBaseFragment instanceof NoActionWebViewFragment) {
                mBaseFragment.finish();
                activity.startFragment(new NoActionWebViewFragment(url));
            } else {
                mBaseFragment.finish();
                activity.startFragment(new WebViewFragment(url));
            }
        }
    }

    /**
     * Only the exact string "true" enables sharing; any other value disables it on WebViewFragment
     * hosts.
     */
    @JavascriptInterface
    public void setShareAble(final String shareAble) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                if (shareAble.equals("true")) {
                    if (mBaseFragment instanceof WebViewFragment) {
                        ((WebViewFragment) mBaseFragment).setShareAble(true);
                    }
                } else {
                    if (mBaseFragment instanceof WebViewFragment) {
                        ((WebViewFragment) mBaseFragment).setShareAble(false);
                    }
                }
            }
        });
    }

    /**
     * webview调用
     */
    @JavascriptInterface
    public void teacherJoinClass(String vid) {
        // Closes the page first, then broadcasts the badgeBroadCast action with the vid under
        // open_class, for any receiver registered for that action.
        Intent intent = new Intent("badgeBroadCast");
        intent.putExtra("open_class", vid);
        mBaseFragment.finish();
        App.getInstance(App.getContext()).sendBroadcast(intent);
    }

    /**
     * Same rule as setShareAble: only "true" enables refreshing, and any other value disables it.
     */
    @JavascriptInterface
    public void setRefreshAble(final String refreshAble) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                if (refreshAble.equals("true")) {
                    if (mBaseFragment instanceof WebViewFragment) {
                        ((WebViewFragment) mBaseFragment).setRefreshAble(true);
                    }
                } else {
                    if (mBaseFragment instanceof WebViewFragment) {
                        ((WebViewFragment) mBaseFragment).setRefreshAble(false);
                    }
                }
            }
        });
    }

    /**
     * Only WebViewFragment hosts open the material list; other hosts ignore the call.
     */
    @JavascriptInterface
    public void showSubjectWeikeMaterials(final String subjectId) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseFragment instanceof WebViewFragment) {
                    mBaseFragment.startFragment(new KnowledgeCheckMaterialFragment(subjectId));
                }
            }
        });
    }

    /**
     * Same host check as above, opening the fragment that RecordGuiJiFragment.newInstance builds
     * for the subject.
     */
    @JavascriptInterface
    public void addSubjectWeikeMaterialInput(final String subjectId) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseFragment instanceof WebViewFragment) {
                    mBaseFragment.startFragment(RecordGuiJiFragment.newInstance(subjectId));
                }
            }
        });
    }

    /**
     * Opens a PDF from a cache in the save folder, keyed by file name. An existing non-empty file
     * opens immediately; a missing or empty file is downloaded first. The folder is created if
     * absent so the download has a target.
     */
    private void downloadAndOpenPdf(final String pdfPath) {
        HttpUtils http = new HttpUtils();
        File savePath = App.getSaveFolder();
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        final File pdfFile = new File(savePath, new File(pdfPath).getName());
        // The length check means a zero-byte leftover from an earlier attempt is downloaded again
        // instead of opened.
        if (pdfFile.exists() && pdfFile.length() > 0) {
            PDFViewFragment fg = new PDFViewFragment(pdfFile.getAbsolutePath()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.content_view);
                }
            };
            mBaseFragment.startFragment(fg);
        } else {
            http.download(pdfPath, pdfFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dismissLoading();
                    // A success callback can still leave no usable file, so the result is checked
                    // for existence and size before it is opened.
                    if (responseInfo != null && responseInfo.result != null
                            && responseInfo.result.exists() && responseInfo.result.length() > 0) {
                        mBaseFragment.startFragment(new PDFViewFragment(responseInfo.result.getAbsolutePath()) {
                            @Override
                            protected boolean hasActionBar() {
                                return true;
                            }

                            @Override
                            public String getTitle(Context context) {
                                return context.getString(R.string.content_view);
                            }
                        });
                    } else {
                        // Deleting the bad file keeps the cache check above from reusing it.
                        pdfFile.delete();
                        ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissLoading();

                    pdfFile.delete();
                    ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.sorry_failed_to_load));
                }
            });
        }
    }

    /**
     * Playback starts on the UI thread. Errors reported by the shared AudioPlayer become a toast;
     * start and completion are ignored.
     */
    private void startAudio(final String url) {
        mBaseFragment.post(new Runnable() {
            @Override
            public void run() {
                AudioPlayer.getInstance().startPlay(new File(App.getSaveAudiosFolder(), new File(url).getName()).getAbsolutePath(), new AudioPlayer.AudioPlayListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError() {
                        ToastUtils.getInstance(mBaseFragment.getActivity()).show(ResUtils.getString(R.string.failed_to_get_the_source_file));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }

    /**
     * Opens a password screen chosen by user type and action. "find" opens the recovery screen
     * with the account, and "change" opens the change screen. Whenever an activity exists, the
     * current fragment is finished first, so an unknown action or user type closes the page
     * without opening anything.
     */
    @JavascriptInterface
    public void findOrChangePass(String account, String machine,
                                 String uType, String action) {
        BaseActivity baseActivity = mBaseFragment.getBaseActivity();
        if (baseActivity != null) {
            mBaseFragment.finish();
            if ("find".equals(action)) {
                if (uType.equals("STUD")) {
                    baseActivity.startFragment(new StudentChangePasswordFragment(true, account));
                } else if (uType.equals("TEAC")) {
                    baseActivity.startFragment(new TeacherFoundPassWordFragment(account));
                }
            } else if ("change".equals(action)) {
                if (uType.equals("STUD")) {
                    baseActivity.startFragment(new StudentChangePasswordFragment(false, ""));
                } else if (uType.equals("TEAC")) {
                    baseActivity.startFragment(new TeacherChangePassWordFragment());
                }
            }
        }
    }

    /**
     * Entry point for JSON commands shaped like {method, callbackId, errorbackId, ...}. The whole
     * object goes to onJsHandler. A response sent through the callback is written back by calling
     * Bridge.cb[callbackId](response) in the page. Any exception, including one for an unknown
     * method, calls Bridge.cb[errorbackId](message).
     */
    @JavascriptInterface
    public void callHandler(String data) {
        // Parsing happens outside the try, so malformed JSON throws back to the JavaScript caller
        // and no error callback is sent.
        JSONObject object = JSON.parseObject(data);

        final String method = object.getString("method");
        final String callbackId = object.getString("callbackId");
        final String errorbackId = object.getString("errorbackId");

        try {
            onJsHandler(method, object, new JsHandlerCallback() {
                @Override
                public void onResponse(String response) {
                    Log.d("kk", "to-----Response: " + response);
                    // A null callbackId means the page wants no answer, so the response is
                    // dropped.
                    if (callbackId != null) {
                        // Hops first to the Handler's thread and then through the fragment's post,
                        // so loadUrl runs on the UI thread whichever thread produced the response.
                        mHadler.post(new Runnable() {
                            @Override
                            public void run() {
                                mBaseFragment.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((WebViewFragment) mBaseFragment).loadUrl("javascript:Bridge.cb[" + toJsString(callbackId) + "](" + toJsString(response) + ");");
                                    }
                                });
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            // Without an errorbackId the failure reaches the page in no form.
            if (errorbackId != null) {
                mBaseFragment.post(new Runnable() {
                    @Override
                    public void run() {
                        ((WebViewFragment) mBaseFragment).loadUrl("javascript:Bridge.cb[" + toJsString(errorbackId) + "](" + toJsString(e.getMessage()) + ");");
                    }
                });
            }
        }
    }

    private static String toJsString(String value) {
        return JSON.toJSONString(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * Dispatches one command. Every JSDispatcher listener sees each command first, even one that
     * later fails. The callback is then saved, and the method name picks a branch. An unknown
     * method throws, and callHandler reports that to the page's error callback.
     */
    protected void onJsHandler(String method, JSONObject data, JsHandlerCallback jsCallback) throws Exception {
        List<JSDispatcher.JSDispatcherListener> dispatcherListeners = JSDispatcher.getInstance().getJSDispatcherListeners();
        for (JSDispatcher.JSDispatcherListener dispatcherListener : dispatcherListeners) {
            dispatcherListener.onJSDispatch(method, data);
        }

        Log.d("xgw2", "method:" + method);

        // Saved before dispatch, so the branch reached below, or any later caller, can answer
        // through responseCallBack.
        saveCallBack(jsCallback);

        if ("showCloudFileShare".equals(method)) {
            // shareId may arrive as a number or a string, since both pass through String.valueOf.
            // A missing key becomes "null", and Long.valueOf then throws NumberFormatException,
            // which goes back to the page as an error.
            Object obj = data.get("shareId");
            Long id = Long.valueOf(String.valueOf(obj));
            getCloudFileShareInfo(id);
        } else if ("operateStructure".equals(method)) {
            startStructureFragment();
        } else if ("operateStructureRole".equals(method)) {
            mBaseFragment.startFragment(new AdminRoleGroupFragment());
        } else if ("openNewPage".equals(method)) {
            openNewPager(data);
        } else if ("openNewPageAndControl".equals(method)) {
            openNewPageAndControl(data);
        } else if ("selectPictures".equals(method)) {
            showSelectPicturesOrFileDialog();
        } else if ("setRefreshAble".equals(method)) {
            String refreshAble = data.getString("refreshAble");
            setRefreshAble(refreshAble);
        } else if ("playAudio".equals(method)) {
            String url = data.getString("url");
            playAudio(url);
        } else if ("showImage".equals(method)) {
            String url = data.getString("url");
            String currentUrl = data.getString("currentUrl");
            showImage(url, currentUrl);
        } else if ("playVideo".equals(method)) {
            String videoPath = data.getString("videoPath");
            playVideo(videoPath);
        } else if ("showPdf".equals(method)) {
            String pdfUrl = data.getString("pdfUrl");
            showPdf(pdfUrl);
        } else if ("setShareAble".equals(method)) {
            String shareAble = data.getString("shareAble");
            setShareAble(shareAble);
        } else if ("selectUser".equals(method)) {
            String user = data.getString("user");
            enterUserInfo(user);
        } else if ("selectGroup".equals(method)) {
            String chatGroup = data.getString("group");
            enterChatGroup(chatGroup);
        } else if ("closeSearch".equals(method)) {
            closeSearch();
        } else if ("finishForRefresh".equals(method)) {
            // getIntValue gives 0 for a missing layer, so such commands fall through to the
            // single-page finishForRefresh.
            int layer = data.getIntValue("layer");
            if (layer > 1) {
                // Walks the fragment list from the top. While layer is positive, each fragment
                // whose class name contains JSInterface gets a back press and uses up one layer;
                // anonymous fragments declared in this class have such names, e.g. JSInterface$5.
                // The first other fragment stops the closing. After that, later matching
                // fragments, or those whose name holds WebViewFragment, are reloaded. Example:
                // layer 2 over [WebViewFragment, JSInterface$3, JSInterface$5] closes the top two
                // and reloads the WebViewFragment.
                List<Fragment> fragments = mBaseFragment.getFragmentManager().getFragments();
                for (int i = fragments.size() - 1; i > -1; i--) {
                    if (layer > 0) {
                        if (fragments.get(i).getClass().getName().contains("JSInterface")) {
                            fragments.get(i).getActivity().onBackPressed();
                            layer--;
                        } else {
                            layer = 0;
                        }
                    } else {
                        if (fragments.get(i).getClass().getName().contains("JSInterface") || fragments.get(i).getClass().getName().contains("WebViewFragment")) {
                            WebViewFragment mwf = (WebViewFragment) fragments.get(i);
                            mwf.reload();
                        }
                    }
                }
            } else {
                finishForRefresh();
            }
        } else if ("finishForExecute".equals(method)) {
            String cmd = data.getString("cmd");
            finishForExecute(cmd);
        } else if ("finish".equals(method)) {
            // Same closing walk as finishForRefresh but without the reload pass. A layer of 0 or
            // 1, or none at all, closes only this page.
            int layer = data.getIntValue("layer");
            if (layer > 1) {
                List<Fragment> fragments = mBaseFragment.getFragmentManager().getFragments();
                for (int i = fragments.size() - 1; i > -1; i--) {
                    if (layer > 0) {
                        if (fragments.get(i).getClass().getName().contains("JSInterface")) {
                            fragments.get(i).getActivity().onBackPressed();
                            layer--;
                        } else {
                            layer = 0;
                        }
                    }
                }
            } else {
                finish();
            }
        } else if ("isLocationServiceOpened".equals(method)) {
            locationService();
        } else if ("setBackAsk".equals(method)) { //web控制app原生界面的退出
            // getBoolean returns a boxed value, which is null when ask is missing, and it is
            // passed on unchanged.
            Boolean ask = data.getBoolean("ask");
            String askInfo = data.getString("askInfo");
            setBackAsk(ask, askInfo);
        } else if ("singleChoice".equals(method)) {
            startSingleChoice(data);
        } else if ("shortAnswer".equals(method)) {
            startShortAnswer(data);
        } else if ("trueOrFalse".equals(method)) {
            startJudgeSubject(data);
        } else if ("multipleChoice".equals(method)) {
            startMultipleChoice(data);
        } else if ("useQuestion".equals(method)) {
            // Opens the resource move screen for the given subject ids, with fixed values for the
            // other arguments.
            String subjectIds = data.getString("subjectIds");
            mBaseFragment.startFragment(new KnowledgeRecourseMoveFragment(null, subjectIds, "", "", 1));
        } else if ("singleChoiceInCloud".equals(method)) {
            startSingleChoiceCloud(data);
        } else if ("shortAnswerInCloud".equals(method)) {
            startShortAnswerCloud(data);
        } else if ("trueOrFalseInCloud".equals(method)) {
            startJudgeSubjectCloud(data);
        } else if ("multipleChoiceInCloud".equals(method)) {
            startMultipleChoiceCloud(data);
        } else if ("goBackWeb".equals(method)) {
            goBackWeb(data);
        } else if ("arrangementWork".equals(method)) {
            arrangementWork(data);
        } else if ("callBackSubjectsId".equals(method)) {
            callBackSubjectsId();
        } else if ("pushSubjects".equals(method)) {
            pushSubject(data);
        } else if ("saveFile".equals(method)) {
            saveCloudFile(data);
        } else if ("downLoadFile".equals(method)) {
            downLoadCloudFile(data);
        } else if ("playMP3".equals(method)) {
            playMP3(data);
        } else if ("ringBinding".equals(method)) {
            // Ring binding and watch binding both start the same QR scan.
            saoBindingErWeiMa();
        } else if ("watchBinding".equals(method)) {
            saoBindingErWeiMa();
        } else if ("viewGroupInformation".equals(method)) {
            checkGroupInfo(data);
        } else if ("updateChatGroupName".equals(method)) {
            updateChatGroupName(data);
        } else if ("delChatGroupMember".equals(method)) {
            delChatGroupMember(data);
        } else if ("delGroupPerson".equals(method)) {
            delGroupPerson(data);
        } else if ("addGroupPerson".equals(method)) {
            addGroupPerson(data);
        } else if ("changeOwener".equals(method)) {
            changeOwener(data);
        } else if ("toGroupChat".equals(method)) {
            createChatGroup(data);
        } else if ("uploadClassDemeanor".equals(method)) {
            textUploadPic();
        } else if ("shareCloudFile".equals(method)) {
            showShareDialog(data);
        } else if ("getAbCode".equals(method)) {
            getAbCode(data);
        } else if ("gotoNFCbyKK".equals(method)) {
            gotoNFC(data);
        } else if ("waterDetailMethod".equals(method)) {
            waterDetailMethod(data);
        } else if ("uploadVideo".equals(method)) {
            uploadVideo();
        } else if ("uploadAttechment".equals(method)) {
            uploadAttechment();
        } else if ("startPlayer".equals(method)) {
            // Opens the class-card video activity with the URL and the click flag as intent
            // extras.
            String url = data.getString("url");
            boolean isClick = data.getBoolean("isClick");
            Intent intent = new Intent();
            intent.setClass(mBaseFragment.getActivity(), ClassCardNewPLVideoPlayActivity.class);
            intent.putExtra("videopath", url);
            intent.putExtra("isClick", isClick);
            mBaseFragment.getActivity().startActivity(intent);
        } else if ("closePlayer".equals(method)) {
            // Only broadcasts the closeActivity action; whatever receiver listens for it does the
            // closing.
            Intent intent = new Intent();
            intent.setAction("closeActivity");
            mBaseFragment.getActivity().sendBroadcast(intent);
        } else if ("openNativePage_AntPlate".equals(method)) {
            // Opens the cloud-and-group screen with its title taken from a string resource.
            mBaseFragment.startFragment(new AntCloudAndGroupFragment() {
                @Override
                public String getTitle(Context context) {
                    return context.getResources().getString(R.string.ant_cloud);
                }
            });
        } else if ("openNativePage_OpenClassRoom".equals(method)) {
            startTeachingSelectClassesFragment(data);
        } else if ("openNativePage_OpenLiveBroadcast".equals(method)) {
            startTeachingVideoClass(data);
        } else if ("nativeOpenLocalLiveClass".equals(method)) {
            startNewTeachingVideoClass(data);
        } else if ("openNativePage_OpenCloudClass".equals(method)) {
            startTeacherOpenElearningClassPagerFragment(data);
        } else if ("nativeOpenEclass".equals(method)) {
            startTeacherOpenElearningClassPagerFragment(data);
        } else if ("nativeJoinEclass".equals(method)) {
            // getLong returns boxed values, null when a key is missing, and they are passed
            // straight to the student live class.
            Long vId = data.getLong("vid");
            Long teacherId = data.getLong("teacherId");
            mBaseFragment.startFragment(new ELStudentLiveClassFragment(vId, teacherId));
        } else if ("openNativePage_LessonPlan".equals(method)) {
            startTeachScheduleFragment_my_all_subject(data);
        } else if ("openNativePage_ResourceLibrary".equals(method)) {
            startEnterResouce(data);
        } else if ("openNativePage_TopicLibrary".equals(method)) {
            startenterSubject(data);
        } else if ("openNativePage_Examine".equals(method)) {
            startDiscussFragment(data);
        } else if ("openNativePage_BraceletOutdoorHelper".equals(method)) {
            startTeacherOutdoorShouhuanFragment(data);
        } else if ("openNativePage_FamousTeacherSpace".equals(method)) {
            startSiftTeacherFragment(data);
        } else if ("openNativePage_MicroClassRecord".equals(method)) {
            startKSYRecordScreenFragment(data);
        } else if ("openNativePage_HomeworkAssignment".equals(method)) {
            startPublishedHomeworkListFragment(data);
        } else if ("openNativePage_HomeworkCorrecting".equals(method)) {
            startHomeworkForCorrentFragment(data);
        } else if ("openNativePage_HomeworkStatistics".equals(method)) {
            startHomeworkDoneListFragment(data);
        } else if ("openNativePage_TestPaper".equals(method)) {
            startTeacherZuJuanListFragment(data);
        } else if ("openNativePage_Examination".equals(method)) {
            startExamFragment(data);
        } else if ("openNativePage_EducationalAdministration".equals(method)) {
            startWebViewFragment(data);
        } else if ("adminentrance".equals(method)) {
            Log.d("zgc6", "adminentrance");
            startAdministrators(data);
        } else if ("openNativePage_TheSchoolClassroom_Stu".equals(method)) {
            startTeachingTeacherListFragment(data);
        } else if ("openNativePage_LiveClass_Stu".equals(method)) {
            startStudentVideoClassFragment(data);
        } else if ("openNativePage_AntCloudClass_Stu".equals(method)) {
            startStudentElearningFragment(data);
        } else if ("openNativePage_ClassReview_Stu".equals(method)) {
            startStudentVClassListFragment(data);
        } else if ("openNativePage_LiveReview_Stu".equals(method)) {
            startStudentVideoHuiguFragment(data);
        } else if ("openNativePage_HomeworkToDo_Stu".equals(method)) {
            startStudentHomeworkToDoListFragment(data);
        } else if ("openNativePage_MyTestPaper_Stu".equals(method)) {
            startStudentExamStudentFragment(data);
        } else if ("openNativePage_HomeworkStatistics_Stu".equals(method)) {
            startStudentHomeworkDoneListFragment(data);
        } else if ("openNativePage_DoExercises_Stu".equals(method)) {
            startStudentWanzhuanPageFragment(data);
        } else if ("openNativePage_ResourceLibrary_Stu".equals(method)) {
            startStudentKnowledgeFragment(data);
        } else if ("openNativePage_FamousTeacherSpace_Stu".equals(method)) {
            startStudentSiftTeacherFragment(data);
        } else if ("openNativePage_QuestionnaireSurvey_Stu".equals(method)) {
            startStudentDiscussFragment(data);
        } else if ("openNativePage_AdmissionStatistics_Stu".equals(method)) {
            startStudentWebViewFragment(data);
        } else if ("openNativePage_Errorbook".equals(method)) {
            startTeacherErrorBookFragment(data);
        } else if ("openNativePage_Errorbook_Stu".equals(method)) {
            startStudentErrorBookFragment(data);
        } else if ("toTakePhoto".equals(method)) {
            // toTakePhoto and moreSelectedImage start the same picker: at most one image, with the
            // takephoto extra, under REQUEST_CODE_TAKEPHOTO.
            Intent intent = new Intent(mBaseFragment.getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            intent.putExtra("takephoto", "takephoto");
            mBaseFragment.startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        } else if ("moreSelectedImage".equals(method)) {
            Intent intent = new Intent(mBaseFragment.getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            intent.putExtra("takephoto", "takephoto");
            mBaseFragment.startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        } else if ("showPhoto".equals(method)) {
            showPhoto(data);
        } else if ("local_class_open_zhaitan".equals(method)) {
            String vid = data.getString("vid");
            Log.d("zgc8method", "method:" + vid);
            // The booth screen opens only for a non-empty vid; otherwise the command ends without
            // action.
            if (!TextUtil.isEmpty(vid)) {
                mBaseFragment.startFragment(new ClassScancodePhysicalBoothFragment(vid));
            }
        } else if ("hideActionBar".equals(method)) {
            // Views may change only on the UI thread, hence runOnUiThread. requestLayout lets the
            // content re-measure once the bar is gone; showActionBar reverses each step.
            mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.getInstance().setSystemUIVisible(false);
                    mBaseFragment.getActionBar().setVisibility(View.GONE);
                    mBaseFragment.content.requestLayout();
                }
            });

        } else if ("showActionBar".equals(method)) {
            mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.getInstance().setSystemUIVisible(true);
                    mBaseFragment.getActionBar().setVisibility(View.VISIBLE);
                    mBaseFragment.content.requestLayout();
                }
            });
        } else if ("openNativePage_ARTextbook".equals(method)) {
            startARVideoFragment(data);
        } else if ("openNativePage_KnowledgePoints".equals(method)) {
            startKnowledgePointMaintenanceFragment(data);
        } else if ("startWorkEdit".equals(method)) {
            mBaseFragment.showWorkEditNoteDialog();
        } else if ("openNewKeyboard".equals(method)) {
            String value = data.getString("value");
            if (mBaseFragment instanceof WebViewFragment) {
                ((WebViewFragment) mBaseFragment).showKeyboard();
            }
        } else if ("openNativePage_application_mall".equals(method)) {
            mBaseFragment.startFragment(new AppShopDownloadFragment());
        } else {
            // Reached for any method not listed above; callHandler turns this into an error
            // callback that carries the message.
            throw new Exception("没有找到" + method + "处理逻辑！");
        }
    }

    /**
     * Opens the file chooser limited to PDF and office documents under request code 1. uploadVideo
     * and the file option of showPopupWindow use the same code, so the code alone does not tell
     * these requests apart.
     */
    private void uploadAttechment() {
        Intent intent = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
        intent.putExtra("key_publish", 200);
        intent.putExtra("chooseFileName", "上传");
        intent.putExtra("isHasPhoto", false);
        intent.putExtra("file_filter", "pdf,doc,docx,ppt,pptx,xls,xlsx");
        mBaseFragment.startActivityForResult(intent, 1);
    }

    /**
     * Same chooser as uploadAttechment, with a video extension filter.
     */
    private void uploadVideo() {
        Intent intent = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
        intent.putExtra("key_publish", 200);
        intent.putExtra("chooseFileName", "上传");
        intent.putExtra("isHasPhoto", false);
        intent.putExtra("file_filter", "mp4,f4v,3gp");
        mBaseFragment.startActivityForResult(intent, 1);
    }

    /**
     * Opens the homework screen with the id and tId read from the command.
     */
    private void waterDetailMethod(JSONObject data) {
        String id = data.getString("id");
        String tid = data.getString("tId");
        mBaseFragment.startFragment(new TopicVagueDoHomeWorkFragment(id, tid));
    }

    /**
     * Empty here: the command returns normally, so neither the success nor the error callback
     * reaches the page.
     */
    public void getAbCode(JSONObject data) {
    }

    /**
     * Empty as well, with the same silent result for gotoNFCbyKK commands.
     */
    public void gotoNFC(JSONObject data) {
    }

    /**
     * Shares cloud files through WebService, then builds a link from the returned share id and the
     * user's colUid. For example, share id 42 and user 7 give
     * MOBILE_SHARE_URL?shareId=42&userId=7. Sharing to friends opens a contact picker and then a
     * message screen; sharing to a topic opens the topic send screen.
     */
    private void shareCloudFile(final boolean isShareToTopic, final JSONObject jsonObject) {
        String ids = jsonObject.getString("ids");
        final String name = jsonObject.getString("name");
        WebService.getInsance(mBaseFragment.getActivity()).
                share(new ObjectRequest<Integer, QXResponse<Integer>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        mBaseFragment.showLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        mBaseFragment.dismissLoadingDialog();
                        ToastUtils.getInstance(mBaseFragment.getActivity()).show(error.getMessage());
                    }

                    @Override
                    public void onResponse(QXResponse<Integer> response) {
                        super.onResponse(response);
                        mBaseFragment.dismissLoadingDialog();
                        final String url = App.MOBILE_SHARE_URL + "?shareId=" + String.valueOf(response.getResult()) + "&userId="
                                + App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid();
                        if (!isShareToTopic) {
                            // The picker reports its choice through finishForResult. The users
                            // list from that bundle goes to the message screen together with the
                            // name and the link.
                            SelectContactsFragment selectUsersFragment = new SelectContactsFragment(0) {
                                @Override
                                protected void finishForResult(Bundle bundle) {
                                    super.finishForResult(bundle);
                                    List<ShareUser> users = (List<ShareUser>) bundle.getSerializable("shareUsers");
                                    startFragment(new NewMessageSendFragment(null, name, url, users));
                                }
                            };
                            mBaseFragment.startFragment(selectUsersFragment);
                        } else {
                            mBaseFragment.startFragment(new TopicSendFragment(null, name, url));
                        }
                    }
                }, App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid() + "", ids);
    }

    /**
     * Shows the two-option share dialog. The dialog object is created once and reused, but its
     * view is inflated anew on each call, so the listeners always capture the current data.
     */
    private void showShareDialog(final JSONObject data) {
        View dialogView = LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (shareCloudFileDialog == null) {
            shareCloudFileDialog = new AlertDialog.Builder(mBaseFragment.getActivity()).create();
        }
        WindowManager.LayoutParams l;
        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        shuoshuo.setText(mBaseFragment.getResources().getString(R.string.share_with_friends));
        shuoshuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCloudFileDialog.dismiss();
                shareCloudFile(false, data);
            }
        });
        TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
        huati.setText(mBaseFragment.getResources().getString(R.string.share_to_the_nest));
        huati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCloudFileDialog.dismiss();
                shareCloudFile(true, data);
            }
        });
        // Shown before setContentView, because an AlertDialog installs its own layout when it is
        // first created, which would replace a view set earlier.
        shareCloudFileDialog.show();
        Window window = shareCloudFileDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        l = window.getAttributes();
        // When the soft-input flag is absent, it is added on a copy of the attributes; the flag is
        // OR-ed in again below in either case.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        // On phones the width is 10/13 of the fragment view. Multiplying before dividing keeps
        // integer math from reducing 10/13 to 0. A 1040-pixel view gives 800, the same as the
        // fixed tablet width.
        if (!App.isTablet(InnerAPI.context)) {
            l.width = mBaseFragment.getView().getWidth() * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        shareCloudFileDialog.setContentView(dialogView);
    }

    /**
     * Empty here, like the other group hooks down to checkGroupInfo: each such command completes
     * with no action and no reply.
     */
    public void changeOwener(JSONObject data) {
    }

    public void addGroupPerson(JSONObject data) {
    }

    public void delGroupPerson(JSONObject data) {
    }

    public void delChatGroupMember(JSONObject data) {
    }

    public void updateChatGroupName(JSONObject data) {
    }

    public void checkGroupInfo(JSONObject data) {
    }

    /**
     * Creates a group chat starting from one user. After the contact picker returns, it gathers up
     * to four avatars joined by '#' and unique member ids joined by ','. It then creates the group
     * through WebService and opens its chat.
     */
    private void createChatGroup(JSONObject data) {
        String toUserString = (String) data.get("toUserObj");
        final Users toUser = JSON.parseObject(toUserString, Users.class);
        if (toUser != null) {
            mBaseFragment.startFragment(new SelectContactsFragment(1) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
                    // Avatars start with the logged-in user's, while ids start with the target
                    // user. The creator's colUid is sent as a separate argument.
                    String avatars = App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getAvatar() + "#";
                    String ids = "";
                    if (toUser.getAvatar() != null) {
                        avatars = avatars + toUser.getAvatar() + "#";
                    }
                    ids = ids + toUser.getColUid() + ",";
                    // If nothing was picked, no group is created.
                    if (shareUsers == null || shareUsers.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < shareUsers.size(); i++) {
                        // Only entries of type 0 are taken as users to add.
                        if (shareUsers.get(i).getType() == 0) {
                            // An avatar is added only while fewer than four are held. With both
                            // the creator and the target present, at most two picked users'
                            // avatars join.
                            if (avatars.split("#").length < 4) {
                                if (!avatars.contains(shareUsers.get(i).getUser().getAvatar())) {
                                    avatars = avatars + shareUsers.get(i).getUser().getAvatar() + "#";
                                }
                            }
                            // Wrapping both sides in commas prevents substring hits. With ids
                            // "5,15,", the check for 5 looks for ",5," in ",5,15," and finds it,
                            // while the check for 1 looks for ",1," and does not.
                            if (!("," + ids).contains("," + shareUsers.get(i).getUser().getColUid() + ","))
                                ids = ids + shareUsers.get(i).getUser().getColUid() + ",";
                        }
                    }
                    if ("".equals(ids) || !ids.endsWith(",")) {
                        return;
                    }
                    // Trailing separators are dropped, e.g. "5,15," becomes "5,15".
                    if (ids.endsWith(",")) {
                        ids = ids.substring(0, ids.lastIndexOf(","));
                    }
                    if (avatars.endsWith("#")) {
                        avatars = avatars.substring(0, avatars.lastIndexOf("#"));
                    }
                    WebService.getInsance(mBaseFragment.getActivity()).createChatGroup(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {

                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            mBaseFragment.showLoadingDialog();
                        }

                        @Override
                        public void onResponse(QXResponse<ChatGroup> response) {
                            super.onResponse(response);
                            mBaseFragment.dismissLoadingDialog();
                            // A null result opens nothing and leaves the current screens in place.
                            if (response.getResult() != null) {
                                mBaseFragment.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBaseFragment.startFragment(new UserChatFragment(response.getResult()));
                                    }
                                });
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("isFinish", true);
                                mBaseFragment.finishBundle(bundle1);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            mBaseFragment.dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(error.getMessage());
                        }
                    }, "群聊", avatars, App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid() + "", ids);
                }
            });
        }
    }

    /**
     * Starts the QR scanner under request code 55.
     */
    private void saoBindingErWeiMa() {
        Intent intent = new Intent(mBaseFragment.getActivity(), CaptureActivity.class);
        mBaseFragment.startActivityForResult(intent, 55);
    }

    private void showSelectPicturesOrFileDialog() {
        showPopupWindow();
    }

    /**
     * 显示选择图片或文件的对话框
     */
    private void showPopupWindow() {
        // Reuses the dialog field across calls and inflates a fresh view each time. The voice
        // homework row is hidden, and the two options are relabelled for picture and file.
        View dialogView = LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mBaseFragment.getActivity()).create();
        }
        WindowManager.LayoutParams l;
        WindowManager wm = mBaseFragment.getActivity().getWindowManager();
        // Width here comes from the default display, not from the fragment view as in
        // showShareDialog.
        int width = wm.getDefaultDisplay().getWidth();
        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        View voice_homework_view = dialogView.findViewById(R.id.voice_homework_view);
        TextView publish_voice_homework = (TextView) dialogView.findViewById(R.id.publish_voice_homework);
        voice_homework_view.setVisibility(View.GONE);
        publish_voice_homework.setVisibility(View.GONE);
        shuoshuo.setText("图片");
        // The picture option allows up to nine images through textUploadPic.
        shuoshuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                textUploadPic();
            }
        });
        TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
        huati.setText("文件");
        // The file option works like uploadAttechment, but its filter also allows txt.
        huati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mBaseFragment.getActivity(), FileChooseActivity.class);
                intent.putExtra("key_publish", 200);
                intent.putExtra("chooseFileName", "上传");
                intent.putExtra("isHasPhoto", false);
                intent.putExtra("file_filter", "pdf,doc,docx,ppt,pptx,xls,xlsx,txt");
                mBaseFragment.startActivityForResult(intent, 1);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        l = window.getAttributes();
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!App.isTablet(mBaseFragment.getActivity())) {
            l.width = width * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialog.setContentView(dialogView);
    }

    /**
     * Opens the audio screen with the URL and a fixed title string.
     */
    private void playMP3(JSONObject data) {
        String url = data.getString("url");
        mBaseFragment.startFragment(new AudioBroseFragment(url, "播放音频"));
    }


    /**
     * cloudFile is a JSON string nested inside the command, so it is parsed separately into a
     * CloudFile.
     */
    private void downLoadCloudFile(JSONObject data) {
        String cloudFile = data.getString("cloudFile");
        CloudFile cloudFiles = JSONObject.parseObject(cloudFile, CloudFile.class);
        downLoad(cloudFiles);
    }

    /**
     * Builds one download task for the cloud file. The task gets a random UUID as its id, the
     * current time as yyyy-MM-dd HH:mm:ss, and the logged-in user as host. It then opens the task
     * list with that task after 200 ms through the Handler.
     */
    public void downLoad(final CloudFile value) {
        final List<TransferFile> transferFiles = new ArrayList<TransferFile>();
        DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
        // Path and name both come from FileUtils, given the would-be path in the save folder plus
        // the plain file name.
        downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + value.getName()));
        downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + value.getName(), value.getName()));
        downloadTransferFile.setUrl(value.getPath());
        downloadTransferFile.setHostId(App.getInstance(mBaseFragment.getActivity()).getLoginUsers().getColUid());
        downloadTransferFile.setTaskId(UUID.randomUUID() + "");
        downloadTransferFile.setCloudFileId(value.getId() + "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(new Date());
        downloadTransferFile.setCreateTime(time);
        downloadTransferFile.setLength(value.getLength());
        transferFiles.add(downloadTransferFile);

        if (transferFiles.size() != 0) {
            mHadler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBaseFragment.startFragment(new TaskListFragment(transferFiles, false) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return "任务列表";
                        }
                    });
                }
            }, 200);
        }
    }

    /**
     * Opens CloudMoveFragment in mode 3 with the shared file's id and share id.
     */
    private void saveCloudFile(JSONObject data) {
        String cloudFileId = data.getString("id");
        String shareId = data.getString("shareId");
        mBaseFragment.startFragment(new CloudMoveFragment(null, shareId, cloudFileId, 3, null));
    }

    /**
     * Opens url in a child WebViewFragment tied to this host. finishForRefresh closes the child
     * and auto-refreshes the host. finishForExecute closes it and runs cmd in the host, so cmd
     * reload() becomes javascript:reload(). refreshable mirrors the host and is true for non-web
     * hosts. Action-bar visibility is read once, from isNewPageHasActionbar.
     */
    protected void openNewPager(JSONObject data) {
        String url = data.getString("url");
        final boolean newPageHasActionbar = isNewPageHasActionbar();
        Log.d("xgw3", "openNewPager:" + newPageHasActionbar);
        mBaseFragment.startFragment(new WebViewFragment(url) {
            @Override
            protected boolean hasActionBar() {
                return newPageHasActionbar;
            }

            @Override
            public void finishForRefresh() {
                finish();
                if (mBaseFragment instanceof WebViewFragment) {
                    ((WebViewFragment) mBaseFragment).autoRefresh();
                }
            }

            @Override
            public boolean refreshable() {
                if (mBaseFragment instanceof WebViewFragment) {
                    return ((WebViewFragment) mBaseFragment).refreshable();
                } else {
                    return true;
                }
            }

            @Override
            public void finishForExecute(final String cmd) {
                finish();
                if (mBaseFragment instanceof WebViewFragment) {
                    ((WebViewFragment) mBaseFragment).loadUrl("javascript:" + cmd);
                }
            }
        });
    }

    /**
     * Same as openNewPager, except that the child is built with the extra true flag.
     */
    protected void openNewPageAndControl(JSONObject data) {
        String url = data.getString("url");
        final boolean newPageHasActionbar = isNewPageHasActionbar();
        Log.d("xgw3", "openNewPager:" + newPageHasActionbar);
        mBaseFragment.startFragment(new WebViewFragment(url, true) {
            @Override
            protected boolean hasActionBar() {
                return newPageHasActionbar;
            }

            @Override
            public void finishForRefresh() {
                finish();
                if (mBaseFragment instanceof WebViewFragment) {
                    ((WebViewFragment) mBaseFragment).autoRefresh();
                }
            }

            @Override
            public boolean refreshable() {
                if (mBaseFragment instanceof WebViewFragment) {
                    return ((WebViewFragment) mBaseFragment).refreshable();
                } else {
                    return true;
                }
            }

            @Override
            public void finishForExecute(final String cmd) {
                finish();
                if (mBaseFragment instanceof WebViewFragment) {
                    ((WebViewFragment) mBaseFragment).loadUrl("javascript:" + cmd);
                }
            }
        });
    }

    /**
     * Always true here. It is public and non-final, so a subclass can choose the action-bar
     * setting for pages opened by openNewPager and openNewPageAndControl.
     */
    public boolean isNewPageHasActionbar() {
        return true;
    }

    /**
     * Empty in this class, as are the exercise and native-page hooks that follow unless a body is
     * shown. Their commands finish with no action and no reply unless a subclass overrides them.
     */
    protected void pushSubject(JSONObject data) {
    }

    protected void callBackSubjectsId() {
    }

    protected void arrangementWork(JSONObject data) {
    }

    protected void goBackWeb(JSONObject data) {
    }


    protected void startMultipleChoice(JSONObject data) {
    }

    protected void startJudgeSubject(JSONObject data) {
    }

    protected void startShortAnswer(JSONObject data) {
    }

    protected void startSingleChoice(JSONObject data) {
    }

    protected void startSingleChoiceCloud(JSONObject data) {
    }


    protected void startMultipleChoiceCloud(JSONObject data) {
    }

    protected void startJudgeSubjectCloud(JSONObject data) {
    }

    protected void startShortAnswerCloud(JSONObject data) {
    }

    protected void startTeachingSelectClassesFragment(JSONObject data) {
    }

    protected void startNewTeachingVideoClass(JSONObject data) {

    }

    protected void startTeachingVideoClass(JSONObject data) {
    }

    protected void startTeacherOpenElearningClassPagerFragment(JSONObject data) {

    }

    protected void startTeachScheduleFragment_my_all_subject(JSONObject data) {

    }

    /**
     * Opens the resource tab fragment; data is not read.
     */
    protected void startEnterResouce(JSONObject data) {
        mBaseFragment.startFragment(new IndexTabHostFragment.ResourceFragment());
    }

    protected void startenterSubject(JSONObject data) {
    }

    protected void startDiscussFragment(JSONObject data) {
    }

    protected void startTeacherOutdoorShouhuanFragment(JSONObject data) {
    }

    protected void startSiftTeacherFragment(JSONObject data) {
    }

    /**
     * Starts the recording service rather than a fragment. It passes start=true, stop from data
     * (false when missing, since getBooleanValue gives false), and mid.
     */
    protected void startKSYRecordScreenFragment(JSONObject data) {
        mBaseFragment.getActivity().startService(new Intent(mBaseFragment.getActivity(), ClassRecordScreenService.class)
                .putExtra("start", true).putExtra("stop", data.getBooleanValue("stop")).putExtra("mid", data.getString("mid")));
    }

    protected void startPublishedHomeworkListFragment(JSONObject data) {
    }

    protected void startHomeworkForCorrentFragment(JSONObject data) {
    }

    protected void startHomeworkDoneListFragment(JSONObject data) {
    }

    /**
     * Opens the test paper list; data is not read.
     */
    protected void startTeacherZuJuanListFragment(JSONObject data) {
        mBaseFragment.startFragment(new TeacherZuJuanListFragment());
    }

    protected void startExamFragment(JSONObject data) {
    }

    protected void startWebViewFragment(JSONObject data) {
    }

    protected void startAdministrators(JSONObject data) {
    }

    protected void startTeacherErrorBookFragment(JSONObject data) {

    }

    protected void startVideoWebFragment(JSONObject data) {

    }

    protected void startARVideoFragment(JSONObject data) {

    }

    protected void startKnowledgePointMaintenanceFragment(JSONObject data) {

    }

    protected void startTeachingTeacherListFragment(JSONObject data) {

    }

    protected void startStudentVideoClassFragment(JSONObject data) {

    }

    protected void startStudentElearningFragment(JSONObject data) {

    }

    protected void startStudentVClassListFragment(JSONObject data) {

    }

    protected void startStudentVideoHuiguFragment(JSONObject data) {

    }

    protected void startStudentHomeworkToDoListFragment(JSONObject data) {

    }

    protected void startStudentExamStudentFragment(JSONObject data) {

    }

    protected void startStudentHomeworkDoneListFragment(JSONObject data) {

    }

    protected void startStudentWanzhuanPageFragment(JSONObject data) {
    }

    protected void startStudentKnowledgeFragment(JSONObject data) {
    }

    protected void startStudentSiftTeacherFragment(JSONObject data) {
    }

    protected void startStudentDiscussFragment(JSONObject data) {
    }

    protected void startStudentWebViewFragment(JSONObject data) {
    }

    protected void startStudentErrorBookFragment(JSONObject data) {
    }

    /**
     * Passes the ask flag and the prompt to WebViewFragment hosts only.
     */
    private void setBackAsk(Boolean ask, String askInfo) {
        if (mBaseFragment instanceof WebViewFragment) {
            ((WebViewFragment) mBaseFragment).setBackAskWeb(ask, askInfo);
        }
    }

    /**
     * 开启定位
     */
    private void locationService() {
        if (mBaseFragment instanceof WebViewFragment) {
            ((WebViewFragment) mBaseFragment).locationForWeb();
        }
    }

    /**
     * Closing the search page simply finishes the host fragment.
     */
    private void closeSearch() {
        mBaseFragment.finish();
    }

    /**
     * Fetches the logged-in user's structure with the argument "-1". If the result is non-null, it
     * opens the school framework with that result as both arguments. Errors only show a toast.
     */
    private void startStructureFragment() {
        WebService webService = WebService.getInsance(App.getContext());
        webService.getStructureById(new ObjectRequest<Structure, QXResponse<Structure>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ToastUtils.getInstance(App.getContext()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<Structure> response) {
                super.onResponse(response);
                if (response.getResult() != null) {
                    mBaseFragment.startFragment(new SchoolFrameworkFragment(response.getResult(), response.getResult(), true));
                }
            }
        }, App.getInstance(App.getContext()).getLoginUsers().getColUid() + "", "-1");
    }

    /**
     * Opens the multi-picker for up to nine images under request code 31.
     */
    private void textUploadPic() {
        Intent intent = new Intent(mBaseFragment.getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", 9);
        mBaseFragment.startActivityForResult(intent, 31);
    }

    /**
     * Opens the share details for the id as a string, with an empty second argument and a fixed
     * title.
     */
    private void getCloudFileShareInfo(long id) {
        if (mBaseFragment != null) {
            mBaseFragment.startFragment(new CheckShareCloudFragment(id + "", "") {
                @Override
                public String getTitle(Context context) {
                    return "文件详情";
                }
            });
        }
    }

    /**
     * Users whose colUtype is TEAC go to the teacher space; every other type, including null, goes
     * to the student space. A null parse result opens nothing.
     */
    private void enterUserInfo(String user) {
        Users users = JSONObject.parseObject(user, Users.class);
        if (users != null) {
            String colUtype = users.getColUtype();
            if ("TEAC".equals(colUtype)) {
                mBaseFragment.startFragment(new MySelfSpaceFragment(users));
            } else {
                mBaseFragment.startFragment(new StudentSelfSpaceFragment(users));
            }
        }
    }

    /**
     * A null parse result opens nothing; otherwise the chat opens for the parsed group.
     */
    private void enterChatGroup(String chatGroup) {
        ChatGroup group = JSONObject.parseObject(chatGroup, ChatGroup.class);
        if (group != null) {
            mBaseFragment.startFragment(new UserChatFragment(group));
        }
    }

    private void saveCallBack(JsHandlerCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * Answers the latest saved command. Each call sends another Bridge.cb call when that command
     * had a callbackId, and nothing happens before any command has arrived.
     */
    public void responseCallBack(String response) {
        if (jsCallback != null) {
            jsCallback.onResponse(response);
        }
    }

    /**
     * photos is split on commas only when it holds a comma; otherwise the list holds just
     * currentPhoto, whatever photos says. Example: photos "a.jpg,b.jpg" gives [a.jpg, b.jpg],
     * while photos "a.jpg" with currentPhoto "b.jpg" gives [b.jpg].
     */
    private void showPhoto(JSONObject data) {
        String photos = data.getString("photos");
        String currentPhoto = data.getString("currentPhoto");
        ArrayList<String> photoList = new ArrayList<String>();

        if (photos.contains(",")) {
            String[] split = photos.split(",");
            for (int i = 0; i < split.length; i++) {
                photoList.add(split[i]);
            }
        } else {
            photoList.add(currentPhoto);
        }
        mBaseFragment.startFragment(new NotesPhotoFragment(photoList, currentPhoto));
    }

    /**
     * Receives a response string each time a handler answers. callHandler's implementation
     * forwards it to the page under the command's callbackId.
     */
    public static interface JsHandlerCallback {
        public void onResponse(String response);
    }
}
