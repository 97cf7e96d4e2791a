/*
 * Lets the user pick several contacts from a server list and either pass them on to attendance
 * upload or return their IDs to the caller. getAllPerson requests the list using school, class and
 * user type from shared preferences. onLoadSuccess caches the raw JSON under TAG, and
 * onLoadFailure replays that cache. dealJson shows the child entries under a select-all header.
 * Row clicks and the header flip each bean's isSelected flag. The confirm button collects the
 * selected beans into the static mSelectedBeans and a comma-joined ID string.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.adapter.MultiSelectContactsAdpater;
import com.evtenix.android.bean.AttendanceUpdateBean;
import com.evtenix.android.bean.AttendanceUpdateBean.AttendanceUpdateSubBean;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.bean.ContactsBean.ContactSubBean;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BookPersonMultiSelectedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "BookPersonMultiSelectedFragment";
	/**
	 * Only RESULT_ALL is passed to setResult here.
	 */
	public final static int RESULT_SINGLE = 200;
	public final static int RESULT_ALL = 201;

	private ListView mListView;
	private MultiSelectContactsAdpater mAdapter;
	
	private List<ContactSubBean> mChildList;
	public ImageView mAllBox;
	private boolean mAllSelected;
	/**
	 * Static, so the list built on confirm outlives this fragment; on the attendance path the same
	 * list is also handed to BookPersonAttendanceSelectFragment.
	 */
	public static ArrayList<AttendanceUpdateSubBean> mSelectedBeans;
	
	//②一键点到之通知考勤
	private boolean mUpdateAttendance;

	private int request_code;

	@Override
	protected int setLayoutId() {

		return R.layout.contacts_page_multi_selected_fragment;
	}

	@Override
	protected void findViews() {

		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightView.setText("确定");
		titleBar.mRightView.setTextColor(Color.WHITE);
		titleBar.findViewById(R.id.right_view_bg).setBackgroundResource(R.drawable.select_transparent);
		titleBar.mRightLayout.setOnClickListener(this);
		titleBar.mRightLayout.setVisibility(View.VISIBLE);

		request_code = getActivity().getIntent().getIntExtra("request_code", 0);

		mListView = (ListView) mHolder
				.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void setOnClickListener() {

	}

	@Override
	protected void dealBusinessLogic() {
		
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle != null){
			mUpdateAttendance = bundle.getBoolean("updateAttendance");
		}

		getAllPerson();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_view_parent:
			getActivity().finish();
			break;
		case R.id.right_view_parent:
			// A new list on every confirm, so earlier selections never accumulate.
			mSelectedBeans = new ArrayList<AttendanceUpdateBean.AttendanceUpdateSubBean>();
			StringBuilder sb = new StringBuilder();
			// With select-all on, every child is taken regardless of its own flag; otherwise only
			// beans whose isSelected is true are taken.
			if(mAllSelected){
				for(ContactSubBean bean : mChildList){
					sb.append(bean.userId+",");
					mSelectedBeans.add(new AttendanceUpdateSubBean(bean.userId,bean.name,bean.pic,bean.status));
				}
			}
			else{
				for(ContactSubBean bean : mChildList){
					if(bean.isSelected){
						sb.append(bean.userId+",");
						mSelectedBeans.add(new AttendanceUpdateSubBean(bean.userId,bean.name,bean.pic,bean.status));
					}
				}
			}
			// An empty builder means nothing was picked. Otherwise the trailing comma is dropped;
			// for example, users 5 and 9 give "5,9," and then "5,9".
			if(sb.length() > 0){
				String ids = sb.deleteCharAt(sb.length()-1).toString();
				//②一键点到之通知考勤
				if (mUpdateAttendance) {
					// Shares the same list object, then opens UploadAttendanceFragment and closes
					// this screen.
					BookPersonAttendanceSelectFragment.mSelectedBeans = mSelectedBeans;
					ContainerActivity
							.startFragment(getActivity(), UploadAttendanceFragment.class, null);
					getActivity().finish();
				} else {
					if (TextUtils.isEmpty(ids)) {
						ToastUtil.showToast("请选择联系人");
					} else {
						Intent intent = new Intent();
						intent.putExtra("classId", ids);
						// The caller receives the joined IDs under the "classId" extra with
						// RESULT_ALL.
						getActivity().setResult(RESULT_ALL, intent);
						getActivity().finish();
					}
				}
			}
			else{
				ToastUtil.showToast("请选择联系人");
			}
			break;
		case R.id.box_layout:
			// Toggles the header box and forces every child's flag to match, so the list stays
			// consistent with the header state.
			if(mAllSelected){
				mAllSelected = false;
				mAllBox.setImageResource(R.drawable.checkbox_uncheck);
				mAdapter.mAllSelected = false;
				for(ContactSubBean bean : mChildList){
					bean.isSelected = false;
				}
			}
			else{
				mAllSelected = true;
				mAllBox.setImageResource(R.drawable.checkbox_check);
				mAllSelected = true;
				mAdapter.mAllSelected = true;
				for(ContactSubBean bean : mChildList){
					bean.isSelected = true;
				}
			}
			this.mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void getAllPerson() {
		showLoadingView();
		RequestParams params = new RequestParams();
		// The second argument is the fallback used when the preference is absent.
		params.addQueryStringParameter("schoolId", SharedPreferenceUtils.getString("schoolId", "1"));
		params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
		params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "3"));
		getDataFromServer(getContext(), Constants.BOOK_PERSON,params);
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {

		super.onLoadSuccess(responseInfo);

		String json = responseInfo.result;
		// Keeps the latest successful response so a later failed load can still show data.
		SharedPreferenceUtils.setString(TAG, json);
		
		dealJson(json);
	}
	
	private void dealJson(String json){
		showNormalView();
		Gson gson = new Gson();
		ContactsBean beans = gson.fromJson(json, ContactsBean.class);
		
		List<ContactSubBean> leader = beans.leader;
		// Replaces the child list with freshly parsed beans, so selection flags from an earlier
		// load are not carried over.
		mChildList = beans.child;
		
		// The first parse builds the header and adapter. The header is added before setAdapter, as
		// older ListView versions require. mAllBox only exists from this point on.
		if(mAdapter == null){
			View header = View.inflate(mContext,R.layout.multi_select_header, null);
			mAllBox = (ImageView) header.findViewById(R.id.box_all);
			header.findViewById(R.id.box_layout).setOnClickListener(this);
			mAdapter = new MultiSelectContactsAdpater(mContext, mChildList, this);
			mListView.addHeaderView(header);
			mListView.setAdapter(mAdapter);
		}
		else{
			// Later loads reuse the existing adapter and header and hand it the new list.
			mAdapter.addAll(mChildList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {

		super.onLoadFailure(error, msg);
		
		// Fall back to the cached response if there is one
		String json = SharedPreferenceUtils.getString(TAG);
		// With no cached JSON there is nothing to show, so the error view is used.
		if(TextUtils.isEmpty(json)){
			showLoadErrorView();
		}
		else{
			dealJson(json);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 有个头部
		if (position != 0) {
			// Position 0 is the header, so list positions are shifted by one to index the adapter.
			ContactSubBean item = this.mAdapter.getItem(position - 1);
			// Deselecting any row also clears the select-all state. Selecting a row never sets it,
			// even if all rows end up selected.
			if (item.isSelected) {
				item.isSelected = false;
				mAllSelected = false;
				mAdapter.mAllSelected = false;
				mAllBox.setImageResource(R.drawable.checkbox_uncheck);
			} else {
				item.isSelected = true;
			}
			mAdapter.notifyDataSetChanged();
		}

	}

}
