/*
 * Lists the videos of one type page by page and plays a tapped one. dealBusinessLogic reads
 * movieTypeId from the intent extras and requests page 1. Scrolling fires mCallBack, which raises
 * mCurrentPage and requests the next page until a short page sets mNoMore. Each response goes
 * through dealJson, which creates the adapter on the first result and appends to it afterwards.
 * Page 1 is also cached per type, so a failed first load can show the last copy.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.adapter.BabyOnlineMovieAdapter;
import com.evtenix.android.bean.BabyOnlineMovieBean;
import com.evtenix.android.utils.AutoLoadListener;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.TakenPhotoVideoUtil;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;

/**
 * 宝宝在线列表
 *
 */
public class BabyOnlineMovieFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "BabyOnlineMovieFragment";

    /**
     * 头部标题
     */
    private TitleBar mTitleBar;

    /**
     * 1-based page number sent with each request; raised before a follow-on request and lowered
     * again if that request fails.
     */
    private int mCurrentPage = 1;

    private String mMovieTypeId = "1";

    private ListView mListView;

    private BabyOnlineMovieAdapter mAdapter;

    /**
     * Set once a page returns fewer than mPageSize rows; it then stops further auto-loading and
     * nothing in this class clears it.
     */
    private boolean mNoMore;

    @Override
    protected int setLayoutId() {
        return R.layout.baby_online_item_fragment;
    }

    @Override
    protected void findViews() {
        mTitleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);

        mListView = (ListView) mHolder.findViewById(R.id.list_view);
        TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
        titleBar.mLeftLayout.setOnClickListener(this);
        titleBar.mRightLayout.setVisibility(View.INVISIBLE);
        titleBar.mCenterView.setText(R.string.bady_online);
    }

    @Override
    protected void setOnClickListener() {
        mTitleBar.mLeftLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        AutoLoadListener autoLoadListener = new AutoLoadListener(mCallBack);
        mListView.setOnScrollListener(autoLoadListener);
    }

    @Override
    protected void dealBusinessLogic() {
        // The launching intent must carry extras holding movieTypeId, which selects both the list
        // requested and the cache key.
        mMovieTypeId = getActivity().getIntent().getExtras().getString("movieTypeId");
        showLoadingView();
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("movieTypeId", mMovieTypeId);
        params.addQueryStringParameter("page", mCurrentPage + "");
        params.addQueryStringParameter("pageSize", mPageSize + "");
        getDataFromServer(getActivity(), Constants.MOVIE_LIST, params);
    }

    /**
     * 单击事件监听方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view_parent:
                getActivity().finish();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
        super.onLoadSuccess(responseInfo);
        String result = responseInfo.result;
        // Only a non-empty first page is cached, keyed by type, so the offline copy always starts
        // the list from its top.
        if (mCurrentPage == 1 && !TextUtils.isEmpty(result)) {
            SharedPreferenceUtils.setString(TAG + mMovieTypeId, result);
        }
        dealJson(result);
    }

    private void dealJson(String result) {
        showNormalView();

        Gson gson = new Gson();
        BabyOnlineMovieBean babyOnlineMovieBean = gson.fromJson(result, BabyOnlineMovieBean.class);
        if (babyOnlineMovieBean == null || babyOnlineMovieBean.list == null) {
            showLoadErrorView();
            return;
        }

        ArrayList<BabyOnlineMovieBean.BabyOnlineMovieSubBean> list = babyOnlineMovieBean.list;
        // If mPageSize were 10, a page of 7 rows would mark the end, while a full page of 10 lets
        // the next scroll ask for more.
        if (list.size() < mPageSize) {
            mNoMore = true;
        }

        // The first successful result creates the adapter; later pages are appended to it and the
        // list is refreshed.
        if (mAdapter == null) {
            mAdapter = new BabyOnlineMovieAdapter(mContext, babyOnlineMovieBean.list);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadFailure(HttpException error, String msg) {
        super.onLoadFailure(error, msg);
        // A failed later page keeps the rows shown; the next scroll asks for that page again.
        if (mCurrentPage > 1) {
            mCurrentPage--;
            return;
        }
        // First-page failure falls back to the cached first page for this type, or to the error
        // view if nothing is stored.
        String json = SharedPreferenceUtils.getString(TAG + mMovieTypeId, "");
        if (TextUtils.isEmpty(json)) {
            showLoadErrorView();
        } else {
            dealJson(json);
        }
    }

    /**
     * 自动加载更多
     *
     */
    AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack() {

        @Override
        public void execute(String url) {
            // Each scroll trigger requests the next page unless a short page has already marked
            // the end.
            if (!mNoMore) {
                mCurrentPage++;
                loadData();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position supplies the video URL, which is parsed and
        // handed to the player utility.
        BabyOnlineMovieBean.BabyOnlineMovieSubBean bean = mAdapter.getItem(position);

        TakenPhotoVideoUtil.playVideo(Uri.parse(bean.movieUrl), getActivity());
    }
}
