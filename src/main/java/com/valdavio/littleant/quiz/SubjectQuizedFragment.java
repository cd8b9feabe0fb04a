/*
 * Shows a user's past quizzes for one subject in a web page and opens the native screens that page
 * asks for. A link to makeSubjectQuiz starts MakeSubjectQuizFaragment, while the "phone" bridge
 * opens quiz messages or resumes a quiz chat. In the make and chat cases the history page is
 * reloaded when the child fragment is destroyed, so it shows new or finished quizzes.
 */
package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.App;
import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.QuizMessagesFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.Quiz;

@SuppressLint("ValidFragment")
public class SubjectQuizedFragment extends NoActionWebViewFragment {
	
	/**
	 * Kept so the make-quiz fragment is built for the same user and subject as this history.
	 */
	private long mSid;
	private long mUserId;

	public SubjectQuizedFragment(long userId, long sid) {
		super(App.PHONE_SERVICE_ROOT + "/quiz/getSubjectHistoryQuiz/" + userId
				+ "/" + sid);
		mSid = sid;
		mUserId = userId;
	}
	
	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The link is opened natively; returning true stops the WebView from loading it.
		if (url.indexOf("/quiz/makeSubjectQuiz") != -1) {
		    startFragment(new MakeSubjectQuizFaragment(mUserId, mSid) {
		    	
		    	@Override
		    	public void onDestroy() {
		    		super.onDestroy();
		    		SubjectQuizedFragment.this.reload();
		    	}
		    });
		    return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	protected void onActivityPrepared(Bundle data) {
		super.onActivityPrepared(data);
		addJavascriptInterface(new MyJavascriptInterface(this), "phone");
	}

	private class MyJavascriptInterface extends JSInterface {

		public MyJavascriptInterface(BaseFragment fragment) {
			super(fragment);
		}

		@JavascriptInterface
	    public void showQuizMessages(String qid) {
	        // qid arrives from the page as text and is parsed to long; a non-numeric value throws
	        // NumberFormatException.
	        SubjectQuizedFragment.this.startFragment(new QuizMessagesFragment(Long.valueOf(qid)));
	    }

		@JavascriptInterface
		public void continueSolve(String jsonQuiz) {
			// The page passes the whole quiz as a JSON string, which fastjson parses into a Quiz
			// for the chat screen.
			SubjectQuizedFragment.this.startFragment(new QuizChatFragment(JSON.parseObject(jsonQuiz, Quiz.class)) {
				
				@Override
				public void onDestroy() {
					super.onDestroy();
					SubjectQuizedFragment.this.reload();
                }
			});
		}
	}
}
