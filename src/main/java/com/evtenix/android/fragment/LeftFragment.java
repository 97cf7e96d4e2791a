/*
 * Drives a sliding side menu in which each menu row swaps a different page fragment into the
 * hosting activity's center frame and then closes the menu. dealBusinessLogic fills the header
 * avatar and name from shared preferences and caches the SlidingMenu and FragmentManager, and
 * onClick uses both, so it relies on that method having run first. curIndex records which page is
 * showing, so tapping the row of the current page only closes the menu instead of rebuilding that
 * page.
 */
package com.evtenix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evtenix.android.R;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.SharedPreferenceUtils;

public class LeftFragment extends BaseFragment implements View.OnClickListener {
	private SlidingMenu sm;
	private FragmentManager fm;
	/**
	 * Starts at 1, the value the growth mark row records, so tapping that row before any other
	 * only closes the menu. Each row records its own value from 0 to 7.
	 */
	private int curIndex = 1;
	private ImageView headIv;
	private TextView nameTv;

	@Override
	protected int setLayoutId() {
		return R.layout.left;
	}

	@Override
	protected void findViews() {
		mHolder.findViewById(R.id.personal_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.contacts_main_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.attendance_main_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.bady_online_main_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.home_sterile_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.growth_mark_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.parents_class_main_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.setting__main_rl).setOnClickListener(this);
		headIv = (ImageView) mHolder.findViewById(R.id.head_view);
		nameTv = (TextView) mHolder.findViewById(R.id.user_name);
	}

	@Override
	protected void setOnClickListener() {

	}

	@Override
	protected void dealBusinessLogic() {
		LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
		loadNetWorkPic.loadImgOnline(headIv, SharedPreferenceUtils.getString("pic_head1"), getContext());
		nameTv.setText(SharedPreferenceUtils.getString("name"));
		// The cast requires the host activity to be MainActivity.
		sm = ((MainActivity) getActivity()).getSlidingMenu();
		fm = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the avatar each time the fragment starts, so a picture URL stored in preferences
		// after the view was built is shown on return.
		LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
		loadNetWorkPic.loadImgOnline(headIv, SharedPreferenceUtils.getString("pic_head1"), getContext());
	}

	@Override
	public void onClick(View v) {
		// The transaction is opened before the switch, so the early-return branches leave it
		// uncommitted and the current page stays in place.
		FragmentTransaction t = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.setting__main_rl:// 用户设置
			if (curIndex == 7) {
				sm.showContent();
				return;
			}
			t.replace(R.id.center_frame, new SettingPageFragment(), "Setting");
			t.commit();
			curIndex = 7;
			break;
		case R.id.contacts_main_rl:// 家校通讯录
			if (curIndex == 3) {
				sm.showContent();
				return;
			}
			t.replace(R.id.center_frame, new BookPersonFragment(), "BookPerson");
			t.commit();
			curIndex = 3;
			break;
		case R.id.personal_rl:
			if (curIndex == 0) {
				sm.showContent();
				return;
			}
			// Shows the same settings page as the settings row but records 0 rather than 7, so
			// moving between these two rows still replaces the page.
			t.replace(R.id.center_frame, new SettingPageFragment(), "Setting");
			t.commit();
			curIndex = 0;
			break;
		case R.id.growth_mark_rl: // 成长雷达
			if (curIndex == 1) {
				sm.showContent();
				return;
			}
			t.replace(R.id.center_frame, new GrowthMarkFragment(), "GrowthMark");
			t.commit();
			curIndex = 1;
			break;
		case R.id.home_sterile_rl:
			if (curIndex == 2) {
				sm.showContent();
				return;
			}
			t.replace(R.id.center_frame, new HomeSterileFragment(), "HomeSterile");
			t.commit();
			curIndex = 2;
			break;
		case R.id.attendance_main_rl:// 智能考勤
			if (curIndex == 4) {
				sm.showContent();
				return;
			}
			// A userType of "1" gets AttendancePageFragment and also sets the attendance_changed
			// flag. Any other value, including an absent one, gets the parent variant. Both paths
			// record 4.
			if ("1".equals(SharedPreferenceUtils.getString("userType"))) {
				SharedPreferenceUtils.setBoolean("attendance_changed", true);
				t.replace(R.id.center_frame, new AttendancePageFragment(), "Attendace");
				t.commit();
			} else {
				t.replace(R.id.center_frame, new AttendancePageFragmentParent(), "AttendanceParent");
				t.commit();
			}
			curIndex = 4;
			break;
		case R.id.bady_online_main_rl:// 宝宝在线
			if (curIndex == 5) {
				sm.showContent();
				return;
			}

			t.replace(R.id.center_frame, new BabyOnlineMovieTypeFragment(), "BabyOnline");
			t.commit();
			curIndex = 5;
			break;
		case R.id.parents_class_main_rl:// 亲子课堂
			if (curIndex == 6) {
				sm.showContent();
				return;
			}
			t.replace(R.id.center_frame, new ParentLessonTypeFragment(), "ParentLessonType");
			t.commit();
			curIndex = 6;
			break;

		}
		// Runs after every committed replace, and also for a click whose id matches no case.
		sm.showContent();
	}
}
