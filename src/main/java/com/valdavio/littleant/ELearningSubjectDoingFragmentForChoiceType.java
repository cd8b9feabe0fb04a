/*
 * Shows one choice-type question as a page in a pager. The question body is a server page loaded
 * into a web view by subject id, and the subject's options go into a ChoosenView below it.
 * onCreateContentView only inflates the layout and looks up the views. onActivityPrepared runs
 * later and fills them, so it needs those views to exist already. The hosting pager reads the
 * picked answer and the subject back through getAnswer and getSubject when it submits. A floating
 * action menu is also wired up here, and back() closes it before any other back handling.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.widget.ChoosenView;
import com.valdavio.littleant.widget.WrapcontentWebView;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;

@SuppressLint("ValidFragment")
public class ELearningSubjectDoingFragmentForChoiceType extends PagerItemFragment {
	private ViewGroup rootView;
	private WrapcontentWebView mWebView;
	LinearLayout knowledge_tishi_layout;
	private ChoosenView mChoosenView;
	private ImageView mSwipe;

	private FloatingActionMenu floatingActionMenu;
	private FadingBackgroundView fadingBackgroundView;
	private FloatingActionToggleButton toggleButton;
	private TextView knowledge_other_subject;

	private AnimationDrawable drawable;

	/**
	 * When true, the swipe-to-next hint is hidden; the pager sets it for the question that is last
	 * in its list, where there is no next page.
	 */
	private boolean toHide = false;
	private PushSubject mSubject;

	public ELearningSubjectDoingFragmentForChoiceType(PushSubject subject, boolean toHide) {
		mSubject = subject;
		this.toHide = toHide;
	}

	public ELearningSubjectDoingFragmentForChoiceType(PushSubject subject) {
		this(subject, false);
	}

	@Override
	public String getTitle(Context context) {
		return mSubject.getTypeName();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.ex_homework_doing_choice_layout, container, false);
		mWebView = (WrapcontentWebView) rootView.findViewById(R.id.webview);
		mChoosenView = (ChoosenView) rootView.findViewById(R.id.choosen_view);
		mSwipe = (ImageView) rootView.findViewById(R.id.swipetonext);
		floatingActionMenu = (FloatingActionMenu) rootView.findViewById(R.id.fam);
		fadingBackgroundView = (FadingBackgroundView) rootView.findViewById(R.id.fading);
		toggleButton = (FloatingActionToggleButton) rootView.findViewById(R.id.fab_toggle);
		knowledge_other_subject = (TextView) rootView.findViewById(R.id.knowledge_other_subject);
		knowledge_tishi_layout = (LinearLayout) rootView.findViewById(R.id.knowledge_tishi_layout);

		// The cast needs the swipe image to hold an AnimationDrawable, so the layout must give it
		// an animation; the animation starts even when the image is then hidden.
		drawable = (AnimationDrawable) mSwipe.getDrawable();
		drawable.start();
		if (toHide) {
			mSwipe.setVisibility(View.GONE);
		} else {
			mSwipe.setVisibility(View.VISIBLE);
		}
		mWebView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.main_bg_color));
		return rootView;
	}

	private void initFloatingMenu(){
		floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
		floatingActionMenu.setOnFloatingActionMenuSelectedListener(new OnFloatingActionMenuSelectedListener() {

			@Override
			public void onFloatingActionMenuSelected(FloatingActionButton fab) {
				// Picking any button other than the toggle closes the menu; taps on the toggle
				// itself are left to the toggle's own open and close handling.
				if (fab.getId() != R.id.fab_toggle) {
					toggleButton.toggleOff();
				}
			}
		});
	}

	@Override
	public boolean back() {
		// Returns true only when this press was used to close an open menu, so the caller can fall
		// through to normal back handling otherwise.
		boolean result = false;
		if(toggleButton.isToggleOn()){
			toggleButton.toggleOff();
			result = true;
		}
		return result;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		initFloatingMenu();
		// Types C and J get single selection and any other type gets multiple selection; the pager
		// only builds this page for C, MC and J, so in practice MC is the multiple case.
		if(mSubject.getSubjectType().equals("C") || mSubject.getSubjectType().equals("J")){
			mChoosenView.addSingleChoosen(mSubject.getChoosens());
		}else{
			mChoosenView.addMultiChoosen(mSubject.getChoosens());
		}

		// Once the material info request for this subject answers, the hint layout is hidden;
		// nothing from the response is read here beyond what the parent handler does.
		WebService.getInsance(getActivity()).getMaterialInfoBySubjectId(new ObjectRequest<JSONObject, QXResponse<JSONObject>>() {
			@Override
			public void onResponse(QXResponse<JSONObject> response) {
				super.onResponse(response);
				knowledge_tishi_layout.setVisibility(View.GONE);
			}
		}, mSubject.getId() + "");

		// The question body is rendered by the server, for example subject id 42 loads the root
		// followed by /subjectsdo/subjectsDo!subjectShow?sid=42.
		String url = App.VALDAVIO_FOR_EDUCATION_ROOT
				+ "/subjectsdo/subjectsDo!subjectShow?sid=" + mSubject.getId();
		mWebView.loadUrl(url);

		Log.e("devlog", "url--->" + url);
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	public String getAnswer(){
		// Returns null before the content view is created, so the submit code treats null as no
		// answer and sends no field for that subject.
		return mChoosenView == null ? null : mChoosenView.getAnswer();
	}

	public PushSubject getSubject(){
		return mSubject;
	}

	public long getWorkId() {
		return mSubject.getId();
	}


}
