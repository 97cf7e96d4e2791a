/*
 * Checks the old and new passwords the user typed, sends the new one to the server, and updates
 * the stored copies when the server reports success. The old password is checked only on the
 * device, against the oldPassWord preference. Only after every check passes does updatePassword
 * send the request, and onLoadSuccess or onLoadFailure then reports the result with a toast.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.TitleBar;

public class SettingUpdatePasswordFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the repeated new password, which must equal mNewPsd before any request is sent.
	 */
	private EditText mNewPsdPerfom;
	private EditText mNewPsd;
	private EditText mOldPsd;
	private TextView mPerform;

	@Override
	protected int setLayoutId() {
		return R.layout.setting_reset_psd_fragment;
	}

	@Override
	protected void findViews() {
		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
		titleBar.mCenterView.setText(R.string.reset_passsword);
		mNewPsdPerfom = (EditText) mHolder.findViewById(R.id.new_psd_perform);
		mNewPsd = (EditText) mHolder.findViewById(R.id.new_psd);
		mOldPsd = (EditText) mHolder.findViewById(R.id.old_psd);
		mPerform = (TextView) mHolder.findViewById(R.id.perform);
	}

	@Override
	protected void setOnClickListener() {
		// Only the submit button gets its listener here; the title bar's left control was wired in
		// findViews.
		mPerform.setOnClickListener(this);
	}

	@Override
	protected void dealBusinessLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view_parent:
			getActivity().finish();
			break;
		case R.id.perform:
			// The checks run in a fixed order and stop at the first failure, each with its own
			// toast: old password empty, old password not matching the stored value, new password
			// empty, confirmation empty, and new password differing from the confirmation. For
			// example, a correct old password with a blank confirmation shows only the
			// confirmation-empty message.
			String oldPsdInput = mOldPsd.getEditableText().toString();
			String oldPsd = SharedPreferenceUtils.getString("oldPassWord");
			if (TextUtils.isEmpty(oldPsdInput)) {
				ToastUtil.showToast("原密码不能为空");
				return;
			}
			if (!TextUtils.equals(oldPsdInput, oldPsd)) {
				ToastUtil.showToast("原密码不正确");
				return;
			}
			String newPsd = mNewPsd.getEditableText().toString();
			String newPsdPerform = mNewPsdPerfom.getEditableText().toString();

			if (TextUtils.isEmpty(newPsd)) {
				ToastUtil.showToast("新密码不能为空");
				return;
			}
			if(TextUtils.isEmpty(newPsdPerform)){
				ToastUtil.showToast("确认密码不能为空");
				return;
			}
			if(!TextUtils.equals(newPsd, newPsdPerform)){
				ToastUtil.showToast("确认密码不一致");
				return;
			}
			updatePassword(newPsd);
			break;

		default:
			break;
		}
	}
	
	private void updatePassword(String newPassWord) {
        RequestParams params = new RequestParams();
        // The new password travels in the request body, while userId and userType go in the query
        // string, each with a fixed fallback when the key is unset.
        params.addBodyParameter("newPassWord", newPassWord);
        params.addQueryStringParameter("userId", SharedPreferenceUtils.getString("userId", "4444"));
        params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "2"));
        getDataFromServer(getContext(), Constants.UPDATE_PASSWORD, params);
    }
	
	 @Override
    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
    	super.onLoadSuccess(responseInfo);
    	// The new password is read again from the field because updatePassword does not keep it.
    	// It becomes the value later checked as the old password, and it replaces the saved login
    	// password only when savePassword is set.
    	String newPsd = mNewPsd.getEditableText().toString();
    	SharedPreferenceUtils.setString("oldPassWord", newPsd);
    	if (SharedPreferenceUtils.getBoolean("savePassword")) {
    		SharedPreferenceUtils.setString("passWord", newPsd);
    	}
    	ToastUtil.showToast("修改成功");
    }
    
    @Override
    protected void onLoadFailure(HttpException error, String msg) {
    	super.onLoadFailure(error, msg);
    	// On failure the stored values stay unchanged, so the previous password still passes the
    	// old-password check.
    	ToastUtil.showToast("修改失败");
    }
}
