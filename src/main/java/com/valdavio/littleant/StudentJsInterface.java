/*
 * Maps calls from a student web page's JavaScript bridge to native screens. Each overridden start
 * method builds a fragment and pushes it through the host fragment given at construction. Many of
 * these fragments are anonymous subclasses that switch the action bar on or off and set a title.
 * Two entries do more than navigate: the e-learning entry launches a separate installed app, or
 * else installs or downloads its APK, and the error-book entry fetches a video-platform user
 * before opening a web page. State shared across calls is the held host fragment plus the App
 * singleton's login user and cached video-platform user; none of the overridden methods reads its
 * JSONObject argument.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.Apk;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.LittleVideoUser;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.Updater;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class StudentJsInterface extends JSInterface {

	/**
	 * Package name looked for among the installed packages; if it is found, its launch intent is
	 * started instead of downloading anything.
	 */
	private static final String ELEARNING_PACKAGENAME = "com.valdavio.littleant.cloudclassroom";

	/**
	 * Host fragment used for navigation, dialogs and reaching the activity. Calls that use
	 * getActivity on it need it attached, since an unattached fragment returns null there.
	 */
	private BaseFragment baseFragment;

	/**
	 * Keeps its own reference even though the same fragment goes to the superclass, so the
	 * subclass can call BaseFragment methods directly.
	 */
	public StudentJsInterface(BaseFragment baseFragment) {
		super(baseFragment);
		this.baseFragment = baseFragment;
	}

	@Override
	protected void startTeachingTeacherListFragment(JSONObject arg0) {
		baseFragment.startFragment(new TeachingTeacherListFragment());
	}

	@Override
	protected void startStudentVideoClassFragment(JSONObject arg0) {
		baseFragment.startFragment(new VideoClassFragment() {
			@Override
			protected boolean hasActionBar() {
				return true;
			}

			@Override
			public String getTitle(Context context) {
				return getString(com.valdavio.littleant.student.R.string.live_class);
			}
		});
	}

	@Override
	protected void startStudentElearningFragment(JSONObject arg0) {
		initElearningApp();
	}

	@Override
	protected void startStudentVClassListFragment(JSONObject arg0) {
		// Clicking a class in the list opens a pager of tabs built from that row's vid; the
		// adapter item is looked up again inside onPagerPrepared using the final click position.
		baseFragment.startFragment(new VClassListFragment(-2) {
					@Override
					protected boolean hasActionBar() {
						return true;
					}

					@Override
					public String getTitle(Context context) {
						return context.getString(com.valdavio.littleant.student.R.string.choice_class);
					}

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {
						// Tabs appear in the order added: resource review, exercise statistics web
						// page, then lecture review.
						startFragment(new PagerFragment() {
							@Override
							public void onPagerPrepared(Bundle savedInstanceState) {
								addFragment(new ResouceReviewFragment(
										virtureClassListAdapter.getItem(
												position).getColVid()) {
									@Override
									protected boolean hasActionBar() {
										return false;
									}

									@Override
									public String getTitle(Context context) {
										return ResUtils
												.getString(com.valdavio.littleant.student.R.string.resource_review);
									}
								});
								// Concatenating with an empty string turns the login uid into
								// text, e.g. uid 42 becomes "42".
								String uid = ""
										+ App.getInstance(getActivity())
												.getLoginUsers().getColUid();
								// With uid 42 and vid 7 this yields ANT_SERVICE_ROOT +
								// "/edu/subject_result_web?uid=42&vid=7".
								String url = App.ANT_SERVICE_ROOT
										+ "/edu/subject_result_web?uid="
										+ uid
										+ "&vid="
										+ virtureClassListAdapter
												.getItem(position).getColVid();
								addFragment(new WebViewFragment(url) {
									@Override
									public String getTitle(Context context) {
										return context
												.getString(com.valdavio.littleant.student.R.string.statistical_exercises);
									}

									@Override
									protected boolean hasActionBar() {
										return false;
									}
								});
								addFragment(new HandoutNotesDetailFragment(""
										+ virtureClassListAdapter.getItem(
												position).getColVid()) {
									@Override
									public String getTitle(Context context) {
										return ResUtils
												.getString(com.valdavio.littleant.student.R.string.lecture_review);
									}
								});
							}

							@Override
							protected boolean hasActionBar() {
								return true;
							}

							@Override
							public String getTitle(Context context) {
								return context.getString(com.valdavio.littleant.student.R.string.class_review);
							}
						});
					}
				});
	}

	@Override
	protected void startStudentVideoHuiguFragment(JSONObject arg0) {
		baseFragment.startFragment(new VideoHuiguFragment() {

			@Override
			public String getTitle(Context context) {
				return context.getString(com.valdavio.littleant.student.R.string.live_review);
			}
		});
	}

	@Override
	protected void startStudentHomeworkToDoListFragment(JSONObject arg0) {
		baseFragment.startFragment(new HomeworkToDoListFragment() {
			@Override
			protected boolean hasActionBar() {
				return true;
			}
		});
	}

	@Override
	protected void startStudentExamStudentFragment(JSONObject arg0) {
		baseFragment.startFragment(new ExamStudentFragment());
	}

	@Override
	protected void startStudentHomeworkDoneListFragment(JSONObject arg0) {
		baseFragment.startFragment(new HomeworkDoneListFragment() {
			@Override
			public String getTitle(Context context) {
				return context.getString(com.valdavio.littleant.student.R.string.homework_tongj);
			}

			@Override
			protected boolean hasActionBar() {
				return true;
			}
		});
	}

	@Override
	protected void startStudentWanzhuanPageFragment(JSONObject arg0) {
		// Pager with two tabs, self practice then arena, under one titled action bar; the child
		// tabs hide their own action bars so only the pager's shows.
		baseFragment.startFragment(new PagerFragment() {
			@Override
			public void onPagerPrepared(Bundle savedInstanceState) {
				addFragment(new DoSubjectFragment() {
					@Override
					protected boolean hasActionBar() {
						return false;
					}

					@Override
					public String getTitle(Context context) {
						return context.getString(R.string.self_do);
					}
				});
				addFragment(new ArenaFragment() {
					@Override
					protected boolean hasActionBar() {
						return false;
					}

					@Override
					public String getTitle(Context context) {
						return context.getString(R.string.arena);
					}
				});
			}

			@Override
			protected boolean hasActionBar() {
				return true;
			}

			@Override
			public String getTitle(Context context) {
				return context.getString(R.string.historical_record);
			}
		});
	}

	@Override
	protected void startStudentKnowledgeFragment(JSONObject arg0) {
		// The listener is set before the fragment starts, so any selection opens the PPT-and-video
		// fragment for the chosen knowledge point on top of the list.
		KnowledgeFragment knowledgeFragment = new KnowledgeFragment(false);
		knowledgeFragment
				.setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {
					@Override
					public void onKnowledgeSelect(KnowledgePoint kp) {
						baseFragment
								.startFragment(new KnowledgePPTAndVideoFragment(
										kp));// 开始知识点碎片(ppt+视频)
					}
				});
		baseFragment.startFragment(knowledgeFragment);
	}

	@Override
	protected void startStudentSiftTeacherFragment(JSONObject arg0) {
		baseFragment.startFragment(new SiftTeacherFragment());
	}

	@Override
	protected void startStudentDiscussFragment(JSONObject arg0) {
		baseFragment.startFragment(new DiscussFragment() {
			@Override
			protected boolean hasActionBar() {
				return true;
			}

			@Override
			public String getTitle(Context context) {
				return context.getString(R.string.my_discussion);
			}
		});
	}

	@Override
	protected void startStudentErrorBookFragment(JSONObject arg0) {
		// Opening the error book goes through login, which ensures a video-platform user exists
		// before the page URL can be built.
		login();
	}

	@Override
	protected void startStudentWebViewFragment(JSONObject arg0) {
		// The page URL ends in the login uid, e.g. PHONE_SERVICE_ROOT +
		// "/permission/functionTabList/42".
		WebViewFragment webViewFragment = new WebViewFragment(
				App.PHONE_SERVICE_ROOT
						+ "/permission/functionTabList/"
						+ App.getInstance(baseFragment.getActivity())
								.getLoginUsers().getColUid());
		baseFragment.startFragment(webViewFragment);
	}

	/**
	 * Chooses between three outcomes in order: launch the installed app, install an APK already
	 * saved locally, or ask the user whether to download it.
	 */
	private void initElearningApp() {
		boolean isHasElearning = false;
		PackageManager pm = baseFragment.getActivity().getPackageManager();
		List<PackageInfo> packList = pm.getInstalledPackages(0);

		// Scans every installed package without stopping early; once the flag is set it stays
		// true.
		for (int i = 0; i < packList.size(); i++) {
			String packageName = packList.get(i).packageName;
			if (ELEARNING_PACKAGENAME.equals(packageName)) {
				isHasElearning = true;
			}
		}
		if (isHasElearning) {// 已安装云课堂则直接启动
			// Any exception from getting or starting the launch intent is caught and ignored, so
			// the method just returns.
			try {
				Intent intent;
				intent = pm.getLaunchIntentForPackage(ELEARNING_PACKAGENAME);
				baseFragment.startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			// This is the name downloadElearningApk gives the file after a successful download, so
			// a finished earlier download is installed without fetching again.
			File file = new File(App.getSaveFolder(), "elearning.apk");
			if (file.exists()) {
				Updater.installApk(baseFragment.getActivity(),
						file.getAbsolutePath());
			} else {
				// Of the four dialog callbacks only the left-button one without text does
				// anything; the other three are empty.
				baseFragment.showPromptDialog("您未下载小蚂蚁云课堂,是否立即下载?", true,
						new ExDialogUtils.OnDiaLogClickListener() {
							@Override
							public void onRightButtonClick(AlertDialog dialog,
									String editTextInfo) {
							}

							@Override
							public void onRightButtonClick(AlertDialog dialog) {
							}

							@Override
							public void onLeftButtonClick(AlertDialog dialog,
									String editTextInfo) {
							}

							@Override
							public void onLeftButtonClick(AlertDialog dialog) {
								// Fetches APK info from the web service; the loading dialog is
								// shown on request start and dismissed on both the error and the
								// success paths.
								WebService.getInsance(
										baseFragment.getActivity())
										.checkForUpdates2(
												new ObjectRequest<Apk, QXResponse<Apk>>() {
													@Override
													public void onRequestStart() {
														super.onRequestStart();
														baseFragment
																.showLoadingDialog();
													}

													@Override
													public void onErrorResponse(
															VolleyError error) {
														super.onErrorResponse(error);
														baseFragment
																.dismissLoadingDialog();
														ToastUtils
																.getInstance(
																		baseFragment
																				.getActivity())
																.show(error
																		.getMessage());
													}

													@Override
													public void onResponse(
															QXResponse<Apk> response) {
														super.onResponse(response);
														baseFragment
																.dismissLoadingDialog();
														// Downloads only when the result and its web path
														// are both non-null; otherwise the dialog is
														// dismissed and nothing else happens.
														if (response
																.getResult() != null
																&& response
																		.getResult()
																		.getWebPath() != null) {
															downloadElearningApk(
																	baseFragment
																			.getActivity(),
																	response.getResult()
																			.getWebPath());
														}
													}
												}, "12");
							}
						});
			}
		}
	}

	/**
	 * Downloads to a ".tmp" name and renames only on success, so the final "elearning.apk" name
	 * that initElearningApp checks is given only to a completed download.
	 */
	@SuppressLint({ "NewApi", "SdCardPath" })
	public static void downloadElearningApk(final Context context,
			String webPath) {
		HttpUtils http = new HttpUtils();
		File file = new File(App.getSaveFolder(), "elearning.apk.tmp");
		// Removes a leftover temp file so the download starts from an empty target.
		if (file.exists())
			file.delete();
		http.download(webPath, file.getAbsolutePath(), false, false,
				new RequestCallBack<File>() {

					// Created in onStart and used by the later callbacks, which rely on onStart
					// having run first.
					AlertDialog dialog;

					@Override
					public void onStart() {
						dialog = new AlertDialog.Builder(context).create();
						dialog.setTitle("正在下载");
						dialog.setMessage("正在下载...");
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Multiplying before dividing keeps integer precision: 512 of 2048 bytes
						// gives 512*100/2048 = 25, shown as 25%.
						if (dialog.isShowing())
							dialog.setMessage("已下载" + current * 100 / total + "%");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Renames the temp result to the final name, then passes that path to the
						// installer.
						File apk = new File(App.getSaveFolder(), "elearning.apk");
						responseInfo.result.renameTo(apk);
						Updater.installApk(context, apk.getAbsolutePath());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// On failure the progress dialog is closed and only a short toast is
						// shown; the temp file is left as is.
						Toast.makeText(context, "不知道为什么，下载失败了!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// ****获取小蚂蚁视频平台的用户，然后跳转到错题本界面
	private void login() {
		// A cached video-platform user skips the network login. The URL becomes e.g.
		// WRONGSUBJECT_TOPICWRONGLIST + "?userId=42&uid=" + that user's uid.
		if (App.getInstance().mLittleVideoUser != null) {
			baseFragment
					.startFragment(new WebViewFragment(
							App.WRONGSUBJECT_TOPICWRONGLIST
									+ "?userId="
									+ App.getInstance().getLoginUsers()
											.getColUid() + "&uid="
									+ App.getInstance().mLittleVideoUser.getUid()));
		} else {
			// Account and password of the current login user are sent to LittleAntLogin to get the
			// video-platform user.
			String username = App.getInstance().getLoginUsers()
					.getColAccount();
			String password = App.getInstance().getLoginUsers().getColPasswd();
			WebService.getInsance(baseFragment.getActivity()).LittleAntLogin(
					new ObjectRequest<LittleVideoUser, QXResponse<LittleVideoUser>>() {
						@Override
						public void onRequestStart() {
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							// Shows the error's own message when it is non-blank; a null or
							// whitespace-only message falls back to a fixed network-failure text.
							if (error.getMessage() != null
									&& !error.getMessage().trim().equals(""))
								Toast.makeText(baseFragment.getActivity(),
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							else
								Toast.makeText(baseFragment.getActivity(),
										"对不起,网络连接失败", Toast.LENGTH_SHORT)
										.show();
						}

						@Override
						public void onResponse(
								QXResponse<LittleVideoUser> response) {
							// Opens the error-book page with the returned user's uid, then hands
							// the response on to be saved.
							LittleVideoUser littleVideoUser = response
									.getResult();
							baseFragment
									.startFragment(new WebViewFragment(
											App.WRONGSUBJECT_TOPICWRONGLIST
													+ "?userId="
													+ App.getInstance().getLoginUsers().getColUid()
													+ "&uid="
													+ littleVideoUser.getUid()));
							// ******************写入数据库**************************//
							saveUserAndStartMainActivity(response);
						}
					}, username, password);
		}
	}

	/**
	 * Saves the response's user through the App instance; despite its name, it starts no activity.
	 */
	private void saveUserAndStartMainActivity(
			QXResponse<LittleVideoUser> response) {
		// ******************写入数据库**************************//
		@SuppressWarnings("unused")
		LittleVideoUser mLittleVideoUser = App.getDatabaseLittleVideoUser();
		App.getInstance(baseFragment.getActivity()).saveLittleVideoUser(
				response.getResult());
	}
}
