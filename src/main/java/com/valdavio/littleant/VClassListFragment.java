/*
 * Lists the logged-in user's virtual classes, loaded page by page from the web service and
 * filtered by the type given to the constructor, and opens a detail page when a row is tapped. The
 * inherited request machinery calls onCreateContentView to inflate the list and pull-to-refresh
 * views and reads them back through onCreatePullToRefreshView and onCreateAbsListView. It then
 * calls requestData with the current pagination. onActivityPrepared depends on those views, so it
 * must run after onCreateContentView. The same mType value picks both the server-side filter and
 * which screen a tap opens.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.ui.adapter.ClasshuiguListAdapter;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

/**
 * The lint check for fragment constructors is silenced because the only constructor takes the list
 * type as an argument.
 */
@SuppressLint("ValidFragment")
public class VClassListFragment extends RequestFragment<VirtualClass> implements AdapterView.OnItemClickListener {
    private ListView mListView;
    protected ClasshuiguListAdapter virtureClassListAdapter;
    private ExSwipeRefreshLayout mPullToRefreshView;
    /**
     * Sent to the server as a string in requestData and used again in onItemClick; only 0, 1 and 2
     * are handled there, so with any other value a tap does nothing.
     */
    private int mType;

    public VClassListFragment(int type) {
        mType = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps straight to the adapter's item, which supplies the vid used to
        // build the target page.
        VirtualClass clazz = virtureClassListAdapter.getItem(position);
        String url;
        if (mType == 1) {
            // The page URL joins the service root, the logged-in user's uid and the tapped class's
            // vid as query parameters.
            url = App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&vid=" + clazz.getColVid();
            // While in class, the page is added as embedded content with the true flag; otherwise
            // it is started as a separate screen.
            if (App.getInstance(getActivity()).isInclass()) {
                WebViewFragment notesWebViewFragment = new WebViewFragment(url) {
                    @Override
                    public String getTitle(Context context) {
                        return context.getString(R.string.homework_tongj);
                    }

                    // The action bar is hidden exactly when the app is in class, which matches the
                    // embedded case chosen above.
                    @Override
                    protected boolean hasActionBar() {
                        return !App.getInstance(getActivity()).isInclass();
                    }
                };
                addContentFragment(notesWebViewFragment, true);
            } else {
                startFragment(new WebViewFragment(url) {
                    @Override
                    public String getTitle(Context context) {
                        return context.getString(R.string.homework_tongj);
                    }
                });
            }
        } else if (mType == 2) {
            // Type 2 uses a different host root and names the user parameter userId; it is always
            // started as a new screen, whether or not the app is in class.
            url = App.VALDAVIO_FOR_EDUCATION_ROOT + "/notes/show?userId=" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "&vid=" + clazz.getColVid();
            startFragment(new WebViewFragment(url) {
                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.homework_tongj);
                }
            });
        } else if (mType == 0) {
            // The vid is turned into a String by concatenating it with an empty string, because
            // the detail fragment takes its id as text.
            HandoutNotesDetailFragment handoutNotesDetailFragment = new HandoutNotesDetailFragment(clazz.getColVid() + "") {
                @Override
                protected boolean hasActionBar() {
                    return !App.getInstance(getActivity()).isInclass();
                }

                @Override
                public String getTitle(Context context) {
                    return "讲义回顾";
                }
            };
            if (App.getInstance(getActivity()).isInclass()) {
                addContentFragment(handoutNotesDetailFragment, true);
            } else {
                startFragment(handoutNotesDetailFragment);
            }

        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflates with attachToRoot false, since the caller adds the returned view to the
        // container itself.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected AbsListView onCreateAbsListView() {
        return mListView;
    }

    @Override
    protected void requestData(ObjectRequest<VirtualClass, QXResponse<List<VirtualClass>>> request, Pagination pagination) {
        // Both the uid and mType are sent as strings; the results come back through the request
        // object, which the base class handles.
        WebService.getInsance(getActivity()).getVclassList(request, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), "" + mType, pagination);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.done_homework);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The adapter is created, and the first page requested, only once per fragment instance;
        // on later calls the existing adapter is only notified, so rows already loaded are kept.
        if (virtureClassListAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            virtureClassListAdapter = new ClasshuiguListAdapter();
            mListView.setAdapter(virtureClassListAdapter);
            requestFirstData();
        } else {
            virtureClassListAdapter.notifyDataSetChanged();
        }

    }
}
