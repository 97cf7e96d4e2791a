/*
 * Lets the user pick high or normal quality separately for picture upload and for picture
 * download, and stores each choice as a boolean preference. dealBusinessLogic shows the saved
 * choice by making one of the two check images in each pair visible. onClick writes the new flag
 * and switches the same pair at once, so the screen and the stored value stay in step.
 */
package com.evtenix.android.fragment;

import android.view.View;
import android.widget.ImageView;

import com.evtenix.android.R;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

public class SettingPicSetFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The check marks work in pairs: within the upload pair and within the download pair, exactly
	 * one of the high and normal images is visible at a time.
	 */
	private ImageView mUploadHighIv;
	private ImageView mUploadNormalIv;
	private ImageView mDownloadHighIv;
	private ImageView mDownloadNormalIv;

	@Override
	protected int setLayoutId() {
		return R.layout.setting_pic_set_fragment;
	}

	@Override
	protected void findViews() {
		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
		titleBar.mCenterView.setText(R.string.setting_pic_set);
		mHolder.findViewById(R.id.upload_high_rl).setOnClickListener(this);
		mUploadHighIv = (ImageView) mHolder.findViewById(R.id.upload_high_iv);
		mHolder.findViewById(R.id.upload_normal_rl).setOnClickListener(this);
		mUploadNormalIv = (ImageView) mHolder.findViewById(R.id.upload_normal_iv);
		mHolder.findViewById(R.id.download_high_rl).setOnClickListener(this);
		mDownloadHighIv = (ImageView) mHolder.findViewById(R.id.download_high_iv);
		mHolder.findViewById(R.id.download_normal_rl).setOnClickListener(this);
		mDownloadNormalIv = (ImageView) mHolder.findViewById(R.id.download_normal_iv);
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void dealBusinessLogic() {
		// A true flag means high quality and false means normal, and onClick writes the flags with
		// the same meaning.
		if (SharedPreferenceUtils.getBoolean("setting_upload_pic_flag")) {
			mUploadHighIv.setVisibility(View.VISIBLE);
			mUploadNormalIv.setVisibility(View.GONE);
		} else {
			mUploadHighIv.setVisibility(View.GONE);
			mUploadNormalIv.setVisibility(View.VISIBLE);
		}

		if (SharedPreferenceUtils.getBoolean("setting_download_pic_flag")) {
			mDownloadHighIv.setVisibility(View.VISIBLE);
			mDownloadNormalIv.setVisibility(View.GONE);
		} else {
			mDownloadHighIv.setVisibility(View.GONE);
			mDownloadNormalIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view_parent:
			// The back control closes the hosting activity rather than popping a fragment.
			getActivity().finish();
			break;
		case R.id.upload_high_rl:
			// The preference is written as soon as the row is tapped, with no confirm step, so the
			// choice takes effect at once.
			SharedPreferenceUtils.setBoolean("setting_upload_pic_flag", true);
			mUploadHighIv.setVisibility(View.VISIBLE);
			mUploadNormalIv.setVisibility(View.GONE);
			break;
		case R.id.upload_normal_rl:
			SharedPreferenceUtils.setBoolean("setting_upload_pic_flag", false);
			mUploadHighIv.setVisibility(View.GONE);
			mUploadNormalIv.setVisibility(View.VISIBLE);
			break;
		case R.id.download_high_rl:
			SharedPreferenceUtils.setBoolean("setting_download_pic_flag", true);
			mDownloadHighIv.setVisibility(View.VISIBLE);
			mDownloadNormalIv.setVisibility(View.GONE);
			break;
		case R.id.download_normal_rl:
			SharedPreferenceUtils.setBoolean("setting_download_pic_flag", false);
			mDownloadHighIv.setVisibility(View.GONE);
			mDownloadNormalIv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
