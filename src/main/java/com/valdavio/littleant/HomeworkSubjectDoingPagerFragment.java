package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.modle.HomeworkInfo;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.SendHomeWorkFaceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.util.ExImageLoader;
import com.utils.TakePhotoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Pager with one page per homework question, in the order the server returns them. Type "S"
 * questions get a HomeWorkWriteFragment and every other type gets a choice page. It counts seconds
 * spent per question and submits all answers in one multipart POST.
 */
@SuppressLint("ValidFragment")
public class HomeworkSubjectDoingPagerFragment extends PagerFragment implements
		View.OnClickListener, TakePhotoUtils.OnTakePhotoListener {

	private Course mCourse;
	private HomeworkInfo mHomeworkInfo;
	private TextView title, caogaoLayout, rightText;

	private String path;
	private LinearLayout logo_container;

	public HomeworkSubjectDoingPagerFragment(Course course) {
		mCourse = course;
	}

	@Override
	protected ViewGroup onCreateActionBar(LayoutInflater inflater,
			ViewGroup container) {
		ViewGroup actionBarView = (ViewGroup) inflater.inflate(
				R.layout.subject_caogao_actionbar_layout, container, false);
		title = (TextView) actionBarView.findViewById(org.webrtc.R.id.title);
		caogaoLayout = (TextView) actionBarView
				.findViewById(R.id.caogaoLayout);
		logo_container = (LinearLayout) actionBarView
				.findViewById(com.valdavio.littleant.student.R.id.logo_container);
		rightText = (TextView) actionBarView.findViewById(com.valdavio.littleant.student.R.id.right_text);
		rightText.setOnClickListener(this);
		logo_container.setOnClickListener(this);
		caogaoLayout.setOnClickListener(this);
		title.getPaint().setFakeBoldText(true);
		return actionBarView;
	}

	/**
	 * Keyed by the current work id as a string, valued in whole seconds. It is updated on the
	 * Timer's own thread, not the UI thread.
	 */
	private Map<String, Integer> mTimeMaps = new LinkedHashMap<String, Integer>();
	private Timer mTimer;

	/**
	 * Cancels any earlier timer first so only one ticker counts at a time. The first tick comes
	 * after 1 s, then every 1 s. Staying 5 s on work 12 gives "12" -> 5. Ticks while no question
	 * page is current are counted under the "" key, which submit never reads.
	 */
	private void periodRequestKaoqin() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					String key = getCurrentWorkId();
					if (mTimeMaps.containsKey(key)) {
						int time = mTimeMaps.get(key);
						mTimeMaps.put(key, time + 1);
					} else {
						mTimeMaps.put(key, 1);
					}
				}
			}, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		setLogo(com.lantavel.view.R.drawable.icon_back_);
		// Loads the homework for this course using the user id, use date, course id and class id.
		WebService.getInsance(getActivity()).getHomeworkInfo(
				new ObjectRequest<HomeworkInfo, QXResponse<HomeworkInfo>>() {
					@Override
					public void onRequestStart() {
						showLoading();
					}

					@Override
					public void onResponse(QXResponse<HomeworkInfo> response) {
						dismissLoading();
						mHomeworkInfo = response.getResult();
						// Face capture begins 3 s after the data arrives; onDestroy removes this
						// callback if it is still pending.
						startHandler.postDelayed(startRunnable, 3000);
						List<PagerItemFragment> fragments = new ArrayList<PagerItemFragment>();
						int i = 0;
						// Each question becomes one page, and every write page is given a fresh
						// random UUID string.
						for (PushSubject sub : mHomeworkInfo.getWorks()) {
							if (sub.getSubjectType().equals("S")) {
								// 解答题
								if (i == mHomeworkInfo.getWorks().size() - 1) {
									fragments
											.add(new HomeWorkWriteFragment(sub,""
													+ UUID.randomUUID(), sub
													.getId(), false));
								} else {
									fragments
											.add(new HomeWorkWriteFragment(sub,""
													+ UUID.randomUUID(), sub
													.getId(), false));
								}
							} else {
								// 选择题
								if (i == mHomeworkInfo.getWorks().size() - 1) {
									fragments
											.add(new ELearningSubjectDoingFragmentForChoiceType(
													sub, true));
								} else {
									fragments
											.add(new ELearningSubjectDoingFragmentForChoiceType(
													sub, true));
								}

							}
							i++;
						}
						// 初始化Fragment
						addFragment(fragments);
						// 每秒累计当前题目的作答时长
						periodRequestKaoqin();
						// The counter is 1-based, e.g. "1/5" on the first of five pages.
						title.setText((getCurrentItem() + 1) + "/"
								+ getTotleItem());

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						showMessageDialog(error.getMessage());
					}
				}, App.getInstance(getActivity()).getLoginUsers().getColUid()
				+ "", mCourse.getUseDate() + "", mCourse.getColCid() + "",
				mCourse.getColClazzId() + "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown runs while the hosting activity is attached, also when the activity itself is
		// being destroyed. It stops face sending, cancels the delayed start and stops the
		// per-second timer.
		if (getActivity()==null) {
			
		}else{
			FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();
			FaceSendUtils.getInstance(getActivity()).setFaceCanYu(false);
			FaceSendUtils.getInstance(getActivity()).clearWorkList();
			FaceSendUtils.getInstance(getActivity())
					.stopFaceSendService(getActivity());
			if (startHandler != null && startRunnable != null) {
				startHandler.removeCallbacks(startRunnable);
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		leftAndRightLayout.setVisibility(View.VISIBLE);
		// Swiping is off, so the left and right buttons are the only way to change pages. The left
		// button does nothing on the first page.
		mPager.setScrollAble(false);
		
		leftSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectIndex = mPager.getCurrentItem();
				if (selectIndex != 0) {
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}
			}
		});
		rightSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = mAdapter.getCount();
				int selectIndex = mPager.getCurrentItem();

				if (selectIndex != count) {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
		});

	}



	@Override
	protected boolean scrollAble() {
		return false;
	}

	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onPageSelected(int position) {
		// Tells the face sender which work is now shown so later samples are tagged with it. It
		// also clears the draft path so the scratch pad opens empty for the new question.
		this.title.setText((position + 1) + "/" + getTotleItem());
		String workId = getCurrentWorkId();
		FaceSendUtils.getInstance(getActivity()).setWorkId(workId);

		path = "";

		// Button visibility: a single page hides both, the first page hides left, the last page
		// hides right, and any other page shows both.
		if (position == 0 && getTotleItem() != 1) {
			leftSubject.setVisibility(View.GONE);
			rightSubject.setVisibility(View.VISIBLE);
		} else if (position == 0 && getTotleItem() == 1) {
			leftSubject.setVisibility(View.GONE);
			rightSubject.setVisibility(View.GONE);
		} else if ((position + 1) == getTotleItem()) {
			leftSubject.setVisibility(View.VISIBLE);
			rightSubject.setVisibility(View.GONE);
		} else {
			leftSubject.setVisibility(View.VISIBLE);
			rightSubject.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean hasIndicator() {
		return false;
	}

	protected boolean hasLoading() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every action is ignored until the homework info has loaded.
		if (mHomeworkInfo != null) {
			if (v == rightText) {
				// Choice answers are keyed by subject id, and a question with no answer sends no
				// field. Durations are keyed "<workId>duration", e.g. 40 s on work 12 sends
				// "12duration"="40".
				RequestParams params = new RequestParams();
				int index = 1;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					PagerItemFragment fg = mAdapter.getItem(i);
					if (fg instanceof ELearningSubjectDoingFragmentForChoiceType) {
						String answer = ((ELearningSubjectDoingFragmentForChoiceType) fg)
								.getAnswer();
						if (answer != null) {
							params.addBodyParameter(((ELearningSubjectDoingFragmentForChoiceType) fg)
									.getSubject().getId() + "", answer);
						}
						// 看是否有workid 和 duration 都要
						if (mTimeMaps
								.containsKey(((ELearningSubjectDoingFragmentForChoiceType) fg)
										.getWorkId() + "")) {
							params.addBodyParameter(
									((ELearningSubjectDoingFragmentForChoiceType) fg)
											.getWorkId() + "duration",
									mTimeMaps
											.get(((ELearningSubjectDoingFragmentForChoiceType) fg)
													.getWorkId() + "")
											+ "");
							Log.d("xgw2", "workId::"
									+ ((ELearningSubjectDoingFragmentForChoiceType) fg)
											.getWorkId() + "" + "duration:"
									+ String.valueOf(mTimeMaps
											.get(((ELearningSubjectDoingFragmentForChoiceType) fg)
													.getWorkId() + "")));
						}
					} else if (fg instanceof HomeWorkWriteFragment) {
						List<File> answerPics = ((HomeWorkWriteFragment) fg)
								.getPicAnswer();
						List<File> answerAudios = ((HomeWorkWriteFragment) fg)
								.getAudioAnswer();
						// 看是否有workid 和 duration 都要
						if (mTimeMaps
								.containsKey(((HomeWorkWriteFragment) fg)
										.getWorkId() + "")) {
							params.addBodyParameter(
									((HomeWorkWriteFragment) fg).getWorkId()
											+ "duration",
									mTimeMaps.get(((HomeWorkWriteFragment) fg)
											.getWorkId()
											+ "") + "");
							Log.d("xgw2", "workId::"
									+ ((HomeWorkWriteFragment) fg).getWorkId()
									+ "" + "duration:"
									+ String.valueOf(mTimeMaps
											.get(((HomeWorkWriteFragment) fg)
													.getWorkId() + "")));
						}

						// index is shared by pictures and audio on all pages and starts at 1, so
						// file field names never repeat. Two pictures on subject 7 then one audio
						// on subject 9 give "7#picture1", "7#picture2", "9#audio3".
						if (answerPics != null && answerPics.size() > 0) {
							for (int m = 0; m < answerPics.size(); m++) {
								File answerPic = answerPics.get(m);
								params.addBodyParameter(
										((HomeWorkWriteFragment) fg)
												.getSubject().getId()
												+ "#picture" + index, answerPic);
								index++;
							}
						}

						if (answerAudios != null && answerAudios.size() > 0) {
							for (int m = 0; m < answerAudios.size(); m++) {
								File answerAudio = answerAudios.get(m);
								params.addBodyParameter(
										((HomeWorkWriteFragment) fg)
												.getSubject().getId()
												+ "#audio" + index, answerAudio);
								index++;
							}
						}
					}
				}
				 // Query parameters identify the class, course, start time, work ids, user and
				 // push date of this homework.
				 params.addQueryStringParameter("clazzId",mHomeworkInfo.getCourseInfo().getClazzId()+"");
				 params.addQueryStringParameter("cid",mHomeworkInfo.getCourseInfo().getCourseId()+"");
				 params.addQueryStringParameter("start",mHomeworkInfo.getStartTime()+"");
				 params.addQueryStringParameter("workIds",mHomeworkInfo.getWorksIds()+"");
				 params.addQueryStringParameter("ident",App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
				 params.addQueryStringParameter("push",mHomeworkInfo.getUseDate()+"");
				 try {
					InputStream in = getResources().getAssets().open("test.jpg");
					params.addBodyParameter("test", in, in.available(), UUID.randomUUID().toString() + ".jpg");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				HttpUtils http = new HttpUtils();
				String url = App.VALDAVIO_FOR_EDUCATION_ROOT+"/subjectsdo/subjectsDo!homeWorkSubmit.action";
				http.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								showLoadingDialog(false);
							}

							@Override
							public void onFailure(HttpException e, String msg) {
								dismissLoadingDialog();
								showMessageDialog(e.getExceptionCode() + msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dismissLoadingDialog();
								Bundle obj = new Bundle();
								obj.putSerializable("course", mCourse);
								// The pager finishes with the course as its result before the
								// result page is opened.
								finishForResult(obj);

								// Comma-separated ids with a trailing comma, e.g. "3,5,". Only
								// choice-type and answer-type pages add to it.
								String workIds = "";
								for (int i = 0; i < mAdapter.getCount(); i++) {
									PagerItemFragment fg = mAdapter.getItem(i);
									if (fg instanceof ELearningSubjectDoingFragmentForChoiceType) {
										PushSubject w = ((ELearningSubjectDoingFragmentForChoiceType) fg)
												.getSubject();
										workIds += w.getId() + ",";
									} else if (fg instanceof SubjectDoingFragmentForAnswerType) {
										PushSubject w = ((SubjectDoingFragmentForAnswerType) fg)
												.getSubject();
										workIds += w.getId() + ",";
									}
								}
								// The collected face data is written to a uniquely named .txt file
								// in the save folder.
								String towFileName = UUID.randomUUID()
										.toString();
								SendHomeWorkFaceUtils
										.getInstance(getActivity())
										.writeJsonToFile(
												App.getSaveFolder()
														+ towFileName + ".txt",
												FaceSendUtils
														.getInstance(
																getActivity())
														.getWorkFaceEmoji(),
												mHomeworkInfo);

								// The server's response body is passed to the result page as
								// bytes, with sharing turned off.
								startFragment(new HomeworkCommitWebViewFragment(
										responseInfo.result.getBytes(),
										workIds) {
									@Override
									protected boolean shareAble() {
										return false;
									}
								});
							}
						});

			} else if (v == caogaoLayout) {
				// The scratch pad opens on the current draft path; the path it returns is stored
				// in onActivityResult.
				Intent intent = new Intent(getActivity(),
						SubjectClarityActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(
						R.anim.subject_caogao_translate, 0);
			} else if (v == logo_container) {
				getActivity().onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replaces the draft path; a cancelled pad keeps the previous one.
		if (resultCode == Activity.RESULT_OK) {
			path = data.getStringExtra("path");
		}
	}

	/**
	 * Returns "" when there is no current page or it is neither a write nor a choice page. The
	 * same key is used for the timing map and the face sender.
	 */
	public String getCurrentWorkId() {
		BaseFragment fragment = getCurrentFragment();
		if (fragment != null && fragment instanceof HomeWorkWriteFragment) {
			return ((HomeWorkWriteFragment) fragment).getWorkId() + "";
		} else if (fragment != null
				&& fragment instanceof ELearningSubjectDoingFragmentForChoiceType) {
			return ((ELearningSubjectDoingFragmentForChoiceType) fragment).getWorkId()
					+ "";
		} else {
			return "";
		}
	}
    private Handler startHandler = new Handler();
    private Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
	        // If the camera is flagged open, the face-send service is stopped and the flag cleared
	        // before the service is started again below.
	        if(ExImageLoader.getInstance().isOpenCamera()){
	        	FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
	        	ExImageLoader.getInstance().setOpenCamera(false);
	        }
			String workId = getCurrentWorkId();
			FaceSendUtils.getInstance(getActivity()).setWorkId(workId);
	        FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
	        // The start-timer flag is true only for the duration of startFaceEmojiTimer.
	        FaceSendUtils.getInstance(getActivity()).setStartTimer(true);
	        FaceSendUtils.getInstance(getActivity()).startFaceEmojiTimer();
	        FaceSendUtils.getInstance(getActivity()).setStartTimer(false);
	        FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
			// Registers this pager so onTakePhoto can restart face capture after a photo.
			TakePhotoUtils.getInstance(getActivity()).setOnTakePhotoListener(HomeworkSubjectDoingPagerFragment.this);
		}
    	
    };
	/**
	 * Same restart sequence as startRunnable, but the work id is left unchanged. It is skipped
	 * when the activity is gone or dead.
	 */
	@Override
	public void onTakePhoto() {
		if (getActivity()==null || ActivityUtils.getInstance().isDead(getActivity())) {
			
		}else{
			if(ExImageLoader.getInstance().isOpenCamera()){
	        	FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
	        	ExImageLoader.getInstance().setOpenCamera(false);
	        }
			FaceSendUtils.getInstance(getActivity()).setFaceCanYu(true);
			FaceSendUtils.getInstance(getActivity()).setStartTimer(true);
			FaceSendUtils.getInstance(getActivity()).startFaceEmojiTimer();
			FaceSendUtils.getInstance(getActivity()).setStartTimer(false);
			FaceSendUtils.getInstance(getActivity()).startFaceSendService(getActivity());
		}
	}
	
}
