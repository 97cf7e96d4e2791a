/*
 * Collects a feedback message and contact details and sends them to the server along with the
 * stored user and school ids. Tapping submit first checks that both fields are non-empty, and
 * shows a toast and sends nothing when one is empty. The outcome is reported only through toasts
 * in onLoadSuccess and onLoadFailure. All views and listeners are wired in findViews, so the other
 * setup hooks are empty.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.TitleBar;

public class SettingFeedBackFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private EditText mAdviceEdit;
	private EditText mContactEdit;

	@Override
	protected int setLayoutId() {

		return R.layout.setting_feed_back_fragment;
	}

	@Override
	protected void findViews() {

		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
		titleBar.mCenterView.setText(R.string.setting_feed_back);
		// The submit button is wired here because setOnClickListener is left empty.
		mHolder.findViewById(R.id.submit).setOnClickListener(this);

		mAdviceEdit = (EditText) mHolder.findViewById(R.id.advice_content);
		mContactEdit = (EditText) mHolder.findViewById(R.id.contact_method);
	}

	@Override
	protected void setOnClickListener() {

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
		case R.id.submit:
			// Advice is checked first, so with both fields empty only the advice toast shows; text
			// made only of spaces passes, since isEmpty checks length alone.
			String adviceContent = mAdviceEdit.getText().toString();
			if (TextUtils.isEmpty(adviceContent)) {
				ToastUtil.showToast("反馈意见不能为空");
				return;
			}

			String contactMethod = mContactEdit.getText().toString();
			if (TextUtils.isEmpty(contactMethod)) {
				ToastUtil.showToast("联系方式不能为空");
				return;
			}

			submitAdvice(contactMethod, adviceContent);

			break;

		default:
			break;
		}
	}

	private void submitAdvice(String contactMethod, String adviceContent) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("contact", contactMethod);
		params.addQueryStringParameter("advise", adviceContent);

		// Stored ids are sent when present, otherwise fixed defaults.
		String userId = SharedPreferenceUtils.getString("userId",
				"4444");
		params.addQueryStringParameter("userId", userId);
		String schoolId = SharedPreferenceUtils.getString("schoolId",
				"1");
		params.addQueryStringParameter("schoolId", schoolId);

		getDataFromServer(getContext(), Constants.SUBMIT_ADVISE, params);
	}

	@Override
	protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
		// Success is reported without parsing the body, and the typed text stays in both fields.
		super.onLoadSuccess(responseInfo);
		ToastUtil.showToast("提交成功");
	}

	@Override
	protected void onLoadFailure(HttpException error, String msg) {
		// Nothing is retried; the fields keep their text, so the user can tap submit again.
		super.onLoadFailure(error, msg);
		ToastUtil.showToast("提交失败");
	}

}
