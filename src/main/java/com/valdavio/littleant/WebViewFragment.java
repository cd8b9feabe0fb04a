/*
 * Hosts a ProgressWebView inside a pager fragment, loading either a URL or raw HTML bytes handed
 * to a constructor once onActivityPrepared has configured the view. Link taps go through
 * shouldOverrideUrlLoading, which opens most links in a new child web fragment. loadUrl limits
 * student accounts to whitelisted hosts and appends an access_user identity parameter for those
 * hosts. Work started from the page (downloads, file and photo uploads, camera results, location,
 * math keyboard) ends by passing a string back through responseJSCallBack to the JSInterface
 * registered as "phone". The upload dialog, download popup and fullscreen video fields are shared
 * between the methods that show them and the callbacks that update or tear them down.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.MathKeyboard.KeyboardFragment;
import com.valdavio.littleant.base.Backable;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.Location;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ExLocationUtils;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.ProgressWebView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The constructors that take arguments carry the URL or HTML bytes, hence the ValidFragment
 * suppression. An instance built through the empty constructor has neither mUrl nor mData, so
 * onActivityPrepared loads nothing into it.
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends PagerItemFragment implements Backable, SwipeRefreshLayout.OnRefreshListener,
        PopupMenuCompat.OnMenuItemClickListener, ProgressWebView.OnPageLoadListener {

	/**
	 * Request code matched in onActivityResult: the picture path from the result is uploaded and
	 * its server URL is returned to the page with "?type=1" appended.
	 */
	public static final int REQUEST_CODE_TAKEPHOTO = 10086;
	/**
	 * Request code for the photo picker. A RESULT_OK carrying a non-empty "photos" list is
	 * compressed and uploaded as one multipart batch by uploadPhotos.
	 */
	public static final int SELECT_PHOTOS = 31;
	/**
	 * Match-parent parameters, used both for the video view inside the FullscreenHolder and for
	 * that holder inside the window's decor view.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	/** 分享给好友 **/
	private static int SHARE_FRIEND = 1;
	/** 分享到话题 **/
	private static int SHARE_TOPIC = 2;
	/** 收藏 **/
	private static int COLLECT = 3;
	/** 上传进度条布局 **/
	private AlertDialog dialog;
	/**
	 * The upload dialog's views are bound again on each showFileUploadDialog call and updated from
	 * the upload callbacks, which check that the dialog is showing before touching them.
	 */
	private ProgressBar progressBar;
	private TextView uploadText;
	private TextView uploadTitle;
	/**
	 * Handle of the file upload in flight; the upload dialog's dismiss listener cancels it.
	 */
	private HttpHandler<String> uploadHttpHandler;
	/**
	 * Page title shown in the action bar and used as the share and favorite title.
	 * shouldOverrideUrlLoading treats a null title as a cue to let the WebView navigate by itself.
	 */
	protected String mTitle = "这是一个链接";
	/**
	 * Starting URL. Favorite checks, additions and removals key on this value rather than on the
	 * WebView's current URL.
	 */
	protected String mUrl;
	/**
	 * HTML bytes loaded only when mUrl is null; they are turned into text with the platform
	 * default charset.
	 */
	private byte[] mData;
	/**
	 * Cleared at every page start; onCreateCover returns its first entry, or "" when it is empty.
	 */
	protected List<String> mImages = new ArrayList<String>();
	protected ProgressWebView mWeb;
	protected ExSwipeRefreshLayout mPulltorefresh;
	/**
	 * These three fields are non-null only while page video is fullscreen; customView also acts as
	 * the "already showing" flag in showCustomView.
	 */
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View customView;
	private TextView reset;
	/**
	 * Total number of files in the current upload batch, used as the denominator of the "n/total"
	 * counter.
	 */
	private int uploadNum;
	private LinearLayout mErrorPage;
	private TextView mTvReload;
	private JSInterface mJSInterface;
	private boolean type; // 点击返回时是否提示退出答题
	/**
	 * Set through setBackAskWeb. While ask is true, back() shows a confirmation instead of
	 * navigating, using askInfo or a default prompt when askInfo is null or empty.
	 */
	private boolean ask;
	private String askInfo;
	/**
	 * Only one download popup is kept: showDownLoadPopupWindow dismisses any previous one first.
	 */
	private PopupWindow downLoadWindow;
	/**
	 * Read by the popup's dismiss listener. Each show resets it to true, and both popup buttons
	 * clear it before dismissing, so only a dismissal by any other means (outside tap, back key)
	 * finishes this fragment.
	 */
	private boolean isFinishWeb = true;
	/**
	 * Queue of files still to upload. The head is sent, removed on success, and the new head is
	 * sent next.
	 */
	private ArrayList<String> filePathList = new ArrayList<String>();
	/**
	 * Upload results gathered in queue order; they are joined into the page callback string after
	 * the last file.
	 */
	private ArrayList<UploadItemData> uploadUrl = new ArrayList<>();


	public WebViewFragment() {
	}

	@SuppressLint("ValidFragment")
	public WebViewFragment(String url) {
		mUrl = url;
	}

	@SuppressLint("ValidFragment")
	public WebViewFragment(String url, boolean isType) {
		mUrl = url;
		type = isType;
	}

	@SuppressLint("ValidFragment")
	public WebViewFragment(byte[] data) {
		mData = data;
	}

	/**
	 * Subclass hook: when true, onCreateContentView paints the WebView with main_bg_color.
	 */
	protected boolean hasBg() {
		return false;
	}

	/**
	 * Subclass hook: when true, pinch zoom is enabled and the on-screen zoom buttons stay hidden.
	 */
	protected boolean zoomAble() {
		return false;
	}

	@Override
	protected boolean hasCreateNotes() {
		return false;
	}

	/**
	 * When false, onActivityPrepared leaves the right logo and its click listener untouched.
	 */
	protected boolean shareAble() {
		return true;
	}

	/**
	 * 自动刷新
	 */
	public void autoRefresh() {
		reload();
	}

	/**
	 * 判断当前网页是否正在加载.
	 */
	public boolean isLoading() {
		// Reports true when the WebView is missing (before the content view exists or after
		// onDestroy).
		return mWeb == null || mWeb.isLoading();
	}

	public boolean hasProgress() {
		return true;
	}

	/**
	 * Shows the right logo with a popup of the static webview menu when shareAble is true, and
	 * hides the logo otherwise. Independently, in answering mode (type) with a back logo, tapping
	 * the logo asks before leaving; without a back logo the logo is hidden.
	 */
	@SuppressLint("WrongConstant")
	public void setShareAble(boolean shareAble) {
		if (hasActionBar()) {
			if (shareAble) {
				if (getRightLogo() != null) {
					getRightLogo().setVisibility(View.VISIBLE);
					setRightLogo(R.drawable.icon_more);
					getRightLogo().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
							menu.inflate(R.menu.menu_webview);
							menu.setOnMenuItemClickListener(WebViewFragment.this);
							menu.show();
						}
					});
				}
			} else {
				getRightLogo().setVisibility(View.GONE);
			}
			if (type && hasActionBar() && hasBackLogo()) {
				getLogoContainer().setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						showBackDialog();
					}
				});
			} else if (!hasBackLogo()) {
				hideLogo();
			}
		}
	}

	/**
	 * Asks the server whether mUrl is already a favorite of the logged-in user, and only when that
	 * answer arrives inflates the matching menu (with a cancel-favorite item, or the normal one)
	 * and shows it. On an error only a toast appears and no menu opens.
	 */
	protected void setRightMenu() {
		if (mWeb == null) {
			ToastUtils.getInstance(getActivity()).show("暂无法操作");
		} else {
			final PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
			menu.setOnMenuItemClickListener(this);
			WebService.getInsance(getActivity()).isFavorite(
					new ObjectRequest<Boolean, QXResponse<Boolean>>() {
						@TargetApi(Build.VERSION_CODES.CUPCAKE)
						@Override
						public void onResponse(QXResponse<Boolean> response) {
							super.onResponse(response);
							boolean isContain = response.getResult();
							if (isContain) {
								menu.inflate(R.menu.menu_webview_cancel_collect);
							} else {
								menu.inflate(R.menu.menu_webview);
							}
							menu.show();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							EXToastUtils.getInstance(getActivity()).show(error.getMessage());
						}

						@Override
						public void onRequestStart() {
							super.onRequestStart();
						}
					}, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mUrl);
		}
	}

	/**
	 * Subclasses return false to let the WebView handle links through its default client instead
	 * of shouldOverrideUrlLoading.
	 */
	public boolean isCanShouldOverride() {
		return true;
	}

	/**
	 * Sets up WebView settings and both clients, then runs beforeClear, then creates the JS
	 * interface and registers it before the first load, so the page's scripts can reach "phone"
	 * from the first page on.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "DefaultLocale", "WrongConstant" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onActivityPrepared(Bundle data) {
		// The right-logo menu is shown only to logged-in users whose subclass allows a right logo.
		// The click listener is attached either way, but a GONE logo receives no taps.
		if (shareAble() && getRightLogo() != null) {
			if (App.getInstance(getActivity()).getLoginUsers() != null) {
				if (hasRightLogo()) {
					setRightLogo(R.drawable.icon_more_v);

				} else {
					getRightLogo().setVisibility(View.GONE);
				}
			} else {
				getRightLogo().setVisibility(View.GONE);
			}

			getRightLogo().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRightMenu();
				}
			});
		}
		mPulltorefresh.setCanRefresh(refreshable());
		if (mPulltorefresh != null)
			mPulltorefresh.setOnRefreshListener(this);
		/* 设置显示 */
		mWeb.getSettings().setLoadWithOverviewMode(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setDatabaseEnabled(true);

		/* 设置缓存 */
		String cacheDirPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		Log.d("WebTrace", "cacheDirPath::" + cacheDirPath);

		// Application cache is kept under the app-private "cache" directory whose path was read
		// above.
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWeb.getSettings().setAppCachePath(cacheDirPath);
		mWeb.getSettings().setAppCacheEnabled(true);

		/* 设置是否显示进度条 */
		if (hasProgress()) {
			mWeb.setProgressVisiblity(true);
		} else {
			mWeb.setProgressVisiblity(false);
		}
		/* 设置是否全屏 */
		if (fullAble()) {
			mWeb.getSettings().setUseWideViewPort(true);
		}
		// From Lollipop on, HTTPS pages may load HTTP sub-resources in compatibility mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWeb.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		mWeb.getSettings().setDomStorageEnabled(true);
		if (zoomAble()) {
			mWeb.getSettings().setBuiltInZoomControls(true);
			mWeb.getSettings().setSupportZoom(true);
			mWeb.getSettings().setDisplayZoomControls(false);
		}
		mWeb.getSettings().setGeolocationEnabled(true);

		/* 设置是否打开新网页 */
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isCanShouldOverride()) {
					return WebViewFragment.this.shouldOverrideUrlLoading(view, url);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the request, so pages with certificate problems do
				// not load.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the reload panel over the page; its reload button hides the panel again.
				mErrorPage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
				super.onReceivedClientCertRequest(view, request);
				Log.d("WebTrace", "onReceivedClientCertRequest");
				// Client-certificate requests are refused in every case.
				request.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("WebTrace", "onPageStarted");
				// Images are reset for each page, so onCreateCover cannot return an image from an
				// earlier page.
				mImages.clear();
				WebViewFragment.this.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.d("WebTrace", "onLoadResource");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("WebTrace", "onPageFinished");
				// Stops the pull-to-refresh spinner before the subclass hook runs; when
				// refreshable() is false the spinner is left alone.
				if (refreshable()) {
					mPulltorefresh.setRefreshing(false);
				}
				WebViewFragment.this.onPageFinished(view, url);
			}

		});
		mWeb.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Every download the page triggers goes to the confirmation popup, with a name
				// taken from the URL path.
				downLoadFile(url,contentLength);
			}
		});
		/* 设置是否显示网页标题 */
		mWeb.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!title.contains("http") && !title.contains("www")) {
					mTitle = title;
					setTitle(mTitle);
				} else {
					mTitle = "这是一个链接";
					setTitle(mTitle);
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return false;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// Geolocation prompt in a dialog that can't be cancelled: OK grants the origin
				// without retaining the grant (third argument false), and Cancel denies it.
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
				final AlertDialog dialog = build.create();
				dialog.setCancelable(false);
				dialog.setMessage(getString(R.string.web_location_request, origin));
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						});
				dialog.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame is shown while page video is loading.
				FrameLayout frameLayout = new FrameLayout(getActivity());
				frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts become toasts, and the result is cancelled at once so the page's alert
				// call returns without waiting.
				ToastUtils.getInstance(getActivity()).show(message);
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// Returning true takes over the confirm: the page waits until one of the two
				// buttons calls confirm() or cancel(). The dialog can't be cancelled, so only
				// those buttons close it.
				AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
				final AlertDialog dialog = build.create();
				dialog.setCancelable(false);
				dialog.setMessage(message);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								result.confirm();
							}
						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								result.cancel();
							}
						});
				dialog.show();
				return true;
			}
		});
		beforeClear();
		mJSInterface = onCreateJsInterface();
		if (mUrl == null || isIdentHost(mUrl.startsWith("www.") ? "http://" + mUrl : mUrl)) {
			addJavascriptInterface(mJSInterface, "phone");
		}
		// A URL takes precedence; the HTML bytes are used only when no URL was given.
		if (mUrl != null) {
			loadWebUrl();
		} else if (mData != null) {
			loadData(new String(mData));
		}
		Log.e("WebUrl","mUrl:" + mUrl);
	}

	@Override
	protected String onCreateEmptyMessage() {
		return "网页加载失败";
	}

	protected JSInterface onCreateJsInterface() {
		JSInterface mJSInterface = new JSInterface(this);
		return mJSInterface;
	}

	private void downLoadFile(final String url,final long contentLength) {
		String end = "";
		try {
			URI uri = new URI(url);
			String path = uri.getPath();
			if(path != null && !"".equals(path) && (path.contains("/") && path.lastIndexOf("/") + 1 != path.length())){
				end = path.substring(path.lastIndexOf("/") + 1, path.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		showDownLoadPopupWindow(url,contentLength,end);
	}

	/**
	 * 关闭下载文件弹窗
	 */
	public void dismissPopupWindow(){
		if (downLoadWindow != null){
			downLoadWindow.dismiss();
		}

	}
	/**
	 * Bottom popup showing the file name and size, with rename and start buttons. It dims the
	 * window to 0.6 alpha and restores full alpha on dismiss.
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void showDownLoadPopupWindow(final String url, final long contentLength, final String end) {
		if (downLoadWindow != null){
			downLoadWindow.dismiss();
			downLoadWindow = null;
		}
		 isFinishWeb = true;
		 View popupView= LayoutInflater.from(getActivity()).inflate(R.layout.web_download_pop_layout, null);
		 final TextView startDownLoad = (TextView) popupView.findViewById(R.id.startDownLoad);
		 final TextView downLoadTitle = (TextView) popupView.findViewById(R.id.downLoadTitle);
		 TextView fileSize = (TextView) popupView.findViewById(R.id.fileSize);
		FrameLayout bianji = (FrameLayout) popupView.findViewById(R.id.bianji);
		// Rename splits at the last dot so the user edits only the base name: "report.v2.pdf"
		// gives base "report.v2" and suffix ".pdf". The edited name plus the suffix reopens the
		// popup, and an empty edit reopens it with the old name.
		bianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before dismissing so the dismiss listener does not finish this fragment
				// while the rename screen opens.
				isFinishWeb = false;
				dismissPopupWindow();
				if(end.contains(".")){
					final String endSuffix = end.substring(end.lastIndexOf("."),end.length());
					String fileName = end.substring(0,end.lastIndexOf("."));
					startFragment(new EditDownLoadFileNameFragment(fileName) {
						@Override
						protected void finishForResult(Bundle bundle) {
							super.finishForResult(bundle);
							String fileName = bundle.getString("fileName");
							if(!"".equals(fileName)){
								showDownLoadPopupWindow(url,contentLength,fileName+endSuffix);
							}else{
								showDownLoadPopupWindow(url, contentLength, end);
							}

						}
					});
				}else{
					startFragment(new EditDownLoadFileNameFragment("") {
						@Override
						protected void finishForResult(Bundle bundle) {
							super.finishForResult(bundle);
							String fileName = bundle.getString("fileName");
							if(!"".equals(fileName)){
								showDownLoadPopupWindow(url,contentLength,fileName);
							}else{
								showDownLoadPopupWindow(url, contentLength, end);
							}
						}
					});
				}

			}
		});

		// Builds a single DownloadTransferFile in App.getSaveFolder() from the shown name, falling
		// back to a random UUID as both name and path when the name is blank. It then hands the
		// file to a TaskListFragment.
		startDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFinishWeb = false;
				dismissPopupWindow();
				ArrayList<TransferFile> transferFiles = new ArrayList<TransferFile>();
				DownloadTransferFile downloadTransferFile = new DownloadTransferFile();
				UUID uuid=UUID.randomUUID();
				String downLoadName = downLoadTitle.getText().toString().trim();
				if(!"".equals(downLoadName)){
					downloadTransferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + downLoadName));
					downloadTransferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/"+ downLoadName,downLoadName));
				}else{
					downloadTransferFile.setFilePath(App.getSaveFolder().getPath() + "/" + uuid.toString());
					downloadTransferFile.setName(uuid.toString());
				}
				downloadTransferFile.setUrl(url);
				downloadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
				// The task id is a second random UUID, separate from the one used as a fallback
				// name.
				downloadTransferFile.setTaskId(UUID.randomUUID()+"");
				downloadTransferFile.setLength(contentLength);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			      String time = simpleDateFormat.format(new Date());
			    downloadTransferFile.setCreateTime(time);
				transferFiles.add(downloadTransferFile);
				if (transferFiles.size() != 0) {
					startFragment(new TaskListFragment(transferFiles,false){
						@Override
						protected boolean hasActionBar() {
							return true;
						}

						@Override
						public String getTitle(Context context) {
							return "任务列表";
						}

						// Closing the task list also finishes this web page.
						@Override
						public void onDestroy() {
							super.onDestroy();
							WebViewFragment.this.finish();
						}
					});
				}
				
			}
		});
		downLoadTitle.setText(end);
		// The size line uses the platform's human-readable byte formatting of the Content-Length
		// reported by the WebView.
		String size = Formatter.formatFileSize(getActivity(), contentLength);
		fileSize.setText("大小 : "+size);
		downLoadWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		downLoadWindow.setFocusable(true);  
		// A background drawable is set so the focusable popup can be dismissed by an outside touch
		// or the back key.
		ColorDrawable dw = new ColorDrawable(0);  
		downLoadWindow.setBackgroundDrawable(dw);
		downLoadWindow.setAnimationStyle(R.style.pop_anim_style);
		downLoadWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		setWindowAlpha(0.6f);
		// The window alpha is restored on every dismissal; the fragment finishes only when
		// isFinishWeb is still true.
		downLoadWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(isFinishWeb){
					finish();
				}
				setWindowAlpha(1f);
			}
		});
	}

	protected boolean fullAble() {
		return false;
	}

	@Override
	public void onPageLoaded() {

	}
	
	public void loadWebUrl(){
		loadUrl(mUrl);
	}

	/**
	 * Debug builds allow every URL. Otherwise "javascript:" URLs and whitelisted hosts pass, and a
	 * URL with no parsable host fails.
	 */
	private boolean isWhiteUrl(String url) {
		if (App.debug) {
			return true;
		} else {
			return url.startsWith("javascript:") || isWhiteHost(Uri.parse(url).getHost());
		}
	}

	private boolean isWhiteHost(String host) {
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("antschool.example") || host.endsWith(".antschool.example")
				|| host.equals("203.0.113.10") || host.equals("203.0.113.11")
				|| host.equals("203.0.113.12") || host.equals("203.0.113.13")
				|| host.equals("203.0.113.14") || host.equals("203.0.113.15");
	}

	/**
	 * Requires a parsable host even in debug. The result gates both the access_user parameter and
	 * the JS interface.
	 */
	private boolean isIdentHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && (App.debug || isWhiteHost(host));
	}

	/**
	 * Returns true when this fragment handles the link, which keeps the WebView from loading it.
	 * Blocked student links only show a toast. In class mode the link opens as an action-bar-less
	 * child added as content. Otherwise a URL whose scheme is outside the listed set returns false
	 * so the WebView loads it in place, while a parse failure falls through to opening a child
	 * fragment.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = true;
		if (mTitle != null) {
			if (App.getInstance(getActivity()).getLoginUsers() != null
					&& App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && !isWhiteUrl(url)) {
				ToastUtils.getInstance(getActivity()).show("非小蚂蚁网址不能打开");
			} else {
				if (App.getInstance(getActivity()).isInclass()) {
					WebViewFragment webFragment = new InWebFragment(url){
						@Override
						protected boolean hasActionBar() {
							return false;
						}
					};
					addContentFragment(webFragment);
				} else {
					try {
						URI uri = new URI(url);
						String scheme = uri.getScheme();
						if (scheme != null && !"http".equals(scheme) && !"rtmp".equals(scheme) && !"www".equals(scheme)
								&& !"https".equals(scheme) && !"weixin://".equals(scheme) && !"mqq://".equals(scheme)) {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A NoActionWebViewFragment opens children of the same kind, and every child
					// inherits this fragment's right-logo setting.
					if (this instanceof NoActionWebViewFragment)
						startFragment(new InNoActionWebFragment(url){
						@Override
						protected boolean hasRightLogo() {
							return WebViewFragment.this.hasRightLogo();
						}
					});
					else
						startFragment(new InWebFragment(url){
						@Override
						protected boolean hasRightLogo() {
							return WebViewFragment.this.hasRightLogo();
						}
					});
				}
			}
		} else {
			// With no title, navigation is left to the WebView.
			result = false;
		}
		return result;
	}

	protected void addJavascriptInterface(Object itf, String name) {
		mWeb.addJavascriptInterface(itf, name);
	}

	/**
	 * The string is given to loadData with a null encoding, meaning it is not base64-encoded.
	 */
	public void loadData(String data) {
		mWeb.loadData(data, "text/html; charset=UTF-8", null);
	}

	/**
	 * 通用拼接分享资源url
	 */
	private String buildShareStudentLink(String url) {

		// Student accounts get userType=st on share links. ".../fileShareLink?id=5" becomes
		// ".../fileShareLink?id=5&userType=st", and a link without "?" gets "?userType=st".
		if (url.contains("fileShareLink")) {
			LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();
			String colUtype = loginUsers.getColUtype();
			if ("STUD".equals(colUtype)) {
				if (url.contains("?")) {
					url += "&userType=st";
				} else {
					url += "?userType=st";
				}
			}
		}

		return url;
	}

	/**
	 * While the app's isSystemUI flag is set, resuming this page hides the system UI again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (App.getInstance().isSystemUI) {
			App.getInstance().isSystemUI = true;
			App.getInstance().setSystemUIVisible(false);
		}
	}

	public void loadUrl(String url) {
		if (url != null && url.startsWith("www.")) {
			url = "http://" + url;
		}

		url = buildShareStudentLink(url);
		Log.e("WebUrl","url:" + url);
		if (App.getInstance(getActivity()).getLoginUsers() != null
				&& App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") && !isWhiteUrl(url)) {
			Log.d("WebTrace", "if");
			ToastUtils.getInstance(getActivity()).show("非小蚂蚁网址不能打开");
		} else {
			Log.d("WebTrace", "else");
			if (mWeb != null) {
				String ident = App.getInstance(getActivity()).getIdent();
				// Script URLs are loaded as they are, without the identity parameter.
				if (url.startsWith("javascript:")) {
					mWeb.loadUrl(url);
				} else {
					if (isIdentHost(url)) {
						if (url.indexOf("access_user") == -1) {
							if (url.indexOf("?") != -1) {
								url = url + "&access_user=" + ident;
							} else {
								url = url + "?access_user=" + ident;
							}
						} else {
							url = url.replace("access_user=","test_old=");
							if (url.indexOf("?") != -1) {
								url = url + "&access_user=" + ident;
							} else {
								url = url + "?access_user=" + ident;
							}
						}
					}
					Log.d("WebTrace","webView url:"+url);
					mWeb.loadUrl(url);
				}
			}
		}
	}

	/**
	 * Inflates the layout, binds the reload panel, and enables pull-to-refresh only while the page
	 * is scrolled to the top.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ex_webview_layout, container, false);
		mPulltorefresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mWeb = (ProgressWebView) rootView.findViewById(R.id.webview);
		if (hasBg()) {
			mWeb.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
		}
		mErrorPage = (LinearLayout) rootView.findViewById(R.id.ll_error);
		mTvReload = (TextView) rootView.findViewById(R.id.tv_reload);
		mTvReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击“刷新”后，显示出白色背景
				mWeb.setVisibility(View.GONE);
				// The WebView stays hidden for 500 ms while the reload starts, then is shown
				// again.
				reload();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mWeb.setVisibility(View.VISIBLE);
					}
				}, 500);
				mErrorPage.setVisibility(View.GONE);
			}
		});
		mPulltorefresh.setCanRefresh(true);
		mWeb.setScrollChangeCallback(new ProgressWebView.OnScrollChangeCallback() {
			@Override
			public void onScroll(int x, int y) {
				// Pulling down inside a scrolled page scrolls the page instead of starting a
				// refresh.
				if (mWeb.getScrollY() == 0) {
					mPulltorefresh.setEnabled(true);
				} else {
					mPulltorefresh.setEnabled(false);
				}
			}
		});
		return rootView;
	}

	protected void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	protected void onPageFinished(WebView view, String url) {

	}

	/**
	 * Dispatches by request code: SELECT_PHOTOS uploads picked photos; 1 queues the "file" paths
	 * for the upload dialog; 55 with result code 100 forwards the "result" string to the page;
	 * REQUEST_CODE_TAKEPHOTO uploads a camera picture. Any other code goes to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PHOTOS) {
			if (resultCode == Activity.RESULT_OK) {
				List<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
				if (photos != null && photos.size() > 0) {
					uploadPhotos(photos);
				}
			}
		} else if (requestCode == 1) {
			if (data != null) {
				ArrayList<String> filePaths = (ArrayList<String>) data.getSerializableExtra("file");
				if (filePaths != null && filePaths.size() != 0) {
					// The picked paths are appended to the queue, and uploadNum becomes the new
					// queue length.
					filePathList.addAll(filePaths);
					uploadNum = filePathList.size();
					uploadAndShowDialog();
				}
			}
		} else if (requestCode == 55) {
			if (data != null && resultCode == 100) {
				String dataString = data.getStringExtra("result");
				EXToastUtils.getInstance(getActivity()).show("webview:" + dataString);
				responseJSCallBack(dataString);
			}

		} else if (requestCode == REQUEST_CODE_TAKEPHOTO && data != null) {
			// Uses the first photo's original path when a "photos" list came back, and otherwise
			// the "path" extra.
			ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
			String realFilePath = null;
			if(photos != null){
				realFilePath = photos.get(0).getOriginalPath();
			}else{
				realFilePath = data.getStringExtra("path");
			}

			Bitmap bitmap = BitmapFactory.decodeFile(realFilePath);

			savePictureToHandout(realFilePath, bitmap);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void uploadAndShowDialog() {
		showFileUploadDialog();
	}

	// 上传文件弹窗
	private void showFileUploadDialog() {
		// The first upload starts before the dialog is shown. Dismissal clears the queue and
		// results and cancels the handler, and the retry button resends the file at the head of
		// the queue.
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(false); // 不可以用"返回键"取消
		// 设置布局
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.shenpi_upload_dialog_layout, null);
		progressBar = (ProgressBar) view.findViewById(R.id.pb);
		uploadText = (TextView) view.findViewById(R.id.uploadText);
		uploadTitle = (TextView) view.findViewById(R.id.uploadTitle);
		reset = (TextView) view.findViewById(R.id.reset);
		uploadText.setText(1 + "/" + uploadNum);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		final HttpUtils httpUtils = new HttpUtils();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (filePathList != null) {
					filePathList.clear();
				}
				if (uploadUrl != null) {
					uploadUrl.clear();
				}
				if (uploadHttpHandler != null) {
					uploadHttpHandler.cancel();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filePathList.size() > 0) {
					uploadTitle.setText("准备上传");
					uploadFile(httpUtils, filePathList.get(0));
				}

			}
		});
		// filePathList must be non-empty here; onActivityResult calls this only after adding at
		// least one path.
		uploadFile(httpUtils, filePathList.get(0));
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.white_corner);
		android.view.WindowManager.LayoutParams p = window.getAttributes();
		// When the forward-navigation soft-input flag is missing, the flag is set on a copy of the
		// window attributes.
		if ((p.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
			android.view.WindowManager.LayoutParams attributes = new android.view.WindowManager.LayoutParams();
			attributes.copyFrom(p);
			attributes.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
			p = attributes;
		}
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		// Phones get 10/13 of the display width, e.g. 1080 px becomes 830 px by integer division;
		// tablets get a fixed 800 px.
		if (!App.isTablet(getActivity())) {
			p.width = (d.getWidth() * 10) / 13;
		} else {
			p.width = 800;
		}

		p.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		p.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
		window.setAttributes(p);
		// The content is set after show(), which replaces the AlertDialog's own layout with the
		// upload view.
		dialog.setContentView(view);
	}

	/**
	 * 上传文件实现
	 */
	private void uploadFile(final HttpUtils httpUtils, final String path) {
		// Sends one file. Each success records a transfer entry in the database, pops the queue
		// head and starts the next file, so the files upload one after another rather than in
		// parallel.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("file", new File(path));
		uploadHttpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							UploadItemData uploadItemData = new UploadItemData();
							uploadItemData.setUrl(responseInfo.result);
							uploadItemData.setName(new File(path).getName());
							UploadTransferFile uploadTransferFile = new UploadTransferFile();
							uploadTransferFile.setTaskId(UUID.randomUUID() + "");
							uploadTransferFile.setName(new File(path).getName());
							uploadTransferFile.setFilePath(path);
							uploadTransferFile.setUrl(responseInfo.result);
							uploadTransferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
							uploadTransferFile.setLength(new File(path).length());
							uploadTransferFile.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
							try {
								App.getInstance(getActivity()).getDatabaseUtils().saveOrUpdate(uploadTransferFile);
							} catch (DbException e) {
								e.printStackTrace();
							}
							if (filePathList.size() > 0){
								filePathList.remove(0);
							}
							uploadUrl.add(uploadItemData);
							// After the first of three files succeeds, the counter reads "2/3".
							uploadText.setText((uploadUrl.size() + 1) + "/" + uploadNum);
							if (filePathList.size() > 0) {
								String s = filePathList.get(0);
								uploadFile(httpUtils, s);
							} else {
								dialog.dismiss();
								String webResponse ="";
								for (int i = 0; i < uploadUrl.size(); i++) {
									// The result is a comma-joined list such as
									// "u1?fileName=a.pdf,u2?fileName=b.doc", with the trailing
									// comma removed before it goes to the page.
									webResponse += uploadUrl.get(i).getUrl()+"?fileName="+uploadUrl.get(i).getName() + ",";
								}
								if(!"".equals(webResponse)){
									if(webResponse.endsWith(",")){
										webResponse = webResponse.substring(0, webResponse.lastIndexOf(","));
									}
								}
								
								Log.d("WebTrace", "upload response:" + webResponse);
								responseJSCallBack(webResponse);
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// On failure the retry button appears. The queue head is kept, so a retry
						// resends the same file.
						if (dialog != null && dialog.isShowing()) {
							if (uploadTitle != null) {
								uploadTitle.setText("上传失败，请检查网络,并重试");
							}
							if (reset != null) {
								reset.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// The percentage is computed in long arithmetic before widening: 512 of
						// 2048 bytes gives 25.0.
						double progress = 100L * current / total;
						if (dialog != null && dialog.isShowing()) {
							if (uploadTitle != null) {
								uploadTitle.setText("正在上传..." + progress + "%");
							}
							if (progressBar != null) {
								progressBar.setProgress((int) progress);
							}
						}

					}
				});
	}

	/**
	 * Shows a loading dialog, builds multipart parts in the background, then posts them in one
	 * request and hands the server's raw response text to the page.
	 */
	private void uploadPhotos(final List<PhotoModel> photos) {
		showLoadingDialog();
		new ExAsyncTask<OrderRequestParams>() {
			@Override
			public OrderRequestParams doInBackground() {
				OrderRequestParams params = new OrderRequestParams();
				for (int i = 0; i < photos.size(); i++) {
					String selectPath = photos.get(i).getOriginalPath();
					// API 14+ parses each photo with 1800 by 1800 limits and encodes it as WEBP at
					// quality 10; older devices use 600 by 600 and the default encoding. Parts are
					// numbered "file0", "fileFileName0" and so on.
					if (Build.VERSION.SDK_INT >= 14) {
						Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
						InputStream in = ImageUtils.bitmap2InputStream(bitmap,Bitmap.CompressFormat.WEBP,10);
						try {
							params.addBodyParameter("file" + i, in, in.available(), "123.webp");
						} catch (IOException e) {
							e.printStackTrace();
						}						
						params.addBodyParameter("fileFileName" + i, "123.webp");
					} else {
						Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
						InputStream in =ImageUtils.bitmap2InputStream(bitmap);
						try {
							params.addBodyParameter("file" + i, in, in.available(), "123.jpg");
						} catch (IOException e) {
							e.printStackTrace();
						}						
						params.addBodyParameter("fileFileName" + i, "123.jpg");
					}
				}
				return params;
			}

			@Override
			public void onPostExecute(OrderRequestParams params) {
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException erro, String smg) {
								dismissLoadingDialog();
								ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.failed_to_upload) + smg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								dismissLoadingDialog();
								String paths = res.result;
								responseJSCallBack(paths);
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
							}
						});
			}
		}.execute();
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	/**
	 * Also decides whether onPageFinished stops the refresh spinner.
	 */
	public boolean refreshable() {
		return true;
	}

	public void setRefreshAble(boolean refreshAble) {
		if (!refreshAble) {
			// Sets the superclass's private mRefreshing field to true so that the following
			// setRefreshing(false) sees a change of state and stops the spinner. If the field is
			// not found, nothing changes.
			Class c = mPulltorefresh.getClass();
			try {
				Field[] fields = c.getSuperclass().getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					if (field.getName().equals("mRefreshing")) {
						field.setAccessible(true);
						field.set(mPulltorefresh, true);
						mPulltorefresh.setRefreshing(false);
						mPulltorefresh.setCanRefresh(false);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mPulltorefresh.setCanRefresh(true);
		}
	}

	/**
	 * Stops loading, detaches child views, destroys the WebView and nulls it; isLoading, back and
	 * loadUrl check for that null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWeb != null) {
			mWeb.stopLoading();
			mWeb.removeAllViews();
			mWeb.destroy();
			mWeb = null;
		}
	}

	@Override
	public void onRefresh() {
		// The reload runs after 100 ms, and the spinner is cleared right away rather than when the
		// page finishes.
		postDelayed(new Runnable() {
			@Override
			@TargetApi(9)
			public void run() {
				mWeb.reload();
				if (mPulltorefresh.isRefreshing()) {
					mPulltorefresh.setRefreshing(false);
				}
			}

		}, 100);
	}

	/**
	 * Web history is consulted only when a subclass opts in through isNeedWebGoBack.
	 */
	public boolean canGoBack() {
		boolean b = false;
		if (isNeedWebGoBack())
			b = mWeb.canGoBack();
		return b;
	}

	public boolean isNeedWebGoBack() {
		return false;
	}

	public void goBack() {
		mWeb.goBack();
		mWeb.requestLayout();
		mWeb.invalidate();
	}

	public void reload() {
		mWeb.reload();
		mWeb.requestLayout();
		mWeb.invalidate();
	}

	/**
	 * Decides in order: no WebView means not handled; an ask prompt consumes the press; web
	 * history steps back; otherwise canBack() false consumes the press and stays, and true defers
	 * to the parent fragment.
	 */
	@Override
	public boolean back() {
		boolean result;
		if (mWeb == null) {
			result = false;
		} else {
			if (ask) {
				showPromptDialog(askInfo == null || "".equals(askInfo) ? "确定要返回吗？" : askInfo, true,
						new ExDialogUtils.OnDiaLogClickListener() {
							@Override
							public void onLeftButtonClick(AlertDialog dialog) {
								finish();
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
				result = true;
				return result;
			} else if (canGoBack()) {
				goBack();
				result = true;
			} else {
				// Returning true marks the back press as consumed.
				result = !canBack() || super.back();
			}
		}
		return result;
	}

	public boolean canBack() {
		return true;
	}

	protected String buildShareUrl() {
		String url = onCreateUrl();
		if (url == null)
			url = "";
		else {
			if (url.indexOf("agent=ValdavioMessenger") == -1)
				if (url.indexOf("?") != -1) {
					url += "&agent=ValdavioMessenger";
				} else {
					url += "?agent=ValdavioMessenger";
				}
		}
		return url;
	}

	/**
	 * Share and collect items return true. Notes, subject modification and unknown items return
	 * false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_share_to_users) {
			shareWeb(SHARE_FRIEND, item);
		} else if (item.getItemId() == R.id.menu_share_to_friendship) {
			shareWeb(SHARE_TOPIC, item);
		} else if (item.getItemId() == R.id.menu_collect) {
			shareWeb(COLLECT, item);
		} else {
			// A snapshot of the content container is saved under a random id, and NotesFragment
			// opens with that same id.
			if (item.getItemId() == R.id.menu_create_notes) {
				final String uuid = UUID.randomUUID().toString();
				View view = getView();
				if (view != null) {
					saveBitmap(createViewBitmap(getView().findViewById(R.id.content_container)), uuid);
				}
				startFragment(new NotesFragment(uuid));
			} else if (item.getItemId() == R.id.menu_subject_modify) {
				modifySubject();
			}
			result = false;
		}
		return result;
	}

	/**
	 * Hook for subclasses; it does nothing here.
	 */
	public void modifySubject() {
	};

	/**
	 * Removes mUrl from the logged-in user's favorites, keeping a loading dialog up while the
	 * request runs.
	 */
	private void deleteCollect() {
		WebService.getInsance(getActivity()).removeFavorite(
				new ObjectRequest<Boolean, QXResponse<Boolean>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						ToastUtils.getInstance(getActivity()).show(error.getMessage());
						dismissLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						if (response.getResult()) {
							ToastUtils.getInstance(getActivity()).show("取消收藏成功");
						}
					}
				}, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mUrl);
	}
	
	public void finishForRefresh(){
		
	}

	/**
	 * The default pops one history entry; the child fragments below override it to run the command
	 * in their parent.
	 */
	public void finishForExecute(String cmd) {
		if (mWeb != null) {
			mWeb.goBack();
		}
	}

	/**
	 * Current WebView URL, which can be null before anything has loaded.
	 */
	public String onCreateUrl() {
		return mWeb.getUrl();
	}

	/**
	 * Runs a script through loadUrl's "javascript:" path, which skips the access_user parameter
	 * and always passes the student whitelist.
	 */
	public void execute(String cmd) {
		loadUrl("javascript:" + cmd);
	}

	public String onCreateCover() {
		String cover = "";
		if (mImages.size() > 0) {
			cover = mImages.get(0);
		}
		return cover;
	}

	/**
	 * Favorites are allowed only for whitelisted URLs. A snapshot of the WebView is uploaded as a
	 * JPEG via ImageUtils with 300, 300 arguments, and the returned URL becomes the cover for
	 * sharing to contacts, posting to a topic, or saving as a favorite. With a null snapshot
	 * nothing happens.
	 */
	private void shareWeb(final int shareType, final MenuItem item) {
		if (mWeb != null) {
			if (shareType == COLLECT && !isWhiteUrl(mWeb.getUrl())) {
				ToastUtils.getInstance(getActivity()).show("非小蚂蚁网址,不允许收藏!");
			} else {
				final Bitmap bitmap = createViewBitmap(mWeb);
				if (bitmap != null) {
					new ExAsyncTask<RequestParams>() {
						@Override
						public void onPreExecute() {
							showLoadingDialog();
						}

						@Override
						public RequestParams doInBackground() {
							RequestParams params = new RequestParams();
							try {
								InputStream in = ImageUtils.bitmap2InputStream(bitmap,Bitmap.CompressFormat.JPEG,300,300);
									params.addBodyParameter("file", in, in.available(), "123.jpg");
									params.addBodyParameter("fileFileName", "123.jpg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							return params;
						}

						@Override
						public void onPostExecute(RequestParams params) {
							HttpUtils http = new HttpUtils();
							http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,
									new RequestCallBack<String>() {
										@Override
										public void onFailure(HttpException erro, String message) {
											dismissLoadingDialog();
											ToastUtils.getInstance(getActivity()).show(message);
										}

										@Override
										public void onSuccess(final ResponseInfo<String> res) {
											dismissLoadingDialog();
											if (res.result != null && !("".equals(res.result))) {
												if (shareType == SHARE_FRIEND) {
													if ("".equals(buildShareUrl())) {
														ToastUtils.getInstance(getActivity()).show("地址错误,无法分享");
													} else {
														startFragment(new SelectContactsFragment(0) {
															@Override
															protected void finishForResult(Bundle bundle) {
																super.finishForResult(bundle);
																List<ShareUser> users = (List<ShareUser>) bundle
																		.getSerializable("shareUsers");
																startFragment(new NewMessageSendFragment(
																		res.result, WebViewFragment.this.mTitle,
																		WebViewFragment.this.buildShareUrl(), users));
															}
														});
													}

												} else if (shareType == SHARE_TOPIC) {
													if ("".equals(buildShareUrl())) {
														ToastUtils.getInstance(getActivity()).show("地址错误,无法分享");
													} else {
														startFragment(new TopicSendFragment(res.result,mTitle,buildShareUrl()));
													}
												} else if (shareType == COLLECT) {
													collect(res.result, item);
												}
											}
										}
									});
						}
					}.execute();
				}

			}
		}
	}

	/**
	 * Hook that runs after the clients are installed and before the JS interface is created and
	 * the first load starts.
	 */
	public void beforeClear() {
	}

	/**
	 * Chooses between adding and removing a favorite by the tapped item's title text, matching the
	 * two menus inflated in setRightMenu. A blank title is replaced by the placeholder.
	 */
	private void collect(String cover, final MenuItem item) {
		String title = mTitle;
		if (title == null || title.trim().equals("")) {
			title = "这是一个链接";
		}
		if ("收藏".equals(item.getTitle().toString())) {
			WebService.getInsance(getActivity()).addFavorite(
					new ObjectRequest<Boolean, QXResponse<Boolean>>() {
						@Override
						public void onRequestStart() {
							super.onRequestStart();
							showLoadingDialog();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							ToastUtils.getInstance(getActivity()).show(error.getMessage());
							dismissLoadingDialog();
						}

						@Override
						public void onResponse(QXResponse<Boolean> response) {
							super.onResponse(response);
							dismissLoadingDialog();
							if (response.getResult()) {
								ToastUtils.getInstance(getActivity()).show("收藏成功");
							} else {
								ToastUtils.getInstance(getActivity()).show("收藏失败");
							}
						}
					}, App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mUrl, cover, title);
		} else if ("取消收藏".equals(item.getTitle().toString())) {
			deleteCollect();
		}
	}

	protected boolean hasRightLogo() {
		return true;
	}

	/**
	 * Black backdrop for fullscreen video that consumes every touch, so views beneath it receive
	 * none.
	 */
	static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	};

	/**
	 * Child page opened from a link. Back finishes it instead of walking its history. Its refresh
	 * and execute requests capture the activity before finish() and then post the work so that it
	 * runs on the parent page.
	 */
	private class InWebFragment extends WebViewFragment {

		public InWebFragment(String url) {
			super(url);
		}

		@Override
		public void finishForRefresh() {
			 final BaseActivity base = getBaseActivity();
			 finish();
			base.post(new Runnable() {
				
				@Override
				public void run() {
					WebViewFragment.this.autoRefresh();
				}
			});
		}

		@Override
		public boolean back() {
			finish();
			return true;
		}

		@Override
		public void finishForExecute(final String cmd) {
			final BaseActivity base = getBaseActivity();
			finish();
			base.post(new Runnable() {
				
				@Override
				public void run() {
					WebViewFragment.this.loadUrl("javascript:" + cmd);
				}
			});
		}

	}

	/**
	 * All results for the page are delivered here; nothing is sent when no interface exists.
	 */
	public void responseJSCallBack(String response) {
		if (mJSInterface != null) {
			mJSInterface.responseCallBack(response);
		}
	}
	
	/**
	 * Adds the keyboard fragment only if none with its tag is present; each key's text is sent to
	 * the page.
	 */
	public void showKeyboard(){
		KeyboardFragment keyboardFragment = new KeyboardFragment();
		keyboardFragment.setInterface(new KeyboardFragment.ItemOnClickInterface() {
			@Override
			public void onItemClick(String content) {
				responseJSCallBack(content);
			}
		});
		FragmentManager fragmentManager = getFragmentManager();
		Fragment  fragment = fragmentManager.findFragmentByTag(KeyboardFragment.TAG);
		if (fragment == null) {
			fragmentManager.beginTransaction().add(keyboardFragment, KeyboardFragment.TAG).commit();
		}
	}

	/**
	 * Restarts location with the reset flag false, serializes the resulting Location to JSON with
	 * fastjson and sends it to the page; a failure shows only a toast.
	 */
	public void locationForWeb() {
		ExLocationUtils.getInstance(getActivity()).reset(false);
		ExLocationUtils.getInstance(getActivity()).startLocation(
				new ExLocationUtils.OnLocationSuccessListener() {
					@Override
					public void onLocationSuccess(Location location) {
						String s = JSON.toJSONString(location);
						if (WebViewFragment.this.mJSInterface != null)
							WebViewFragment.this.mJSInterface.responseCallBack(s);
					}

					@Override
					public void onFail() {
						ToastUtils.getInstance(getActivity()).show("定位失败,请检查权限及位置服务");
					}
				});
	}

	/**
	 * Called to turn the back confirmation on or off and to set its message.
	 */
	public void setBackAskWeb(boolean ask, String askInfo) {
		this.ask = ask;
		this.askInfo = askInfo;
	}

	/**
	 * Same parent-forwarding behavior as InWebFragment, but back handling is inherited from
	 * NoActionWebViewFragment.
	 */
	private class InNoActionWebFragment extends NoActionWebViewFragment {

		public InNoActionWebFragment(String url) {
			super(url);
		}

		@Override
		public void finishForRefresh() {
			 final BaseActivity base = getBaseActivity();
			 finish();
			base.post(new Runnable() {
				
				@Override
				public void run() {
					WebViewFragment.this.autoRefresh();
				}
			});
		}

		@Override
		public void finishForExecute(final String cmd) {
			final BaseActivity base = getBaseActivity();
			finish();
			base.post(new Runnable() {
				@Override
				public void run() {
					WebViewFragment.this.loadUrl("javascript:" + cmd);
				}
			});
		}

	}

	/**
	 * 上传拍摄的照片,并把地址回传给网页
	 */
	private void savePictureToHandout(final String path, final Bitmap bitmap) {
		// JPEG-compresses the picture (quality 75 on API 14+, 50 below) and uploads it; on success
		// the page receives the URL plus "?type=1". With a null bitmap or a failed upload the page
		// gets no callback.
		Log.d("PhotoTrace", "savePictureToHandout===");
		if (bitmap != null) {
			new ExAsyncTask<RequestParams>() {
				@Override
				public void onPreExecute() {
					showLoadingDialog();
				}

				@Override
				public RequestParams doInBackground() {
					RequestParams params = new RequestParams();
					try {
						if (Build.VERSION.SDK_INT >= 14) {
							InputStream in = ImageUtils.bitmap2InputStream(bitmap,75);
							params.addBodyParameter("file", in, in.available(), "123.jpg");
							params.addBodyParameter("fileFileName", "123.jpg");
						} else {
							InputStream in = ImageUtils.bitmap2InputStream(bitmap,50);
							params.addBodyParameter("file", in, in.available(), "123.jpg");
							params.addBodyParameter("fileFileName", "123.jpg");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}

				@Override
				public void onPostExecute(RequestParams params) {
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException erro, String message) {
									dismissLoadingDialog();
								}

								@Override
								public void onSuccess(final ResponseInfo<String> res) {
									Log.d("PhotoTrace", "成功===" + res.result);
									dismissLoadingDialog();
									responseJSCallBack(res.result + "?type=1");
								}
							});
				}
			}.execute();

		}

	}

	/**
	 * A second request while video is already fullscreen is refused at once through
	 * onCustomViewHidden. Otherwise the view is wrapped in a FullscreenHolder added to the decor
	 * view, which must be a FrameLayout.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

		if (customView != null) {
			callback.onCustomViewHidden();
		} else {
			getActivity().getWindow().getDecorView();
			FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
			fullscreenContainer = new FullscreenHolder(getActivity());
			fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
			decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
			customView = view;
			customViewCallback = callback;
		}
	}

	/**
	 * Removes the holder, clears the state, tells the WebView the video view is gone and makes the
	 * WebView visible; nothing happens when no video is fullscreen.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	private void hideCustomView() {
		if (customView != null) {
			FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
			decor.removeView(fullscreenContainer);
			fullscreenContainer = null;
			customView = null;
			customViewCallback.onCustomViewHidden();
			mWeb.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The left button turns into an ordinary back press of the activity; the other buttons do
	 * nothing.
	 */
	private void showBackDialog() {
		showPromptDialog("答题正在进行，是否确定退出答题？", true, new ExDialogUtils.OnDiaLogClickListener() {
			@Override
			public void onLeftButtonClick(AlertDialog dialog) {
				getActivity().onBackPressed();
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

    /**
     * One finished upload: the server's URL and the local file name, later joined as
     * "url?fileName=name".
     */
    private class UploadItemData{
		private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
