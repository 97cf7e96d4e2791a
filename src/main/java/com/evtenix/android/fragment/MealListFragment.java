/*
 * Shows a weekly meal schedule in a ViewPager and opens a day's detail when a row is tapped.
 * getData sends an xUtils GET to Constants.WeekList and caches the raw reply in shared preferences
 * under TAG. dealJson then fills three identical page layouts with one row per day. Selecting a
 * page fetches again with the page index as the week number. Only the first, parameterless load
 * sets current_week, which fixes the page count. A tapped row starts MealOrPlanDetailFragment with
 * tag "1" plus the week, day name, date and "coloum" value.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealListFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "MealListFragment";
	
	private TextView date_view;
	
	private TextView week_view;
	
	/**
	 * Date text from the latest response, shown in date_view.
	 */
	private String date;
	
	/**
	 * Week number from the latest response's "current_week". Row clicks read it at click time, and
	 * the pre/next buttons step it.
	 */
	private int week;
	
	/**
	 * Set only by the parameterless load (weekIndex 0). ViewPagerAdapter.getCount returns it plus
	 * one.
	 */
	private int current_week;
	
	private ViewPager viewPager;
	
	private LinearLayout mLayout1;
	
	private LinearLayout mLayout2;
	
	private LinearLayout mLayout3;
	
	/**
	 * Pages handed to the adapter. dealJson appends the three layouts to this list each time it
	 * parses a response.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	
	@Override
	protected int setLayoutId() {
		return R.layout.attendance_page_fragment_new;
	}

	@Override
	protected void findViews() {

		mHolder.findViewById(R.id.left_view_parent).setOnClickListener(this);
		mHolder.findViewById(R.id.right_view_parent).setVisibility(View.VISIBLE);
		mHolder.findViewById(R.id.right_view_parent).setOnClickListener(this);
		((TextView)mHolder.findViewById(R.id.center_view)).setText("每周食谱");
		mHolder.findViewById(R.id.right_view_bg).setVisibility(View.INVISIBLE);
		
		
		//用来管理各个子View，ViewPagerAdatper用来管理ViewPager
		mLayout1 = (LinearLayout) View.inflate(getContext(), R.layout.view_pager, null);
		mLayout2 = (LinearLayout) View.inflate(getContext(), R.layout.view_pager, null);
		mLayout3 = (LinearLayout) View.inflate(getContext(), R.layout.view_pager, null);
		date_view = (TextView) mHolder.findViewById(R.id.date_view);
		week_view = (TextView) mHolder.findViewById(R.id.week_view);
		
		viewPager = (ViewPager) mHolder.findViewById(R.id.ll_viewpage);
		// The selected page index is passed straight to getData as the week number, so page n
		// requests week n.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.e("current_week", position+"");
				getData(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void dealBusinessLogic() {
		// Index 0 adds no "week" parameter, so the server picks the week. This load also sets
		// current_week and attaches the adapter.
		getData(0);
	}
	
	/**
	 * Shows the loading view, then fetches asynchronously. Exactly one of showNormalView or
	 * showLoadErrorView ends the loading state from the callback.
	 */
	private void getData(final int weekIndex) {
		
		showLoadingView();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Week 0 is never sent; it stands for the server's default week.
		if(weekIndex!=0){
			params.addQueryStringParameter("week",weekIndex+"");
		}
        http.send(HttpRequest.HttpMethod.GET, Constants.WeekList, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	
                String result = responseInfo.result;
                // An empty body is treated as a failure, the same as a network error.
                if (TextUtils.isEmpty(result)){
                	showLoadErrorView();
                	return;
                }
                LogUtils.d(result);
                SharedPreferenceUtils.setString(TAG, result);
                dealJson(result);
            	
            }
            private void dealJson(String result) {
                showNormalView();
                
                // Clears the rows of the previous week so a reload does not stack a second copy
                // under the first.
                mLayout1.removeAllViews();
                mLayout2.removeAllViews();
                mLayout3.removeAllViews();
                try {
                	JSONObject result_js = new JSONObject(result);
                	week = result_js.getInt("current_week");
                	// Page count depends only on the first load, so later week changes never
                	// resize the pager.
                	if(weekIndex==0){
                		current_week = result_js.getInt("current_week");
                	}
                	date = result_js.getString("date");
                	date_view.setText(date);
                	week_view.setText("当前：第" + week + "周");
                	// "list" must be a JSON array or a string holding one. Otherwise the
                	// JSONException path shows the error view.
                	JSONArray resultJsonArray = new JSONArray(
							result_js.getString("list"));
                	for (int index = 0; index < resultJsonArray.length(); index++) {
						JSONObject weekitem = (JSONObject) resultJsonArray.get(index);
						View view1 = View.inflate(getContext(), R.layout.week_info_item, null);
						View view2 = View.inflate(getContext(), R.layout.week_info_item, null);
						View view3 = View.inflate(getContext(), R.layout.week_info_item, null);
						
						// One LayoutParams with a 3-pixel bottom margin is shared by all three
						// rows, leaving a gap between days.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, 3);
						view1.setLayoutParams(params);
						view2.setLayoutParams(params);
						view3.setLayoutParams(params);
						
						final TextView week_view1 = (TextView) view1
								.findViewById(R.id.week);
						final TextView date_view1 = (TextView) view1
								.findViewById(R.id.date);

						final TextView week_view2 = (TextView) view2
								.findViewById(R.id.week);
						final TextView date_view2 = (TextView) view2
								.findViewById(R.id.date);
						
						final TextView week_view3 = (TextView) view3
								.findViewById(R.id.week);
						final TextView date_view3 = (TextView) view3
								.findViewById(R.id.date);
						
						week_view1.setText(changeWeekName(weekitem.getString("name")));
						date_view1.setText(weekitem.getString("date"));
						week_view2.setText(changeWeekName(weekitem.getString("name")));
						date_view2.setText(weekitem.getString("date"));
						week_view3.setText(changeWeekName(weekitem.getString("name")));
						date_view3.setText(weekitem.getString("date"));
						
						// Compared as a string, so a JSON boolean true and the text "true" both
						// highlight the row.
						if(weekitem.getString("current_day").equals("true")){
							view1.setBackgroundResource(R.drawable.item_bg_shape_click);
							view2.setBackgroundResource(R.drawable.item_bg_shape_click);
							view3.setBackgroundResource(R.drawable.item_bg_shape_click);
						}
						
						mLayout1.addView(view1);
						mLayout2.addView(view2);
						mLayout3.addView(view3);
						
						// The day's "coloum" rides on the view tag and is read back in onClick to
						// identify the day for the detail request.
						view1.setTag(weekitem.getString("coloum"));
						view1.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("tag", "1");
								// Uses the field at click time, so it reflects the most recently
								// loaded response, not the week when the row was built.
								b.putString("week", week+"");
								b.putString("name", week_view1.getText().toString());
								b.putString("date", date_view1.getText().toString());
								b.putString("coloum", (String) v.getTag());
								ContainerActivity.startFragment(getActivity(),
										MealOrPlanDetailFragment.class, b);
							}
						});
						
						view2.setTag(weekitem.getString("coloum"));
						view2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("tag", "1");
								b.putString("week", week+"");
								b.putString("name", week_view2.getText().toString());
								b.putString("date", date_view2.getText().toString());
								b.putString("coloum", (String) v.getTag());
								ContainerActivity.startFragment(getActivity(),
										MealOrPlanDetailFragment.class, b);
							}
						});
						
						view3.setTag(weekitem.getString("coloum"));
						view3.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("tag", "1");
								b.putString("week", week+"");
								b.putString("name", week_view3.getText().toString());
								b.putString("date", date_view3.getText().toString());
								b.putString("coloum", (String) v.getTag());
								ContainerActivity.startFragment(getActivity(),
										MealOrPlanDetailFragment.class, b);
							}
						});
					}
                	
                	views.add(mLayout1);
                	views.add(mLayout2);
                	views.add(mLayout3);
                	
                	ViewPagerAdapter vp = new ViewPagerAdapter(views);
                	// First load: attach a new adapter and jump to page `week`. For example,
                	// current_week 12 gives 13 pages (0–12) and selects page 12.
                	if(weekIndex==0){
						viewPager.setAdapter(vp);
						viewPager.setCurrentItem(week);
                		return;
                	}
					// Later loads rebuilt rows inside the same three layouts the pager already
					// holds, so the visible page picks up the new rows.
					vp.notifyDataSetChanged();
                	
               } catch (JSONException e) {
                       e.printStackTrace();
                       showLoadErrorView();
               }

           }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures only switch to the error view; cached data is not reloaded.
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
			case R.id.pre_week:
				// Previous/next step the week by one and refetch. A nonzero week is sent as a
				// parameter and leaves current_week unchanged.
				week = week - 1;
				getData(week);
				break;
			case R.id.next_week:
				week = week + 1;
				getData(week);
				break;
			default:
				break;
		}

	}
	
	/**
	 * Maps the seven short weekday names to their long form for display. Any other string is
	 * returned unchanged.
	 */
	private String changeWeekName(String week){
		if (week.equals("周一")) {
			week = "星期一";
		} else if (week.equals("周二")) {
			week = "星期二";
		} else if (week.equals("周三")) {
			week = "星期三";
		} else if (week.equals("周四")) {
			week = "星期四";
		} else if (week.equals("周五")) {
			week = "星期五";
		} else if (week.equals("周六")) {
			week = "星期六";
		} else if (week.equals("周日")) {
			week = "星期天";
		}
		return week;
	}
	 
	/**
	 * Colours text in three bands: 0–4 black, 4 to end−1 in `color`, and the last character before
	 * `end` grey. For example, text of length 8 with end 8 gives black 0–4, color 4–7, grey 7–8.
	 * `end` must be at least 5 and no more than the text length.
	 */
	private void addForeColorSpan(TextView view, String text, int end, int color) {
		SpannableString spanString = new SpannableString(text);
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLACK);
        spanString.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		ForegroundColorSpan span2 = new ForegroundColorSpan(color);
        spanString.setSpan(span2, 4, end - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        
        ForegroundColorSpan span3 = new ForegroundColorSpan(
                Color.parseColor("#737373"));
        spanString.setSpan(span3, end-1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(spanString);
	}
	
	
	public class ViewPagerAdapter extends PagerAdapter{
		private ArrayList<View> views;
		public ViewPagerAdapter(ArrayList<View> views){
			this.views=views;
		}
		/**
		 * 页数为当前周数加一
		 */
		@Override
		public int getCount() {
			// For example, current_week 12 yields pages 0 through 12.
			return current_week+1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view==object;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
	    public void destroyItem(View container, int position, Object object) {

	    }
		/**
		 * 当新的Item必须创建时，被调用。到时候你可以在这个方法内部将给定位置的页面添加到ViewGroup中
		 */
	    @Override
	    public Object instantiateItem(View container, int position) {
	    	// Pages rotate through the list by position modulo its size. Adding a layout that
	    	// already has a parent throws; the empty catch ignores that, and the same view is
	    	// still returned.
	    	try{
	    		((ViewPager)container).addView(views.get(position%views.size()), 0);
	    	}catch(Exception e){
	    		
	    	}
	    	return views.get(position%views.size());
	    }

		@Override
		public void startUpdate(View container) {
			
		}
		@Override
		public void finishUpdate(View container) {
			
		}
	}

}
