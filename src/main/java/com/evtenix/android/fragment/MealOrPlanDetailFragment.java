/*
 * Fetches and shows one day's detail, either a teaching plan (tag "2") or a meal (tag "1"), from
 * extras on the host activity's intent. getData picks the URL and query parameters from the tag
 * and sends an xUtils GET. dealJson builds one meal_info_item header showing week, day name and
 * date. It then fills it with one row per list entry. Plan rows are split into morning and
 * afternoon. Meal rows skip null values and go into a single section.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealOrPlanDetailFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "MealOrPlanDetailFragment";
	private LinearLayout mLayout;

	ImageView picIv;
	ScrollView picSv;
	int screenWidth;

	@Override
	protected int setLayoutId() {
		return R.layout.meal_plan_detail_fragment;
	}

	@Override
	protected void findViews() {
		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
		titleBar.mCenterView.setText("详情");
		mLayout = (LinearLayout) mHolder.findViewById(R.id.ll);
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void dealBusinessLogic() {
		// MealListFragment puts tag "1", week, name, date and "coloum" in the Bundle it passes
		// when opening this screen.
		Intent i = getActivity().getIntent();
		String week = i.getStringExtra("week");
		String coloum = i.getStringExtra("coloum");
		String tag = i.getStringExtra("tag");
		String name = i.getStringExtra("name");
		String date = i.getStringExtra("date");
		getData(tag, week, date, coloum, name);
	}

	private void getData(final String tag, final String week,
			final String date, final String coloum, final String name) {
		showLoadingView();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Any tag other than "1" or "2" leaves the URL empty and adds no parameters.
		String url = "";
		if (tag.equals("2")) {
			// Plans are scoped by school and class. Meals below are scoped by school only. Both
			// ids come from shared preferences.
			params.addQueryStringParameter("schoolId",
					SharedPreferenceUtils.getString("schoolId"));
			params.addQueryStringParameter("classId",
					SharedPreferenceUtils.getString("classId"));
			params.addQueryStringParameter("week", week);
			params.addQueryStringParameter("coloum", coloum);
			url = Constants.TEACH_PLAN_LIST;
		} else if (tag.equals("1")) {
			params.addQueryStringParameter("schoolId",
					SharedPreferenceUtils.getString("schoolId"));
			params.addQueryStringParameter("week", week);
			params.addQueryStringParameter("coloum", coloum);
			url = Constants.MEAL_LIST;
		}
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// An empty body is shown as an error, the same as a network failure.
				if (TextUtils.isEmpty(result)) {
					showLoadErrorView();
					return;
				}
				LogUtils.d(result);
				// The raw reply is cached under TAG, overwriting the previous day's detail.
				SharedPreferenceUtils.setString(TAG, result);
				dealJson(result);
			}

			private void dealJson(String result) {
				showNormalView();

				// Clears the previous content so a reload shows a single header block.
				mLayout.removeAllViews();
				try {
					JSONObject result_js = new JSONObject(result);
					JSONArray resultJsonArray = new JSONArray(
							result_js.getString("list"));

					View view = View.inflate(getContext(),
							R.layout.meal_info_item, null);

					TextView weekTv = (TextView) view.findViewById(R.id.tv11);
					TextView nameTv = (TextView) view.findViewById(R.id.tv12);
					TextView dateTv = (TextView) view.findViewById(R.id.tv13);
					// The header uses the intent values, not the response, so it shows even when
					// the list is empty.
					weekTv.setText("第" + week + "周");
					nameTv.setText(name);
					dateTv.setText(date);

					if (tag.equals("2")) {
						LinearLayout amll = (LinearLayout) view
								.findViewById(R.id.l3);
						LinearLayout pmll = (LinearLayout) view
								.findViewById(R.id.l7);

						for (int i = 0; i < resultJsonArray.length(); i++) {
							JSONObject weekitem = (JSONObject) resultJsonArray
									.get(i);

							View view1 = View.inflate(getContext(),
									R.layout.meal_info_item1, null);

							TextView tv1 = (TextView) view1
									.findViewById(R.id.tv1);
							TextView tv2 = (TextView) view1
									.findViewById(R.id.tv2);

							tv1.setText(weekitem.getString("beginTime") + "~"
									+ weekitem.getString("endTime"));
							tv2.setText(weekitem.getString("value"));
							
							// "apm" "0" puts the entry in the morning section l3. Any other value
							// goes to the afternoon section l7.
							if (weekitem.getString("apm").equals("0")) {
								amll.addView(view1);
							} else {
								pmll.addView(view1);
							}
						}
					} else {
						LinearLayout amll = (LinearLayout) view
								.findViewById(R.id.l3);
						LinearLayout l2 = (LinearLayout) view
								.findViewById(R.id.l2);
						LinearLayout l5 = (LinearLayout) view
								.findViewById(R.id.l5);
						LinearLayout l6 = (LinearLayout) view
								.findViewById(R.id.l6);
						// Meals use only the l3 section, so the other sections are hidden.
						l2.setVisibility(View.GONE);
						l5.setVisibility(View.GONE);
						l6.setVisibility(View.GONE);
						List<View> rows = new ArrayList<View>();
						for (int i = 0; i < resultJsonArray.length(); i++) {
							JSONObject weekitem = (JSONObject) resultJsonArray
									.get(i);

							View view1 = View.inflate(getContext(),
									R.layout.meal_info_item1, null);

							TextView tv1 = (TextView) view1
									.findViewById(R.id.tv1);
							TextView tv2 = (TextView) view1
									.findViewById(R.id.tv2);
							
							// org.json returns the text "null" for a JSON null. Such entries are
							// dropped, so missing meal items produce no row.
							if(!weekitem.getString("value").equals("null")){
								tv1.setText(weekitem.getString("type")+":");
								tv2.setText(weekitem.getString("value"));
								
								rows.add(view1);
							}
						}
						
						// Kept rows are added in list order.
						for(int i=0;i<rows.size();i++){
							amll.addView(rows.get(i));
						}
						
					}

					mLayout.addView(view);

				} catch (JSONException e) {
					e.printStackTrace();
					showLoadErrorView();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showLoadErrorView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_view_parent:
				getActivity().finish();
				break;
			default:
				break;
		}

	}

	/**
	 * Splits the text into black 0–4, `color` from 4 to end−1, and grey for the last character.
	 * Requires 5 ≤ end ≤ text length.
	 */
	private void addForeColorSpan(TextView view, String text, int end, int color) {
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLACK);
		spanString.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		ForegroundColorSpan span2 = new ForegroundColorSpan(color);
		spanString.setSpan(span2, 4, end - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		ForegroundColorSpan span3 = new ForegroundColorSpan(
				Color.parseColor("#737373"));
		spanString.setSpan(span3, end - 1, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(spanString);
	}
}
