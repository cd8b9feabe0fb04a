/*
 * Shows a paged, pull-to-refresh list of exams for the logged-in user and opens the right screen
 * when a row is tapped. Each page is fetched through WebService.getExms with the app identity and
 * the page number, and the base request fragment feeds the results into ZuJuanAdapter. The adapter
 * groups consecutive rows whose formatted start times match, shows a status icon from the server
 * time, and picks a subject icon from the teacher's course. Tapping a row compares server time
 * with the exam window to show a toast, the answer statistics, or the exam itself. Child screens
 * call autoRefreshData when they are destroyed, so the list reloads on return.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.modle.PBTeacher;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the list, refresh view and page request to RequestFragment, and handles clicks on the
 * publish bar and on list rows.
 */
public class ExamStudentFragment extends RequestFragment<ExmPush>
        implements AdapterView.OnItemClickListener {
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private LinearLayout zujuan;
    private ZuJuanAdapter mAdapter;
    private TextView kaoshiText;
    /**
     * In select mode this is cleared before each insert, so it holds at most the one exam last
     * tapped, keyed by its id.
     */
    private Map<Long, ExmPush> mChechedSubjects = new LinkedHashMap<>();
    /**
     * Read once when the fragment object is built, so it holds whoever was logged in at that
     * moment, not at click time.
     */
    private Users studentUsers= App.getInstance( App.getContext() ).getLoginUsers();
    @Override
    protected View onCreateAbsListView(){
        return mListView;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container){
        // Inflated with attachToRoot false, because the returned view is handed back to the caller
        // to place.
        View rootView=LayoutInflater.from(container.getContext())
                .inflate(R.layout.ex_zujuan_layout,container,false);
        mPullToRefreshView=(ExSwipeRefreshLayout)rootView.findViewById(R.id.pull_to_refresh);
        mListView=(ListView)rootView.findViewById(R.id.list_view);
        zujuan=(LinearLayout)rootView.findViewById(R.id.zujuan);
        kaoshiText=( TextView )rootView.findViewById( R.id.kaoshiText );
        kaoshiText.setText( getString( R.string.release_paper ) );
        // The listener is registered even though the bar starts hidden, so onClick still routes it
        // if the bar is shown later.
        zujuan.setOnClickListener(this);
        zujuan.setVisibility( View.GONE );
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView(){
        return mPullToRefreshView;
    }

    @Override
    protected boolean hasActionBar(){
        return true;
    }

    @Override
    public String getTitle(Context context){
        return getString(R.string.release_paper);
    }

    @Override
    public void onClick(View v){
        if (v== zujuan){
            // The anonymous subclass reloads this list when the publish screen is destroyed, so a
            // newly published paper appears without a manual refresh.
            startFragment(new PublishZuJuanFragment() {
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    autoRefreshData();
                }
            });
        }else {
            // Any other view, such as the right-hand text set up in select mode, is left to the
            // base class.
            super.onClick( v );
        }
    }

    @Override
    protected void requestData(ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> request, Pagination pagination) {
        // The page number is sent as a string, built by concatenating it onto an empty string.
        WebService.getInsance(getActivity()).getExms(request,
                App.getInstance(getActivity()).getIdent(),"" + pagination.getPageNo());
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);

        // In select mode the right logo is swapped for a confirm text whose clicks reach onClick.
        if (isSelect()) {
            getRightLogo().setVisibility(View.GONE);
            setRightText(getString(R.string.sure));
            getRightText().setOnClickListener(this);
        }

        // The adapter is created and the first page requested only once; when the view is rebuilt
        // later, the kept adapter is only told to redraw.
        if(mAdapter==null){
            mPullToRefreshView.setCanRefresh(true);
            mAdapter=new ZuJuanAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Subclasses return true to turn row taps into single selection instead of navigation.
     */
    protected boolean isSelect() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSelect()) {
            mChechedSubjects.clear();
            ExmPush mat = mAdapter.getItem(position);
            mChechedSubjects.put(mat.getId(), mat);
            mAdapter.notifyDataSetChanged();
        } else {
            // Only users whose type is "STUD" navigate; for other users a tap does nothing.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD") ){
                ExmPush exmPush = mAdapter.getDatas().get(position);
                long paperId = exmPush.getId();
                Timestamp serverTime = exmPush.getServerTime();
                Timestamp startTime = exmPush.getStartTime();
                Timestamp endTime = exmPush.getEndTime();
                // The checks run in order, so a server time equal to the start or end falls
                // through to the exam screen. Example: start 09:00, end 10:00, server 10:00 is not
                // after the end, so the exam opens.
                if (serverTime.before(startTime))
                    EXToastUtils.getInstance(App.getContext()).show(getString(R.string.exam_did_not_start));
                else if ( serverTime.after( endTime )){

                    // After the end time, the paper id is passed as a string to the statistics
                    // screen, together with the user captured at construction.
                    startFragment(new TeacherPiGaiFragment(studentUsers, paperId + "", 0.0, true ) {
                        @Override
                        protected boolean hasActionBar() {
                            return true;
                        }

                        @Override
                        public String getTitle(Context context) {
                            return context.getString(R.string.answer_statistics);
                        }
                    });
                }else {
                    // Reloading on destroy updates the row's status icon once the student leaves
                    // the exam.
                    startFragment( new StudentExamContentFragment( exmPush ) {
                        @Override
                        public void onDestroy() {
                            super.onDestroy();
                            autoRefreshData();
                        }
                    } );

                }

            }
        }
    }

    /**
     * Binds each exam to a recycled row and draws a date header only where the formatted start
     * time changes from the row above.
     */
    private class ZuJuanAdapter extends EXBaseAdapter<ExmPush>{
        private class ViewHolder{
            private TextView title;
            private TextView startTime;
            private ImageView image;
            private TextView endTime;
            private ImageView imageEnd;
            private TextView clazzName;
            private TextView tv_date;
            private ImageView im_kemu;
            private RelativeLayout rl_content;
            private  View content_line,view_head;
        }
        // Row on the same day as the previous one: hide the date header and show the connecting line
        private void hideToSame(ViewHolder holder){
            holder.image.setVisibility(View.INVISIBLE);
            holder.tv_date.setVisibility(View.INVISIBLE);
            holder.content_line.setVisibility(View.VISIBLE);
            // Setting topMargin to 0 pulls the content up into the space the hidden date header
            // would use; passing the params back makes the row lay out again.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            lp.topMargin=0;
            holder.rl_content.setLayoutParams(lp);
        }
        /**
         * Both helpers set every property they touch, because recycled rows may carry the opposite
         * state from an earlier position.
         */
        private void  showToDiff(ViewHolder holder){
            holder.content_line.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.tv_date.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            // The top margin leaves room for the date header that this row shows.
            lp.topMargin=getActivity().getResources().getDimensionPixelOffset( R.dimen.dp_70_80);
            holder.rl_content.setLayoutParams(lp);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A row is inflated and its holder cached in the tag only when no recycled view is
            // given; later calls reuse the holder.
            if(convertView==null){
                convertView= LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_list_item_layout_new,parent,false);
                ViewHolder holder=new ViewHolder();
                holder.title=(TextView)convertView.findViewById(R.id.title);
                holder.startTime=(TextView)convertView.findViewById(R.id.date);
                holder.image=(ImageView)convertView.findViewById(R.id.image);
                holder.endTime=(TextView)convertView.findViewById(R.id.time_end);
                holder.imageEnd=(ImageView)convertView.findViewById(R.id.im_finish);
                holder.clazzName=(TextView)convertView.findViewById(R.id.clazzName);
                holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
                holder.rl_content=(RelativeLayout)convertView.findViewById(R.id.rl_content);
                holder.im_kemu=(ImageView)convertView.findViewById(R.id.im_kemu);
                holder.view_head=convertView.findViewById(R.id.view_head);
                holder.content_line=convertView.findViewById(R.id.content_line);
                convertView.setTag(holder);
            }
            ViewHolder holder=(ViewHolder)convertView.getTag();
            ExmPush exmPaper=getItem(position);
            Timestamp serverTime=exmPaper.getServerTime();
            Timestamp startTime=exmPaper.getStartTime();
            Timestamp endTime=exmPaper.getEndTime();
            holder.tv_date.setText(DateUtil.formatPretty(exmPaper.getStartTime(), false));
            if (serverTime.before(startTime))
                holder.imageEnd.setImageResource(R.drawable.exam_weikaishi);
            else if (serverTime.after(endTime))
                holder.imageEnd.setImageResource(R.drawable.icon_exam_finish);
            else if (serverTime.after(startTime) && serverTime.before(endTime))
                holder.imageEnd.setImageResource(R.drawable.exam_jinxingzhong);
           // Grouping compares the DateUtil.formatPretty strings of this row and the previous one.
           // For example, two exams whose formatted start strings match share one header, and the
           // second row shows only the connecting line.
           if (position > 0){
                ExmPush proItem = getItem(position - 1);
                // This is the same item as exmPaper, read again by position.
                ExmPush afItem = getItem(position);
                String  proTime = DateUtil.formatPretty(proItem.getStartTime(), false);
                String  afTime = DateUtil.formatPretty(afItem.getStartTime(), false);
                if (afTime.equals(proTime)){
                    holder.view_head.setVisibility(View.GONE);
                    hideToSame(holder);
                }else {
                    holder.view_head.setVisibility(View.GONE);
                    showToDiff(holder);
                }
            } else  {
                // The top view_head is shown only on the first row; every other position hides it.
                holder.view_head.setVisibility(View.VISIBLE);
               showToDiff(holder);
            }
            // The grade name and class name are joined with no separator.
            holder.clazzName.setText("班级: " + exmPaper.getClazz().getGrade().getName() + exmPaper.getClazz().getName());
            // Only the hour and minute are shown here, in 24-hour form; the date comes from
            // tv_date.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            holder.startTime.setText("时间: " + format.format(exmPaper.getStartTime()));
            holder.endTime.setText(" - " + format.format(exmPaper.getEndTime()));
            holder.title.setText(exmPaper.getPaper().getTitle());
            subjectIcon(holder.im_kemu,exmPaper);
            return convertView;
        }
    }
    /**
     * Chooses a subject icon by matching the teacher's course name; with no teacher the method
     * returns without touching the image.
     */
    private void subjectIcon(ImageView  image , ExmPush  exmPush){
        PBTeacher  teacher  =  exmPush.getTeacher();
        if(teacher != null){
            if (  teacher.getCourse() != null ){
                // The name is trimmed so surrounding whitespace does not stop a match against the
                // nine fixed subject names; any other name gets the fallback icon.
                String  colCourse=   teacher.getCourse().getName().trim();
                if ( colCourse.equals("语文") )
                    image.setImageResource( R.drawable.icon_yuwen);
                else if ( colCourse.equals("数学") )
                    image.setImageResource( R.drawable.icon_shuxue);
                else if ( colCourse.equals("英语"))
                    image.setImageResource( R.drawable.icon_yingyu);
                else if ( colCourse.equals("历史") )
                    image.setImageResource( R.drawable.icon_lishi);
                else if ( colCourse.equals("地理") )
                    image.setImageResource( R.drawable.icon_dili);
                else if ( colCourse.equals("政治") )
                    image.setImageResource( R.drawable.icon_zhengzhi);
                else if ( colCourse.equals("物理") )
                    image.setImageResource( R.drawable.icon_wuli);
                else if ( colCourse.equals("化学") )
                    image.setImageResource( R.drawable.icon_huaxue);
                else if ( colCourse.equals("生物") )
                    image.setImageResource( R.drawable.icon_shengwu);
                else
                    image.setImageResource( R.drawable.qita );

            }else {
                // A teacher with no course gets the same fallback icon as an unknown course name.
                image.setImageResource( R.drawable.qita );
            }
        }
    }

}
