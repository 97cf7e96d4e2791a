/*
 * Shows the contacts of a class in three grids (leaders, teachers and children), loaded from the
 * server, for two uses. When the hosting activity's intent carries no request_code, taps open a
 * detail page. Otherwise taps return one contact to the caller. request_code is read in findViews
 * and steers both the click handlers and dealJson. A successful response is cached as raw JSON in
 * shared preferences and rendered by dealJson. After a failed request the cached JSON is rendered
 * instead, so the last good list stays visible offline.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.adapter.ContactsBabyAdpater;
import com.evtenix.android.adapter.ContactsTeacherAdpater;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.ContactsGridView;
import com.evtenix.android.view.TitleBar;

import java.util.List;

public class BookPersonFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "BookPersonFragment";

	private ContactsGridView mTeacherGridview;
	private ContactsGridView mBabyGridview;
	private ContactsTeacherAdpater mTeacherAdapter;
	private ContactsBabyAdpater mBabyAdapter;
	private ContactsGridView mLeaderGridview;
	private ContactsTeacherAdpater mLeaderAdapter;
	private ContactsBean.ContactSubBean mLeaderBean;
	private LinearLayout mBabyGridviewll;
	/**
	 * 0 when the intent lacks the extra, which means browse mode; any other value means pick mode,
	 * where a tap ends the activity with a result instead of opening details.
	 */
	private int request_code;

	/**
	 * Result codes passed to setResult: RESULT_SINGLE carries one bean under "contact_sub_bean",
	 * while RESULT_ALL carries only the stored classId and no contact.
	 */
	public static final int RESULT_SINGLE = 200;
	public static final int RESULT_ALL = 201;

	@Override
	protected int setLayoutId() {
		return R.layout.contacts_page_fragment;
	}

	@Override
	protected void findViews() {
		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		// Read from the hosting activity's intent, not from fragment arguments, so the caller must
		// put it on the intent that starts the activity.
		request_code = getActivity().getIntent().getIntExtra("request_code", 0);
		if (request_code == 0) {
			titleBar.mRightLayout.setVisibility(View.INVISIBLE);
			titleBar.mLeftView.setImageResource(R.drawable.ic_menu);
		} else {
			// Only userType "1" gets the whole-class button in pick mode; for other user types the
			// right slot stays hidden, so they can only pick single contacts.
			if ("1".equals(SharedPreferenceUtils.getString("userType"))) {
				titleBar.mRightLayout.setVisibility(View.VISIBLE);
				titleBar.mRightView.setBackgroundResource(R.drawable.transparent);
				titleBar.mRightView.setText("全班");
				titleBar.mRightView.setPadding(CommonUtil.dip2px(mContext, 10), 0, CommonUtil.dip2px(mContext, 10), 0);
				titleBar.mRightLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("classId", SharedPreferenceUtils.getString("classId"));
						getActivity().setResult(RESULT_ALL, intent);
						getActivity().finish();
					}
				});
			} else {
				titleBar.mRightLayout.setVisibility(View.INVISIBLE);
			}
		}
		mTeacherGridview = (ContactsGridView) mHolder.findViewById(R.id.teacher_gridview);
		mBabyGridview = (ContactsGridView) mHolder.findViewById(R.id.baby_gridview);
		mBabyGridviewll = (LinearLayout) mHolder.findViewById(R.id.baby_gridview_ll);
		mLeaderGridview = (ContactsGridView) mHolder.findViewById(R.id.leader_gridview);

		final ScrollView scView = (ScrollView) mHolder.findViewById(R.id.scroll_view);
		// Deferred with post so the scroll to the top runs on a later pass of the UI thread rather
		// than while views are still being looked up.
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
				// Leaders open the same detail page as teachers, told apart only by the isLeader
				// flag in the bundle.
				if (request_code == 0) {
					Bundle b = new Bundle();
					b.putSerializable("bean", mLeaderAdapter.getItem(position));
					b.putBoolean("isLeader", true);
					ContainerActivity.startFragment(getActivity(), TeacherDetailFragment.class, b);
				} else {
					ContactsBean.ContactSubBean bean = mLeaderAdapter.getItem(position);
					// In pick mode the user's own entry is refused with a toast, and the activity
					// stays open so another contact can be chosen.
					if (SharedPreferenceUtils.getString("userId").equals(bean.userId)) {
						ToastUtil.showToast("不能选择自己哦！");
					} else {
						Intent intent = new Intent();
						intent.putExtra("contact_sub_bean", bean);
						getActivity().setResult(RESULT_SINGLE, intent);
						getActivity().finish();
					}
				}

			}
		});

		mTeacherGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (request_code == 0) {
					Bundle b = new Bundle();
					b.putSerializable("bean", mTeacherAdapter.getItem(position));
					ContainerActivity.startFragment(getActivity(), TeacherDetailFragment.class, b);
				} else {
					ContactsBean.ContactSubBean bean = mTeacherAdapter.getItem(position);
					if (SharedPreferenceUtils.getString("userId").equals(bean.userId)) {
						ToastUtil.showToast("不能选择自己哦！");
					} else {
						Intent intent = new Intent();
						intent.putExtra("contact_sub_bean", bean);
						getActivity().setResult(RESULT_SINGLE, intent);
						getActivity().finish();
					}
				}
			}
		});

		mBabyGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (request_code == 0) {
					Bundle b = new Bundle();
					b.putSerializable("bean", mBabyAdapter.getItem(position));
					ContainerActivity.startFragment(getActivity(), BabyDetailFragment.class, b);
				} else {
					ContactsBean.ContactSubBean bean = mBabyAdapter.getItem(position);
					// Child entries are matched against the stored childId, not userId, because
					// the baby grid holds children rather than staff.
					if (SharedPreferenceUtils.getString("childId").equals(bean.userId)) {
						ToastUtil.showToast("不能选择自己哦！");
					} else {
						Intent intent = new Intent();
						intent.putExtra("contact_sub_bean", bean);
						getActivity().setResult(RESULT_SINGLE, intent);
						getActivity().finish();
					}
				}
			}
		});
	}

	@Override
	protected void dealBusinessLogic() {
		getAllPerson();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Inside MainActivity this button opens the side menu. In a ContainerActivity (pick mode, or
		// browsing from the class list) it only closes the activity.
		case R.id.left_view_parent:
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).showMenu();
			} else {
				getActivity().finish();
			}
			break;
		}

	}

	/**
	 * Sends the stored school, class, user type and child ids as query parameters to
	 * Constants.BOOK_PERSON; the outcome is handled by the onLoadSuccess and onLoadFailure
	 * overrides below.
	 */
	private void getAllPerson() {
		showLoadingView();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("schoolId", SharedPreferenceUtils.getString("schoolId", "1"));
		params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
		params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "3"));
		params.addQueryStringParameter("childId", SharedPreferenceUtils.getString("childId", "4"));
		getDataFromServer(getContext(), Constants.BOOK_PERSON, params);

	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
		super.onLoadSuccess(responseInfo);
		String result = responseInfo.result;
		// The raw response is cached under this fragment's name so that onLoadFailure can rebuild
		// the same lists from it later.
		SharedPreferenceUtils.setString("BookPersonFragment", result);
		dealJson(result);
	}

	/**
	 * Each adapter is created on the first call; any later call passes the new entries to addAll
	 * on the existing adapter rather than replacing its data, so a second load adds to what is
	 * already listed. The leader grid is touched only when the response has at least one leader.
	 */
	private void dealJson(String result) {
		showNormalView();
		Gson gson = new Gson();
		ContactsBean beans = gson.fromJson(result, ContactsBean.class);
		List<ContactsBean.ContactSubBean> leader = beans.leader;
		if (leader != null && leader.size() > 0) {
			if (mLeaderAdapter == null) {
				mLeaderAdapter = new ContactsTeacherAdpater(mContext, leader);
				mLeaderGridview.setAdapter(mLeaderAdapter);
			} else {
				mLeaderAdapter.addAll(leader);
				mLeaderAdapter.notifyDataSetChanged();
			}
		}

		if (mTeacherAdapter == null) {
			mTeacherAdapter = new ContactsTeacherAdpater(mContext, beans.teacher);
			mTeacherGridview.setAdapter(mTeacherAdapter);
		} else {
			mTeacherAdapter.addAll(beans.teacher);
			mTeacherAdapter.notifyDataSetChanged();
		}

		// Users of type "1" see every child; other user types see children only in browse mode,
		// and then only their own child.
		if (TextUtils.equals(SharedPreferenceUtils.getString("userType"), "1")) {
			mBabyGridviewll.setVisibility(View.VISIBLE);
			if (mBabyAdapter == null) {
				mBabyAdapter = new ContactsBabyAdpater(mContext, beans.child);
				mBabyGridview.setAdapter(mBabyAdapter);
			} else {
				mBabyAdapter.addAll(beans.child);
				mBabyAdapter.notifyDataSetChanged();
			}
		} else {
			String childId = SharedPreferenceUtils.getString("childId");

			// In pick mode, user types other than "1" leave the child section untouched, so no
			// child can be picked.
			if (request_code == 0) {
				// Only the user's own child is shown when browsing
				ContactSubBean ownChild = null;
				for (ContactsBean.ContactSubBean bean : beans.child) {
					if (TextUtils.equals(childId, bean.userId)) {
						ownChild = bean;
						break;
					}
				}
				// Example: children [A, B, C] with stored childId B leaves [B]; with childId D
				// nothing matches and all three stay.
				if (ownChild != null) {
					beans.child.clear();
					beans.child.add(ownChild);
				}
				mBabyGridviewll.setVisibility(View.VISIBLE);
				if (mBabyAdapter == null) {
					mBabyAdapter = new ContactsBabyAdpater(mContext, beans.child);
					mBabyGridview.setAdapter(mBabyAdapter);
				} else {
					mBabyAdapter.addAll(beans.child);
					mBabyAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {
		super.onLoadFailure(error, msg);
		// An empty or missing cache means nothing can be shown, so the error view is used instead.
		String json = SharedPreferenceUtils.getString("BookPersonFragment");
		if (TextUtils.isEmpty(json)) {
			showLoadErrorView();
		} else {
			dealJson(json);
		}
	}
}
