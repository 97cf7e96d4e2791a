/*
 * Shows a class's attendance one week at a time, fetched from the attendance endpoint and drawn as
 * one inflated row per day. getData sends the request, and onSuccess passes the JSON to dealJson.
 * dealJson parses it into AttendanceBean and calls createItem for the current week and up to three
 * more, and each call appends one week view to mItems. Only the mItems entry at mPosition sits in
 * mLayout, and the previous and next buttons in onClick move that index. The last good response is
 * kept in shared preferences and redrawn when a request fails.
 */
package com.evtenix.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.bean.AttendanceBean;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendancePageFragment extends BaseFragment implements OnClickListener {

	/**
	 * Also the shared-preferences key under which the last parsed response is cached.
	 */
	protected static final String TAG = "AttendancePageFragment";
	private TextView mClassTotalPerson;
	private LinearLayout mLayout;
	/**
	 * Maps row index 0 to 6 to the weekday labels set in dealBusinessLogic; a day row takes its
	 * label from its position, not from the data.
	 */
	private Map<Integer, String> mWeekStr = new HashMap<Integer, String>();
	/**
	 * One built week view per non-empty list, in the order current, presentOne, presentTwo,
	 * presentThree; an empty list adds nothing, so index 0 is the current week only when that week
	 * has days.
	 */
	private List<View> mItems = new ArrayList<View>();
	private TextView mNextWeek;
	private TextView mPreWeek;
	/**
	 * Index into mItems of the week now shown; the previous-week button raises it.
	 */
	private int mPosition = 0;

	@Override
	protected int setLayoutId() {
		return R.layout.attendance_page_fragment;
	}

	@Override
	protected void findViews() {
		mHolder.findViewById(R.id.left_view_parent).setOnClickListener(this);
		((ImageView) mHolder.findViewById(R.id.left_view)).setImageResource(R.drawable.ic_menu);
		mHolder.findViewById(R.id.right_view_parent).setVisibility(View.VISIBLE);
		mHolder.findViewById(R.id.right_view_parent).setOnClickListener(this);
		((TextView) mHolder.findViewById(R.id.center_view)).setText(R.string.attendance_info);
		mClassTotalPerson = (TextView) mHolder.findViewById(R.id.total_person);
		mLayout = (LinearLayout) mHolder.findViewById(R.id.ll);
		mPreWeek = (TextView) mHolder.findViewById(R.id.pre_week);
		mNextWeek = (TextView) mHolder.findViewById(R.id.next_week);
	}

	@Override
	protected void setOnClickListener() {
		mReLoadView.setOnClickListener(this);
		mPreWeek.setOnClickListener(this);
		mNextWeek.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// Refetches only when the attendance_changed flag is set, then clears it so later resumes
		// skip the request until the flag is set again.
		if (SharedPreferenceUtils.getBoolean("attendance_changed")) {
			getData();
			SharedPreferenceUtils.setBoolean("attendance_changed", false);
		}
		super.onResume();
	}

	@Override
	protected void dealBusinessLogic() {
		mWeekStr.put(0, "星期一");
		mWeekStr.put(1, "星期二");
		mWeekStr.put(2, "星期三");
		mWeekStr.put(3, "星期四");
		mWeekStr.put(4, "星期五");
		mWeekStr.put(5, "星期六");
		mWeekStr.put(6, "星期日");
	}

	private void getData() {
		showLoadingView();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The second arguments, "1" and "2", are the fallback values used when the preferences
		// hold nothing.
		params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "1"));
		params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
		if (params != null) {
			LogUtils.d(Constants.ATTENDANCE_LIST + params.getQueryStringParams().toString());
		}
		http.configCurrentHttpGetCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.GET, Constants.ATTENDANCE_LIST,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// An empty body shows the error view directly, without the cached fallback
						// that onFailure uses.
						if (TextUtils.isEmpty(result)) {
							showLoadErrorView();
						} else {
							LogUtils.d(result);
							try {
								dealJson(result);
								// Saved once parsed, so that onFailure can redraw from the last good
								// response.
								SharedPreferenceUtils.setString(TAG, result);
							} catch (Exception e) {
								showLoadErrorView();
							}
						}
					}

					// Rebuilds the whole screen from a JSON string; used for fresh responses and
					// for the cached one in onFailure.
					private void dealJson(String result) {
						showNormalView();
						Gson gson = new Gson();
						// Clearing the views and mItems first keeps a reload from appending the
						// weeks a second time; a reload shows the current week again.
						mLayout.removeAllViews();
						mItems.clear();
						mPosition = 0;
						// With mPosition back at 0 there is no lower index to step to.
						mNextWeek.setVisibility(View.GONE);
						AttendanceBean attendance = gson.fromJson(result, AttendanceBean.class);
						// 全班总人数
						mClassTotalPerson.setText(String.format(getStringRes(R.string.class_total_person), attendance.count));
						// 当前周
						List<AttendanceBean.Week> current = attendance.current;
						List<AttendanceBean.Week> presentOne = attendance.presentOne;
						List<AttendanceBean.Week> presentTwo = attendance.presentTwo;
						List<AttendanceBean.Week> presentThree = attendance.presentThree;
						// 解析数据
						if (current.size() > 0) {
							// Only the current week gets currentDay, so only it is cut short and
							// highlighted; the other weeks pass null and show every day they
							// contain.
							createItem(current, attendance.currentDay);
						} else {
							// The button is hidden here and shown again below only when two or
							// more weeks were built.
							mPreWeek.setVisibility(View.GONE);
						}

						if (presentOne.size() > 0) {
							createItem(presentOne, null);
						}

						if (presentTwo.size() > 0) {
							createItem(presentTwo, null);
						}

						if (presentThree.size() > 0) {
							createItem(presentThree, null);
						}

						// 有两周才显示上一周按钮
						if (mItems.size() > 1) {
							mPreWeek.setVisibility(View.VISIBLE);
						}
						if (mItems.size() > 0) {
							mLayout.addView(mItems.get(0));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Falls back to the last response that parsed in onSuccess; with none
						// saved, the error view is shown.
						String json = SharedPreferenceUtils.getString(TAG);
						if (TextUtils.isEmpty(json)) {
							showLoadErrorView();
						} else {
							dealJson(json);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the menu through a cast of the host to MainActivity, so this case requires that
		// host.
		case R.id.left_view_parent:
			((MainActivity) getActivity()).showMenu();
			break;
		case R.id.right_view_parent:
			Bundle b = new Bundle();
			b.putBoolean("updateAttendance", true);
			ContainerActivity.startFragment(getActivity(), BookPersonAttendanceSelectFragment.class, b);
			break;
		case R.id.pre_week:
			// Steps to the next higher index; in a three-week list, presses take mPosition from 0
			// to 1 to 2.
			mPosition++;
			int size = mItems.size();
			if (mPosition <= size - 1) {
				final View view = mItems.get(mPosition);
				mLayout.removeAllViews();
				mLayout.addView(view);
				mPreWeek.setVisibility(View.VISIBLE);
				mNextWeek.setVisibility(View.VISIBLE);
			}

			// Landing on the last index, e.g. 2 of size 3, hides the previous button and leaves
			// next visible.
			if (mPosition > 0 && mPosition == size - 1) {
				mPreWeek.setVisibility(View.GONE);
				mNextWeek.setVisibility(View.VISIBLE);
			}
			mPreWeek.setText("上一周");

			break;
		case R.id.next_week:
			// From index 2 of three weeks, one press shows index 1 with both buttons, and a second
			// press shows index 0 and hides next.
			mPosition--;
			if (mPosition >= 0) {
				View view = mItems.get(mPosition);
				mLayout.removeAllViews();
				mLayout.addView(view);
				mPreWeek.setVisibility(View.VISIBLE);
				mNextWeek.setVisibility(View.VISIBLE);
				mPreWeek.setText("上一周");
			}
			if (mPosition == 0) {
				mPreWeek.setVisibility(View.VISIBLE);
				mPreWeek.setText("上一周");
				mNextWeek.setVisibility(View.GONE);
			}
			break;
		case R.id.reload:

			getData();
			break;

		default:
			break;
		}

	}

	/**
	 * 生成一周的考勤视图
	 * 
	 * @param current
	 * @param currentDay
	 */
	private void createItem(List<AttendanceBean.Week> current, Integer currentDay) {
		try {
			// A detached fragment has no context to inflate with, so this week is skipped and
			// mItems ends up shorter.
			if (getActivity() == null) {
				return;
			}
			LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.linear_layout, null);
			for (int i = 0; i < current.size(); i++) {

				View item = View.inflate(getContext(), R.layout.attendance_info_item, null);
				TextView week = (TextView) item.findViewById(R.id.week);
				TextView intoGarden = (TextView) item.findViewById(R.id.into_the_garden);
				TextView affairLeave = (TextView) item.findViewById(R.id.private_affair_leave);
				TextView outGarden = (TextView) item.findViewById(R.id.out_the_garden);
				TextView sickLeave = (TextView) item.findViewById(R.id.sick_leave);
				TextView day = (TextView) item.findViewById(R.id.day);

				AttendanceBean.Week bean = current.get(i);
				// The label comes from the row position, so the data must list its days starting
				// with the first label in mWeekStr.
				week.setText(mWeekStr.get(i));
				day.setText(bean.day);
				// 设置文字颜色
				int len = 0;
				// Each count is formatted into its label string and coloured by addForeColorSpan;
				// sick leave uses red, and the other three use the attendace_color resource.
				String str = String.format(getStringRes(R.string.sick_leave), bean.status2);
				len = str.length();
				addForeColorSpan(sickLeave, str, len, Color.RED);

				str = String.format(getStringRes(R.string.affair_leave), bean.status3);
				len = str.length();
				addForeColorSpan(affairLeave, str, len, getResources().getColor(R.color.attendace_color));

				str = String.format(getStringRes(R.string.in_garden), bean.status0);
				len = str.length();
				addForeColorSpan(intoGarden, str, len, getResources().getColor(R.color.attendace_color));

				str = String.format(getStringRes(R.string.out_garden), bean.status1);
				len = str.length();
				addForeColorSpan(outGarden, str, len, getResources().getColor(R.color.attendace_color));

				layout.addView(item);
				// 标出当天，之后的日期不显示
				if (currentDay != null && currentDay - 1 == i) {
					// E.g. currentDay 3 matches at i = 2: rows 0 to 2 are added, row 2 gets the
					// highlight colour, and the break drops the later days.
					item.setBackgroundColor(Color.parseColor("#66B943"));
					break;
				}
			}
			mItems.add(layout);
		} catch (Throwable t) {
		}
	}

	/**
	 * 前四个字为黑色，中间为给定颜色，最后一个字为灰色
	 */
	private void addForeColorSpan(TextView textView, String str, int len, int color) {
		SpannableString spannableString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan span1 = new ForegroundColorSpan(color);
		ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#737373"));
		// Callers pass str.length() as len; for a 7-character string, characters 0 to 3 turn
		// black, 4 and 5 take the given colour, and 6 turns grey. len must be at least 5 so that
		// the middle range does not end before it starts.
		spannableString.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(span1, 4, len - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(span2, len - 1, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(spannableString);
	}
}
