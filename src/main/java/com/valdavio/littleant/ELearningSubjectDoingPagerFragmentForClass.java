/*
 * Runs a class exercise as a pager with one page per pushed subject: type S gets an answer-type
 * page, and types C, MC and J get a choice-type page. Tapping the submit text gathers the answers
 * from every page into one multipart POST. The subject list and workIds, the comma-joined string
 * of subject ids, come either from a JSON protocol message or from a ready list. After a
 * successful submit the pager finishes, sends a studentSubjectsCommit message on the class
 * connection and opens the server's reply in a web view.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class ELearningSubjectDoingPagerFragmentForClass extends PagerFragment
		implements View.OnClickListener {
	private long mVid;
	private String workIds;
	private ArrayList<PushSubject> subjects;

	public ELearningSubjectDoingPagerFragmentForClass(long vid, JsonProtocol protocal){
		mVid = vid;
		// The protocol carries workIds as a ready string and subjects as a JSON array, which
		// fastjson maps to PushSubject objects.
		workIds = (String) protocal.get("workIds");
		subjects = (ArrayList<PushSubject>) JSON.parseArray(protocal.get("subjects").toString(), PushSubject.class);

	}
	public ELearningSubjectDoingPagerFragmentForClass(long vid, ArrayList<PushSubject> subjects) {
		this.subjects = subjects;
		mVid = vid;
		workIds = "";
		// Joins the ids with commas and adds none after the last one, for example ids 7, 8 and 9
		// give "7,8,9"; an empty list leaves workIds empty.
		if (subjects != null && subjects.size() > 0) {
			for (int i = 0; i < subjects.size(); i++) {
				PushSubject sj = subjects.get(i);
				if (i == subjects.size() - 1) {
					workIds += sj.getId();
				} else {
					workIds += sj.getId() + ",";
				}
			}
		}
	}

	@Override
	public void onPagerPrepared(Bundle savedInstanceState) {
		setRightText(getActivity().getString(R.string.button_submit));
		getRightText().setOnClickListener(this);

		List<PagerItemFragment> fragments = new ArrayList<PagerItemFragment>();
		int i = 0;
		// i counts every subject, including any of another type that gets no page, so the hide
		// flag goes to the subject last in the list, not to the last page built.
		for (PushSubject sub : subjects) {
			if (sub.getSubjectType().equals("S")) {
				if(i == subjects.size() - 1){
					fragments.add(new ELearningSubjectDoingFragmentForAnswerType(
							sub,true));
				}else{
					fragments.add(new ELearningSubjectDoingFragmentForAnswerType(
							sub));
				}
			} else if (sub.getSubjectType().equals("C") || sub.getSubjectType().equals("MC") || sub.getSubjectType().equals("J")) {
				if(i == subjects.size() - 1){
					fragments.add(new ELearningSubjectDoingFragmentForChoiceType(
							sub,true));
				}else{
					fragments.add(new ELearningSubjectDoingFragmentForChoiceType(
							sub));
				}
			}
			i++;
		}

		addFragment(fragments);
		// The title shows the 1-based position over the total, for example "1/5" on the first of
		// five pages, and onPageSelected keeps it current.
		setTitle(getCurrentItem() + 1 + "/" + getTotleItem());

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void onPageSelected(int position) {
		setTitle(position + 1 + "/" + getTotleItem());
	}

	@Override
	protected boolean hasIndicator() {
		return false;
	}

	@Override
	protected boolean hasLoading() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == getRightText()) {
			RequestParams params = new RequestParams();
			// Walks the adapter's pages in order; each choice page adds one text field named by
			// its subject id, holding the answer, and is skipped when the answer is null.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				PagerItemFragment fg = mAdapter.getItem(i);
				if (fg instanceof ELearningSubjectDoingFragmentForChoiceType) {
					String answer = ((ELearningSubjectDoingFragmentForChoiceType) fg).getAnswer();
					if (answer != null) {
						params.addBodyParameter(((ELearningSubjectDoingFragmentForChoiceType) fg).getSubject()
										.getId() + "", answer);
					}
				} else if (fg instanceof ELearningSubjectDoingFragmentForAnswerType) {
					List<File> answerPics = ((ELearningSubjectDoingFragmentForAnswerType) fg)
							.getPicAnswer();
					List<File> answerAudios = ((ELearningSubjectDoingFragmentForAnswerType) fg)
							.getAudioAnswer();
					if (answerPics != null && answerPics.size() > 0) {
						for (int m = 0; m < answerPics.size(); m++) {
							File answerPic = answerPics.get(m);
							// Each picture becomes a file field named by subject id, "#picture"
							// and its index, so subject 12's second picture is "12#picture1";
							// audio files follow the same pattern with "#audio".
							params.addBodyParameter(((ELearningSubjectDoingFragmentForAnswerType) fg)
									.getSubject().getId()
									+ "#picture"
									+ m, answerPic);
						}
					}
					if (answerAudios != null && answerAudios.size() > 0) {
						for (int m = 0; m < answerAudios.size(); m++) {
							File answerAudio = answerAudios.get(m);
							params.addBodyParameter(((ELearningSubjectDoingFragmentForAnswerType) fg)
									.getSubject().getId()
									+ "#audio" + m, answerAudio);
						}
					}
				}
			}
			// The query string names the exercise, the subject ids in it and the logged-in user's
			// col uid, and the from value marks the source as elearning.
			params.addQueryStringParameter("vid", mVid + "");
			params.addQueryStringParameter("workIds", workIds);
			params.addQueryStringParameter("ident", App.getInstance()
					.getLoginUsers().getColUid() + "");
			params.addQueryStringParameter("from", "elearning");
			try {
				// The bundled test.jpg asset is added as field "test" under a random .jpg file
				// name; if opening it throws, the trace is printed and the submit goes on without
				// it.
				InputStream in = getResources().getAssets().open("test.jpg");
				params.addBodyParameter("test", in, in.available(), UUID
						.randomUUID().toString()
						+ ".jpg");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			HttpUtils http = new HttpUtils();
			String url = App.VALDAVIO_FOR_EDUCATION_ROOT
					+ "/subjectsdo/subjectsDo!classSubSubmit.action";

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							showLoadingDialog(false);
						}

						@Override
						public void onFailure(HttpException e, String message) {
							dismissLoadingDialog();
							// The dialog text is the exception code followed directly by the
							// message, with no separator.
							showMessageDialog(e.getExceptionCode() + message);
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							dismissLoadingDialog();
							// On success this pager finishes, the board is notified, and the reply
							// body, passed as bytes, opens in a web view page with sharing off and
							// the right logo hidden when there is an action bar.
							finish();
							notifyBoard();
							startFragment(new WebViewFragment(result.result
									.getBytes()){

								@Override
								protected boolean shareAble() {
									return false;
								}
								@Override
								protected void onActivityPrepared(Bundle savedInstanceState){
									super.onActivityPrepared(savedInstanceState);
									if(hasActionBar()){
										getRightLogo().setVisibility(View.GONE);
									}
								}
							});
						}
					});
		}
	}

	/**
	 * 发送学生提交协议
	 */
	private void notifyBoard() {
		// The message carries only its type name and no payload; it goes out after a successful
		// submit.
		JsonProtocol protocol = new JsonProtocol("studentSubjectsCommit");
		ClazzConnection.getInstance(getActivity()).send(protocol);
	}

}
