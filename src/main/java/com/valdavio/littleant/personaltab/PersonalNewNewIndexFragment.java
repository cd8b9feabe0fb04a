/*
 * Builds a two-pane index screen: a left ListView of five fixed sections and a right GridView that
 * shows the items of whichever section is selected. Tapping a grid item opens the matching screen,
 * or launches or installs an external app for the student_elearning key. A selection mode, held in
 * isGuanLi and entered from guanliLayout or a long press on the grid, lets the user tick items.
 * Ticks made in the common section remove those items, ticks made elsewhere append them to the
 * common section, and either way the ticked keys go to the server as one comma-joined string. The
 * mode flag, leftSectionId, commonList and checkItems are shared by the listeners and by both
 * adapters' getView, so they must be updated before the adapters are asked to redraw.
 */
package com.valdavio.littleant.personaltab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.App;
import com.valdavio.littleant.ArenaFragment;
import com.valdavio.littleant.DiscussFragment;
import com.valdavio.littleant.DoSubjectFragment;
import com.valdavio.littleant.ExamStudentFragment;
import com.valdavio.littleant.HandoutNotesDetailFragment;
import com.valdavio.littleant.HomeworkDoneListFragment;
import com.valdavio.littleant.HomeworkToDoListFragment;
import com.valdavio.littleant.KnowledgeFragment;
import com.valdavio.littleant.KnowledgePPTAndVideoFragment;
import com.valdavio.littleant.PagerFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.ResouceReviewFragment;
import com.valdavio.littleant.SiftTeacherFragment;
import com.valdavio.littleant.TeachingTeacherListFragment;
import com.valdavio.littleant.VClassListFragment;
import com.valdavio.littleant.VideoClassFragment;
import com.valdavio.littleant.VideoHuiguFragment;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Apk;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.NSectionItem;
import com.valdavio.littleant.modle.NSestion;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.Updater;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener: onItemClick handles taps on the left list, onClick handles the
 * guanliLayout toggle, and onReceive gets broadcasts once onActivityPrepared registers it.
 */
public class PersonalNewNewIndexFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        BaseFragment.OnBroadcastRecieverListener {

    /**
     * Left-hand section list. Its adapter is mAdapter, and a row's position is the index of an
     * NSestion in that adapter.
     */
    private ListView indexListView;
    private GridView grid;
    /**
     * Clickable area that starts and finishes selection mode. guanliText inside it switches
     * between R.string.guanli and R.string.complete.
     */
    private LinearLayout guanliLayout;
    private GridView leftDaoHangGrid, rightDaoHangGrid;

    private TextView guanliText;

    /**
     * True while the grid is in selection mode. Grid taps and left-list taps are ignored in that
     * mode, and both adapters read it to decide which icons and badges to show.
     */
    private boolean isGuanLi;
    /**
     * Section key of the selected left row. It is set at the end of initDatas and on every
     * left-list tap, and getView and the listeners compare it with commonSestion's key.
     */
    private String leftSectionId;

    /**
     * The six fixed keys of the common section, kept in step with the six items added alongside
     * them. Items with these keys get no cut icon, and a size equal to this list's means nothing
     * custom has been added.
     */
    private ArrayList<Object> commonSectionIds;

    /**
     * Keys of the common section's items, copied when selection mode starts. Grid items in other
     * sections whose key is listed here show a check icon and ignore taps.
     */
    private List<String> commonList = new ArrayList<String>();
    /**
     * Items ticked during the current selection mode. Every exit clears it: leaving through
     * onClick, back() or the no-new toast path.
     */
    private List<NSectionItem> checkItems = new ArrayList<NSectionItem>();

    /**
     * Inflates the layout and keeps references to its views. Only guanliLayout gets its listener
     * here; the others are wired in onActivityPrepared once the adapters exist.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.personal_index_student_layout, container, false);
        indexListView = (ListView) root.findViewById(R.id.index_list);
        guanliText = (TextView) root.findViewById(R.id.guanliText);
        guanliLayout = (LinearLayout) root.findViewById(R.id.guanliLayout);
        grid = (GridView) root.findViewById(R.id.grid);

        rightDaoHangGrid = (GridView) root.findViewById(R.id.rightDaoHangGrid);
        leftDaoHangGrid = (GridView) root.findViewById(R.id.leftDaoHangGrid);

        guanliLayout.setOnClickListener(this);

        return root;
    }

    /**
     * Registers for broadcasts, creates every adapter, sizes the grid columns, wires the listeners
     * and only then calls initDatas. That order matters because initDatas writes straight into
     * mAdapter and sectionItemAdapter.
     */
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

        addOnBroadcastRecieverListener(this);

        LeftDaoHangAdapter leftDaoHangAdapter = new LeftDaoHangAdapter();
        leftDaoHangGrid.setAdapter(leftDaoHangAdapter);
        RightDaoHangAdapter rightDaoHangAdapter = new RightDaoHangAdapter();
        rightDaoHangGrid.setAdapter(rightDaoHangAdapter);

        leftDaoHangAdapter.add("d");
        leftDaoHangAdapter.add("d");
        leftDaoHangAdapter.add("d");
        leftDaoHangAdapter.add("d");

        for (int i = 0; i < 40; i++)
            rightDaoHangAdapter.add("--" + i);

        rightDaoHangAdapter.notifyDataSetChanged();

        // Column width comes from one of four dimensions, picked by tablet versus phone and by
        // landscape versus portrait (isScreenChange). onConfigurationChanged repeats the same
        // choice, so the two must stay identical.
        if (App.isTablet(getActivity())) {
            if (isScreenChange())
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        R.dimen.dp_100_180));// 设置列表项宽
            else
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        R.dimen.dp_100_150));
        } else {
            if (isScreenChange())
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        it.liuting.imagetrans.R.dimen.dp_100));// 设置列表项宽
            else
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        R.dimen.dp_70_180));
        }

        // Must be assigned before initDatas, which adds the five sections to it.
        mAdapter = new SectionAdapter();
        indexListView.setAdapter(mAdapter);

        sectionItemAdapter = new SectionItemAdapter();
        grid.setAdapter(sectionItemAdapter);

        // A long press outside selection mode does what the first guanliLayout click does. Inside
        // the mode it does nothing and returns true. It returns false only in the branch that has
        // just entered the mode.
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                if (isGuanLi) {
                } else {
                    // On the common section with no entries beyond the six fixed ones there is
                    // nothing to remove, so it toasts common_no_new and stays out of the mode.
                    // Example: six fixed items and no server additions gives 6 == 6, so the toast
                    // shows.
                    if (leftSectionId.equals(commonSestion.getSection())
                            && commonSestion.getItems().size() == commonSectionIds.size()) {
                        ToastUtils.getInstance(getActivity()).show(
                                ResUtils.getString(R.string.common_no_new));
                        guanliText.setText(getString(R.string.guanli));
                        isGuanLi = false;
                        checkItems.clear();

                    } else {
                        guanliText.setText(getString(R.string.complete));
                        // Rebuilds commonList from the current common items so that, in the other
                        // sections, getView can mark what is already in common.
                        commonList.clear();

                        if (commonSestion != null
                                && commonSestion.getItems().size() != 0) {
                            for (int i = 0; i < commonSestion.getItems().size(); i++) {
                                if (commonSestion.getItems().get(i) != null) {
                                    commonList.add(commonSestion.getItems()
                                            .get(i).getSection());

                                }
                            }
                        }

                        // The flag is set before notifyDataSetChanged so the redraw shows the
                        // selection icons.
                        isGuanLi = true;
                        sectionItemAdapter.notifyDataSetChanged();
                        return false;

                    }
                }

                return true;
            }
        });
        indexListView.setOnItemClickListener(this);
        // Outside selection mode a grid tap hands the tapped item's key to
        // gridSelectStartFragment; inside the mode grid taps are ignored.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isGuanLi) {
                    NSectionItem item = sectionItemAdapter
                            .getItem(position);
                    if (item != null) {
                        String section = item.getSection();
                        gridSelectStartFragment(section);
                    }
                }
            }
        });

        // Runs last, after every adapter and listener is in place.
        initDatas();
    }

    /**
     * Adapter for the left list. Its five sections are added once in initDatas, and the order they
     * are added in is the order shown.
     */
    private SectionAdapter mAdapter;

    /**
     * The first section. Its item list is the one edited by selection mode and extended with
     * server-provided keys, and it is what the grid shows first.
     */
    private NSestion commonSestion;


    /**
     * Builds the five sections and fills them, shows the common section in the grid, then asks the
     * server for the user's extra common keys. The five mAdapter.add calls fix the left list
     * order.
     */
    private void initDatas() {

        commonSestion = NSestion.createNSestion("student_common");
        mAdapter.add(commonSestion);
        NSestion classSection = NSestion.createNSestion("student_class");
        mAdapter.add(classSection);
        NSestion subjectSection = NSestion.createNSestion("student_homework");
        mAdapter.add(subjectSection);
        NSestion studyResourceSection = NSestion.createNSestion("student_study_resourse");
        mAdapter.add(studyResourceSection);
        NSestion moreSection = NSestion.createNSestion("student_more");
        mAdapter.add(moreSection);

        // Filled alongside the six fixed common items; adding or removing a fixed item means
        // editing both lists.
        commonSectionIds = new ArrayList<Object>();


        commonSestion.getItems().add(NSectionItem.createNSectionItem("student_local_class"));
        commonSectionIds.add("student_local_class");
        commonSestion.getItems().add(NSectionItem.createNSectionItem("student_video_class"));
        commonSectionIds.add("student_video_class");
        commonSestion.getItems().add(NSectionItem.createNSectionItem("student_daizuo_homework"));
        commonSectionIds.add("student_daizuo_homework");
        commonSestion.getItems().add(NSectionItem.createNSectionItem("student_resourse"));
        commonSectionIds.add("student_resourse");
        commonSestion.getItems().add(NSectionItem.createNSectionItem("student_wanzhuan_subject"));
        commonSectionIds.add("student_wanzhuan_subject");
        commonSestion.getItems().add(NSectionItem.createNSectionItem("student_jiaoxue_guanli"));
        commonSectionIds.add("student_jiaoxue_guanli");


        subjectSection.getItems().add(NSectionItem.createNSectionItem("student_daizuo_homework"));
        subjectSection.getItems().add(NSectionItem.createNSectionItem("student_homework_tongji"));

        classSection.getItems().add(NSectionItem.createNSectionItem("student_local_class"));
        classSection.getItems().add(NSectionItem.createNSectionItem("student_video_class"));
        classSection.getItems().add(NSectionItem.createNSectionItem("student_class_huigu"));
        classSection.getItems().add(NSectionItem.createNSectionItem("student_video_huigu"));
        classSection.getItems().add(NSectionItem.createNSectionItem("student_elearning"));


        studyResourceSection.getItems().add(NSectionItem.createNSectionItem("student_wanzhuan_subject"));
        studyResourceSection.getItems().add(NSectionItem.createNSectionItem("student_resourse"));
        studyResourceSection.getItems().add(NSectionItem.createNSectionItem("student_teacher_space"));


        moreSection.getItems().add(NSectionItem.createNSectionItem("student_discuss"));
        moreSection.getItems().add(NSectionItem.createNSectionItem("student_kaoshi"));
        moreSection.getItems().add(NSectionItem.createNSectionItem("student_jiaoxue_guanli"));

        // The grid starts out showing the common section, matching leftSectionId, which is set
        // below.
        sectionItemAdapter.addAll(commonSestion.getItems());

        // The request is keyed by the logged-in user's colUid. For each key it creates two
        // separate NSectionItem objects, one for commonSestion and one for the grid adapter, which
        // is why onClick later removes from commonSestion by key and not by object.
        WebService.getInsance(getActivity()).getUserCustomizeSectionIds(
                new ObjectRequest<String, QXResponse<List<String>>>() {
                    @Override
                    public void onRequestStart() {
                        super.onRequestStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onResponse(QXResponse<List<String>> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        if (response.getResult() != null
                                && response.getResult().size() != 0) {
                            for (int i = 0; i < response.getResult().size(); i++) {
                                String str = response.getResult().get(i);
                                // The six fixed keys are skipped because they are already present.
                                // Example: a result of [student_resourse, student_kaoshi] adds
                                // only student_kaoshi, so the common section goes from 6 to 7
                                // items.
                                if (!str.equals("student_local_class") && !str.equals("student_video_class")
                                        && !str.equals("student_daizuo_homework") && !str.equals("student_resourse")
                                        && !str.equals("student_wanzhuan_subject")
                                        && !str.equals("student_jiaoxue_guanli")) {
                                    commonSestion.getItems().add(NSectionItem.createNSectionItem(str));
                                    sectionItemAdapter.add(NSectionItem.createNSectionItem(str));
                                }
                            }
                            sectionItemAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                    }
                },
                "" + com.valdavio.littleant.App.getInstance(getActivity()).getLoginUsers()
                        .getColUid());
        // Runs as soon as the request is started, without waiting for the response.
        leftSectionId = commonSestion.getSection();
    }

    /**
     * Ignored in selection mode so that checkItems always belongs to a single section. Otherwise
     * it loads the tapped section's items into the grid, records its key, and redraws the left
     * list so the highlight moves.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        if (!isGuanLi) {
            NSestion section = mAdapter.getItem(position);
            List<NSectionItem> items = section.getItems();
            // Clearing before addAll means the grid only ever mirrors one section's items.
            sectionItemAdapter.clear();
            sectionItemAdapter.addAll(items);
            leftSectionId = section.getSection();
            mAdapter.notifyDataSetChanged();

            // Gives guanliText a background for each of the five keys. Any other key leaves the
            // previous background in place.
            if (section.getSection().equals("student_common")) {
                guanliText.setBackgroundResource(R.drawable.guanli_common_bg);
            } else if (section.getSection()
                    .equals("student_class")) {
                guanliText.setBackgroundResource(R.drawable.guanli_class_bg);
            } else if (section.getSection().equals(
                    "student_homework")) {
                guanliText.setBackgroundResource(R.drawable.guanli_zuoye_bg);
            } else if (section.getSection().equals("student_more")) {
                guanliText.setBackgroundResource(R.drawable.guanli_space_bg);
            } else if (section.getSection().equals(
                    "student_study_resourse")) {
                guanliText
                        .setBackgroundResource(R.drawable.guanli_study_resource_bg);
            }

        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first click enters selection mode, using the same no-new check as the long press. The
     * second click applies checkItems and then always leaves the mode, including when nothing was
     * ticked.
     */
    @Override
    public void onClick(View v) {
        if (v == guanliLayout) {
            if (!isGuanLi) {
                if (leftSectionId.equals(commonSestion.getSection())
                        && commonSestion.getItems().size() == commonSectionIds.size()) {
                    ToastUtils.getInstance(getActivity()).show(
                            ResUtils.getString(R.string.common_no_new));
                    guanliText.setText(getString(R.string.guanli));
                    isGuanLi = false;
                    checkItems.clear();

                } else {
                    guanliText.setText(getString(R.string.complete));
                    commonList.clear();

                    if (commonSestion != null
                            && commonSestion.getItems().size() != 0) {
                        for (int i = 0; i < commonSestion.getItems().size(); i++) {
                            if (commonSestion.getItems().get(i) != null) {
                                commonList.add(commonSestion.getItems().get(i)
                                        .getSection());

                            }
                        }
                    }

                    isGuanLi = true;
                    sectionItemAdapter.notifyDataSetChanged();
                }
            } else {
                if (checkItems.size() != 0) {
                    // The section that was shown while ticking decides the action: in the common
                    // section the ticked items are removed, anywhere else they are added to
                    // common.
                    if (leftSectionId.equals(commonSestion.getSection())) {

                        // Keys are joined with commas. Example: ticking student_kaoshi and then
                        // student_discuss gives "student_kaoshi,student_discuss".
                        String sectionIds = "";

                        for (int i = 0; i < checkItems.size(); i++) {
                            // The grid adapter holds the very objects that were ticked, so it can
                            // remove them directly.
                            sectionItemAdapter.remove(checkItems.get(i));
                            if (i == 0) {
                                sectionIds = sectionIds
                                        + checkItems.get(i).getSection();
                            } else {
                                sectionIds = sectionIds + ","
                                        + checkItems.get(i).getSection();
                            }
                            // Collects every common item with the ticked key, duplicates included,
                            // and removes them after the scan so the list is not changed while it
                            // is being walked.
                            List<NSectionItem> list = new ArrayList<NSectionItem>();
                            for (int j = 0; j < commonSestion.getItems().size(); j++) {
                                NSectionItem nSectionItem = commonSestion.getItems()
                                        .get(j);
                                if (nSectionItem.getSection().equals(
                                        checkItems.get(i).getSection())) {
                                    list.add(nSectionItem);
                                }
                            }
                            commonSestion.getItems().removeAll(
                                    list);

                        }
                        // Sent once for all removed keys. The local lists were already changed
                        // above, and neither callback changes them again.
                        WebService.getInsance(getActivity())
                                .removeUserCustomizeSectionId(
                                        new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                            @Override
                                            public void onResponse(
                                                    QXResponse<Boolean> response) {
                                                super.onResponse(response);
                                                dismissLoading();
                                            }

                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError error) {
                                                super.onErrorResponse(error);
                                                dismissLoading();
                                            }

                                            @Override
                                            public void onRequestStart() {
                                                super.onRequestStart();
                                                showLoading();
                                            }
                                        },
                                        ""
                                                + App.getInstance(getActivity())
                                                .getLoginUsers().getColUid(),
                                        sectionIds);
                    } else {
                        String sectionIds = "";

                        // Ticked items from another section are appended to commonSestion as the
                        // same objects. The grid is not touched because it is still showing the
                        // other section; the common grid picks them up on the next tap on its row.
                        for (int i = 0; i < checkItems.size(); i++) {

                            commonSestion.getItems().add(
                                    checkItems.get(i));
                            if (i == 0) {
                                sectionIds = sectionIds
                                        + checkItems.get(i).getSection();
                            } else {
                                sectionIds = sectionIds + ","
                                        + checkItems.get(i).getSection();
                            }

                        }

                        // Sent once with every added key. As with removal, the local list has
                        // already been changed before the request goes out.
                        WebService.getInsance(getActivity())
                                .addUserCustomizeSectionId(
                                        new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                            @Override
                                            public void onRequestStart() {
                                                super.onRequestStart();
                                                showLoading();
                                            }

                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError error) {
                                                super.onErrorResponse(error);
                                                dismissLoading();
                                            }

                                            @Override
                                            public void onResponse(
                                                    QXResponse<Boolean> response) {
                                                super.onResponse(response);
                                                dismissLoading();
                                            }
                                        },
                                        ""
                                                + App.getInstance(getActivity())
                                                .getLoginUsers().getColUid(),
                                        sectionIds);
                    }

                }
                // Leaves the mode whatever happened above, then redraws the grid so the selection
                // icons disappear.
                guanliText.setText(getString(R.string.guanli));
                isGuanLi = false;
                checkItems.clear();
                sectionItemAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Redraws the grid only for the command_index_receiver command with status "video", so the
     * video class badge is read again from App's statistics.
     */
    @Override
    public void onReceive(JsonProtocol data) {
        if (data.getCommand().equals(
                "command_index_receiver")
                && ((String) data.get("status")).equals("video"))// 直播班级
            sectionItemAdapter.notifyDataSetChanged();

    }

    /**
     * Grid cell adapter. A cell's icon state depends on isGuanLi, leftSectionId, commonSectionIds
     * and commonList, all read at bind time.
     */
    private class SectionItemAdapter extends EXBaseAdapter<NSectionItem> {

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when there is no view to recycle, and its child views
            // are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.personal_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.addTabImage = (ImageView) convertView
                        .findViewById(R.id.addTabImage);
                holder.badgeView = (TextView) convertView.findViewById(R.id.badger);
                convertView.setTag(holder);
            }

            final NSectionItem section = getItem(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            if (section != null) {
                holder.text.setText(section.getTitle());

                holder.image.setImageResource(section.getIcon());

                // Icon rules in selection mode: on the common section, fixed keys get no icon and
                // custom keys get the cut icon; in other sections, keys already in common get the
                // check icon and the rest get the add icon. Outside the mode the icon is hidden.
                if (isGuanLi) {
                    if (leftSectionId.equals(commonSestion.getSection())) {
                        if (commonSectionIds.contains(section.getSection())) {
                            holder.addTabImage.setVisibility(View.GONE);
                        } else {
                            holder.addTabImage.setVisibility(View.VISIBLE);
                            holder.addTabImage.setImageResource(R.drawable.icon_cut_tab);
                        }
                    } else if (commonList.contains(section.getSection())) {
                        holder.addTabImage.setVisibility(View.VISIBLE);
                        holder.addTabImage
                                .setImageResource(R.drawable.icon_ok_tab_check);
                    } else {
                        holder.addTabImage.setImageResource(R.drawable.icon_add_tab);
                        holder.addTabImage.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.addTabImage.setVisibility(View.GONE);
                }

                // A new listener is attached on every bind, capturing this position's item and
                // holder. A tap acts when the grid shows the common section, or when the item is
                // not already in common.
                holder.addTabImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftSectionId.equals(commonSestion.getSection())
                                || !commonList.contains(section.getSection())) {

                            // Toggles the item in checkItems and swaps the icon to match: the
                            // check icon when ticked.
                            if (!checkItems.contains(section)) {
                                checkItems.add(section);
                                holder.addTabImage
                                        .setImageResource(R.drawable.icon_ok_tab_check);
                            } else {
                                // Unticking restores the icon for the current section: cut on the
                                // common section, add everywhere else.
                                if (leftSectionId.equals(commonSestion.getSection()))
                                    holder.addTabImage
                                            .setImageResource(R.drawable.icon_cut_tab);
                                else
                                    holder.addTabImage
                                            .setImageResource(R.drawable.icon_add_tab);
                                checkItems.remove(section);
                            }
                        }

                    }
                });

                // The badge shows only outside selection mode, only for student_video_class, and
                // only when the count is above zero; for example, a count of 3 shows "3". Every
                // other path hides it so a recycled cell never keeps another item's badge.
                if (!isGuanLi) {
                    if (section.getSection().equals("student_video_class")) {
                        if (App.getInstance(getActivity()).getStatistics() != null && App.getInstance(getActivity()).getStatistics().getVideoClassCount() > 0) {
                            holder.badgeView.setVisibility(View.VISIBLE);
                            holder.badgeView.setText("" + App.getInstance(getActivity()).getStatistics().getVideoClassCount());
                        } else {
                            holder.badgeView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.badgeView.setVisibility(View.GONE);
                    }
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
            ImageView addTabImage;
            TextView badgeView;
        }
    }

    /**
     * Left-list row adapter. It highlights the row whose key equals leftSectionId and sets the row
     * padding according to device type and orientation.
     */
    private class SectionAdapter extends EXBaseAdapter<NSestion> {

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.personal_index_section_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.badgeView = (TextView) convertView.findViewById(R.id.badger);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.lineView = convertView.findViewById(R.id.lineView);
                convertView.setTag(holder);
            }

            final NSestion section = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(section.getTitle());
            holder.image.setImageResource(section.getIcon());

            // The selected row shows a colour line chosen by its key and a light grey background.
            // Other rows hide the line and use white, so every bind sets both.
            if (leftSectionId.equals(section.getSection())) {
                if (leftSectionId.equals("student_common"))
                    holder.lineView.setBackgroundColor(Color.rgb(251, 195, 0));
                else if (leftSectionId.equals("student_class"))
                    holder.lineView.setBackgroundColor(Color.rgb(2, 207, 238));
                else if (leftSectionId.equals("student_homework"))
                    holder.lineView.setBackgroundColor(Color.rgb(255, 139, 2));
                else if (leftSectionId.equals("student_more"))
                    holder.lineView.setBackgroundColor(Color.rgb(164, 111, 231));
                else if (leftSectionId.equals("student_study_resourse"))
                    holder.lineView.setBackgroundColor(Color.rgb(145, 205, 36));

                holder.lineView.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.rgb(245, 245, 245));
            } else {
                holder.lineView.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
            }

            // Vertical padding is picked from four dimension pairs by tablet versus phone and
            // orientation. onConfigurationChanged refreshes this adapter so the padding is picked
            // again.
            if (App.isTablet(getActivity())) {
                if (!isScreenChange())
                    holder.layout.setPadding(
                            0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.dp_40_60),
                            0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.dp_40_60));
                else
                    holder.layout.setPadding(
                            0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.dp_30_35),
                            0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.dp_30_35));
            } else {
                if (!isScreenChange())
                    holder.layout.setPadding(
                            0,
                            getResources().getDimensionPixelSize(
                                    com.lantavel.view.R.dimen.dp_35_40),
                            0,
                            getResources().getDimensionPixelSize(
                                    com.lantavel.view.R.dimen.dp_35_40));
                else
                    holder.layout.setPadding(
                            0,
                            getResources().getDimensionPixelSize(
                                    R.dimen.dp_10_30),
                            0,
                            getResources()
                                    .getDimensionPixelSize(
                                            it.liuting.imagetrans.R.dimen.dp_20));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text;
            ImageView image;
            LinearLayout layout;
            View lineView;
            TextView badgeView;
        }
    }

    /**
     * Adapter behind the grid. Its contents are replaced on each left-list tap and edited directly
     * when the common section's items change.
     */
    private SectionItemAdapter sectionItemAdapter;

    /**
     * Maps an item key to the screen it opens, mostly through startFragment. Many screens are
     * anonymous subclasses that only override hasActionBar and getTitle. student_live_broadcast
     * and unknown keys do nothing.
     */
    public void gridSelectStartFragment(String section) {
        if (section.equals("student_local_class")) {//线下班级

            TeachingTeacherListFragment teachingTeacherListFragment = new TeachingTeacherListFragment();
            startFragment(teachingTeacherListFragment);
        } else if (section.equals("student_video_class")) {//直播班课

            VideoClassFragment fragment = new VideoClassFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return getString(R.string.live_class);
                }
            };
            startFragment(fragment);
        } else if (section.equals("student_class_huigu")) {//班课回顾

            // Tapping an entry in the class list opens a pager built from that entry's colVid.
            // position is final so the inner pager can read the adapter item when its pages are
            // prepared.
            VClassListFragment vClassListFragment = new VClassListFragment(-2) {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        final int position, long arg3) {
                    // The pager has three pages in this order: resource review, a web page of
                    // statistics, and handout notes, all for the same colVid.
                    startFragment(new PagerFragment() {
                        @Override
                        public void onPagerPrepared(Bundle savedInstanceState) {
                            addFragment(new ResouceReviewFragment(
                                    virtureClassListAdapter
                                            .getItem(position).getColVid()) {
                                @Override
                                protected boolean hasActionBar() {
                                    return false;
                                }

                                @Override
                                public String getTitle(Context context) {
                                    return ResUtils.getString(R.string.resource_review);
                                }
                            });

                            //班课回顾，课堂统计题目

                            String colUid = ""
                                    + com.valdavio.littleant.App.getInstance(getActivity()).getLoginUsers()
                                    .getColUid();
                            // The URL is built from App.ANT_SERVICE_ROOT, with the logged-in
                            // user's colUid and the tapped entry's colVid as query parameters.
                            String url = com.valdavio.littleant.App.ANT_SERVICE_ROOT
                                    + "/edu/subject_result_web?uid=" + colUid + "&vid="
                                    + virtureClassListAdapter
                                    .getItem(position).getColVid();
                            addFragment(new WebViewFragment(url) {
                                @Override
                                public String getTitle(Context context) {
                                    return context
                                            .getString(R.string.statistical_exercises);
                                }

                                @Override
                                protected boolean hasActionBar() {
                                    return false;
                                }

                            });

                            addFragment(new HandoutNotesDetailFragment(""
                                    + virtureClassListAdapter
                                    .getItem(position).getColVid()) {
                                @Override
                                public String getTitle(Context context) {
                                    return ResUtils.getString(R.string.lecture_review);
                                }
                            });

                        }

                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return context.getString(R.string.class_review);
                        }
                    });
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.choice_class);
                }

            };
            startFragment(vClassListFragment);

        } else if (section.equals("student_video_huigu")) {//直播回顾

            VideoHuiguFragment videoHuiguFragment = new VideoHuiguFragment() {

                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.live_review);
                }
            };
            startFragment(videoHuiguFragment);
        } else if (section.equals("student_daizuo_homework")) {//待做作业
            HomeworkToDoListFragment studentHomeworkFragment = new HomeworkToDoListFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

            };
            startFragment(studentHomeworkFragment);

        } else if (section.equals("student_homework_tongji")) {//作业统计
            HomeworkDoneListFragment homeworkDoneListFragment = new HomeworkDoneListFragment() {
                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.homework_tongj);
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            };
            startFragment(homeworkDoneListFragment);
        } else if (section.equals("student_resourse")) {//资源
            // Picking a knowledge point in this screen opens a second screen for that point.
            KnowledgeFragment knowledgeFragment = new KnowledgeFragment(false);
            knowledgeFragment
                    .setOnKnowledgeSelectListener(new KnowledgeFragment.OnKnowledgeSelectListener() {
                        @Override
                        public void onKnowledgeSelect(KnowledgePoint point) {
                            KnowledgePPTAndVideoFragment fragment = new KnowledgePPTAndVideoFragment(
                                    point);
                            startFragment(fragment);
                        }
                    });

            startFragment(knowledgeFragment);
        } else if (section.equals("student_wanzhuan_subject")) {
            // A pager with two pages: DoSubjectFragment first, then ArenaFragment.
            startFragment(new PagerFragment() {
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
        } else if (section.equals("student_teacher_space")) {//教师空间
            SiftTeacherFragment fragment = new SiftTeacherFragment();
            startFragment(fragment);
        } else if (section.equals("student_discuss")) {//讨论
            DiscussFragment discussFragment = new DiscussFragment() {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.my_discussion);
                }
            };
            startFragment(discussFragment);
        } else if (section.equals("student_kaoshi")) {//考试
            ExamStudentFragment examStudentFragment = new ExamStudentFragment();
            startFragment(examStudentFragment);
        } else if (section.equals("student_elearning")) {
            // Handled outside startFragment, because this key opens a separate installed app.
            initElearningApp();
        } else if (section.equals("student_jiaoxue_guanli")) {//教学管理
            // Opens a web view at PHONE_SERVICE_ROOT with the user's colUid appended to the path.
            WebViewFragment fragment = new WebViewFragment(
                    com.valdavio.littleant.App.PHONE_SERVICE_ROOT + "/permission/functionTabList/"
                            + com.valdavio.littleant.App.getInstance(getActivity()).getLoginUsers().getColUid());
            startFragment(fragment);
        } else if (section.equals("student_live_broadcast")) {//大直播

        }
    }


    /**
     * Package name used both to detect the external app and to get its launch intent.
     */
    private static final String ELEARNING_PACKAGENAME = "com.valdavio.littleant.cloudclassroom";

    /**
     * Has three outcomes. If the package is installed it is launched. Otherwise a saved archive
     * that parses as a package is installed. Failing that, a prompt is shown whose left button
     * fetches a download path and passes it to downloadElearningApk.
     */
    private void initElearningApp() {
        PackageManager packageManager = getActivity().getPackageManager();
        List<PackageInfo> installedPackages = packageManager
                .getInstalledPackages(0);
        boolean isHasElearning = false;
        // Walks every installed package and compares its name. The loop does not stop at the first
        // match, which does not change the result.
        for (int i = 0; i < installedPackages.size(); i++) {
            if (ELEARNING_PACKAGENAME.equals(installedPackages.get(i).packageName)) {
                isHasElearning = true;
            }
        }
        if (isHasElearning) {
            try {
                // getLaunchIntentForPackage is a PackageManager call that can return null; any
                // exception from building or starting the intent is caught here and nothing is
                // shown.
                Intent intent = packageManager
                        .getLaunchIntentForPackage(ELEARNING_PACKAGENAME);
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            File file = new File(com.valdavio.littleant.App.getSaveFolder(), "elearning.apk");
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so a
            // file that exists but is incomplete falls through to the download prompt.
            if (file.exists() && packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0) != null) {
                Updater.installApk(getActivity(), file.getAbsolutePath());
            } else {
                showPromptDialog("您未下载小蚂蚁云课堂,是否立即下载?", true,
                        new ExDialogUtils.OnDiaLogClickListener() {
                            @Override
                            public void onRightButtonClick(AlertDialog dialog) {

                            }

                            @Override
                            public void onLeftButtonClick(AlertDialog dialog,
                                                          String editTextInfo) {

                            }

                            // Of the four dialog callbacks, only this one does anything.
                            @Override
                            public void onLeftButtonClick(AlertDialog dialog) {
                                WebService
                                        .getInsance(getActivity())
                                        .checkForUpdates2(
                                                new ObjectRequest<Apk, QXResponse<Apk>>() {
                                                    @Override
                                                    public void onErrorResponse(
                                                            VolleyError error) {
                                                        super.onErrorResponse(error);
                                                        dismissLoadingDialog();
                                                        ToastUtils
                                                                .getInstance(
                                                                        getActivity())
                                                                .show(error.getMessage());
                                                    }

                                                    @Override
                                                    public void onResponse(
                                                            QXResponse<Apk> response) {
                                                        super.onResponse(response);
                                                        dismissLoadingDialog();
                                                        // The download starts only when the response carries
                                                        // a result with a web path. Otherwise only the
                                                        // loading dialog is dismissed.
                                                        if (response.getResult() != null && response.getResult().getWebPath() != null)
                                                            downloadElearningApk(getActivity(),
                                                                    response.getResult()
                                                                            .getWebPath());
                                                    }

                                                    @Override
                                                    public void onRequestStart() {
                                                        super.onRequestStart();
                                                        showLoadingDialog();
                                                    }
                                                }, "12");
                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog,
                                                           String editTextInfo) {

                            }

                        });
            }
        }
    }

    /**
     * Static, so it needs only a Context. It downloads to the same elearning.apk path in the save
     * folder that initElearningApp checks, and installs the file when the download finishes.
     */
    @SuppressLint({ "NewApi", "SdCardPath" })
    public static void downloadElearningApk(final Context context, String url) {
        HttpUtils http = new HttpUtils();
        File file = new File(com.valdavio.littleant.App.getSaveFolder(), "elearning.apk");
        // Deletes any earlier file first, so the download writes to a fresh target.
        if (file.exists()) {
            file.delete();
        }
        http.download(url, file.getAbsolutePath(), false, false,
                new RequestCallBack<File>() {
                    AlertDialog dialog;

                    @Override
                    public void onStart() {
                        // The progress dialog cannot be cancelled while the download runs;
                        // onFailure is the only place that makes it cancellable.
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
                        if (dialog.isShowing()) {
                            // Percent is computed in long arithmetic, multiplying before dividing
                            // so integer division does not round it to zero. Example: 512 bytes of
                            // 2048 gives 51200 / 2048 = 25, shown as 25%.
                            dialog.setMessage("已下载" + 100 * current / total + "%");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // responseInfo.result is the downloaded file, and its path is what gets
                        // installed.
                        Updater.installApk(context,
                                responseInfo.result.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog.isShowing()) {
                            dialog.setMessage("不知道为什么，下载失败了!");
                            // After a failure the dialog keeps its message but can now be
                            // dismissed by the user.
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                        }
                    }
                });
    }

    /**
     * Picks the grid column width again with the same table as onActivityPrepared, then refreshes
     * the left list so each row's padding is chosen again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (App.isTablet(getActivity())) {
            if (isScreenChange())
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        R.dimen.dp_100_180));// 设置列表项宽
            else
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        R.dimen.dp_100_150));
        } else {
            if (isScreenChange())
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        it.liuting.imagetrans.R.dimen.dp_100));// 设置列表项宽
            else
                grid.setColumnWidth(getResources().getDimensionPixelSize(
                        R.dimen.dp_70_180));
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Returns true only for landscape. Portrait and any other orientation value return false.
     */
    @Override
    public boolean isScreenChange() {
        /* 获取屏幕的配置信息 */
        Configuration mConfiguration = getResources().getConfiguration();
        /* 获取屏幕的方向:ORIENTATION_LANDSCAPE为横向,ORIENTATION_PORTRAIT为纵向 */
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }

        return false;
    }

    @Override
    public boolean back() {
        // In selection mode, back leaves the mode and drops the ticks without sending any request,
        // and returns true so the press goes no further. Otherwise the base class handles it.
        if (isGuanLi) {
            guanliText.setText(ResUtils.getString(R.string.guanli));
            isGuanLi = false;
            checkItems.clear();
            sectionItemAdapter.notifyDataSetChanged();
            return true;
        }
        return super.back();
    }

    private class RightDaoHangAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.grid_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                convertView.setTag(holder);
            }

            final String text = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            return convertView;
        }

        private class ViewHolder {

        }
    }

    private class LeftDaoHangAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.grid_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                convertView.setTag(holder);
            }

            final String text = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();

            return convertView;
        }

        private class ViewHolder {

        }
    }
}
