/*
 * Shows the parent lesson types for the stored school, with a header picture above the list and
 * further pages fetched as the user scrolls. Requests carry the school id from shared preferences
 * plus page and page size. Each response, fresh or cached, goes through dealJson: on the first
 * page it sets the header picture, attaches the header and creates the adapter, and on later pages
 * it appends rows. The first page is cached under the tag for a failed first load. Tapping a row
 * opens ParentLessonFragment with that type's id, and the left title button calls the main
 * activity's showMenu.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.adapter.ParentLessonTypeAdapter;
import com.evtenix.android.bean.ParentLessonTypeBean;
import com.evtenix.android.utils.AutoLoadListener;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

public class ParentLessonTypeFragment extends BaseFragment implements
		View.OnClickListener  {
	private static final String TAG = "ParentLessonTypeFragment";
	private ParentLessonTypeAdapter mAdapter;
	private TitleBar mTitleBar;
	private ListView mListView;

	private ImageView mHeaderIcon;
	private String mHeaderIconStr; // 头像的数据
	private BitmapUtils mBitmapUtils; // 加载图片的工具类

	/**
	 * Inflated once in findViews and attached only when the adapter is first created.
	 */
	private View mHeader; // ListView的头布局

	// 是否已没有更多数据
	private boolean mNoMore;
	/**
	 * Fetches the next page unless a short page has already set mNoMore.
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
		return R.layout.parents_lesson_type_fragment;
	}

	@Override
	protected void findViews() {
		mTitleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		// The left icon becomes a menu icon because the left button here calls showMenu instead of
		// closing the screen.
		mTitleBar.mLeftView.setImageResource(R.drawable.ic_menu);
		mListView = (ListView) mHolder.findViewById(R.id.list_view);

		mHeader = View.inflate(getActivity(),
				R.layout.parents_class_listview_header, null);
		mHeader.setClickable(false); // 头布局默认不可点击
		mHeaderIcon = (ImageView) mHeader.findViewById(R.id.head_icon);
		// Kept as a field so dealJson can load the header picture into mHeaderIcon.
		mBitmapUtils = new BitmapUtils(getActivity());
	}

	@Override
	protected void setOnClickListener() {
		mTitleBar.mLeftLayout.setOnClickListener(this);

		// 自动加载更多的数据
		AutoLoadListener listener = new AutoLoadListener(mCallBack);
		mListView.setOnScrollListener(listener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是头布局
				if (position != 0) {
					Bundle b=new Bundle();
					 // Subtracting one maps the tap onto the adapter; e.g. tapping the first type
					 // gives position 1 and adapter item 0.
					 ParentLessonTypeBean.ParentLessonTypeSubBean item = mAdapter
							.getItem(position-1);
					 b.putString("lessonTypeId", item.id);
					 ContainerActivity.startFragment(getActivity(),
								ParentLessonFragment.class, b);
				}
			}
		});

	}

	@Override
	protected void dealBusinessLogic() {
		mTitleBar.setViewText(false, null,
				getString(R.string.parents_class_main), null);
		showLoadingView();

		loadData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The cast requires the hosting activity to be MainActivity for the left button to work.
		case R.id.left_view_parent:
			((MainActivity) getActivity()).showMenu();
			break;

		default:
			break;
		}
	}

	/**
	 * 从服务器加载数据
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		// Uses the stored school id, or a fixed default when none is stored.
		String schoolId = SharedPreferenceUtils.getString("schoolId",
				"1");
		params.addQueryStringParameter("schoolId", schoolId);
		params.addQueryStringParameter("page", mCurrentPage + "");
		params.addQueryStringParameter("pageSize", mPageSize + "");
		getDataFromServer(getActivity(),
				Constants.PARENT_LESSON_TYPE, params);
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {

		super.onLoadSuccess(responseInfo);
		String result = responseInfo.result;
		// Only a non-empty page one is cached, and the key is the tag alone.
		if (mCurrentPage == 1 && !TextUtils.isEmpty(result)) {
			SharedPreferenceUtils.setString(TAG, result);
		}
		dealJson(result);
	}

	private void dealJson(String result) {

		showNormalView();
		Gson gson = new Gson();
		ParentLessonTypeBean beans = gson.fromJson(result,
				ParentLessonTypeBean.class);
		if (beans == null || beans.list == null) {
			showLoadErrorView();
			return;
		}
		// A page shorter than mPageSize is taken as the last, so scrolling stops requesting more.
		if (beans.list.size() < mPageSize) {
			mNoMore = true;
		}

		// Header setup runs only here, so the header is added once; addHeaderView comes before
		// setAdapter, the order older ListView versions require.
		if (mAdapter == null) {
			mAdapter = new ParentLessonTypeAdapter(mContext, beans.list);

			// The header picture comes from the first page's pic field; later pages do not change
			// it.
			mHeaderIconStr = beans.pic;
			mBitmapUtils.display(mHeaderIcon, mHeaderIconStr);
			mListView.addHeaderView(mHeader);
			// 隐藏ListView的header的分割线
			mListView.setHeaderDividersEnabled(false);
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
			// A first-page failure shows the cached list if one exists, otherwise the error view.
			mCurrentPage--;
			return;
		}
		String json = SharedPreferenceUtils.getString(TAG, "");
		if (TextUtils.isEmpty(json)) {
			showLoadErrorView();
		} else {
			dealJson(json);
		}
	}

}
