/*
 * Lists the logged-in user's duels of type "0" as a timeline grouped by day, and lets the user
 * start a new duel. The inherited RequestFragment gets the list view and refresh layout from the
 * two onCreate hooks. It calls requestData with a request and pagination, while onActivityPrepared
 * attaches the DoSubjectAdapter and starts the first load. Tapping a row opens that duel's page in
 * a WebViewFragment. The floating menu opens CheckKnowledgeSubjectFragment; the subjects picked
 * there are sent to addDuel, after which the list is refreshed and the new duel's page is opened.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.fragment.myspase.CheckKnowledgeSubjectFragment;
import com.valdavio.littleant.modle.Duel;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ScreenUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class DoSubjectFragment extends RequestFragment<Duel>  implements AdapterView.OnItemClickListener,OnFloatingActionMenuSelectedListener{

    protected ListView mListView;
    private FloatingActionMenu floatingActionMenu;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private FloatingActionToggleButton toggleButton;
    private DoSubjectAdapter mAdapter;
    private boolean isFirstRed;
    private FadingBackgroundView fadingBackgroundView;

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    /**
     * Overridden hook that receives the base class's request object and pagination and hands both
     * to WebService with type "0", so the request's callbacks get the loaded page; the ident is
     * read from App on every call.
     */
    @Override
    protected void requestData(ObjectRequest<Duel, QXResponse<List<Duel>>> request, Pagination pagination) {
        String ident = App.getInstance(getActivity()).getIdent();
        WebService.getInsance(getActivity()).getUserDuelsByType(request, ident,"0", pagination);
    }


    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter=new DoSubjectAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the duel layout and keeps the views the base class and the menu need; the menu
        // dims the screen through fadingBackgroundView and reports selections to this fragment,
        // and row taps come back to onItemClick.
        ViewGroup rootView=(ViewGroup)LayoutInflater.from(container.getContext()).inflate(R.layout.ex_duel_layout,container,false);
        mPullToRefreshView=(ExSwipeRefreshLayout)rootView.findViewById(R.id.pull_to_refresh);
        mListView=(ListView)rootView.findViewById(R.id.list_view);
        floatingActionMenu= (FloatingActionMenu) rootView.findViewById(R.id.fam);
        fadingBackgroundView= (FadingBackgroundView) rootView.findViewById(R.id.fading);
        toggleButton= (FloatingActionToggleButton) rootView.findViewById(R.id.fab_toggle);
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(this);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    public void setFirstBiaoshi(boolean isFirstRed){
        this.isFirstRed=isFirstRed;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the first row clears the first-item flag.
        if(position==0){
            setFirstBiaoshi(false);
        }
        Duel duel=mAdapter.getItem(position);
        Users loginUser = App.getInstance(getActivity()).getLoginUsers();
        // The URL is PHONE_SERVICE_ROOT + "/play/duel/" + duel id + "/" + the login user's colUid,
        // e.g. duel 42 and colUid 7 give root + "/play/duel/42/7".
        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+"/play/duel/"+duel.getId()+"/"+ loginUser.getColUid()));
    }

    @Override
    public void onFloatingActionMenuSelected(FloatingActionButton fab) {
        // Taps on the toggle button itself are ignored; any other button first closes the menu
        // with toggleOff, and only floating_zizhuzuoti opens the subject picker.
        if (fab.getId() != R.id.fab_toggle) {
            toggleButton.toggleOff();
            if (fab.getId() == R.id.floating_zizhuzuoti) {
                // Declared final so the nested request callback can close this picker once the
                // duel has been created.
                final CheckKnowledgeSubjectFragment checkKnowledgeSubjectFragment = new CheckKnowledgeSubjectFragment();
                checkKnowledgeSubjectFragment.setOnCheckedDataListener(new CheckKnowledgeSubjectFragment.OnCheckedDataListener() {
                    @Override
                    public void OnCheckedData(List<PushSubject> lists) {
                        // Joins the chosen subject ids with a trailing comma, e.g. ids 3 and 8
                        // give "3,8,"; an empty selection leaves an empty string, which is still
                        // sent.
                        String subjectId = "";
                        for (int i = 0; i < lists.size(); i++) {
                            PushSubject pushSubject = lists.get(i);
                            subjectId = subjectId + pushSubject.getId() + ",";
                        }
                        String ident = App.getInstance(getActivity()).getIdent();
                        // Creates the duel on the server from the ident, the user's colUid as
                        // text, the id list and "-1"; a loading indicator covers the request and
                        // is dismissed on both error and success.
                        WebService.getInsance(getActivity()).addDuel(new ObjectRequest<Long, QXResponse<Long>>() {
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
                                // On success the list reloads, the picker closes and the duel page
                                // opens with response.getResult() as the new duel id, in the same
                                // URL form onItemClick uses; the Log.d line records that URL.
                                super.onResponse(response);
                                autoRefreshData();
                                dismissLoading();
                                ToastUtils.getInstance(getActivity()).show(getString(R.string.success));
                                checkKnowledgeSubjectFragment.finish();
                                Users loginUser = App.getInstance(getActivity()).getLoginUsers();
                                Log.d("kk", App.PHONE_SERVICE_ROOT + "/play/duel/" + String.valueOf(response.getResult()) + "/" + loginUser.getColUid());
                                startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/play/duel/" + String.valueOf(response.getResult()) + "/" + loginUser.getColUid()));
                            }
                        }, ident,App.getInstance(getActivity()).getLoginUsers().getColUid() + "", subjectId, "-1");

                    }
                });
                startFragment(checkKnowledgeSubjectFragment);
            }
        }
    }

    /**
     * Draws each duel as a timeline row, where a date header appears only at rows whose calendar
     * day differs from the row above.
     */
    private class DoSubjectAdapter extends EXBaseAdapter<Duel> {
        private class ViewHolder {
            @ViewInject(R.id.im_icon)
            private ImageView image;
            @ViewInject(R.id.title)
            private TextView title;
            @ViewInject(R.id.date)
            private TextView date;
            @ViewInject(R.id.tv_time)
            private TextView time;
            @ViewInject(R.id.view_head)
            private View line_head;
            @ViewInject(R.id.im_date)
            private ImageView im_date;
            @ViewInject(R.id.content_line)
            private View content_line;
            @ViewInject(R.id.rl_content)
            private RelativeLayout rl_content;
        }

        /**
         * Used for a row on the same day as the row above: hides the date icon and text, shows the
         * connecting content line, and sets the content block's top margin to zero.
         */
        private void hideToSame(ViewHolder holder){
            holder.im_date.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            holder.content_line.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            layoutParams.topMargin = 0;
            holder.rl_content.setLayoutParams(layoutParams);
        }
        /**
         * Used for the first row of a new day; it reverses hideToSame, showing the date and
         * pushing the content down by the dp_70_80 dimension to make room for it.
         */
        private void showToDiff(ViewHolder holder){
            holder.content_line.setVisibility(View.GONE);
            holder.im_date.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            layoutParams.topMargin = App.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
            holder.rl_content.setLayoutParams(layoutParams);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewUtils.inject fills the holder from the @ViewInject ids only when a row is first
            // inflated; recycled rows reuse the holder stored in the view's tag.
            if(convertView==null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.wanzhuan_xiti_list_item_layout,parent,false);
                ViewHolder holder=new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder=(ViewHolder) convertView.getTag();
            Duel duel=getItem(position);
            String name=duel.getName();
            // On non-tablets, names longer than 12 characters are cut to their first 12 plus
            // "...", e.g. a 20-character name shows 15 characters. This happens before the
            // substitution below, so a match cut off by the truncation is not replaced.
            if(!ScreenUtils.isTablet(getActivity())&&name.length()>12){//手机处理大于12个字的情况
                name= name.substring(0, 12)+"...";
            }
            // In the isHanWangType case, one fixed substring of the title is replaced by another
            // before display; otherwise the name is shown as is.
            if (BaseActivity.isHanWangType(getActivity())) {
                if (name.contains("示例团队")) {
                    String newName = name.replace("示例团队", "示例品牌");
                    holder.title.setText(newName);
                } else {
                    holder.title.setText(name);
                }
            } else {
                holder.title.setText(name);
            }
            holder.image.setImageResource(R.drawable.icon_question);
            Timestamp createTime = duel.getCreateTime();
            // The date label uses DateUtil.formatPretty, while the time label shows the hour and
            // minute of the same createTime.
            holder.date.setText(DateUtil.formatPretty(createTime, false));
            SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            holder.time.setText(time.format(createTime));
            // Rows are grouped by comparing the yyyy-MM-dd form of this item's createTime with the
            // previous item's, so two rows created on the same day make the second a continuation
            // row. Both branches set every grouping view's visibility because a recycled row may
            // carry the other state.
            if(position>0){
                Duel proItem = getItem(position - 1);
                Duel afItem = getItem(position);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String proTime = format.format(proItem.getCreateTime());
                String afTime = format.format(afItem.getCreateTime());
                if (afTime.equals(proTime)) {
                    holder.line_head.setVisibility(View.GONE);
                    hideToSame(holder);
                }else{
                    holder.line_head.setVisibility(View.GONE);
                    showToDiff(holder);
                }
            }else{
                // Only the first row shows line_head, and the first row always starts a new day
                // group.
                holder.line_head.setVisibility(View.VISIBLE);
                showToDiff(holder);
            }
            return convertView;
        }
    }
}
