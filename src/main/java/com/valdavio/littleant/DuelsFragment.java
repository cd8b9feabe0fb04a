/*
 * Shows the logged-in user's duel history as a plain list and lets the user start a new duel. It
 * plugs its list view and refresh layout into the inherited RequestFragment, loads pages through
 * WebService.getUserDuels, and opens a tapped duel in a WebViewFragment. The isFirstRed flag
 * decides whether the adapter marks the first row; setFirstBiaoshi sets it, and tapping row 0
 * clears it. The floating menu opens ChooseSubjectFirstFragment and reloads this list when that
 * fragment finishes.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.Duel;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DuelsFragment extends RequestFragment<Duel>  implements AdapterView.OnItemClickListener,OnFloatingActionMenuSelectedListener{
    private FloatingActionMenu floatingActionMenu;
    protected ListView mListView;
    private RelativeLayout mMenuContainer;

    private ExSwipeRefreshLayout mPullToRefreshView;

    private DuelAdapter mAdapter;
    private FloatingActionToggleButton toggleButton;
    private FadingBackgroundView fadingBackgroundView;

    /**
     * When true, DuelAdapter shows image_biaoshi on row 0 only; the flag is read only while rows
     * are drawn, so a change shows when rows are next rendered.
     */
    private boolean isFirstRed;

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<Duel, QXResponse<List<Duel>>> request, Pagination pagination) {
        String ident = App.getInstance(getActivity()).getIdent();
        WebService.getInsance(getActivity()).getUserDuels(request, ident, pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.ex_duel_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mMenuContainer = (RelativeLayout) rootView.findViewById(R.id.menu_container);
        floatingActionMenu = (FloatingActionMenu) rootView.findViewById(R.id.fam);
        fadingBackgroundView = (FadingBackgroundView) rootView.findViewById(R.id.fading);
        toggleButton = (FloatingActionToggleButton) rootView.findViewById(R.id.fab_toggle);
        floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
        floatingActionMenu.setOnFloatingActionMenuSelectedListener(this);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    public void setFirstBiaoshi(boolean isFirstRed){
        this.isFirstRed=isFirstRed;
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // Enables pull-to-refresh, attaches a new DuelAdapter and requests the first page.
        super.onActivityPrepared(savedInstanceState);
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new DuelAdapter();
        mListView.setAdapter(mAdapter);
        requestFirstData();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the top row clears the marker flag.
        if(position==0){
            setFirstBiaoshi(false);
        }
        // Uses the same URL form as DoSubjectFragment, root + "/play/duel/" + id + "/" + colUid,
        // and opens it in a WebViewFragment.
        startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT+"/play/duel/"+mAdapter.getItem(position).getId()+"/"+App.getInstance(getActivity()).getLoginUsers().getColUid()));
    }

    @Override
    public void onFloatingActionMenuSelected(FloatingActionButton fab) {
        // Taps on the toggle itself are ignored; other buttons close the menu, and only
        // floating_zizhuzuoti opens the subject chooser.
        if (fab.getId() != R.id.fab_toggle) {
            toggleButton.toggleOff();
            if (fab.getId() == R.id.floating_zizhuzuoti) {
                // An anonymous subclass overrides finish so the history list reloads whenever the
                // chooser closes, whatever happened there.
                startFragment(new ChooseSubjectFirstFragment(){
                    @Override
                    public void finish() {
                        super.finish();
                        autoRefreshData();
                    }
                });
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return "历史战绩";
    }

    private class DuelAdapter extends EXBaseAdapter<Duel> {
        private class ViewHolder {
            @ViewInject(R.id.image)
            private ImageView image;
            @ViewInject(R.id.title)
            private TextView title;
            @ViewInject(R.id.biaoshi_image)
            private ImageView image_biaoshi;
            @ViewInject(R.id.date)
            private TextView date;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_duel_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                // The date label is made visible once, when the row is inflated; recycled rows
                // keep that setting.
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Duel duel = getItem(position);
            // Every branch sets the marker's visibility because a recycled row may still show it
            // from an earlier position.
            if(isFirstRed){
                if(position==0){
                    holder.image_biaoshi.setVisibility(View.VISIBLE);
                }else{
                    holder.image_biaoshi.setVisibility(View.GONE);
                }
            }else{
                holder.image_biaoshi.setVisibility(View.GONE);
            }
            holder.title.setText(duel.getName());
            holder.image.setImageResource(R.drawable.icon_juedou);
            // Concatenating with "" uses Timestamp.toString, so the date shows in yyyy-mm-dd
            // hh:mm:ss.f form, and a null createTime shows as "null".
            holder.date.setText(""+duel.getCreateTime());
            return convertView;
        }
    }

}
