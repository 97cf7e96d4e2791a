/*
 * Lets the user pick several contacts (leaders, teachers and children) and returns their ids to
 * the calling activity. Each grid tap flips isSelected on the tapped bean and keeps a matching id
 * list in step. A box selects the whole class of children at once. The confirm button appears
 * after a successful load and finishes with RESULT_MULTI, carrying comma-separated id lists or the
 * classId. Before display, dealJson drops the current user's own entries for userType "1". Raw
 * responses are cached in shared preferences and rendered again when a later request fails.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.adapter.ContactsBabyMultiSelectAdpater;
import com.evtenix.android.adapter.ContactsTeacherMultiSelectAdpater;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.ContactsGridView;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BookPersonMultiSelectFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "BookPersonMultiSelectFragment";

	private ContactsGridView mTeacherGridview;
	private ContactsGridView mBabyGridview;
	private ContactsTeacherMultiSelectAdpater mTeacherAdapter;
	private ContactsBabyMultiSelectAdpater mBabyAdapter;
	private ContactsGridView mLeaderGridview;
	private ContactsTeacherMultiSelectAdpater mLeaderAdapter;
	private LinearLayout mBabyGridviewll;
	private ImageView mAllBabyBox;
	/**
	 * True while the whole-class box is checked. Any single child tap clears it, and while it is
	 * true the result carries classId instead of childIds.
	 */
	private boolean mAllChecked;
	TitleBar titleBar;
	private BitmapUtils mBitmapUtils;
	private ImageView mLeaderIcon;
	/**
	 * These lists mirror the isSelected flags; adds are guarded by contains, so each id appears at
	 * most once.
	 */
	private List<String> mLeaderIds = new ArrayList<String>();
	private List<String> mChildrenIds = new ArrayList<String>();
	private List<String> mTeachersIds = new ArrayList<String>();
	private int request_code;

	public static final int RESULT_MULTI = 301;

	@Override
	protected int setLayoutId() {
		return R.layout.contacts_page_multi_select_fragment;
	}

	@Override
	protected void findViews() {
		titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightView.setText("确定");
		titleBar.mRightView.setTextColor(Color.WHITE);
		titleBar.findViewById(R.id.right_view_bg).setBackgroundResource(R.drawable.select_transparent);
		titleBar.findViewById(R.id.right_view_parent).setVisibility(View.VISIBLE);
		titleBar.mRightLayout.setOnClickListener(this);
		// The confirm button is hidden until onLoadSuccess makes it visible, so nothing can be
		// confirmed before the lists are loaded.
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);

		request_code = getActivity().getIntent().getIntExtra("request_code", 0);
		mTeacherGridview = (ContactsGridView) mHolder.findViewById(R.id.teacher_gridview);
		mBabyGridview = (ContactsGridView) mHolder.findViewById(R.id.baby_gridview);
		mBabyGridviewll = (LinearLayout) mHolder.findViewById(R.id.baby_gridview_ll);
		mLeaderGridview = (ContactsGridView) mHolder.findViewById(R.id.leader_gridview);
		mAllBabyBox = (ImageView) mHolder.findViewById(R.id.box_all);

		final ScrollView scView = (ScrollView) mHolder.findViewById(R.id.scroll_view);
		scView.post(new Runnable() {
			@Override
			public void run() {
				scView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	@Override
	protected void setOnClickListener() {
		mLeaderGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Toggle example: unselected userId "7" becomes selected and "7" is appended; a
				// second tap deselects it and removes "7" by string equality.
				ContactSubBean item = mLeaderAdapter.getItem(position);
				if (item.isSelected) {
					item.isSelected = false;
					if (mLeaderIds.contains(item.userId)) {
						mLeaderIds.remove(item.userId);
					}
				} else {
					item.isSelected = true;
					if (!mLeaderIds.contains(item.userId)) {
						mLeaderIds.add(item.userId);
					}
				}
				mLeaderAdapter.notifyDataSetChanged();
			}
		});

		mTeacherGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactSubBean item = mTeacherAdapter.getItem(position);
				if (item.isSelected) {
					item.isSelected = false;
					if (mTeachersIds.contains(item.userId)) {
						mTeachersIds.remove(item.userId);
					}
				} else {
					item.isSelected = true;
					if (!mTeachersIds.contains(item.userId)) {
						mTeachersIds.add(item.userId);
					}
				}
				mTeacherAdapter.notifyDataSetChanged();
			}
		});

		mBabyGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactSubBean item = mBabyAdapter.getItem(position);
				// A single child tap first cancels select-all, both the field and the adapter
				// flag, then toggles that child; mChildrenIds keeps its entries across select-all.
				mAllChecked = false;
				mBabyAdapter.mAllSelected = false;
				mAllBabyBox.setImageResource(R.drawable.checkbox_uncheck);
				if (item.isSelected) {
					item.isSelected = false;
					if (mChildrenIds.contains(item.userId)) {
						mChildrenIds.remove(item.userId);
					}
				} else {
					item.isSelected = true;
					if (!mChildrenIds.contains(item.userId)) {
						mChildrenIds.add(item.userId);
					}
				}
				mBabyAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void dealBusinessLogic() {
		mBitmapUtils = new BitmapUtils(getActivity());
		getAllPerson();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_view_parent:
			getActivity().finish();
			break;
		case R.id.right_view_parent:
			// Confirming is refused only when all three id lists are empty and the whole-class box
			// is off.
			if (mChildrenIds.size() == 0 && mTeachersIds.size() == 0 && !mAllChecked && mLeaderIds.size() == 0) {
				ToastUtil.showToast("请选择联系人");
				break;
			}
			// Ids are passed on as comma separated lists
			Intent intent = new Intent();
			if (mTeachersIds.size() > 0) {
				// Example: ids ["3", "5"] print as "[3, 5]", which becomes "3, 5" once the
				// brackets are stripped, so the separator keeps a space after each comma.
				intent.putExtra("teacherIds", mTeachersIds.toString().replace("[", "").replace("]", ""));
			}
			if (mLeaderIds.size() > 0) {
				intent.putExtra("leaderIds", mLeaderIds.toString().replace("[", "").replace("]", ""));
			}
			// The class id takes precedence: individually ticked children are left out of the
			// result while the whole-class box is on.
			if (mAllChecked) {
				intent.putExtra("classId", SharedPreferenceUtils.getString("classId"));
			} else if (mChildrenIds.size() > 0) {
				intent.putExtra("childIds", mChildrenIds.toString().replace("[", "").replace("]", ""));
			}
			getActivity().setResult(RESULT_MULTI, intent);
			getActivity().finish();
			break;
		case R.id.box_layout:
			// Toggles the whole-class state and mirrors it into the adapter's flag, then refreshes
			// the grid so the children redraw with the new state.
			if (mAllChecked) {
				mAllChecked = false;
				mBabyAdapter.mAllSelected = false;
				mAllBabyBox.setImageResource(R.drawable.checkbox_uncheck);
			} else {
				mAllChecked = true;
				mAllBabyBox.setImageResource(R.drawable.checkbox_check);
				mBabyAdapter.mAllSelected = true;
			}
			mBabyAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Unlike the single-pick list, no childId parameter is sent here.
	 */
	private void getAllPerson() {
		showLoadingView();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("schoolId", SharedPreferenceUtils.getString("schoolId", "1"));
		params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
		params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "3"));
		getDataFromServer(getContext(), Constants.BOOK_PERSON, params);

	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
		super.onLoadSuccess(responseInfo);
		String result = responseInfo.result;
		// Cached under its own key, separate from the single-pick list's cache.
		SharedPreferenceUtils.setString("BookPersonMultiSelectFragment", result);
		dealJson(result);
		titleBar.mRightLayout.setVisibility(View.VISIBLE);
		// The select-all box gets its listener only here, after a successful load.
		mHolder.findViewById(R.id.box_layout).setOnClickListener(this);
	}

	private void dealJson(String result) {
		showNormalView();
		String userType = SharedPreferenceUtils.getString("userType");
		Gson gson = new Gson();
		ContactsBean beans = gson.fromJson(result, ContactsBean.class);
		List<ContactSubBean> leader = beans.leader;
		// The current user is removed from the selectable contacts
		if (TextUtils.equals(userType, "1") && leader != null) {
			String userId = SharedPreferenceUtils.getString("userId");
			ContactsBean.ContactSubBean ownEntry = null;
			for (ContactsBean.ContactSubBean bean : leader) {
				if (TextUtils.equals(userId, bean.userId)) {
					ownEntry = bean;
					break;
				}
			}
			if (ownEntry != null) {
				leader.remove(ownEntry);
			}
		}
		// If removing the user leaves no leaders, the leader grid is not touched.
		if (leader != null && leader.size() > 0) {
			if (mLeaderAdapter == null) {
				mLeaderAdapter = new ContactsTeacherMultiSelectAdpater(mContext, leader);
				mLeaderGridview.setAdapter(mLeaderAdapter);
			} else {
				mLeaderAdapter.addAll(leader);
				mLeaderAdapter.notifyDataSetChanged();
			}
		}

		List<ContactSubBean> teacherList = beans.teacher;
		if (TextUtils.equals(userType, "1")) {
			String userId = SharedPreferenceUtils.getString("userId");
			ContactsBean.ContactSubBean ownEntry = null;
			for (ContactsBean.ContactSubBean bean : teacherList) {
				if (TextUtils.equals(userId, bean.userId)) {
					ownEntry = bean;
					break;
				}
			}
			if (ownEntry != null) {
				teacherList.remove(ownEntry);
			}
		}
		// Later loads append through addAll instead of replacing the teachers already shown.
		if (mTeacherAdapter == null) {
			mTeacherAdapter = new ContactsTeacherMultiSelectAdpater(mContext, teacherList);
			mTeacherGridview.setAdapter(mTeacherAdapter);
		} else {
			mTeacherAdapter.addAll(teacherList);
			mTeacherAdapter.notifyDataSetChanged();
		}

		// Children are shown only for userType "1"; other user types cannot pick children, so only
		// teacher and leader ids can be returned.
		if (TextUtils.equals(userType, "1")) {
			mBabyGridviewll.setVisibility(View.VISIBLE);
			List<ContactSubBean> childList = beans.child;
			if (TextUtils.equals(userType, "1")) {
				// The inner userType test repeats the outer one, so the user's own child is always
				// removed here before the list reaches the adapter.
				String childId = SharedPreferenceUtils.getString("childId");

				ContactsBean.ContactSubBean ownChild = null;
				for (ContactsBean.ContactSubBean bean : childList) {
					if (TextUtils.equals(childId, bean.userId)) {
						ownChild = bean;
						break;
					}
				}
				if (ownChild != null) {
					childList.remove(ownChild);
				}
			}
			if (mBabyAdapter == null) {
				mBabyAdapter = new ContactsBabyMultiSelectAdpater(mContext, childList);
				mBabyGridview.setAdapter(mBabyAdapter);
			} else {
				mBabyAdapter.addAll(childList);
				mBabyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {
		super.onLoadFailure(error, msg);
		String json = SharedPreferenceUtils.getString("BookPersonMultiSelectFragment");
		// Without a cached response the error view is shown; otherwise the cached lists are
		// rebuilt exactly as after a successful load.
		if (TextUtils.isEmpty(json)) {
			showLoadErrorView();
		} else {
			dealJson(json);
		}
	}
}
