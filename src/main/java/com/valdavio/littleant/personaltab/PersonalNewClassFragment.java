/*
 * Builds a grid menu of four class-area entries, each opening a different screen when tapped.
 * onActivityPrepared attaches the SectionAdapter and adds the sections, and onItemClick dispatches
 * on the tapped section's id. The class-review entry goes deeper: it opens a class list, and
 * tapping a class opens a pager with three pages for it. Those pages are a material list fetched
 * page by page, a web statistics page and a handout view. The adapter also shows a count badge on
 * the live-class entry, taken from the app-wide statistics.
 */
package com.valdavio.littleant.personaltab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.EvaluationListFragment;
import com.valdavio.littleant.KnowledgePPTFragment;
import com.valdavio.littleant.PagerFragment;
import com.valdavio.littleant.TeachingTeacherListFragment;
import com.valdavio.littleant.VClassListFragment;
import com.valdavio.littleant.VideoClassFragment;
import com.valdavio.littleant.VideoHuiguFragment;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.HandOutDetailFragment;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.utils.Pagination;

import java.util.ArrayList;
import java.util.List;

public class PersonalNewClassFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView mGrid;
	private SectionAdapter mAdapter;
	private View beatView;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.personal_grid_layout, container, false);
		mGrid = (GridView) contentView.findViewById(R.id.grid);
		beatView = contentView.findViewById(R.id.beat);
		beatView.setVisibility(View.GONE);
		beatView.setOnClickListener(this);

		return contentView;
	}

	@Override
	public String getTitle(Context context) {
		return "课堂区";
	}

	/**
	 * onItemClick and the badge logic in getView both compare against these section ids, so each
	 * one must stay unique.
	 */
	private static final int tab_kaike_laoshi = 1;
	private static final int tab_ketang_shipin_kaike = 2;
	private static final int tab_ketang_huigu = 3;
	private static final int tab_shipin_huigu = 4;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Section section = mAdapter.getItem(position);
		int sectionId = section.getSectionId();
		if (sectionId == tab_kaike_laoshi) {
			startFragment(new TeachingTeacherListFragment());
		} else if (sectionId == tab_shipin_huigu) {
			startFragment(new VideoHuiguFragment() {

				@Override
				public String getTitle(Context context) {
					return "直播回顾";
				}
			});
		} else if (sectionId == tab_ketang_shipin_kaike) {
			startFragment(new VideoClassFragment() {

				@Override
				protected boolean hasActionBar() {
					return true;
				}

				@Override
				public String getTitle(Context context) {
					return "直播课堂";
				}

			});
		} else if (sectionId == tab_ketang_huigu) {

			// Overrides the class list's item click so that tapping a class opens the three-page
			// review pager for that class.
			startFragment(new VClassListFragment(-2) {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Copied into a final local so the nested anonymous fragments can capture it.
					// They use it only later, when the pages are built and when data is requested.
					final int position1 = position;

					startFragment(new PagerFragment() {

						@Override
						public String getTitle(Context context) {
							return "课堂回顾";
						}

						@Override
						protected boolean hasActionBar() {
							return true;
						}

						@Override
						public void onPagerPrepared(Bundle savedInstanceState) {
							// First page: the material list for the chosen class. Each inner page
							// turns its own action bar off, while the hosting pager turns its bar
							// on.
							KnowledgePPTFragment pptFragment = new KnowledgePPTFragment() {

								@Override
								protected boolean hasActionBar() {
									return false;
								}

								@Override
								public String getTitle(Context context) {
									return "资源回顾";
								}

								@Override
								protected void requestData(
										ObjectRequest<Material, QXResponse<List<Material>>> request,
										Pagination pageInfo) {
									// Each request looks up the class again through the list's
									// adapter. It sends the class vid and the pagination's current
									// page number, both as strings.
									WebService
											.getInsance(getActivity())
											.getVclassUsedMaterials(
													request,
													""
															+ virtureClassListAdapter
															.getItem(position1)
															.getColVid(),
													pageInfo.getPageNo() + "");
								}
							};
							addFragment(pptFragment);

							// The query carries the class's teacher uid and then its vid. For
							// example, teacher 12 and class 34 give uid=12&vid=34 after the
							// service root path.
							String url = App.ANT_SERVICE_ROOT
									+ "/edu/subject_result_web?uid="
									+ virtureClassListAdapter
									.getItem(position1).getColTeacherUid()// 这里是老师ID
									+ "&vid="
									+ virtureClassListAdapter
									.getItem(position1).getColVid();
							WebViewFragment exerciseStaticFragment = new WebViewFragment(
									url) {

								@Override
								public String getTitle(Context context) {
									return "习题统计";
								}

								@Override
								protected boolean hasActionBar() {
									return false;
								}
							};
							addFragment(exerciseStaticFragment);

							// Third page: the handout view for the same class, built from its vid
							// as a string.
							HandOutDetailFragment handOutDetailFragment = HandOutDetailFragment
									.newInstance(
											virtureClassListAdapter
													.getItem(position1)
													.getColVid() + "", false);
							addFragment(handOutDetailFragment);

						}
					});

				}

				@Override
				public String getTitle(Context context) {
					return "选择课堂";
				}

				@Override
				protected boolean hasActionBar() {
					return true;
				}

			});
		}

	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new SectionAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);

		// Entries appear in the order they are added, so they take grid positions 0 to 3.
		mAdapter.add(new Section(tab_kaike_laoshi, "本校开课", R.drawable.ic_kaike_teacher));
		mAdapter.add(new Section(tab_ketang_shipin_kaike, "直播课堂", R.drawable.icon_video_class));
		mAdapter.add(new Section(tab_ketang_huigu, "课堂回顾", R.drawable.icon_class_huigu_tab));
		mAdapter.add(new Section(tab_shipin_huigu, "直播回顾", R.drawable.icon_video_class_huigu));

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	private class Section {
		private int sectionId;
		private String title;
		private int icon;

		public Section(int sectionId, String title, int icon) {
			this.sectionId = sectionId;
			this.title = title;
			this.icon = icon;
		}

		public int getSectionId() {
			return sectionId;
		}

		public String getTitle() {
			return title;
		}

		public int getIcon() {
			return icon;
		}
	}

	private class SectionAdapter extends BaseAdapter {
		private List<Section> datas = new ArrayList<PersonalNewClassFragment.Section>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Section getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.personal_item_layout, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.badger = (TextView) convertView
						.findViewById(R.id.badger);
				convertView.setTag(viewHolder);
			}
			Section section = getItem(position);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// Only the live-class entry can show a badge. It appears only when statistics exist
			// and the video-class count is above zero; for example, a count of 3 shows "3".
			if (section.getSectionId() == tab_ketang_shipin_kaike) {
				if (App.getInstance(getActivity()).getStatistics() != null
						&& App.getInstance(getActivity()).getStatistics()
								.getVideoClassCount() > 0) {
					viewHolder.badger.setVisibility(View.VISIBLE);
					viewHolder.badger.setText(""
							+ App.getInstance(getActivity()).getStatistics()
									.getVideoClassCount());
				} else {
					viewHolder.badger.setVisibility(View.GONE);
				}

			} else {
				// The badge is hidden explicitly here because a recycled item view may still carry
				// the visible badge from the live-class cell.
				viewHolder.badger.setVisibility(View.GONE);
			}
			viewHolder.text.setText(section.getTitle());
			viewHolder.image.setImageResource(section.getIcon());
			return convertView;
		}

		/**
		 * Appends the section and redraws the grid. Badge counts refresh only when getView runs
		 * again.
		 */
		public void add(Section section) {
			datas.add(section);
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView text;
			ImageView image;
			TextView badger;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == beatView) {
			// Opens the evaluation list with an action bar forced on. The beat view is hidden at
			// creation, so this runs only if that view is made visible.
			startFragment(new EvaluationListFragment() {
				@Override
				protected boolean hasActionBar() {
					return true;
				}
			});
		}
	}
}
