/*
 * Shows a grid of two tappable sections and opens a different list screen for each.
 * onCreateContentView inflates the layout, keeps the grid and hides the beat view.
 * onActivityPrepared then builds the SectionAdapter, routes item clicks to this fragment and adds
 * both sections. It uses mGrid, so it must run after onCreateContentView. onItemClick starts a
 * fragment chosen by the tapped section's id, and onClick starts an evaluation list when the beat
 * view is tapped.
 */
package com.valdavio.littleant;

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

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.student.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomeworkFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Stays null until onActivityPrepared, so onItemClick relies on taps arriving only after the
	 * adapter is set.
	 */
	private SectionAdapter mAdapter;
	/**
	 * Section ids matched in onItemClick; a section with any other id does nothing when tapped.
	 */
	private static final int tab_daizuo_zuoye = 1;
	private static final int tab_zuoye_tongji = 2;
	private GridView mGrid;
	private View beatView;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.personal_grid_layout, parent, false);
		mGrid = (GridView) view.findViewById(R.id.grid);
		beatView = view.findViewById(R.id.beat);
		// Hide the beat compare view
		beatView.setVisibility(View.GONE);
		// Still registered while hidden; onClick tells this view apart by reference.
		beatView.setOnClickListener(this);
		return view;
	}

	@Override
	public String getTitle(Context context) {
		return "作业区";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow insertion order, so position 0 gives id 1 (tab_daizuo_zuoye) and
		// position 1 gives id 2 (tab_zuoye_tongji).
		Section item = mAdapter.getItem(position);
		int tab = item.getSectionId();
		if (tab == tab_daizuo_zuoye) {

			// An anonymous subclass is used so the opened screen shows an action bar.
			startFragment(new HomeworkToDoListFragment() {
				protected boolean hasActionBar() {
					return true;
				};
			});

		} else if (tab == tab_zuoye_tongji) {
			// Besides the action bar, this subclass takes its title from a string resource.
			startFragment(new HomeworkDoneListFragment() {
				public String getTitle(Context context) {
					return context.getString(R.string.homework_tongj);
				};

				protected boolean hasActionBar() {
					return true;
				}
			});
		}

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

	/**
	 * Holds sections in the order added; getItemId just returns the position.
	 */
	private class SectionAdapter extends BaseAdapter {
		private List<Section> datas = new ArrayList<Section>();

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
			// Children are looked up once per newly inflated row; recycled rows reuse the holder
			// kept in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.personal_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(org.webrtc.R.id.text);
				holder.image = (ImageView) convertView
						.findViewById(org.webrtc.R.id.image);
				convertView.setTag(holder);
			}
			Section item = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.text.setText(item.getTitle());
			holder.image.setImageResource(item.getIcon());
			return convertView;
		}

		public void add(Section item) {
			datas.add(item);
			// Refreshes the grid after each add, so the two adds in onActivityPrepared trigger two
			// refreshes.
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView text;
			ImageView image;
		}
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new SectionAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
		mAdapter.add(new Section(tab_daizuo_zuoye, "待做作业",
				R.drawable.ic_daizuo_zuoye));
		mAdapter.add(new Section(tab_zuoye_tongji, "作业统计",
				R.drawable.ic_zuoye_tongji));

	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v == beatView) {
			startFragment(new EvaluationListFragment() {
				protected boolean hasActionBar() {
					return true;
				};
			});
		}
	}
}
