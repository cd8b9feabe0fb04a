package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.valdavio.littleant.modle.FuzzyHomeworkAnswer;
import com.valdavio.littleant.modle.FuzzyHomeworkItem;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers a fuzzy homework of a topic: the topic's items with how many have answered and the student's own answer;
 * the item id (a tap picks another) is answered with text and a photo from the photo selector.
 */
@SuppressLint("ValidFragment")
public class TopicVagueDoHomeWorkFragment extends RequestFragment<FuzzyHomeworkItem> implements AdapterView.OnItemClickListener {
    private final String mTopicId;
    private String mId;
    private String mPhoto;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private TextView mCurrent;
    private EditText mAnswer;
    private ImageView mPhotoView;

    public TopicVagueDoHomeWorkFragment(String id, String topicId) {
        mId = id;
        mTopicId = topicId;
    }

    /** The student's own answer to the item, or null. */
    private FuzzyHomeworkAnswer mine(FuzzyHomeworkItem item) {
        long uid = App.getInstance(getActivity()).getLoginUsers().getColUid();
        for (FuzzyHomeworkAnswer answer : item.getAnswerList() == null ? new ArrayList<FuzzyHomeworkAnswer>() : item.getAnswerList()) {
            if (answer.getUser().getColUid() == uid) {
                return answer;
            }
        }
        return null;
    }

    private final EXBaseAdapter<FuzzyHomeworkItem> mAdapter = new EXBaseAdapter<FuzzyHomeworkItem>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homowork_tongji_list_item_layout, parent, false);
            }
            FuzzyHomeworkItem item = getItem(position);
            FuzzyHomeworkAnswer mine = mine(item);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            image.setVisibility(mine != null && mine.getPicture() != null ? View.VISIBLE : View.GONE);
            if (mine != null && mine.getPicture() != null) {
                App.getInstance(getActivity()).getBitmapUtils().display(image, mine.getPicture());
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getIndex() + ". " + item.getHomework().getContent());
            ((TextView) convertView.findViewById(R.id.date)).setText("已答" + item.getAnswerCount() + "/" + item.getAnswerTotalCount()
                    + (mine == null ? "" : "\n我的回答：" + mine.getContent()));
            return convertView;
        }
    };

    @Override
    public String getTitle(Context context) {
        return "作业";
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
    protected void requestData(ObjectRequest<FuzzyHomeworkItem, QXResponse<List<FuzzyHomeworkItem>>> request, Pagination pagination) {
        WebService.getInsance(getActivity()).getFuzzyHomeworkItems(request, App.getInstance(getActivity()).getIdent(), mTopicId);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.topic_vague_homework_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mCurrent = (TextView) rootView.findViewById(R.id.current_item);
        mAnswer = (EditText) rootView.findViewById(R.id.answer);
        mPhotoView = (ImageView) rootView.findViewById(R.id.photo);
        mListView.setOnItemClickListener(this);
        mPhotoView.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        setRightText(getString(R.string.button_submit));
        getRightText().setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        requestFirstData();
    }

    /** Shows which item the answer is for. */
    @Override
    protected void onGetRsCount(int rsCount) {
        for (FuzzyHomeworkItem item : mAdapter.getDatas()) {
            if ((item.getHomework().getId() + "").equals(mId)) {
                mCurrent.setText("第" + item.getIndex() + "题：" + item.getHomework().getContent());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mId = mAdapter.getItem(position).getHomework().getId() + "";
        onGetRsCount(mAdapter.getCount());
    }

    @Override
    public void onClick(View v) {
        if (v == mPhotoView) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            startActivityForResult(intent, 0);
        } else if (v == getRightText()) {
            if (mAnswer.getText().toString().trim().isEmpty() && mPhoto == null) {
                ToastUtils.getInstance(getActivity()).show("请填写回答");
            } else if (mPhoto == null) {
                submit(null);
            } else {
                upload();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> list = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            mPhoto = list.get(0).getOriginalPath();
            mPhotoView.setImageBitmap(ImageUtils.parseBitmap(mPhoto, 200, 200));
        }
    }

    /** The photo goes up as the avatar does, then the answer with its address. */
    private void upload() {
        RequestParams params = new RequestParams();
        try {
            InputStream in = ImageUtils.bitmap2InputStream(ImageUtils.parseBitmap(mPhoto, 800, 800));
            params.addBodyParameter("file", in, in.available(), "answer.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance(getActivity()).show(R.string.load_failed);
            return;
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
                submit(res.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(R.string.load_failed);
            }
        });
    }

    private void submit(String picture) {
        WebService.getInsance(getActivity()).addFuzzyHomeworkAnswer(new ObjectRequest<FuzzyHomeworkAnswer, QXResponse<FuzzyHomeworkAnswer>>() {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onResponse(QXResponse<FuzzyHomeworkAnswer> response) {
                super.onResponse(response);
                dismissLoading();
                ToastUtils.getInstance(getActivity()).show("提交成功");
                mAnswer.setText("");
                mPhoto = null;
                mPhotoView.setImageResource(R.drawable.icon_camera_open);
                autoRefreshData();
            }
        }, App.getInstance(getActivity()).getIdent(), mId, mAnswer.getText().toString(), picture);
    }
}
