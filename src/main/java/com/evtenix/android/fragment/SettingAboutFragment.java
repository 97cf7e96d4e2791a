/*
 * Shows the about screen: a title bar set up directly in findViews, an underlined protocol label
 * and the app's version name read from the package manager. The left button closes the activity,
 * and the feedback entry opens SettingFeedBackFragment through ContainerActivity. findViews does
 * all the wiring, so setOnClickListener and dealBusinessLogic are empty.
 */
package com.evtenix.android.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.view.TitleBar;

public class SettingAboutFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	@Override
	protected int setLayoutId() {

		return R.layout.setting_about_fragment;
	}

	@Override
	protected void findViews() {

		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		// INVISIBLE hides the right button but keeps its space, so the centered title does not
		// shift.
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
		titleBar.mCenterView.setText(R.string.setting_about);

		mHolder.findViewById(R.id.feed_back).setOnClickListener(this);
		
		TextView protocol = (TextView) mHolder.findViewById(R.id.protocol);
		protocol.getPaint().setUnderlineText(true);//设置下划线
		
		TextView version= (TextView) mHolder.findViewById(R.id.version);
		String versionStr = getVersion();
		version.setText("Android版本"+versionStr+"版");

	}

	/**
	 * Returns the installed versionName, or "1.0" if the lookup throws; e.g. a versionName of 2.3
	 * makes the label "Android版本2.3版".
	 */
	public String getVersion() {

		String version = "1.0";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
		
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

		case R.id.feed_back:
			ContainerActivity.startFragment(getActivity(),
					SettingFeedBackFragment.class, null);
			break;
		default:
			break;
		}

	}

}
