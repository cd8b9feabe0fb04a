/*
 * Shows a paged, pull-to-refresh list of exam pushes for one paper, lets the user tick several of
 * them, and opens a comparison screen with the ticked ones. The RequestFragment base drives
 * loading. onActivityPrepared attaches the adapter and calls requestFirstData, and requestData
 * then fetches each page by paperId and page number. Row taps and row checkboxes both write to the
 * shared checkedExam map, keyed by exam id, so they toggle the same selection. enterCompare hands
 * that map to ClassCompareFragment.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.widget.RefreshListView;

import java.util.LinkedHashMap;

@SuppressLint("ValidFragment")
public class ParallerClassCompareListFragment extends RequestFragment<ExmPush> implements
        AdapterView.OnItemClickListener {
    private RefreshListView listview;
    private ExSwipeRefreshLayout refreshLayout;
    private MyAdapter mAdapter;
    private String paperId;
    /**
     * Selection keyed by exam id, so ticking the same exam twice keeps one entry. LinkedHashMap
     * keeps entries in the order they were first added. Unticking and ticking again moves the exam
     * to the end.
     */
    private LinkedHashMap<Long, ExmPush> checkedExam = new LinkedHashMap<>();

    /**
     * paperId arrives only through this constructor and is read by every requestData call.
     */
    public ParallerClassCompareListFragment(String paperId) {
        this.paperId = paperId;
    }

    /**
     * The base class gets its list and refresh views from these two methods, so they must not be
     * asked for before onCreateContentView has assigned the fields.
     */
    @Override
    protected View onCreateAbsListView() {
        return listview;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return refreshLayout;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.class_compare_list_layout, null);
        refreshLayout = (ExSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The fragment itself is the click listener, so a row tap goes to onItemClick and toggles
        // the selection.
        listview = (RefreshListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.class_comparison);
    }

    @Override
    protected void requestData(ObjectRequest request, Pagination pagination) {
        // The page number is turned into a string by concatenation, so page 2 is sent as "2".
        WebService.getInsance(getActivity()).getExmPushByPaperId(request, paperId, "" + pagination.getPageNo());
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The right-hand action text must be set before getRightText can supply the view that the
        // click handler goes on.
        setRightText("比较");
        getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCompare();
            }
        });
        // The adapter is attached before the first request, so loaded rows have a list to show in.
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        requestFirstData();
    }

    private void enterCompare() {
        // With nothing ticked, a toast asks the user to pick a class and the screen stays open.
        if (checkedExam.size() == 0) {
            EXToastUtils.getInstance(getActivity()).show(getString(R.string.select_class));
        } else {
            // This screen is finished before the comparison fragment starts, so going back from
            // the comparison does not return to this list.
            finish();
            startFragment(new ClassCompareFragment(checkedExam));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into the adapter's loaded data.
        ExmPush item = mAdapter.getDatas().get(position);
        if (checkedExam.containsKey(item.getId())) {
            checkedExam.remove(item.getId());
        } else {
            checkedExam.put(item.getId(), item);
        }
        // A full redraw re-runs getView, which sets each checkbox from the map, so tapped rows
        // show their new state.
        mAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends EXBaseAdapter<ExmPush> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // The holder is built only when a row view is inflated fresh. Recycled views bring
                // their holder back through the tag.
                convertView = View.inflate(getActivity(), R.layout.class_compare_item_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.endTime = (TextView) convertView.findViewById(R.id.time_end);
                holder.clazzName = (TextView) convertView.findViewById(R.id.clazzName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final ExmPush exmPaper = getItem(position);
            // The shared item layout is forced to show the checkbox and class name and to hide the
            // image on every bind.
            holder.check.setVisibility(View.VISIBLE);
            holder.clazzName.setVisibility(View.VISIBLE);

            holder.title.setText(exmPaper.getPaper().getTitle());
            holder.date.setText(DateUtil.formatPretty(exmPaper.getStartTime(), true));
            holder.endTime.setText(DateUtil.formatPretty(exmPaper.getEndTime(), true));
            holder.image.setVisibility(View.GONE);
            // The grade name and class name are joined with no separator, so "Grade 3" and "Class
            // 2" show as "Grade 3Class 2".
            holder.clazzName.setText(exmPaper.getClazz().getGrade().getName()+exmPaper.getClazz().getName());
            // detach the recycled row's listener so setChecked doesn't alter the previous item
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(checkedExam.containsKey(exmPaper.getId()));
            // A checkbox change updates the map without calling notify, because the checkbox
            // already shows the new state.
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedExam.put(exmPaper.getId(), exmPaper);
                    } else {
                        checkedExam.remove(exmPaper.getId());
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views so each bind skips findViewById.
     */
    static class Holder {
        private TextView title;
        private TextView date;
        private TextView clazzName;
        private ImageView image;
        private CheckBox check;
        private TextView endTime;
    }
}
