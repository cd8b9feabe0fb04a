/*
 * Serves as the common base for the app's support-fragment screens. It builds each screen as a
 * vertical column: an optional action bar sits over a framed content area, and that frame holds
 * the subclass view, a loading overlay and an empty-state view, optionally inside an animated
 * popup shell. Navigation helpers push other BaseFragments onto the activity's manager or a child
 * manager, tagging each with a random UUID and a start type that finish() later uses to pop
 * exactly that back-stack entry. The action bar's add button opens a note-taking and QR-scanning
 * menu. The note flow saves a bitmap, hands it to an image editor, lets the user pick a notes
 * category fetched in onCreate, then uploads the edited image and attaches it to that category.
 */
package com.valdavio.littleant.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.NotesFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Expression;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.EmptyView;
import com.valdavio.littleant.widget.ShadowFrameLayout;
import com.valdavio.littleant.ws.client.BroadCastConnection;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.bean.EmoticonBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.kareluo.imaging.NoteEditActivity;

import rhcad.touchvg.IViewHelper;
import rhcad.touchvg.ViewFactory;

/**
 * The lint suppression covers the rule that fragments need a public no-argument constructor;
 * fragments in this flow are built through argument constructors, as the NotesFragment and
 * NoActionWebViewFragment calls below show.
 */
@SuppressLint("ValidFragment")
public abstract class BaseFragment extends AbstractFragment implements Backable {


    /**
     * Loading overlay inside the content frame, created only when hasLoading() is true; otherwise
     * it stays null, which is why showLoading and dismissLoading test hasLoading() before touching
     * it.
     */
    private View mLoading;
    /**
     * Action bar views are looked up only when hasActionBar() is true; with a borrowed or custom
     * bar they stay null and the title, logo and text setters below quietly do nothing.
     */
    private TextView mTitleView;
    private ImageView mLogoView, mTitleLogo, mRightLogo;
    //在文字和图片左侧 多出的一个图片
    private ImageView mRightLeftLogo;
    /**
     * Frame with id content_container that stacks the subclass view, the loading overlay and the
     * empty view in that drawing order; child content fragments replace into it, and the
     * context-menu note actions capture it as a bitmap.
     */
    protected ShadowFrameLayout mContentContainer;
    /**
     * Start types stamped by the navigation helpers: CONTENT means the fragment was put in a child
     * fragment manager, so finishControl pops it from its parent's child manager; WINDOW means it
     * sits in the activity's manager.
     */
    public final static String TYPE_CONTENT = "CONTENT";
    public final static String TYPE_WINDOW = "WINDOW";
    /**
     * True when onCreateView built a new view tree and false when it returned the retained one, in
     * which case onActivityCreated skips all of its one-time setup.
     */
    protected boolean mFirst = true;
    /**
     * Created in onCreate; post and postDelayed go through it, and onDestroyView drops every
     * pending callback so delayed work does not run after the view is gone.
     */
    protected Handler mHandler;
    private EmptyView mEmptyView;
    private boolean mIsDestroyed = false;
    /**
     * Makes the popup's outside-touch dismissal start at most once even if several finger-up
     * events arrive during the dismiss animation; nothing resets it.
     */
    private boolean isFinish = false;
    /**
     * Holds this fragment's own inflated bar, a bar returned by onCreateActionBar, or the bar
     * borrowed from the BaseFragment hosted at android.R.id.content when neither exists.
     */
    private ViewGroup actionBar;
    /**
     * Popup-mode views: the outer shell returned as the fragment view, the body that holds the
     * content column and runs the show and dismiss animations, the touch area outside the body,
     * and the dim layer faded behind it.
     */
    private ViewGroup popContainer, popContent;
    private View popTranspent, pop_alpha;
    private View mLogoContainer;
    private TextView mRightText;
    protected IViewHelper mHelper = ViewFactory.createHelper();
    private TextView mLeftText;

    /**
     * Both are set by the helper that pushes this fragment; uuid doubles as the back-stack entry
     * name, so popping that name inclusively removes this fragment together with everything
     * stacked above it.
     */
    private String uuid, type;
    /**
     * Holds the helper behind the most recent prompt dialog; every showPromptDialog and
     * showEditPromptDialog call replaces it with a new one.
     */
    private ExDialogUtils exDialogUtils;
    /**
     * Shared by showNoteDialog and showWorkEditNoteDialog: built once and reused, with a freshly
     * inflated layout set as its content on every show.
     */
    private AlertDialog dialog;
    /**
     * Category picker dialog, built once and reused by showNotesesDialog; the item listener and
     * the cancel button both dismiss this same instance.
     */
    private AlertDialog dialogot;
    //笔记
    public static int REQ_IMAGE_EDIT = 8009;
    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    /**
     * Path of the edited image, assigned only on a RESULT_OK editor return and never cleared, so
     * after the first success every later 8009 result opens the category dialog with the last
     * stored path.
     */
    private String path;
    /**
     * Root column built in onCreateView and kept across view recreation; while it is non-null,
     * later onCreateView calls return this same tree unless recreateView() returns true.
     */
    public LinearLayout content;
    /**
     * Adapter of the category dialog currently on screen; showNotesesDialog replaces it on each
     * opening, and showEditDialog and the item listener both read it.
     */
    private EXBaseAdapter<Notes> mNotesAdapter;
    private CameraReceiver cameraReceiver;
    /**
     * Set when the upload request starts and cleared in the failure, attach-success and
     * attach-error callbacks; savePictureNotes returns at once while it is true, so a second
     * upload is not started alongside the first.
     */
    private boolean pushing = false;
    public ViewGroup getActionBar() {
        return actionBar;
    }

    public void setActionBar(ViewGroup actionBar) {
        this.actionBar = actionBar;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * Creates the handler, registers the camera receiver and, when a user is logged in, requests
     * that user's notes categories so the category dialog already has data when the editor
     * returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        cameraReceiver =  new CameraReceiver();
            // Registered on the host activity for the action "isCamera"; onDestroy unregisters it,
            // so every create is paired with exactly one unregister.
            getActivity().registerReceiver(cameraReceiver, new IntentFilter("isCamera"));
        Log.d("ClassName", "className:" + BaseFragment.this.getClass().getSimpleName());
        if (App.getInstance(getActivity()).getLoginUsers()!=null ){
            // The request sends the user id as a string and the argument "1"; the reply replaces
            // mNoteses wholesale rather than merging into it.
            WebService.getInsance(getActivity()).getNotesByUser(new ObjectRequest<Notes, QXResponse<List<Notes>>>() {
                @Override
                public void onResponse(QXResponse<List<Notes>> response) {
                    mNoteses = response.getResult();
                    // An empty or null reply becomes a one-item list holding a locally built
                    // default category titled from resources, owned by the current user and
                    // stamped with the current time, but given no id, so the picker never opens
                    // empty.
                    if (mNoteses==null|| mNoteses.size()==0) {
                        if (mNoteses == null) {
                            mNoteses = new ArrayList<Notes>();
                        }
                        Notes notes = new Notes();
                        notes.setTitle(ResUtils.getString(R.string.default_classification));
                        notes.setUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());
                        notes.setCreateTime(new Timestamp(System.currentTimeMillis()));
                        mNoteses.add(notes);
                    }
                }
            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", "1");
        }

    }
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
    public String getStartType() {
        return type;
    }

    public void setStartType(String type) {
        this.type = type;
    }

    /**
     * Subclasses return false to keep the add button and its notes and scan menu off their action
     * bar.
     */
    protected boolean hasCreateNotes() {
        return true;
    }

    /**
     * Launches another installed app by package name: the package lookup comes first, so an
     * unknown name throws NameNotFoundException, which is only logged. Then the first activity
     * answering ACTION_MAIN inside that package is started by explicit component; a package with
     * no such activity starts nothing.
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    protected void runApp(String packageName) {
        if (getActivity() == null) return;
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0);

            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = getActivity().getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);

            // Only the first match is used; when a package exposes several main activities, which
            // one starts follows the order the package manager returns.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();

            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName1, className);

                intent.setComponent(cn);
                startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * When true, both the root column and the content frame are painted transparent instead of
     * main_bg_color, letting whatever lies beneath show through.
     */
    protected boolean isTransparent() {
        return false;
    }

    /**
     * Turns true in onDestroy and stays true; asynchronous callbacks can check it before touching
     * this fragment's views.
     */
    protected boolean isDestroyed() {
        return mIsDestroyed;
    }
    /**
     * Returning true switches on popup behaviour throughout: onCreateView wraps the column in the
     * popup shell, startFragment adds instead of replacing, back() finishes this fragment, and
     * finish() plays the dismiss animation first.
     */
    protected boolean isPopupMode() {
        return false;
    }

    /**
     * Final so the setup order cannot change: placeholder title, back logo, empty-view texts, real
     * title, notes button, then the subclass hook onActivityPrepared, then the popup entrance
     * animation. Everything is skipped when onCreateView reused a retained tree, so the hook runs
     * once per built tree.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFirst) {
            // Placeholder shown until getTitle supplies the real title a few steps below; a
            // subclass whose getTitle keeps returning null ends up with empty title text.
            setTitle("请稍候...");
            // Only an action bar combined with a back logo gets the click listener, which routes
            // the tap through the activity's back handling; without a back logo the logo and left
            // text are hidden, and no bar with a back logo leaves things unchanged.
            if (hasActionBar() && hasBackLogo()) {
                setLogo(R.drawable.icon_back_);
                getLogoContainer().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            } else if (!hasBackLogo()) {
                hideLogo();
            }
            // onCreateEmptyMessage and onCreateEmptyIcon are each called twice, so overrides
            // should return the same value both times; an icon of 0 leaves the empty view's own
            // default icon in place.
            if (null != onCreateEmptyMessage()) {
                mEmptyView.setEmptyMessage(onCreateEmptyMessage());
            }
            if (0 != onCreateEmptyIcon()) {
                mEmptyView.setEmptyIcon(onCreateEmptyIcon());
            }
            if(getActivity()!=null){
                setTitle(getTitle(getActivity()));
                // The add button appears only for a logged-in user whose type is TEAC or STUD; any
                // other user type, or no login, leaves the right logo untouched here.
                if (hasActionBar() && hasCreateNotes() && App.getInstance(getActivity()).getLoginUsers() != null) {
                    String uType = App.getInstance(getActivity()).getLoginUsers().getColUtype();
                    if (uType.equals("TEAC") || uType.equals("STUD")) {
                        setRightLogo(R.drawable.icon_add_white);
                        getRightLogo().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The menu anchors to the right logo. The create-notes item opens
                                // the note source dialog; the scan item starts the QR capture
                                // screen with request code 0, whose answer onActivityResult
                                // recognises by result code 100 rather than by request code.
                                PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
                                menu.inflate(R.menu.menu_public);
                                menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (item.getItemId() == R.id.menu_create_notes) {
                                            showNoteDialog();

                                        } else if (item.getItemId() == R.id.menu_sacn) {
                                            Intent intent = new Intent(getActivity(),
                                                    CaptureActivity.class);

                                            startActivityForResult(intent, 0);
                                        }
                                        return true;
                                    }
                                });
                                menu.show();
                            }
                        });
                    }
                }
                onActivityPrepared(savedInstanceState);
                // Entrance animation: the popup body runs pop_show and, as it starts, the dim
                // layer is painted opaque black and faded through popup_mode_alpha; fillAfter
                // keeps the layer at the animation's final state instead of snapping back to full
                // black.
                if (isPopupMode()) {
                    final Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_show);
                    popContent.startAnimation(popContentAnimation);
                    popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation an) {
                            pop_alpha.setBackgroundColor(0xFF000000);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_mode_alpha);
                            animation.setFillAfter(true);
                            pop_alpha.startAnimation(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Notes categories shared by the fetch in onCreate, the category picker and showEditDialog,
     * which inserts newly created categories at the front.
     */
    private List<Notes> mNoteses;

    /**
     * Writes the bitmap as PNG to /sdcard/Pictures/<bitName>.png and returns that File in every
     * case; callers test exists() to decide whether to go on. A failed createNewFile is ignored
     * because opening the stream creates the file if it can, and when the stream cannot be opened
     * the File comes back unwritten.
     */
    public File saveBitmap(String bitName, Bitmap mBitmap) {
        String fileName = "/sdcard/Pictures/" + bitName + ".png";
        File f = new File(fileName);
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return f;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Offers two note sources: a blank white page or a capture of the current window. Either image
     * is written to the shared whiteBg.png and passed to NoteEditActivity, whose save path is that
     * same file, with REQ_IMAGE_EDIT so the result reaches onActivityResult's 8009 branch. Returns
     * early when the host is gone or dead.
     */
    public void showNoteDialog() {
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        TextView emptyPage = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        emptyPage.setText(ResUtils.getString(R.string.blank_pages_of_notes));
        emptyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The blank page is 700 by 1000 pixels in ARGB_8888, so it holds 700 * 1000 * 4 =
                // 2,800,000 bytes of pixels before PNG compression.
                Bitmap bitmap = Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor("#ffffff"));
                File f = saveBitmap("whiteBg", bitmap);
                if (f.exists()) {
                    Uri uri = Uri.fromFile(f);
                    Intent intent = new Intent(getBaseActivity(), NoteEditActivity.class);
                    intent.putExtra(EXTRA_IMAGE_URI, uri);
                    intent.putExtra(EXTRA_IMAGE_SAVE_PATH, "/sdcard/Pictures/whiteBg.png");
                    startActivityForResult(intent, REQ_IMAGE_EDIT);
                }
            }
        });
        TextView locPage = (TextView) dialogView.findViewById(R.id.publish_huati);
        locPage.setText(ResUtils.getString(R.string.the_current_page_of_notes));
        locPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // screenShot returns null when the activity is missing or every crop attempt
                // fails; the early return keeps that null away from saveBitmap, whose compress
                // call would otherwise dereference it.
                Bitmap bitmap = screenShot(getBaseActivity(), "/sdcard/Pictures/whiteBg.png");
                if (bitmap == null) {
                    return;
                }
                File f = saveBitmap("whiteBg", bitmap);
                if (f.exists()) {
                    Uri uri = Uri.fromFile(f);
                    Intent intent = new Intent(getBaseActivity(), NoteEditActivity.class);
                    intent.putExtra(EXTRA_IMAGE_URI, uri);
                    intent.putExtra(EXTRA_IMAGE_SAVE_PATH, "/sdcard/Pictures/whiteBg.png");
                    startActivityForResult(intent, REQ_IMAGE_EDIT);
                }
            }

        });

        // Sizing is applied after show(). Phones get 10/13 of this fragment's view width, e.g. a
        // 1080-pixel view gives 1080 * 10 / 13 = 830 pixels after integer division; tablets get a
        // fixed 800, and the height wraps the content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        // When the forward-navigation bit is missing, the attributes are copied into a new
        // LayoutParams before editing, so the window's own object is not changed until
        // setAttributes; the bit is OR-ed in once more below either way.
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!App.isTablet(InnerAPI.context)) {

            l.width = getView().getWidth() * 10 / 13;
        } else {

            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        // Content is set last, replacing the AlertDialog's default layout with the layout inflated
        // in this call, so listeners attached above are the ones that respond.
        dialog.setContentView(dialogView);
    }

    /**
     * Only the right logo gets the handwriting menu; the two items it inflates are the ones
     * onContextItemSelected handles.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == getRightLogo()) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_notes_shouxie, menu);
        }

    }

    /**
     * Both items render mContentContainer into a bitmap, save it as <uuid>.jpg in the app save
     * folder under a fresh UUID, and open NotesFragment with that UUID; the second argument is
     * true for menu_baiye and false for menu_dangqianye. Returning false for any other item lets
     * normal menu handling continue.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean tag = false;
        Log.d("xgw2", "--base");
        if (item.getItemId() == R.id.menu_baiye) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), uuid);
            startFragment(new NotesFragment(uuid,true));
            tag = true;
        } else if (item.getItemId() == R.id.menu_dangqianye) {
            String uuid = UUID.randomUUID().toString();
            saveBitmap(createViewBitmap(mContentContainer), uuid);
            startFragment(new NotesFragment(uuid,false));
            tag = true;
        }
        return tag;
    }

    /**
     * Overload with the argument order reversed: writes the bytes from ImageUtils.bitmap2Bytes
     * into <saveFolder>/<uuid>.jpg. A null bitmap, which createViewBitmap gives for an unlaid-out
     * view, writes nothing; the stream is closed in finally whether or not the write failed.
     */
    protected void saveBitmap(Bitmap bitmap, String uuid) {
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(App.getSaveFolder(), uuid + ".jpg"));
                out.write(ImageUtils.bitmap2Bytes(bitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds the fragment on top of android.R.id.content in the activity's manager, so the current
     * screen stays in place beneath it. The fragment is stamped WINDOW with a fresh UUID that
     * names its back-stack entry; commitAllowingStateLoss lets the push run even after the host
     * has saved its state.
     */
    public void
    coverFragment(BaseFragment fragment) {

        // Nothing happens for a null fragment, a detached fragment, or a finishing or dead host;
        // the cast requires the host to be a BaseActivity.
        if (fragment == null || getActivity() == null || getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
            return;
        }
        fragment.setStartType(TYPE_WINDOW);
        String uuid = UUID.randomUUID().toString();
        fragment.setUUID(uuid);
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Picks how to push. When App reports isInRedBag it defers to coverFragment; during a video
     * class, or for a popup-mode fragment, it adds on top so the current fragment stays attached
     * underneath. Otherwise it replaces the content, so the current fragment's view is torn down
     * until the back stack is popped.
     */
    public void startFragment(BaseFragment fragment) {
        if (fragment == null || getActivity() == null || getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
            return;
        }
        if (App.getInstance(getActivity()).isInRedBag()) {
            coverFragment(fragment);
            return;
        }
        fragment.setStartType(TYPE_WINDOW);
        String uuid = UUID.randomUUID().toString();
        fragment.setUUID(uuid);
        if (App.getInstance(getActivity()).isInVideoClass()) {
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
        }else if (fragment.isPopupMode()) {
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).add(android.R.id.content, fragment).commitAllowingStateLoss();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getUUID()).replace(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shorthand for pushing into this fragment's own child manager.
     */
    public void addContentFragment(BaseFragment fragment) {
        addContentFragment(fragment, false);
    }

    /**
     * Puts the fragment into content_container and stamps it CONTENT. With toParent true it uses
     * the parent fragment's child manager when a parent exists, else this fragment's own. The
     * pushed fragment's parent is then the fragment that owns the manager used, which is exactly
     * the manager finishControl later pops from.
     */
    public void addContentFragment(BaseFragment fragment, boolean toParent) {
        if (fragment == null || getActivity() == null || getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
            return;
        }
        fragment.setStartType(TYPE_CONTENT);
        String uuid = UUID.randomUUID().toString();
        fragment.setUUID(uuid);
        BaseFragment fg = findContentFragment();
        FragmentManager fragmentManager;
        if (toParent) {
            if (getParentFragment() != null) {
                fragmentManager = getParentFragment().getChildFragmentManager();
            } else {
                fragmentManager = getChildFragmentManager();
            }
        } else {
            fragmentManager = getChildFragmentManager();
        }
        if (fg != null) {
            fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.content_container, fragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.content_container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Same push as addContentFragment but into base_content, an id this class never assigns, so it
     * has to exist in the chosen manager's host view. With toParent true the caller must be nested
     * inside a parent fragment.
     */
    public void addRootFragment(BaseFragment fragment, boolean toParent) {
        if (fragment == null || getActivity() == null || getActivity().isFinishing() || ((BaseActivity) getActivity()).isDead()) {
            return;
        }
        fragment.setStartType(TYPE_CONTENT);
        String uuid = UUID.randomUUID().toString();
        fragment.setUUID(uuid);
        BaseFragment fg = findContentFragment();
        FragmentManager fragmentManager;
        if (toParent) {
            fragmentManager = getParentFragment().getChildFragmentManager();
        } else {
            fragmentManager = getChildFragmentManager();
        }
        if (fg != null) {
            fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.base_content, fragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().addToBackStack(fragment.getUUID()).replace(R.id.base_content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Supplies the subclass view; container is mContentContainer, and a null return leaves only
     * the loading and empty views in the frame.
     */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing with a null token removes every pending callback and message, not just
        // particular ones, so nothing queued runs against the destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Also stops the shared AudioPlayer and unregisters the camera receiver; the host activity
     * must still be reachable here for the unregister call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        AudioPlayer.getInstance().stopPlay();
        getActivity().unregisterReceiver(cameraReceiver);
    }

    /**
     * Used only when hasActionBar() is false: a returned bar is placed above the content. A null
     * return makes onCreateView borrow the bar of the BaseFragment at android.R.id.content when
     * the host is a LittleAntActivity.
     */
    protected ViewGroup onCreateActionBar(LayoutInflater inflater, ViewGroup container) {

        return null;
    }

    /**
     * Return true to rebuild the whole tree on every onCreateView instead of reusing content,
     * which also reruns the one-time setup in onActivityCreated.
     */
    protected boolean recreateView() {
        return false;
    }

    /**
     * By default the root column swallows touches that no child handled, so taps do not fall
     * through to fragments added beneath it, as coverFragment and startFragment's add paths leave
     * them.
     */
    protected boolean isConsumeTouchEvent() {
        return true;
    }

    /**
     * Final builder of the view tree, run in full only for the first call or when recreateView()
     * is true. The root column holds the action bar, then the content frame; the frame stacks the
     * subclass view, the loading overlay and the empty view. Popup mode nests the column in
     * popmode_container_layout and returns that shell.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        if (content == null || recreateView()) {
            mFirst = true;
            content = new LinearLayout(inflater.getContext()) {

                @Override
                public boolean onTouchEvent(MotionEvent event) {

                    return isConsumeTouchEvent() ? true : super.onTouchEvent(event);
                }
            };
            if (isScreenKeep()) {
                content.setKeepScreenOn(true);
            }
            if (isTransparent()) {
                content.setBackgroundColor(inflater.getContext().getResources().getColor(android.R.color.transparent));
            }
            content.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            content.setLayoutParams(params);
            if (hasActionBar()) {
                // Inflated against the column with attachToRoot false so it takes the column's
                // layout params, then added first so it sits above the content frame.
                actionBar = (ViewGroup) inflater.inflate(R.layout.actionbar_layout, content, false);
                mLogoView = ((ImageView) actionBar.findViewById(R.id.logo));
                mTitleView = ((TextView) actionBar.findViewById(R.id.title));
                mTitleLogo = (ImageView) actionBar.findViewById(R.id.title_logo);
                mRightLogo = (ImageView) actionBar.findViewById(R.id.right_logo);
                mRightLeftLogo = (ImageView) actionBar.findViewById(R.id.right_left_logo);
                mLogoContainer = actionBar.findViewById(R.id.logo_container);
                mRightText = ((TextView) actionBar.findViewById(R.id.right_text));
                mLeftText = ((TextView) actionBar.findViewById(R.id.left_text));
                mLogoView.setImageResource(R.drawable.icon_back_);
                mRightLogo.setImageResource(R.drawable.icon_add_white);
                content.addView(actionBar);
                setActionBar(actionBar);
                mTitleView.getPaint().setFakeBoldText(true);
            } else {
                ViewGroup actionBar = onCreateActionBar(inflater, content);
                if (actionBar != null) {
                    content.addView(actionBar);
                    setActionBar(actionBar);
                } else {
                    // Borrowing the top-level fragment's bar lets a nested fragment reach that bar
                    // through getActionBar(), while the title and logo setters still do nothing
                    // because this fragment's view fields stay null.
                    FragmentActivity activity = getActivity();
                    if (null != activity && activity instanceof LittleAntActivity) {
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
                        if (fragment instanceof BaseFragment) {
                            BaseFragment baseFragment = (BaseFragment) fragment;
                            ViewGroup actionBar_all = baseFragment.getActionBar();
                            if (actionBar_all != null) {
                                setActionBar(actionBar_all);
                            }
                        }
                    }
                }
            }
            mContentContainer = new ShadowFrameLayout(inflater.getContext());
            mContentContainer.setId(R.id.content_container);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentContainer.setLayoutParams(lp);
            if (isTransparent()) {
                mContentContainer.setBackgroundColor(inflater.getContext().getResources().getColor(android.R.color.transparent));
            } else {
                mContentContainer.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
            }


            content.addView(mContentContainer);
            View contentView = onCreateContentView(inflater, mContentContainer);
            if (contentView != null) {
                mContentContainer.addView(contentView);
            }
            // From API 14 the smooth layout is used and its touch listener consumes every event
            // while visible, blocking the content underneath; older releases use the plain layout
            // with no listener.
            if (hasLoading()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mLoading = inflater.inflate(R.layout.loading_layout_smooth, mContentContainer, false);
                    mLoading.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                } else {
                    mLoading = inflater.inflate(R.layout.loading_layout, mContentContainer, false);
                }
                mContentContainer.addView(mLoading);
            }


            // Added last so it draws above both the content and the loading overlay; whether it is
            // visible at first is left to empty_layout until showEmptyView or dismissEmptyView
            // runs.
            mEmptyView = (EmptyView) inflater.inflate(R.layout.empty_layout, mContentContainer, false);
            mContentContainer.addView(mEmptyView);
            if (isPopupMode()) {
                // The shell is inflated against the fragment's container only for layout params.
                // Every touch on the area outside the body is consumed, and the first finger-up
                // there finishes the fragment.
                popContainer = (ViewGroup) inflater.inflate(R.layout.popmode_container_layout, container, false);
                popTranspent = popContainer.findViewById(R.id.pop_transpent);
                pop_alpha = popContainer.findViewById(R.id.pop_alpha);
                popTranspent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!isFinish) {
                                isFinish = true;
                                finish();
                            }
                        }
                        return true;
                    }
                });
                popContent = (ViewGroup) popContainer.findViewById(R.id.pop_content);
                popContent.addView(content);
            }
        } else {
            mFirst = false;
        }


        // Popup fragments hand the shell to the framework, which is why the column was added into
        // popContent instead of being returned directly.
        return isPopupMode() ? popContainer : content;
    }

    /**
     * Hides the popup shell on any configuration change and switches the empty view to its
     * landscape layout when isScreenChange reports landscape, provided the host activity is still
     * alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPopupMode()) {
            popContainer.setVisibility(View.GONE);
        }
        if (mEmptyView != null && getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            if (isScreenChange()) {
                mEmptyView.setIsTransverse(true);
            } else {
                mEmptyView.setIsTransverse(false);
            }
        }
    }

    /**
     * Decides whether onCreateView inflates actionbar_layout; subclasses returning false can
     * supply their own bar through onCreateActionBar or borrow one.
     */
    protected abstract boolean hasActionBar();

    /**
     * Default true; returning false means mLoading is never created and showLoading and
     * dismissLoading do nothing.
     */
    protected boolean hasLoading() {
        return true;
    }

    protected boolean hasBackLogo() {
        return true;
    }

    /**
     * Subclass setup hook, called from onActivityCreated once per built tree, after the action bar
     * and notes button are configured and only while attached to an activity.
     */
    protected abstract void onActivityPrepared(Bundle savedInstanceState);

    public String getTitle(Context context) {
        return null;
    }

    /**
     * Only changes visibility when needed; depends on onCreateView having run, since mLoading is
     * created there.
     */
    public void showLoading() {
        if (hasLoading()) {
            if (mLoading.getVisibility() != View.VISIBLE) {
                mLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showMessageDialog(String message) {
        if (getActivity() != null) {
            showMessageDialog(message, null);
        }
    }

    public void showMessageDialog(String message,
                                  final View.OnClickListener okListener) {
        showMessageDialog(message, okListener, true);
    }
    /**
     * Only the left button is wired, calling okListener with a null View, so listeners must not
     * rely on the view argument; cancelAbel is passed both as the cancelable flag and to
     * setDialogAndShow. Nothing happens once the fragment is detached.
     */
    public void showMessageDialog(String message,
                                  final View.OnClickListener okListener,boolean cancelAbel) {
        if (getActivity() != null) {
            ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
            exDialogUtils.setCancelable(cancelAbel);
            exDialogUtils.setDialogAndShow(cancelAbel,getView());
            exDialogUtils.setMessage(message);
            exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
                @Override
                public void onLeftButtonClick(AlertDialog dialog) {
                    if (okListener != null) {
                        okListener.onClick(null);
                    }
                }

                @Override
                public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog) {

                }

                @Override
                public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

                }
            });
        }
    }

    /**
     * Unlike showMessageDialog, both buttons just dismiss the dialog and no listener is involved.
     */
    public void showMsgDialog(String value) {
        ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setDialogAndShow(true,getView());
        exDialogUtils.setMessage(value);
        exDialogUtils.setOnDiaLogClickListener(new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, String editTextInfo) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    public void dismissLoading() {
        if (hasLoading()) {
            if (mLoading.getVisibility() != View.GONE) {
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switching to text hides the title image. Both the title text and title image views must
     * exist, so this is a no-op without this fragment's own inflated bar.
     */
    public void setTitle(String title) {
        if (mTitleView != null && mTitleLogo != null) {
            mTitleLogo.setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
    }

    public TextView getLeftText() {
        return mLeftText;
    }

    public ImageView getLogo() {
        return mLogoView;
    }

    public View getLogoContainer() {
        return mLogoContainer;
    }

    public ImageView getRightLogo() {
        return mRightLogo;
    }

    public ImageView getRightLeftLogo() {
        return mRightLeftLogo;

    }

    /**
     * The right slot shows either the logo or the text: setting the logo hides the text,
     * setRightText does the reverse, and hideRightText falls back to the logo.
     */
    public void setRightLogo(int res) {
        if (mRightLogo != null) {
            mRightLogo.setVisibility(View.VISIBLE);
            mRightLogo.setImageResource(res);
            mRightText.setVisibility(View.GONE);
        }
    }

    /**
     * Also forces the right logo visible, so the extra icon always appears next to it.
     */
    public void setRightLeftLogo(int res) {
        if (mRightLeftLogo != null) {
            mRightLogo.setVisibility(View.VISIBLE);
            mRightLeftLogo.setVisibility(View.VISIBLE);
            mRightLeftLogo.setImageResource(res);
        }
    }

    public TextView getRightText() {
        return mRightText;
    }

    @SuppressLint("NewApi")
    public void setRightText(String text) {
        if (mRightText != null) {
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setText(text);
            mRightLogo.setVisibility(View.GONE);
        }
    }

    /**
     * The left slot mirrors the right: setLogo and setLeftText each show one view and hide the
     * other, hideLeftText falls back to the logo, and hideLogo hides both. All four need the title
     * and logo views, so they do nothing without an inflated bar.
     */
    public void setLogo(int res) {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
            mLeftText.setVisibility(View.GONE);
            mLogoView.setImageResource(res);
        }
    }

    public void setLeftText(String text) {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
            mLeftText.setVisibility(View.VISIBLE);
            mLeftText.setText(text);
        }
    }

    public void hideLeftText() {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
            mLeftText.setVisibility(View.GONE);
        }
    }

    public void hideRightText() {
        if (mRightText != null) {
            mRightText.setVisibility(View.GONE);
            mRightLogo.setVisibility(View.VISIBLE);
        }
    }

    public void hideLogo() {
        if (mTitleView != null && mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
            mLeftText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whatever the child manager holds in content_container; the cast throws
     * ClassCastException if that fragment is not a BaseFragment.
     */
    public BaseFragment findContentFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * In popup mode the back-stack pop waits until pop_dismiss ends, while the dim layer fades out
     * with fillAfter; otherwise it pops at once. Both paths end in finishControl, which needs a
     * start type set by one of the push helpers.
     */
    public void finish() {

        if (isPopupMode()) {
            Animation popContentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_dismiss);
            popContentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Animation animationAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_mode_alpha_dismiss);
                    animationAlpha.setFillAfter(true);
                    pop_alpha.startAnimation(animationAlpha);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishControl();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            popContent.startAnimation(popContentAnimation);
            return;
        }
        finishControl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the landscape or portrait empty-view layout on every resume, because
        // orientation may have changed while the fragment was not in front.
        if (mEmptyView != null && getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            if (isScreenChange()) {
                mEmptyView.setIsTransverse(true);
            } else {
                mEmptyView.setIsTransverse(false);
            }
        }
    }

    /**
     * Pops this fragment's own back-stack entry, named by its UUID, inclusively from the manager
     * that pushed it: the parent's child manager for CONTENT, the activity's manager otherwise. A
     * fragment with no start type, or one that is detached, is left alone.
     */
    private void finishControl() {
        Log.d("zgc6","getActivity()"+getActivity());
        Log.d("zgc6","getStartType()"+getStartType());
        if (getActivity() != null && getStartType() != null) {
            if (getStartType().equals(TYPE_CONTENT)) {
                if (getParentFragment() != null && getParentFragment().getChildFragmentManager() != null) {
                    FragmentManager manager = getParentFragment().getChildFragmentManager();
                    // The saved-state flag is cleared first so popBackStack does not throw
                    // IllegalStateException when called after the host has saved its instance
                    // state.
                    checkOnsaved(manager);
                    manager.popBackStack(getUUID(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else if (getActivity().getSupportFragmentManager() != null) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                checkOnsaved(manager);
                manager.popBackStack(getUUID(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
    /**
     * Sets the manager's private mStateSaved field to false by reflection. getDeclaredField looks
     * only at the manager's concrete class, so when that class does not declare the field the
     * exception is logged and the flag stays as it was.
     */
    protected void checkOnsaved(FragmentManager manager){
        try {
            Field mStateSaved = manager.getClass().getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            mStateSaved.set(manager, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Finishes the host activity unless it has already been destroyed or this fragment is
     * detached.
     */
    public void finishActivity() {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            getActivity().finish();
        }
    }


    /**
     * Both take a bundle but only call finish(); subclasses override them to make use of the
     * bundle.
     */
    protected void finishForResult(Bundle bundle) {

        finish();
    }

    public void finishBundle(Bundle bundle) {

        finish();
    }

    /**
     * Handles back only for popup fragments and CONTENT fragments, finishing them and returning
     * true; WINDOW fragments return false and leave the back press to the caller.
     */
    @Override
    public boolean back() {

        if (isPopupMode() || TYPE_CONTENT.equals(getStartType())) {
            finish();

            return true;
        }
        return false;
    }

    public boolean intercepteBack() {

        return false;
    }

    public boolean isOnkeyDown() {

        return false;
    }

    public static final int keyDown = 0;
    public static final int keyOn = 1;

    public void onKeyDown(int type) {

    }

    /**
     * Null means the empty view keeps its own message; a non-null value is applied once per built
     * tree.
     */
    protected String onCreateEmptyMessage() {
        return null;
    }

    protected int onCreateEmptyIcon() {
        return R.drawable.icon_pic_empty_state;
    }

    /**
     * Both rely on onCreateView having created mEmptyView first.
     */
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void dismissEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Runs on the handler created in onCreate on the main thread; calling before onCreate would
     * hit a null handler, and anything posted is dropped when the view is destroyed.
     */
    public void post(Runnable run) {
        mHandler.post(run);
    }


    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void postDelayed(Runnable run, long delay) {
        mHandler.postDelayed(run, delay);
    }

    protected boolean isScreenKeep() {
        return false;
    }

    /**
     * True only for landscape; portrait and undefined orientations both give false.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;

    }

    // 屏幕截取
    protected Bitmap createViewBitmap(View view) {
        // Draws the view into an ARGB_4444 bitmap at its current size, 2 bytes per pixel, so a
        // 1080 by 1500 view takes 1080 * 1500 * 2 = 3,240,000 bytes. A view not yet laid out, with
        // zero width or height, yields null.
        Bitmap bitmap = null;

        invalidateView(view);
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }

        return bitmap;
    }

    // 手动触发系统垃圾回收
    private static void gc() {
        System.gc();
        System.runFinalization();
    }

    /**
     * Invalidates the view and then every descendant, depth first, by recursing into each child of
     * a ViewGroup.
     */
    protected void invalidateView(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            ViewGroup go = (ViewGroup) view;
            int size = go.getChildCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    invalidateView(childView);
                }
            }
        }
    }

    private AlertDialog loadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    /**
     * Shows a spinner dialog at most once: it returns early while one is already showing, or when
     * the activity is gone or dead. Outside touches never cancel it, and cancelAble false also
     * blocks the back key.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showLoadingDialog(boolean cancelAble) {
        if (getActivity() == null || (loadingDialog != null && loadingDialog.isShowing()) || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(getActivity(), R.style.loading_dialog);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        // builder.show() creates and displays an empty dialog whose content is swapped for the
        // loading layout afterwards; mContentContainer is passed only to resolve layout params,
        // with attachToRoot false.
        loadingDialog = builder.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!cancelAble) {
            loadingDialog.setCancelable(false);
        }
        View v = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            v = LayoutInflater.from(getActivity()).inflate(
                    R.layout.loading_layout_smooth, mContentContainer, false);
        } else {
            v = LayoutInflater.from(getActivity()).inflate(
                    R.layout.loading_layout, mContentContainer, false);
        }
        v.setVisibility(View.VISIBLE);
        loadingDialog.setInverseBackgroundForced(false);
        loadingDialog.setContentView(v);
    }

    /**
     * Safe to call repeatedly: it dismisses only a dialog that exists and is showing.
     */
    public void dismissLoadingDialog() {
        if (null != getActivity() && null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends through the shared BroadCastConnection only while the host activity is alive;
     * otherwise the data is dropped silently.
     */
    public void sendBroadcast(JsonProtocol data) {
        if (getActivity() != null && !ActivityUtils.getInstance().isDead(getActivity())) {
            BroadCastConnection.getInstance(getActivity()).
                    sendBroadCast(data);
        }
    }

    /**
     * Listeners live on the shared connection rather than on this fragment, so each add should be
     * matched by removeOnBroadcastRecieverListener before the fragment goes away.
     */
    public void addOnBroadcastRecieverListener(OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getActivity()).
                addOnBroadCastReceiver(listener);
    }

    public void removeOnBroadcastRecieverListener(OnBroadcastRecieverListener listener) {
        BroadCastConnection.getInstance(getActivity()).
                removeBroadCaseReceiver(listener);
    }

    /**
     * Forwards to the host BaseActivity; a detached fragment skips the call.
     */
    public void setWindowAlpha(float bgAlpha) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.setWindowAlpha(bgAlpha);
    }

    public interface OnBroadcastRecieverListener {
        void onReceive(JsonProtocol data);
    }

    public interface OnCloudBroadcastRecieverListener {
        void onReceive(JsonProtocol data);
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginUser user = App.getInstance(getActivity()).getLoginUsers();

        if (user != null && user.getColUid() < 10000000l && user.getColUtype().equals("STUD") && App.getInstance(getActivity()).isInclass() &&
                !App.getInstance(getActivity()).isCamera() && !isAppOnForeground()) {
        }
    }
    private void disconnect() {
        ClazzConnection.getInstance(getActivity()).clearWSListener();
        ClazzConnection.getInstance(getActivity()).disconnect();
    }
    /**
     * True when a running process named exactly like the package reports foreground importance; a
     * null process list gives false, and processes whose name only starts with the package name do
     * not count.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getActivity().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two unrelated results arrive here. Result code 100 is treated as a scan result whatever the
     * request code; request code 8009 is the note editor. For the editor, a RESULT_OK return
     * stores its "path" extra and, once a path has been stored, the category picker opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("xgw4","扫描成功");
        if (resultCode == 100) {
            Log.d("xgw4","resultCode == ");
            String result = data.getStringExtra("result");
            Log.d("xgw4", "result:::" + result);
            if (result.startsWith("http://")||result.startsWith("www.")||result.startsWith("https://")) {
                Log.d("xgw4", "result.startsWith(http://)");
                startFragment(new NoActionWebViewFragment(result) {
                    @Override
                    public boolean refreshable() {
                        return false;
                    }
                });
            }

        } else if (requestCode == 8009) {
            if (resultCode == Activity.RESULT_OK) {
                path = data.getStringExtra("path");
            }
            if(path!=null){
                showNotesesDialog();
            }
        }
    }



    /**
     * These three act on the activity's manager without back-stack entries, so a back press does
     * not undo them; each is skipped when the host is gone or dead.
     */
    public void addFragment(@IdRes int id, BaseFragment fragment) {
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().add(id, fragment).commitAllowingStateLoss();
        }
    }

    public void replaceFragment(@IdRes int id, BaseFragment fragment) {
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Removes whatever occupies that container id; an empty or detached slot is left alone, and
     * the host is checked again just before the removal.
     */
    public void removeFragment(@IdRes int id) {
        if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && getActivity().getSupportFragmentManager() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(id);
            if (fragment == null || fragment.isDetached() || getActivity() == null || ((BaseActivity) getActivity()).isDead()
                    ) return;
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Each prompt overload builds a new ExDialogUtils, stores it in exDialogUtils and returns its
     * dialog. In this overload an empty left or right label leaves the helper's default caption.
     */
    protected AlertDialog showPromptDialog(String title, String left, String right, boolean isShowCancel, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        if (!"".equals(left)) {
            exDialogUtils.setLeft(left);
        }
        if (!"".equals(right)) {
            exDialogUtils.setRight(right);
        }
        exDialogUtils.setDialogAndShow(isShowCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }

    public AlertDialog showPromptDialog(String title, boolean isShowCancel, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setDialogAndShow(isShowCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);

        return exDialogUtils.getDialog();
    }

    /**
     * Adds an image resource to the prompt through setRes before showing it.
     */
    protected AlertDialog showPromptDialog(String title, boolean isShowCancel, int res, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setRes(res);
        exDialogUtils.setDialogAndShow(isShowCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }

    /**
     * Sets both button labels, unconditionally, before showing.
     */
    protected AlertDialog showPromptDialog(String title, boolean isShowCancel, String left, String right, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setLeft(left);
        exDialogUtils.setRight(right);
        exDialogUtils.setDialogAndShow(isShowCancel, getView());
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }
    /**
     * Builds the prompt with no click listener attached.
     */
    protected AlertDialog showPromptDialog(String title, boolean isShowCancel) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setDialogAndShow(isShowCancel, getView());
        return exDialogUtils.getDialog();
    }

    /**
     * Passes an explicit width to setDialogAndShow instead of this fragment's view, and always
     * shows it non-cancelable.
     */
    protected AlertDialog showPromptDialog(String title, int width, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setDialogAndShow(false, width);
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }

    /**
     * Text-entry prompt; showEditDialog reads the typed text from the two-argument
     * onLeftButtonClick.
     */
    protected AlertDialog showEditPromptDialog(String title, int inputType, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setEditDialogAndShow(true, inputType);
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }

    protected AlertDialog showEditPromptDialog(String title, String editText, int inputType, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setEditDialogAndShow(true, inputType);
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }

    protected AlertDialog showEditPromptDialog(String title, int inputType, int editNum, ExDialogUtils.OnDiaLogClickListener diaLogClickListener) {
        exDialogUtils = new ExDialogUtils(getActivity());
        exDialogUtils.setMessage(title);
        exDialogUtils.setEditDialogAndShow(true, inputType, editNum);
        exDialogUtils.setOnDiaLogClickListener(diaLogClickListener);
        return exDialogUtils.getDialog();
    }


    public interface setImageBitMapOnlinster {
        void setImageBit(boolean isOk, String url);
    }
    public boolean isControlLeave() {
        return false;
    }

    public void onUserLeaveHint() {
        return;
    }


    /**
     * Null when nobody is logged in, the case onCreate checks before fetching categories.
     */
    public Users getLoginUser(){
        return App.getInstance(getActivity()).getLoginUsers();
    }
    /**
     * Maps each expression item, in order, to an EmoticonBean with id 0, the item's address and
     * meaning, its item id, common flag 1 and the gif flag set. setGif after add still takes
     * effect because the list holds the same object.
     */
    public ArrayList<EmoticonBean> expressionToEmoticon(Expression expression) {
        ArrayList<EmoticonBean> emoticonBeenList = new ArrayList<EmoticonBean>();
        for (int i = 0; i < expression.getItems().size(); i++) {


            EmoticonBean emoticonBean = new EmoticonBean(0, expression.getItems().get(i).getAddress(), expression.getItems().get(i).getMeaning());
            emoticonBean.setExpressionItemId(expression.getItems().get(i).getId());
            emoticonBean.setCommon(1);
            emoticonBean.setMeaning(expression.getItems().get(i).getMeaning());
            emoticonBeenList.add(emoticonBean);
            emoticonBean.setGif(true);
        }
        return emoticonBeenList;
    }


    /**
     * Both forward to the host BaseActivity, which must be attached; pair each add with a remove.
     */
    public void addRequestPermissionListener(final BaseActivity.onRequestPermissionListener listener) {
        ((BaseActivity) getActivity()).addRequestPermissionsListener(listener);
    }

    public void removeRequestPermissionListener(final BaseActivity.onRequestPermissionListener listener){
        ((BaseActivity)getActivity()).removeRequestPermissionsListener(listener);
    }

    /**
     * Asks the package manager whether this app's package holds the permission; it only checks and
     * never prompts the user.
     */
    public boolean checkSelfPermission(String permission){
        if (getActivity().getPackageManager().checkPermission(permission, getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED){
            return false;

        }else {
            return true;
        }

    }

    /**
     * Sets FLAG_FULLSCREEN on the host window; requestCancelFullScreen removes it again and also
     * clears FLAG_LAYOUT_NO_LIMITS.
     */
    public void requestFullScreen() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.
                        FLAG_FULLSCREEN,
                WindowManager.LayoutParams.
                        FLAG_FULLSCREEN);
    }
    public void requestCancelFullScreen(){
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Category picker shown after the editor returns: a list of mNoteses, a create button that
     * opens the name prompt, and a cancel image. Picking a row dismisses the picker and uploads
     * the edited image to that category. The height is 10/12 of this fragment's view, e.g. 1800 *
     * 10 / 12 = 1500 pixels.
     */
    private void showNotesesDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_notes_category, null);
        if (dialogot == null) {
            dialogot = new AlertDialog.Builder(getActivity()).create();
        }
        View create = dialogView.findViewById(R.id.create);
        ImageView cancel = (ImageView) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogot.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        ListView list = (ListView) dialogView.findViewById(R.id.listview);
        // The listener keeps the reused picker dialog so it can dismiss it when a row is picked.
        list.setOnItemClickListener(new OnNotesItemClickLisener(dialogot));
        // A fresh adapter for every opening, filled from mNoteses; replacing the field points
        // showEditDialog and the item listener at the adapter now on screen.
        mNotesAdapter = new NotesAdapter();
        list.setAdapter(mNotesAdapter);
        if (mNoteses == null) {
            mNoteses = new ArrayList<Notes>();
        }
        mNotesAdapter.addAll(mNoteses);
        dialogot.show();
        Window window = dialogot.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!App.isTablet(InnerAPI.context)) {

            l.width = getView().getWidth() * 10 / 13;
        } else {

            l.width = 800;
        }

        l.height = getView().getHeight() * 10 / 12;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialogot.setContentView(dialogView);
    }

    /**
     * Lists category titles; a recycled row keeps its holder in the view tag, so findViewById runs
     * only once per row view.
     */
    private class NotesAdapter extends EXBaseAdapter<Notes> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_notes_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(getItem(position).getTitle());
            return convertView;
        }

        private class ViewHolder {
            TextView text;
        }
    }

    /**
     * Prompts for a category name and creates it on the server for the logged-in user. On reply
     * the new category, with the returned id, the typed title and the current time, is inserted
     * first in mNoteses and added to the adapter currently on screen.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showEditDialog() {

        showEditPromptDialog(getResources().getString(R.string.please_enter_the_note_category_name), InputType.TYPE_CLASS_TEXT, new ExDialogUtils.OnDiaLogClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onLeftButtonClick(AlertDialog dialog, final String editTextInfo) {
                WebService.getInsance(getActivity()).createNotes(new ObjectRequest<Long, QXResponse<Long>>() {
                    @Override
                    public void onResponse(QXResponse<Long> response) {
                        // The result is rebuilt through String.valueOf, so whatever numeric type
                        // it holds becomes a Long.
                        Long id = new Long(String.valueOf(response.getResult()));
                        Notes nt = new Notes();
                        nt.setCreateTime(new Timestamp(System.currentTimeMillis()));
                        nt.setTitle(editTextInfo);
                        nt.setId(id);
                        mNoteses.add(0, nt);
                        mNotesAdapter.add(nt, true);
                    }
                }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", editTextInfo);
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {

            }

            @Override
            public void onRightButtonClick(AlertDialog dialog, String editTextInfo) {

            }
        });
    }

    /**
     * Records the picked category in mSelectNotes, dismisses the picker and decodes the edited
     * image from path. An OutOfMemoryError while decoding is only logged and leaves the bitmap
     * null, in which case savePictureNotes does nothing.
     */
    private class OnNotesItemClickLisener implements AdapterView.OnItemClickListener {
        private android.app.AlertDialog dialog;

        OnNotesItemClickLisener(android.app.AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Notes notes = mNotesAdapter.getItem(position);
            mSelectNotes = notes;
            dialog.dismiss();
            Bitmap snapshot = null;
            try {
                File file = new File(path);
                snapshot = BitmapFactory.decodeFile(file.getPath());
            } catch (OutOfMemoryError error) {
                Log.d("xgw2", "notesFragment onItemClick :: " + error.getMessage());
            }

            savePictureNotes(snapshot);
        }
    }
    private Notes mSelectNotes;

    /**
     * Three stages: a background task compresses the bitmap into multipart params, onPostExecute
     * posts them to App.UPLOAD_URL_NEW, and on success the upload's reply text is attached to the
     * chosen category. A null bitmap or an upload already in flight returns at once; the
     * non-cancelable spinner stays up until a callback dismisses it.
     */
    private void savePictureNotes(final Bitmap bitmap) {
        if (pushing)return;
        if (bitmap != null) {
            new ExAsyncTask<RequestParams>() {
                @Override
                public void onPreExecute() {
                    showLoadingDialog(false);
                }

                @Override
                public RequestParams doInBackground() {
                    RequestParams params = new RequestParams();
                    InputStream in;
                    try {
                        // From API 14 the image is sent as WEBP at quality 10, on older releases
                        // as JPEG at quality 50; only the extension of the fixed upload file name
                        // changes.
                        if (Build.VERSION.SDK_INT >= 14) {
                            in = ImageUtils.bitmap2InputStream(bitmap,
                                    Bitmap.CompressFormat.WEBP, 10);

                            params.addBodyParameter("file", in,
                                    in.available(), "123" + ".webp");
                            params.addBodyParameter("fileFileName",
                                    "123" + ".webp");
                        } else {
                            in = ImageUtils.bitmap2InputStream(bitmap, 50);

                            params.addBodyParameter("file", in,
                                    in.available(), "123" + ".jpg");
                            params.addBodyParameter("fileFileName",
                                    "123" + ".jpg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    return params;
                }

                @Override
                public void onPostExecute(RequestParams params) {
                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // The in-flight flag is raised only here, once the request starts, and
                            // each outcome below lowers it and removes the spinner.
                            pushing = true;
                        }

                        @Override
                        public void onFailure(HttpException erro, String message) {
                            pushing = false;
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(message);
                        }


                        @Override
                        public void onSuccess(ResponseInfo<String> res) {
                            // The category id sent is -1 unless the chosen category has a positive
                            // id.
                            long l = -1;
                            if (mSelectNotes != null && mSelectNotes.getId()>0) {
                                l = mSelectNotes.getId();
                            }
                            // Sends the user id, the category id and res.result, the upload's raw
                            // reply text, all as strings.
                            WebService.getInsance(getActivity()).addPictureNotesItemToNotes(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    pushing = false;
                                    dismissLoadingDialog();
                                    // A false result just removes the spinner; only true shows the
                                    // success toast.
                                    if (response.getResult()) {
                                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.save_success));
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pushing = false;
                                    dismissLoadingDialog();
                                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.save_note_failed));
                                }
                            }, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", l + "", res.result);
                        }
                    });
                }
            }.execute();
        }
    }

    /**
     * Same two-choice dialog as showNoteDialog, sharing its dialog instance, but the editor starts
     * with request code 10086, which the onActivityResult here does not match, so that result goes
     * only to an overriding implementation.
     */
    public void showWorkEditNoteDialog() {
        if (getActivity() == null || ActivityUtils.getInstance().isDead(getActivity())) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        TextView emptyPage = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        emptyPage.setText(ResUtils.getString(R.string.blank_pages_of_notes));
        emptyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bitmap bitmap = Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor("#ffffff"));
                File f = saveBitmap("whiteBg", bitmap);
                if (f.exists()) {
                    Uri uri = Uri.fromFile(f);
                    Intent intent = new Intent(getBaseActivity(), NoteEditActivity.class);
                    intent.putExtra(EXTRA_IMAGE_URI, uri);
                    intent.putExtra(EXTRA_IMAGE_SAVE_PATH, "/sdcard/Pictures/whiteBg.png");
                    startActivityForResult(intent, 10086);
                }
            }
        });
        TextView locPage = (TextView) dialogView.findViewById(R.id.publish_huati);
        locPage.setText(ResUtils.getString(R.string.the_current_page_of_notes));
        locPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bitmap bitmap = screenShot(getBaseActivity(), "/sdcard/Pictures/whiteBg.png");
                File f = saveBitmap("whiteBg", bitmap);
                if (f.exists()) {
                    Uri uri = Uri.fromFile(f);
                    Intent intent = new Intent(getBaseActivity(), NoteEditActivity.class);
                    intent.putExtra(EXTRA_IMAGE_URI, uri);
                    intent.putExtra(EXTRA_IMAGE_SAVE_PATH, "/sdcard/Pictures/whiteBg.png");
                    startActivityForResult(intent, 10086);
                }
            }

        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams l = window.getAttributes();
        if ((l.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams nl = new WindowManager.LayoutParams();
            nl.copyFrom(l);
            nl.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            l = nl;
        }
        if (!App.isTablet(InnerAPI.context)) {
            l.width = getView().getWidth() * 10 / 13;
        } else {
            l.width = 800;
        }
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(l);
        dialog.setContentView(dialogView);
    }

    /**
     * Crops the decor view's drawing cache from the top-left corner, trying shorter heights in
     * turn: screen height plus navigation bar, then screen height, then screen height minus status
     * bar. It retries only when the exception message contains "<= bitmap.height()"; any other
     * failure is logged and leaves null.
     */
    public static Bitmap screenShot(FragmentActivity activity, String filePath) {
        if (activity == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        //获取虚拟按键的高度
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(view.getContext());
        //获取屏幕宽度
        int width = ScreenUtils.getScreenWidth(view.getContext());
        //获取屏幕高度
        int height = ScreenUtils.getScreenHeight(view.getContext());
        // The crop always starts at row 0, so the status-bar area stays inside the image. E.g.
        // with a 1920-pixel screen height and a 144-pixel bar, 2064 rows are asked for first; on a
        // 2000-row cache that fails, and the retry with 1920 rows succeeds.
        int statusHeight = 0;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusHeight, width, height + navigationBarHeight);
        } catch (Exception e) {
            if (e.getMessage().contains("<= bitmap.height()")) {
                try {
                    bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusHeight, width, height);
                } catch (Exception e1) {
                    if (e1.getMessage().contains("<= bitmap.height()")) {
                        try {
                            bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusHeight, width, height - ScreenUtils.getStatusHeight(view.getContext()));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    } else {
                        e1.printStackTrace();
                    }
                }
            } else {
                e.printStackTrace();
            }


        }
        // The cache is released and caching switched off after the crop, in both the success and
        // failure cases.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Copies the "isCamera" boolean extra into App's camera flag, defaulting to false when the
     * extra is absent; onStop's condition reads that flag through isCamera.
     */
    public class CameraReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null &&intent.getAction().equals("isCamera")) {
                App.getInstance(getActivity()).setCamera(intent.getBooleanExtra("isCamera", false));
            }
        }
    }
}
