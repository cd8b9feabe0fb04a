/*
 * Lists the pushed subjects for one knowledge point and lets the user select several of them to
 * start a duel. Tapping a row or its frame toggles that subject in mChechedSubjects, and the
 * adapter reads the same list to set each checkbox. The "sure" text in the title bar joins the
 * selected ids into one string and sends them with addDuel. On success it closes this screen and
 * opens a web view for the created duel. A row's type label opens a detail web page for that
 * subject.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.WrapcontentWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopic_Fragment extends RequestFragment<PushSubject> implements AdapterView.OnItemClickListener {

	// 所有控件的引用
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView mListView;

	// 所有数据
	private SubjectsListAdapter mAdapter;
	private KnowledgePoint knowledgePoint;
	/**
	 * Holds the selected subjects in the order they were tapped. It is toggled by onItemClick,
	 * read by getView for checkbox state and joined into an id string by onClick.
	 */
	private List<PushSubject> mChechedSubjects = new ArrayList<>();
	
	public ChooseTopic_Fragment(KnowledgePoint knowledgePoint) {
		this.knowledgePoint = knowledgePoint;	
	}
	
	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected void requestData(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, Pagination pagination) {
		String ident = App.getInstance(getActivity()).getIdent();
		// The knowledge point id is sent as a string, together with the pagination from the base
		// class.
		WebService.getInsance(getActivity()).getUserSubjectsByKnowledgePoint(request, ident, knowledgePoint.getId()+"",  "", pagination);
	}
	
private void setSubjectTypeBackground(View view, String typeName)
{
		// Picks the label background from the subject's type name. Any other name clears the
		// background with resource 0, and typeName must not be null because equals is called on
		// it.
		if(typeName.equals("单选题"))
			view.setBackgroundResource(com.valdavio.littleant.student.R.drawable.subject_type_xuanze);
		else if(typeName.equals("多选题"))
			view.setBackgroundResource(com.valdavio.littleant.student.R.drawable.subject_type_duoxuan);
		else if(typeName.equals("简答题"))
			view.setBackgroundResource(com.valdavio.littleant.student.R.drawable.subject_type_jianda);
		else if(typeName.equals("判断题"))
			view.setBackgroundResource(com.valdavio.littleant.student.R.drawable.subject_type_panduan);
		else
			view.setBackgroundResource(0);
}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(
				container.getContext()).inflate(
				com.valdavio.littleant.student.R.layout.ex_homowork_layout, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView
				.findViewById(com.valdavio.littleant.student.R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(com.valdavio.littleant.student.R.id.list_view);
		mListView.setOnItemClickListener(this);
		return rootView;

	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		setRightText(getString(R.string.sure));
		// The right text shares this fragment's onClick with every other click source, and onClick
		// tells them apart by comparing the view.
		getRightText().setOnClickListener(this);
		
		mAdapter = new SubjectsListAdapter();
		mListView.setAdapter(mAdapter);
		requestFirstData();
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// Any click that does not come from the right text is handed to the base class.
		if(v == getRightText()){
			//选中
			String subjectId="";
			// Each id is followed by a comma, so ids 12 and 40 give "12,40," and an empty
			// selection sends an empty string.
			for (int i = 0; i < mChechedSubjects.size(); i++) {
				subjectId+=mChechedSubjects.get(i).getId()+",";
			}
			String ident = App.getInstance(getActivity()).getIdent();
			WebService.getInsance(getActivity()).addDuel(new ObjectRequest<Long, QXResponse<Long>>()
			{
				@Override
				public void onRequestStart() {
					super.onRequestStart();
					showLoading();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					dismissLoading();
				}

				@Override
				public void onResponse(QXResponse<Long> response) {
					// The loading indicator is shown in onRequestStart and dismissed on both the
					// error path and the success path.
					super.onResponse(response);
					dismissLoading();
					ToastUtils.getInstance(getActivity()).show(getString(com.valdavio.littleant.student.R.string.success));
					finish();
					Users u = App.getInstance(getActivity()).getLoginUsers();
					// The duel page URL is built from the id returned in the response and the
					// logged-in user's uid.
					startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/play/duel/" + response.getResult()+"/" + u.getColUid()));
				}
			}, ident, App.getInstance(getActivity()).getLoginUsers().getColUid()+"", subjectId, "-1");
		}else
			super.onClick(v);
	}

	private class SubjectsListAdapter extends
			EXBaseAdapter<PushSubject> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PushSubject sub;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						com.valdavio.littleant.student.R.layout.ex_subject_item_layout, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				//EADM用户隐藏checkBox
				if(App.getInstance(parent.getContext()).getLoginUsers().getColUtype().equals("EADM")){
					holder.check.setVisibility(View.GONE);		
				}else{
					holder.check.setVisibility(View.VISIBLE);
				}
				
				convertView.setTag(holder);
			}
			  sub = getItem(position);   
			holder = (ViewHolder) convertView.getTag();
			// Both click listeners are set again on every bind because a recycled row may now show
			// a different subject. Each listener captures this bind's sub or position.
			holder.subjectType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail page is opened with the subject id passed as both the sid and the
					// fid parameter.
					startFragment(new WebViewFragment(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectDetailShow?sid=" + sub.getId() + "&type=1&fid=" + sub.getId()));
				}
			});
			holder.frame.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// This reuses the list's item-click logic with a null parent and view, which
					// works because onItemClick uses only the position.
					onItemClick(null, null, position, position);
				}
			});
			holder.web.loadData(sub.getContent(), "text/html; charset=UTF-8",
					null);
			// The check state comes from membership in mChechedSubjects, so it relies on
			// PushSubject equality.
			holder.check.setChecked(mChechedSubjects.contains(sub));
			setSubjectTypeBackground(holder.subjectType, sub.getTypeName());
			// The label shows the type name, then a second line "-->查看" that marks it as the link
			// to the detail page.
			holder.subjectType.setText(sub.getTypeName()+"\n-->查看");
			return convertView;
		}

		

		private class ViewHolder {
			@ViewInject(com.valdavio.littleant.student.R.id.check)
			private CheckBox check;
			@ViewInject(com.valdavio.littleant.student.R.id.web)
			private WrapcontentWebView web;
			@ViewInject(com.valdavio.littleant.student.R.id.web_top)
			private View frame;
			@ViewInject(com.valdavio.littleant.student.R.id.subject_type_tv)
			private TextView subjectType;
		}
	}


	@Override
	public String getTitle(Context context) {
		return getString(R.string.recommended_topics);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns early on an empty list so that getItem is never asked for a position that does
		// not exist.
		if(mAdapter.getCount() == 0)
			return;
		PushSubject sub = mAdapter.getItem(position);
		if(mChechedSubjects.contains(sub))
			mChechedSubjects.remove(sub);
		else
			mChechedSubjects.add(sub);
		// Refreshing the whole list redraws every checkbox from the updated selection.
		mAdapter.notifyDataSetChanged();
	}
}
