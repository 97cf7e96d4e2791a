/*
 * Shows the stored class's photos in a grid, loading pages of 60 as the user scrolls and opening a
 * full-screen pager on tap. Each parsed page's pic values are appended to the comma-separated
 * mPicUrls in step with the adapter's items, so a tapped grid position also picks the matching
 * entry there; ViewPagerActivity receives both. The first page is cached under the tag for use
 * when a first load fails, and a failed later page rolls the page counter back so the next scroll
 * retries it.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ViewPagerActivity;
import com.evtenix.android.adapter.ContactsPhotoAdpater;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.bean.MorePhotoBean;
import com.evtenix.android.utils.AutoLoadListener;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "PhotoViewFragment";
	private TitleBar mTitleBar;
	private GridView mGridView;
	private ContactsPhotoAdpater mAdapter;
	private ArrayList<ContactsBean> mPhotoBeans;
	/**
	 * Comma-joined pic URLs of the loaded photos in grid order; e.g. after pages [a, b] and [c] it
	 * holds "a,b,c".
	 */
	private String mPicUrls;
	// 是否已没有更多数据
	private boolean mNoMore;

	/**
	 * Requests the next page unless a short page has set mNoMore.
	 */
	AutoLoadListener.AutoLoadCallBack mCallBack = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void execute(String url) {
			if (!mNoMore) {
				mCurrentPage++;
				getAllPhoto();
			}
		}
	};

	@Override
	protected int setLayoutId() {
		return R.layout.photo_view_fragment;
	}

	@Override
	protected void findViews() {
		mTitleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		mGridView = (GridView) mHolder.findViewById(R.id.photo_gridview);

	}

	@Override
	protected void setOnClickListener() {
		mTitleBar.mLeftLayout.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		AutoLoadListener listener = new AutoLoadListener(mCallBack);
		mGridView.setOnScrollListener(listener);
	}

	@Override
	protected void dealBusinessLogic() {
		// Set before the first request so both the query and the short-page check in dealJson use
		// 60.
		mPageSize = 60;
		mTitleBar.setViewText(false, null, getString(R.string.photo_view),
				null);
		showLoadingView();
		getAllPhoto();
	}

	/**
	 * 获得所有图片
	 * 
	 */
	private void getAllPhoto() {
		RequestParams params = new RequestParams();
		// Both lookups read the same key, so the result is the stored class id or the inner call's
		// fixed default.
		String classId =SharedPreferenceUtils.getString("classId",SharedPreferenceUtils.getString("classId", "2"));
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("page", mCurrentPage + "");
		params.addQueryStringParameter("pageSize", mPageSize + "");
		getDataFromServer(getContext(), Constants.MORE_PIC, params);
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {

		super.onLoadSuccess(responseInfo);
		String result = responseInfo.result;
		// Caches page one for the failure fallback in onLoadFailure.
		if (mCurrentPage == 1) {
			SharedPreferenceUtils.setString(TAG, result);
		}
		dealJson(result);
	}

	private void dealJson(String result) {
		showNormalView();
		Gson gson = new Gson();
		MorePhotoBean beans = gson.fromJson(result, MorePhotoBean.class);
		if (beans != null && beans.list != null) {
			// A page shorter than 60 is taken as the last.
			if (beans.list.size() < mPageSize) {
				mNoMore = true;
			}
			if (mAdapter == null) {
				List<MorePhotoBean.PhotoBean> list = beans.list;
				// Builds "a,b," from pics a and b; deleting the last character gives "a,b".
				StringBuilder urls = new StringBuilder();
				for (MorePhotoBean.PhotoBean photoBean : list) {
					urls.append(photoBean.pic);
					urls.append(",");
				}
				// 去掉末尾的逗号，列表为空时忽略
				try {
					mPicUrls = urls.deleteCharAt(urls.length() - 1).toString();
				} catch (Exception e) {
				}
				mAdapter = new ContactsPhotoAdpater(getActivity(), list);
				mGridView.setAdapter(mAdapter);
			} else {
				// Later pages are joined the same way and added after a comma, keeping mPicUrls in
				// adapter order; an empty page throws inside the try and leaves it unchanged.
				List<MorePhotoBean.PhotoBean> list = beans.list;
				StringBuilder urls = new StringBuilder();
				for (MorePhotoBean.PhotoBean photoBean : list) {
					urls.append(photoBean.pic);
					urls.append(",");
				}
				try {
					String url  =urls.deleteCharAt(urls.length() - 1).toString();
					if (!TextUtils.isEmpty(url)) {
						mPicUrls = mPicUrls+","+url ;
					}
				} catch (Exception e) {
				}
				mAdapter.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

		} else
			showLoadErrorView();

	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {

		super.onLoadFailure(error, msg);
		// 加载更多失败时保留已显示的图片，下次滚动重新加载这一页
		if (mCurrentPage > 1) {
			mCurrentPage--;
			return;
		}
		// A first-page failure shows the cached first page, or the error view if nothing is
		// cached.
		String json = SharedPreferenceUtils.getString(TAG);
		if (TextUtils.isEmpty(json)) {
			showLoadErrorView();
		} else {
			dealJson(json);
		}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 Intent intent = new Intent(mContext, ViewPagerActivity.class);
		 intent.putExtra("urls", mPicUrls);
		 // The grid position equals the index into the comma-separated urls, since both follow
		 // load order.
		 intent.putExtra("position", position);
         getActivity().startActivity(intent);
 		// Zooms the pager in and gives the leaving screen no animation.
 		getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
	}
}
