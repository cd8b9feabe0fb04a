package com.valdavio.littleant.fragment.myspase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.NotesPhotoFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The working track of a subject: the user's recorded answers to it (handwriting images and recordings) from the
 * server; a tap shows an image or plays a recording.
 */
@SuppressLint("ValidFragment")
public class RecordGuiJiFragment extends RequestFragment<HandOut> implements AdapterView.OnItemClickListener {
    private final String mSubjectId;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;

    public RecordGuiJiFragment(String subjectId) {
        mSubjectId = subjectId;
    }

    public static RecordGuiJiFragment newInstance(String subjectId) {
        return new RecordGuiJiFragment(subjectId);
    }

    private static boolean isImage(HandOut record) {
        return record.getPath().toLowerCase().matches(".*\\.(png|jpe?g|gif)$");
    }

    private final EXBaseAdapter<HandOut> mAdapter = new EXBaseAdapter<HandOut>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
            }
            HandOut record = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            if (isImage(record)) {
                App.getInstance(getActivity()).getBitmapUtils().display(image, record.getPath());
            } else {
                image.setImageResource(R.drawable.voice_three);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(isImage(record) ? "手写" : "录音");
            ((TextView) convertView.findViewById(R.id.date)).setText(record.getPushTime() + "");
            return convertView;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "录制轨迹";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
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
    protected void requestData(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getSubjectRecords(request, App.getInstance(getActivity()).getIdent(), mSubjectId, pagination);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ex_homowork_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HandOut record = mAdapter.getItem(position);
        if (!isImage(record)) {
            AudioPlayer.getInstance().startPlay(record.getPath(), new AudioPlayer.AudioPlayListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError() {
                }
            });
            return;
        }
        List<String> images = new ArrayList<String>();
        for (HandOut h : mAdapter.getDatas()) {
            if (isImage(h)) {
                images.add(h.getPath());
            }
        }
        startFragment(new NotesPhotoFragment(images, record.getPath()));
    }
}
