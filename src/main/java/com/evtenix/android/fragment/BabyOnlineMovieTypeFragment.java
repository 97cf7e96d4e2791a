/*
 * Shows a paged list of movie categories for the school saved in preferences, and opens the movies
 * of a category when its row is tapped. BaseFragment calls findViews, setOnClickListener and
 * dealBusinessLogic in that order, and the last one shows the loading view and requests page one.
 * When AutoLoadListener reports a scroll to the end, mCurrentPage goes up and the next page is
 * requested, until a short page sets mNoMore. Replies pass through onLoadSuccess, which caches
 * page one, into dealJson, which builds or extends the adapter, while onLoadFailure falls back to
 * the cached page one.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.adapter.BabyOnlineMovieTypeAdapter;
import com.evtenix.android.bean.BabyOnlineBean;
import com.evtenix.android.utils.AutoLoadListener;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;

/**
 * 育儿在线页面
 *
 */
public class BabyOnlineMovieTypeFragment extends BaseFragment implements
        View.OnClickListener {

    private static final String TAG = BabyOnlineMovieTypeFragment.class
            .getSimpleName();
    private BabyOnlineMovieTypeAdapter mAdapter;
    private ListView mListView;
    /**
     * Becomes true once a page returns fewer rows than mPageSize; from then on the scroll callback
     * stops requesting pages.
     */
    private boolean mNoMore;
    private Object mAdapternew;

    @Override
    protected int setLayoutId() {
        return R.layout.baby_online_page_fragment;
    }

    @Override
    protected void findViews() {
        this.mListView = (ListView) mHolder.findViewById(R.id.list_view);
        TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
        // The left title button is routed to onClick, which opens the side menu through
        // MainActivity.
        titleBar.mLeftLayout.setOnClickListener(this);
        titleBar.mLeftView.setImageResource(R.drawable.ic_menu);
        titleBar.mRightLayout.setVisibility(View.INVISIBLE);
        titleBar.mCenterView.setText(R.string.bady_online);

    }

    @Override
    protected void setOnClickListener() {

        AutoLoadListener autoLoadListener = new AutoLoadListener(mCallBack);
        mListView.setOnScrollListener(autoLoadListener);
        // No header view is added to this list, so the click position is used directly as the
        // adapter index.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                Bundle b = new Bundle();
                // The tapped category's id reaches BabyOnlineMovieFragment through the bundle
                // under the key movieTypeId.
                b.putString("movieTypeId",
                        mAdapter.getItem(position).id);

                ContainerActivity.startFragment(getActivity(),
                        BabyOnlineMovieFragment.class, b);

            }
        });

    }

    AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack() {

        @Override
        public void execute(String url) {

            if (!mNoMore) {
                // The page is raised before loadData so the request carries the next page number;
                // onLoadFailure lowers it again if that request fails.
                mCurrentPage++;
                loadData();
            }

        }

    };

    @Override
    protected void dealBusinessLogic() {
        showLoadingView();

        loadData();

    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // Falls back to school id "1" when none is stored.
        params.addQueryStringParameter("schoolId",
                SharedPreferenceUtils.getString("schoolId", "1"));

        params.addQueryStringParameter("page", mCurrentPage + "");
        params.addQueryStringParameter("pageSize", mPageSize + "");
        getDataFromServer(getActivity(), Constants.MOVIE_TYPE_LIST, params);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_view_parent:

                ((MainActivity) getActivity()).showMenu();
                break;

            default:
                break;
        }

    }

    //缓存数据
    @Override
    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
        super.onLoadSuccess(responseInfo);
        String result = responseInfo.result;

        // Only a non-empty page one is cached, so the offline fallback shows just the first page
        // and an empty reply keeps the older cache.
        if (mCurrentPage == 1 && !TextUtils.isEmpty(result)) {
            SharedPreferenceUtils
                    .setString("BabyOnlineMovieTypeFragment", result);
        }

        dealJson(result);
    }

    private void dealJson(String result) {

        showNormalView();
        Gson gson = new Gson();
        BabyOnlineBean babyOnlineBean = gson.fromJson(result,
                BabyOnlineBean.class);
        if (babyOnlineBean == null || babyOnlineBean.list == null) {
            showLoadErrorView();
            return;
        }
        ArrayList<BabyOnlineBean.BabyOnlineSubBean> list = babyOnlineBean.list;
        // With mPageSize 10, a page of 7 rows sets mNoMore; a full page of 10 leaves it false, so
        // one more request may come back empty.
        if (list.size() < mPageSize) {
            mNoMore = true;
        }

        // The first successful parse creates the adapter from the list; each later page is
        // appended to it.
        if (mAdapter == null) {
            mAdapter = new BabyOnlineMovieTypeAdapter(mContext,
                    babyOnlineBean.list);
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
        // Page one failed: reuse the JSON saved by an earlier success, or show the error view if
        // none exists.
        String json = SharedPreferenceUtils.getString(
                "BabyOnlineMovieTypeFragment", "");

        if (TextUtils.isEmpty(json)) {
            showLoadErrorView();
        } else {
            dealJson(json);
        }

    }

}
