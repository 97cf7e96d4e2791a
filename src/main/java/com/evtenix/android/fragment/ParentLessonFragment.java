/*
 * Shows the lessons of one lesson type as a list that grows with further pages as the user
 * scrolls. The type id comes from the hosting activity's intent extras. Every page request carries
 * that id, the page number and the page size. Each response, from the network or from the cache,
 * goes through dealJson, which creates the adapter on the first page and appends rows afterwards.
 * The first page is cached under a key made of the tag and the type id, so a failed first load can
 * show it, and tapping a row opens the detail fragment with that lesson's html URL.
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
import com.evtenix.android.adapter.ParentLessonAdapter;
import com.evtenix.android.bean.ParentLessonBean;
import com.evtenix.android.utils.AutoLoadListener;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

public class ParentLessonFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ParentLessonFragment";
	private TitleBar mTitleBar;
	private ListView mListView;
	private ParentLessonAdapter mAdapter;
	/**
	 * Overwritten in dealBusinessLogic by the intent extra; this initial value only holds until
	 * then.
	 */
	private String lessonTypeId = "1";
	// 是否已没有更多数据
	private boolean mNoMore;

	/**
	 * Run by AutoLoadListener to fetch the next page; once a short page has set mNoMore, later
	 * calls neither advance the page nor send a request.
	 */
	AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void execute(String url) {
			if (!mNoMore) {
				mCurrentPage++;
				loadData();
			}

		}
	};

	@Override
	protected int setLayoutId() {

		return R.layout.parents_lesson_fragment;
	}

	@Override
	protected void findViews() {
		mTitleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		mListView = (ListView) mHolder.findViewById(R.id.list_view);

	}

	@Override
	protected void setOnClickListener() {

		mTitleBar.mLeftLayout.setOnClickListener(this);

		// 列表项的点击事件
		mListView.setOnItemClickListener(this);
		// 自动加载更多的数据
		AutoLoadListener listener = new AutoLoadListener(mCallBack);
		mListView.setOnScrollListener(listener);

	}

	@Override
	protected void dealBusinessLogic() {

		mTitleBar.setViewText(false, null,
				getString(R.string.parents_class_main), null);
		// Read before the first loadData so the request and the cache key carry the chosen type;
		// getExtras() is used directly, so the fragment must be started with a bundle.
		lessonTypeId = getActivity().getIntent().getExtras()
				.getString("lessonTypeId");
		showLoadingView();
		loadData();
	}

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
	/**
	 * 从服务器加载数据
	 */
	private void loadData() {
		// mCurrentPage and mPageSize are inherited; the callback increments mCurrentPage before
		// calling here, so each request asks for the page after the last one shown.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonTypeId", lessonTypeId);
		params.addQueryStringParameter("page", mCurrentPage + "");
		params.addQueryStringParameter("pageSize", mPageSize + "");
		getDataFromServer(getActivity(),
				Constants.PARENT_LESSON, params);
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {

		super.onLoadSuccess(responseInfo);
		String result = responseInfo.result;
		// Only a non-empty page one is cached, so the fallback always begins at the start of the
		// list.
		if (mCurrentPage == 1 && !TextUtils.isEmpty(result)) {
			SharedPreferenceUtils.setString(TAG + lessonTypeId, result);
		}
		dealJson(result);
	}

	private void dealJson(String result) {
		showNormalView();
		Gson gson = new Gson();
		ParentLessonBean beans = gson.fromJson(result,
				ParentLessonBean.class);
		// A body that parses to null or has no list is shown as an error, whether it came from the
		// network or the cache.
		if (beans == null || beans.list == null) {
			showLoadErrorView();
			return;
		}
		
		// A page shorter than mPageSize is taken as the last; e.g. with a page size of 10, a page
		// of 7 stops further loading, while a full page of 10 lets one more request go out.
		if (beans.list.size() < mPageSize) {
			mNoMore = true;
		}
		
		// The first parsed page creates the adapter; later pages append, so earlier rows stay on
		// screen.
		if (mAdapter == null) {
			mAdapter = new ParentLessonAdapter(mContext, beans.list);
			mListView.setAdapter(mAdapter);	
			
		} else {
			mAdapter.addAll(beans.list);
			mAdapter.notifyDataSetChanged();
		}
	
	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {

		super.onLoadFailure(error, msg);
		// 加载更多失败时保留已显示的数据，下次滚动重新加载这一页
		if (mCurrentPage > 1) {
			mCurrentPage--;
			return;
		}
		// Only a first-page failure gets here: it shows the cached first page for this type, or
		// the error view if nothing is cached.
		String json = SharedPreferenceUtils.getString(TAG + lessonTypeId, "");
		if (TextUtils.isEmpty(json)) {
			showLoadErrorView();
		} else {
			dealJson(json);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter directly because this list has no header view.
		ParentLessonBean.ParentLessonSubBean bean = mAdapter.getItem(position);
		Bundle bundle=new Bundle();
		bundle.putString("htmlUrl", bean.htmlUrl);
		ContainerActivity.startFragment(getActivity(),
				ParentLessonDetailFragment.class, bundle);
		
	}
	
	
}
