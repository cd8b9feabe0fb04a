/*
 * Hosts a replay-listing screen: a child list fragment fills teacher_fragment_layout, and two
 * drop-down filters choose a school and a subject. At startup it loads an unfiltered child, then
 * fetches the school and subject lists through WebService. Each list gets an "all" entry at the
 * front and is shown through its adapter. Tapping a filter row opens a PopupWindow holding the
 * matching ListView and shows the fl_bg overlay. Picking an item updates that row's header
 * TextView, derives a school id and an encoded subject from the header texts, and swaps in a new
 * child fragment with those filters.
 */
package com.valdavio.littleant;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LocationInfo;
import com.valdavio.littleant.modle.School;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Serves as the click listener for both filter rows and as the item listener for both pop-up
 * lists, telling them apart by view id or by parent reference.
 */
public class VideoHuiguFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout mRl_school;
	private LinearLayout mRl_subject;
	private TextView popupLocationView;
	private LinearLayout mIm_error;
	private LinearLayout teacher_fragment_layout;
	private PopupWindow mPop_school;
	private PopupWindow mPop_subject;
	private TextView mTv_school;
	private TextView mTv_subject;
	private TextView mTv_area;
	private LocationInfo mLocation;
	private School mAllschool;
	private LocationInfo mAllArea;
	/**
	 * Label of the leading subject entry; it is created on the first subject response and reused
	 * on later ones.
	 */
	private String mAllSubject;
	private ListView mLv_school;
	private ListView mLv_subject;
	private FrameLayout fl_bg;
	/**
	 * Server school list with an added placeholder at index 0; adapter positions map directly onto
	 * it.
	 */
	private List<School> mSchoolInfo;
	private List<String> mSubjectInfo;
	private List<LocationInfo> mLocationInfo;
	private School mSchool;
	private String mSubject;
	private MySchoolAdapter mSchoolAdapter;
	private MySubjectAdapter mySubjectAdapter;
	/**
	 * School argument of the subject request; it is empty until a school other than the
	 * placeholder is picked.
	 */
	private String schoolId="";

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View inflate = inflater.inflate(com.valdavio.littleant.student.R.layout.hot_teacher_space_layout, container, false);
		initView(inflate);
		return inflate;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	private void initView(View v) {
		mRl_school = (LinearLayout) v.findViewById(com.valdavio.littleant.student.R.id.rl_school);
		mRl_subject = (LinearLayout) v.findViewById(com.valdavio.littleant.student.R.id.rl_subject);
		popupLocationView = (TextView) v.findViewById(com.valdavio.littleant.student.R.id.popupLocationView);
		mTv_school = (TextView) v.findViewById(com.valdavio.littleant.student.R.id.tv_school);
		mTv_subject = (TextView) v.findViewById(com.valdavio.littleant.student.R.id.tv_subject);
		mIm_error = (LinearLayout) v.findViewById(R.id.im_error);
		teacher_fragment_layout = (LinearLayout) v.findViewById(com.valdavio.littleant.student.R.id.teacher_fragment_layout);
		fl_bg = (FrameLayout) v.findViewById(com.valdavio.littleant.student.R.id.fl_bg);
		// Each list is built in code and later becomes the entire content view of its PopupWindow.
		mLv_school = new ListView(getActivity());
		mLv_subject = new ListView(getActivity());
		mLv_school.setDivider(null);
		mLv_subject.setDivider(null);
		// Both lists share this fragment as item listener; onItemClick compares parent with these
		// two references.
		mLv_school.setOnItemClickListener(this);
		mLv_subject.setOnItemClickListener(this);
		mRl_school.setOnClickListener(this);
		mRl_subject.setOnClickListener(this);
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		setTitle("直播回顾");

		// Starts with a child whose three filter arguments are all empty. commitAllowingStateLoss
		// lets the swap run even after state is saved, but the change may be lost on restore.
		getActivity().getSupportFragmentManager().beginTransaction().replace(com.valdavio.littleant.student.R.id.teacher_fragment_layout, new LivedClassesVideoHuiGuFragment("", "", "") {

			@Override
			public boolean onContextItemSelected(MenuItem item) {
				return false;
			}
		}).commitAllowingStateLoss();

		initSchool("");
		initSubject();
		setRightLogo(com.valdavio.littleant.student.R.drawable.search_normal);
		getRightLogo().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startFragment(new LivedClassesSearchFragment());
			}
		});
	}

	/**
	 * On a repeat load the adapter is cleared before the new request, so old schools are not shown
	 * while waiting. The first call has no adapter yet, so it only sends the request.
	 */
	private void initSchool(final String areaCode) {
		if (mSchoolInfo != null) {
			mSchoolAdapter.clear();
			netSchool(areaCode);
		} else {
			netSchool(areaCode);
		}
	}

	private void netSchool(final String areaCode) {
		WebService.getInsance(getActivity()).getSchools(new ObjectRequest<School, QXResponse<List<School>>>() {
			@Override
			public void onResponse(QXResponse<List<School>> response) {
				super.onResponse(response);
				// The result list is changed in place: a new School named 全部学校 goes to index 0, so
				// server entry n sits at position n+1. onItemClick recognises this placeholder by
				// its name.
				mSchoolInfo = response.getResult();
                mSchoolAdapter = new MySchoolAdapter();
                School school = new School();
                school.setName("全部学校");
                mSchoolInfo.add(0, school);
				mLv_school.setAdapter(mSchoolAdapter);
				mSchoolAdapter.addAll(mSchoolInfo);
			}

			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				ToastUtils.getInstance(getActivity()).show("获取学校列表错误");
			}
		}, areaCode);
	}

	private void initSubject() {
		WebService.getInsance(getActivity()).getCourses(new ObjectRequest<String, QXResponse<List<String>>>() {

			@Override
			public void onResponse(QXResponse<List<String>> response) {
				super.onResponse(response);
				mSubjectInfo = response.getResult();
					// The all-subjects label is created only once; later responses put the stored
					// string back at index 0.
					if (mAllSubject == null) {
					mAllSubject = "全部科目";
						mSubjectInfo.add(0,mAllSubject);
				} else {
					mSubjectInfo.add(0,mAllSubject);
				} mySubjectAdapter = new MySubjectAdapter();
				mLv_subject.setAdapter(mySubjectAdapter);
				mySubjectAdapter.addAll(mSubjectInfo);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				ToastUtils.getInstance(getActivity()).show("链接失败");
			}

			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}
		}, schoolId);

	}

	static class Holder4 {
		TextView tv;
		CheckBox cb_check;
	}

	/**
	 * Shows subjects by position. The row whose text equals the subject header is orange-red and
	 * shows its check box; the other rows are grey with the box hidden.
	 */
	class MySubjectAdapter extends EXBaseAdapter<String> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SiftTeacherFragment.Holder4 h;
			// New rows are inflated once and their views cached in the tag. Recycled rows reuse
			// those views, so colour and visibility are set again below for every position.
			if (convertView == null) {
				h = new SiftTeacherFragment.Holder4();
				convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.student.R.layout.item_area_detail, parent, false);
				h.tv = (TextView) convertView.findViewById(com.valdavio.littleant.student.R.id.tv_pulldown);
				h.cb_check = (CheckBox) convertView.findViewById(com.valdavio.littleant.student.R.id.cb_check);
				h.cb_check.setChecked(true);
				h.tv.setOnTouchListener(new MyClickerListener());
				convertView.setTag(h);
			} else {
				h = (SiftTeacherFragment.Holder4) convertView.getTag();
			}
			// Text comes from mSubjectInfo, which addAll copied into the adapter in the same
			// order, and it is also stored in the shared mSubject field.
			mSubject = mSubjectInfo.get(position);
			h.tv.setText(mSubject);
			if (mTv_subject != null) {
				// Example: with the header showing 全部科目, position 0 matches and gets
				// rgb(245,106,85), while the other rows get rgb(66,66,66).
				h.tv.setTextColor(getItem(position).equals(mTv_subject.getText().toString()) ? Color.rgb(245, 106, 85) : Color.rgb(66, 66, 66));
				h.cb_check.setVisibility(getItem(position).equals(mTv_subject.getText().toString()) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		showPopwindow(v, id);
	}

	/**
	 * Both pop-ups drop below popupLocationView, not below the tapped row. The overlay is shown on
	 * any click and is hidden again by MyDismiss or dismissPopwindow.
	 */
	private void showPopwindow(View v, int id) {
		if (id == com.valdavio.littleant.student.R.id.rl_school) {
			showPopschool(popupLocationView);

		} else if (id == com.valdavio.littleant.student.R.id.rl_subject) {
			showPopsubject(popupLocationView);
		}
		fl_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * Width matches the fragment view. Height is 10/18 of it on tablets and on phones in portrait,
	 * and 10/16 on phones in landscape. For a 1800px-tall view that gives 1000px or 1125px.
	 * getView() must already exist when this runs.
	 */
	public void showPopschool(View v) {
		if (!App.isTablet(getActivity())) {
			if (!isScreenChange()) {
				mPop_school = new PopupWindow(mLv_school, getView().getWidth(), getView().getHeight() * 10 / 18);
			} else {
				mPop_school = new PopupWindow(mLv_school, getView().getWidth(), getView().getHeight() * 10 / 16);
			}
		} else {
			mPop_school = new PopupWindow(mLv_school, getView().getWidth(), getView().getHeight() * 10 / 18);
		}
		// Being focusable and having a background drawable lets the window close on an outside
		// touch or a back press.
		mPop_school.setTouchable(true);
		mPop_school.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		mPop_school.setBackgroundDrawable(dw);
		mPop_school.showAsDropDown(v);
		// The listener is only needed at dismissal, when it hides fl_bg.
		mPop_school.setOnDismissListener(new MyDismiss());
	}

	/**
	 * Same sizing and setup as showPopschool, applied to the subject list.
	 */
	public void showPopsubject(View v) {
		if (!App.isTablet(getActivity())) {
			if (!isScreenChange()) {
				mPop_subject = new PopupWindow(mLv_subject, getView().getWidth(), getView().getHeight() * 10 / 18);
			} else {
				mPop_subject = new PopupWindow(mLv_subject, getView().getWidth(), getView().getHeight() * 10 / 16);
			}
		} else {
			mPop_subject = new PopupWindow(mLv_subject, getView().getWidth(), getView().getHeight() * 10 / 18);
		}
		mPop_subject.setTouchable(true);
		mPop_subject.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		mPop_subject.setBackgroundDrawable(dw);
		mPop_subject.showAsDropDown(v);
		mPop_subject.setOnDismissListener(new MyDismiss());
	}

	class MyDismiss implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			fl_bg.setVisibility(View.GONE);
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so the ListView still receives the tap and
	 * fires onItemClick.
	 */
	class MyClickerListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			return false;
		}
	}

	/**
	 * Closes both pop-ups so neither stays open over the teacher page.
	 */
	private void enterTeacherSpace(long teacherId) {
		dismissPopwindow(mPop_school);
		dismissPopwindow(mPop_subject);

		startFragment(new NotableTeacherFragment(teacherId));
	}

	static class Holder3 {
		TextView tv;
		CheckBox cb_check;
	}

	/**
	 * Same row layout and highlighting as the subject adapter, comparing the school name with the
	 * school header.
	 */
	class MySchoolAdapter extends EXBaseAdapter<School> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SiftTeacherFragment.Holder3 h3;
			if (convertView == null) {
				h3 = new SiftTeacherFragment.Holder3();
				convertView = LayoutInflater.from(parent.getContext()).inflate(com.valdavio.littleant.student.R.layout.item_area_detail, parent, false);
				h3.tv = (TextView) convertView.findViewById(com.valdavio.littleant.student.R.id.tv_pulldown);
				h3.cb_check = (CheckBox) convertView.findViewById(com.valdavio.littleant.student.R.id.cb_check);
				h3.cb_check.setChecked(true);
				h3.tv.setOnTouchListener(new MyClickerListener());
				convertView.setTag(h3);
			} else {
				h3 = (SiftTeacherFragment.Holder3) convertView.getTag();
			}
			School school = mSchoolInfo.get(position);
			h3.tv.setText(school.getName());
			if (mTv_school != null) {
				h3.tv.setTextColor(getItem(position).getName().equals(mTv_school.getText().toString()) ? Color.rgb(245, 106, 85) : Color.rgb(66, 66, 66));
				h3.cb_check.setVisibility(getItem(position).getName().equals(mTv_school.getText().toString()) ? View.VISIBLE : View.GONE);
			}
			h3.tv.setText(mSchoolInfo.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Filters are rebuilt from the header TextViews, so a pick in one list keeps the current
	 * choice of the other. Picking a school resets the subject header to 全部科目, which then gives an
	 * empty subject filter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String city_code = "";
		if (parent == mLv_school) {
			String s = mSchoolInfo.get(position).getName();
			mSchool = mSchoolInfo.get(position);
			mTv_school.setText(s);
			schoolId = mSchoolInfo.get(position).getId()+"";
			// For the placeholder, whatever getId() produced is replaced by an empty id, matched
			// by name.
			if (s.equals("全部学校")){
				schoolId = "";
			}
			dismissPopwindow(mPop_school);
			mTv_subject.setText("全部科目");
		} else if (parent == mLv_subject) {
			mSubject = mSubjectInfo.get(position);
			mTv_subject.setText(mSubject);
			if (mSubject .equals( "全部科目")){
			}
			dismissPopwindow(mPop_subject);
		}

		String school_id;
		String kemu ;
		school_id = mTv_school.getText().toString();
		// The school filter is empty while the header shows the initial 学校 label, for the
		// placeholder, when no school has been picked, or when the chosen school has no id.
		// Otherwise it is that id as text.
		if (school_id.equals("学校") || mSchool == null || school_id.equals("全部学校")) {
			school_id = "";
		} else {
			if (mSchool.getId() == null) {
				school_id = "";
			} else {
				school_id = mSchool.getId().toString();
			}
		}
		// The subject filter is empty for the initial 科目 label or the all entry. Otherwise it is
		// the picked subject, URL-encoded as UTF-8, so non-ASCII characters become %XX bytes. Java
		// platforms must support UTF-8, so the catch is not expected to run.
		if (mTv_subject.getText().toString().equals("科目") || mTv_subject.getText().toString().equals("全部科目")) {
			kemu = "";
		} else {
			kemu = mSubject;
			try {
				kemu = URLEncoder.encode(kemu, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		//直播回顾的方式
		getActivity().getSupportFragmentManager().beginTransaction().replace(com.valdavio.littleant.student.R.id.teacher_fragment_layout, new LivedClassesVideoHuiGuFragment(city_code, school_id, kemu) {
			@Override
			public boolean onContextItemSelected(MenuItem item) {
				return false;
			}
		}).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			if (ActivityUtils.getInstance().isDead(getActivity())) return;
			Fragment flDTeacherFragment = getActivity().getSupportFragmentManager().findFragmentById(com.valdavio.littleant.student.R.id.teacher_fragment_layout);
			if (flDTeacherFragment != null) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(flDTeacherFragment).commitAllowingStateLoss();
			}
		}

	}

	/**
	 * Does nothing when the window was never created or is already closed; otherwise it closes the
	 * window and hides the overlay.
	 */
	private void dismissPopwindow(PopupWindow pop) {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
				fl_bg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean isScreenChange() {
		Configuration mConfiguration = getActivity().getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dismissPopwindow(mPop_school);
		dismissPopwindow(mPop_subject);

	}
}
