/*
 * Shows the attendance entries picked on another screen, lets the user give them all one status
 * with four toggle views, and uploads the changed entries. dealBusinessLogic takes the shared
 * selected list, fills the list view and uses inviteRadio to switch on the toggle whose status
 * every entry already has. Each toggle keeps its on/off state as a Boolean view tag. A toggle
 * click rewrites every entry, rebuilds the adapter and resets the tags. The title bar's right
 * button calls updateAttendance, which sends the changed entries in one GET request.
 */
package com.evtenix.android.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evtenix.android.R;
import com.evtenix.android.adapter.UploadAttendanceAdpater;
import com.evtenix.android.bean.AttendanceUpdateBean;
import com.evtenix.android.bean.AttendanceUpdateBean.AttendanceUpdateSubBean;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;

public class UploadAttendanceFragment extends BaseFragment implements View.OnClickListener{

	private ListView mListView;
	private static final String TAG = "UploadAttendanceFragment";
	/**
	 * Filled only by dealJson from the server or cached JSON; toggles and upload work on
	 * mUpdateAttendanceBeans instead.
	 */
	private AttendanceUpdateBean mBeans;
	/**
	 * Refers to the same list object as BookPersonAttendanceSelectFragment.mSelectedBeans, so
	 * status and hasChanged edits made here change the entries the other screen holds.
	 */
	private ArrayList<AttendanceUpdateSubBean> mUpdateAttendanceBeans;
	private ArrayList<AttendanceUpdateSubBean> mUpdateAttendanceBeans_new = new ArrayList<AttendanceUpdateSubBean>();
	private UploadAttendanceAdpater adapter;
	TextView mRadio_1;
	TextView mRadio_2;
	TextView mRadio_3;
	TextView mRadio_4;
	
	@Override
	protected int setLayoutId() {
		return R.layout.upload_attendance_fragment;
	}

	@Override
	protected void findViews() {
		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.setViewText(true, null, R.string.attendance_info, R.string.upload_attendance_text);
		mListView = (ListView) mHolder.findViewById(R.id.list_view);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightLayout.setOnClickListener(this);
	}

	@Override
	protected void setOnClickListener() {
		
	}

	@Override
	protected void dealBusinessLogic() {
		// Must run after findViews, since mListView is set there; the adapter is built over the
		// shared list itself.
		mUpdateAttendanceBeans = BookPersonAttendanceSelectFragment.mSelectedBeans;
		adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
		
		mRadio_1 = (TextView) mHolder.findViewById(R.id.radio_1);
		mRadio_2 = (TextView) mHolder.findViewById(R.id.radio_2);
		mRadio_3 = (TextView) mHolder.findViewById(R.id.radio_3);
		mRadio_4 = (TextView) mHolder.findViewById(R.id.radio_4);
		
		mRadio_1.setOnClickListener(this);
		mRadio_2.setOnClickListener(this);
		mRadio_3.setOnClickListener(this);
		mRadio_4.setOnClickListener(this);
		
		mListView.setAdapter(adapter);
		// Counters for statuses 0, 3, 2 and 1, in the order of radio_1 to radio_4. For statuses
		// 3,3,3 number_2 is 3, which equals the size, so radio_2 is switched on; for 3,0,3 no
		// count matches and all toggles are off. An empty list gives number_1 == 0 == size, so
		// radio_1 is switched on.
		int number_1 = 0;
		int number_2 = 0;
		int number_3 = 0;
		int number_4 = 0;
		for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
			if(en.status == 0){
				number_1++;
			}else if(en.status == 3){
				number_2++;
			}else if(en.status == 2){
				number_3++;
			}else if(en.status == 1){
				number_4++;
			}
		}
		// Every path ends in an inviteRadio call with 0 to 3 or -1, which sets all four tags.
		// onClick needs this, because it unboxes each tag as a Boolean.
		if(number_1 == mUpdateAttendanceBeans.size()){
			inviteRadio(0);
		}else if(number_2 == mUpdateAttendanceBeans.size()){
			inviteRadio(1);
		}else if(number_3 == mUpdateAttendanceBeans.size()){
			inviteRadio(2);
		}else if(number_4 == mUpdateAttendanceBeans.size()){
			inviteRadio(3);
		}else{
			inviteRadio(-1);
		}
	}
	
	/**
	 * 辅助用户选择
	 * @param number
	 */
	private void inviteRadio(int number){
		// Index 0 to 3 switches on radio_1 to radio_4 and switches the other three off; -1
		// switches all off. Any other value leaves the tags as they are.
		switch (number) {
		case 0:
			mRadio_1.setTag(true);
			mRadio_2.setTag(false);
			mRadio_3.setTag(false);
			mRadio_4.setTag(false);
			break;
		case 1:
			mRadio_1.setTag(false);
			mRadio_2.setTag(true);
			mRadio_3.setTag(false);
			mRadio_4.setTag(false);
			break;
		case 2:
			mRadio_1.setTag(false);
			mRadio_2.setTag(false);
			mRadio_3.setTag(true);
			mRadio_4.setTag(false);
			break;
		case 3:
			mRadio_1.setTag(false);
			mRadio_2.setTag(false);
			mRadio_3.setTag(false);
			mRadio_4.setTag(true);
			break;
		case -1:
			mRadio_1.setTag(false);
			mRadio_2.setTag(false);
			mRadio_3.setTag(false);
			mRadio_4.setTag(false);
			break;

		default:
			break;
		}
	}
	
	private void getClassStudent(){
		
		showLoadingView();
		RequestParams params = new RequestParams();
		// The class id falls back to "2" when none is stored.
		params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
		getDataFromServer(getContext(), Constants.CLASS_STUDENT, params);
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
		super.onLoadSuccess(responseInfo);
		String jsonString = responseInfo.result;
		// Caches the raw response under this fragment's key so onLoadFailure can show the last
		// good data.
		SharedPreferenceUtils.setString("UploadAttendanceFragment", jsonString);
		dealJson(jsonString);
	}

	@Override
	protected void onLoadFailure(HttpException e, String msg) {
		super.onLoadFailure(e, msg);
		String jsonString = SharedPreferenceUtils.getString("UploadAttendanceFragment");
		// With no cached copy the error view is shown; otherwise the cached JSON is shown as if it
		// had just loaded.
		if(TextUtils.isEmpty(jsonString)){
			showLoadErrorView();
		}else{
			dealJson(jsonString);
		}
	}
	
	private void dealJson(String jsonString){
		// Switches to the normal view before parsing, then shows the parsed list with a prompt row
		// inflated as a list header.
		showNormalView();
		Gson gson = new Gson();
		mBeans = gson.fromJson(jsonString, AttendanceUpdateBean.class);
		adapter = new UploadAttendanceAdpater(getActivity(), mBeans.list);
		View view = View.inflate(getContext(), R.layout.attendance_upload_item_propt, null);
		mListView.addHeaderView(view);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * 考勤
	 */
	private void updateAttendance(){

		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
		int size = mUpdateAttendanceBeans.size();
		StringBuilder sb = new StringBuilder();
		int totalCount = 0;
		// Only entries with hasChanged set are sent. Each one adds "id,status:", so ids 5 and 9
		// with statuses 0 and 3 give "5,0:9,3:".
		for(int index = 0; index < size; index++){
			AttendanceUpdateSubBean bean = mUpdateAttendanceBeans.get(index);
			if(bean.hasChanged){
				totalCount++;
				sb.append(bean.id).append(",").append(bean.status).append(":");
			}
		}
		// With nothing changed, a toast is shown and no request is made.
		if(totalCount == 0){
			ToastUtil.showToast("请填写考勤");
		}else{
			String ids_Str = sb.toString();
			// Drops the trailing colon, so "5,0:9,3:" becomes "5,0:9,3"; totalCount > 0 ensures
			// the string is not empty here.
			ids_Str = ids_Str.substring(0, ids_Str.length()-1);
			params.addQueryStringParameter("attendance", ids_Str);
			httpUtils.send(HttpRequest.HttpMethod.GET, Constants.UP_ATTENDANCE, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ToastUtil.showToast("上传成功");
					// The screen closes only on success, if it is still open. A failure leaves it
					// open with a message.
					if (getActivity() == null) {
						return;
					}
					getActivity().finish();
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.showToast("上传失败");
				}
			});
			// Set as soon as the request is queued, before its result is known, and set whether it
			// later succeeds or fails.
			SharedPreferenceUtils.setBoolean("attendance_changed", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view_parent:
			getActivity().finish();
			break;
		// The right title button uploads the changes and the left one closes the screen.
		case R.id.right_view_parent: //完成
			updateAttendance();
			break;
		case R.id.radio_1:
			// An off toggle sets every entry to status 0 and switches itself on; an on toggle sets
			// every entry to -1 and clears all toggles. Either way every entry gets hasChanged, so
			// the whole list is uploaded.
			if(!(Boolean) mRadio_1.getTag()){
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					en.status = 0;
				}
				// A new adapter over the same list is set so the rows redraw with the new
				// statuses.
				adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
				mListView.setAdapter(adapter);
				inviteRadio(0);
			}else{
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					en.status = -1;
				}
				adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
				mListView.setAdapter(adapter);
				inviteRadio(-1);
			}
			break;
		case R.id.radio_2:
			// Same toggle pattern as radio_1, but with status 3 and inviteRadio index 1.
			if(!(Boolean) mRadio_2.getTag()){
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					en.status = 3;
				}
				adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
				mListView.setAdapter(adapter);
				inviteRadio(1);
			}else{
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					en.status = -1;
				}
				adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
				mListView.setAdapter(adapter);
				inviteRadio(-1);
			}
			break;
		case R.id.radio_3:
			// Same toggle pattern as radio_1, but with status 2 and inviteRadio index 2.
			if(!(Boolean) mRadio_3.getTag()){
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					en.status = 2;
				}
				adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
				mListView.setAdapter(adapter);
				inviteRadio(2);
			}else{
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					en.status = -1;
				}
				adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
				mListView.setAdapter(adapter);
				inviteRadio(-1);
			}
			break;
		case R.id.radio_4:
			// Unlike the other toggles, status 1 is given to every entry only after all of them
			// pass the check below.
			if(!(Boolean) mRadio_4.getTag()){
				boolean someoneNotIn = false;

				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					// Every bean must have a status of at least 0. At the first bean that fails,
					// the loop stops with flag=true on that bean, and no status changes.
					if(en.status < 0){
						someoneNotIn =true;
						en.flag = true;
						ToastUtil.showToast("请先入园");
						return;
					}
				}
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.status = 1;
				}
				if(!someoneNotIn){
					adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
					mListView.setAdapter(adapter);
					inviteRadio(3);
				}
			}else{
				boolean someoneNotIn = false;
				// Here each entry is checked and then reset to -1 within one pass. For statuses 1
				// and -1, the first entry becomes -1 and the second gets flag, a toast is shown,
				// and the method returns without redrawing the list or changing the tags.
				for(AttendanceUpdateSubBean en : mUpdateAttendanceBeans){
					en.hasChanged = true;
					if(en.status < 0){
						someoneNotIn =true;
						en.flag = true;
						ToastUtil.showToast("请先入园");
						return;
					}
					en.status = -1;
				}
				if(!someoneNotIn){
					adapter = new UploadAttendanceAdpater(getActivity(), mUpdateAttendanceBeans);
					mListView.setAdapter(adapter);
					inviteRadio(-1);
				}
			}
			break;
		default:
			break;
		}
	}
}
