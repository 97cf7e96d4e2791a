/*
 * Shows a week-by-week teaching plan in a ViewPager, and the page position is used as the week
 * number. dealBusinessLogic requests index 0. That first response fixes current_week, which sets
 * the page count, and it attaches the adapter. Later page selections call getData again with the
 * new position. Each parsed response refills the same three row layouts, one per pager slot, with
 * one tappable row per day, and a tap opens MealOrPlanDetailFragment with that day's fields. The
 * fields week and date hold the values of the latest parsed response, and onClick can also shift
 * week by one.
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

public class TeachPlanFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TeachPlanFragment";

    /**
     * Week number taken from the latest response's current_week field; onClick moves it by one
     * before refetching, and row taps read it when tapped.
     */
    private int week;
    /**
     * Set only by the weekIndex 0 response; the adapter's page count is current_week + 1, so there
     * is one page until that response parses.
     */
    private int current_week;

    private TextView date_view;
    private TextView week_view;

    private ViewPager viewPager;
    /**
     * Three page layouts shared by every pager position; each parsed response clears all three and
     * refills them with identical rows.
     */
    private LinearLayout mLayout1;
    private LinearLayout mLayout2;
    private LinearLayout mLayout3;

    /**
     * dealJson appends the three layouts after every successful parse, so after n loads this holds
     * 3n entries cycling through the same three objects.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private String date;


    protected int setLayoutId() {
        return R.layout.attendance_page_fragment_new;
    }


    @Override
    protected void findViews() {
        mHolder.findViewById(R.id.left_view_parent).setOnClickListener(this);
        mHolder.findViewById(R.id.right_view_parent).setVisibility(View.VISIBLE);
        mHolder.findViewById(R.id.right_view_parent).setOnClickListener(this);

        ((TextView) mHolder.findViewById(R.id.center_view)).setText("教学计划");

        mHolder.findViewById(R.id.right_view_bg)
                .setVisibility(View.INVISIBLE);

        // Inflated with a null parent so the pager can attach them later; each layout can sit in
        // only one parent at a time.
        mLayout1 = (LinearLayout) View.inflate(getContext(), R.layout.view_pager, null);
        mLayout2 = (LinearLayout) View.inflate(getContext(), R.layout.view_pager, null);
        mLayout3 = (LinearLayout) View.inflate(getContext(), R.layout.view_pager, null);

        date_view = (TextView) mHolder.findViewById(R.id.date_view);
        week_view = (TextView) mHolder.findViewById(R.id.week_view);

        viewPager = (ViewPager) mHolder.findViewById(R.id.ll_viewpage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.e("current_week", position + "");
                // The position doubles as the week number: page 3 requests week 3, while page 0
                // sends no week parameter. This also fires when setCurrentItem(week) moves off
                // page 0 after the first load, which starts a second request.
                getData(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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
        // Index 0 marks the first load: no week parameter is sent, and only this response sets
        // current_week and attaches the adapter.
        getData(0);
    }

    /**
     * The callback captures weekIndex. Only the weekIndex == 0 response sets current_week and
     * attaches the adapter.
     */
    private void getData(int weekIndex) {
        // The loading view appears for every request, including each page swipe; onSuccess,
        // dealJson or onFailure later replaces it with the normal or error view.
        showLoadingView();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // week 0 asks the server for the current week
        if (weekIndex != 0) {
            // Sent as a decimal string, e.g. weekIndex 4 gives week=4.
            params.addQueryStringParameter("week", weekIndex + "");
        }
        http.send(HttpRequest.HttpMethod.GET, Constants.WeekList,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // An empty body is handled like a failure, so nothing is cached or parsed.
                        if (TextUtils.isEmpty(result)) {
                            showLoadErrorView();
                        } else {
                            LogUtils.d(result);
                            // The raw response is stored under the fragment's tag, replacing the
                            // previous one whatever week it was for.
                            SharedPreferenceUtils.setString(TAG, result);
                            dealJson(result);
                        }


                    }

                    private void dealJson(String result) {
                        // This runs before parsing; a malformed response then shows the error view
                        // over whatever rows were added before the JSONException.
                        showNormalView();
                        // Cleared so rows from the previous week do not remain; the pager shows
                        // these same objects, so the refill is visible without a new adapter.
                        mLayout1.removeAllViews();
                        mLayout2.removeAllViews();
                        mLayout3.removeAllViews();
                        try {
                            JSONObject result_js = new JSONObject(result);
                            // week follows the response, not the requested index; for a weekIndex
                            // 0 request, week and current_week both get the server's current week.
                            week = result_js.getInt("current_week");
                            if (weekIndex == 0) {
                                current_week = result_js.getInt("current_week");
                            }
                            date = result_js.getString("date");
                            date_view.setText(date);

                            week_view.setText("当前：第" + week + "周");

                            // list is read as a string and parsed again as an array; each element
                            // must be an object with name, date, current_day and coloum, or
                            // getString throws and the catch shows the error view.
                            JSONArray resultJsonArray = new JSONArray(result_js
                                    .getString("list"));
                            for (int index = 0; index < resultJsonArray.length(); index++) {
                                JSONObject weekitem = (JSONObject) resultJsonArray
                                        .get(index);

                                // Each day's row is built three times because one view cannot sit
                                // in two parents, and all three pager layouts need the row.
                                View view1 = View.inflate(getContext(), R.layout.week_info_item, null);
                                View view2 = View.inflate(getContext(), R.layout.week_info_item, null);
                                View view3 = View.inflate(getContext(), R.layout.week_info_item, null);

                                // One LayoutParams object is shared by the three rows; setMargins
                                // works in pixels, so rows are spaced 3 pixels apart.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 0, 0, 3);
                                view1.setLayoutParams(params);
                                view2.setLayoutParams(params);
                                view3.setLayoutParams(params);

                                final TextView week_view1 = (TextView) view1.findViewById(R.id.week);
                                final TextView date_view1 = (TextView) view1.findViewById(R.id.date);

                                final TextView week_view2 = (TextView) view2.findViewById(R.id.week);
                                final TextView date_view2 = (TextView) view2.findViewById(R.id.date);

                                final TextView week_view3 = (TextView) view3.findViewById(R.id.week);
                                final TextView date_view3 = (TextView) view3.findViewById(R.id.date);


                                week_view1.setText(changeWeekName(weekitem.getString("name")));
                                date_view1.setText(weekitem.getString("date"));

                                week_view2.setText(changeWeekName(weekitem.getString("name")));
                                date_view2.setText(weekitem.getString("date"));

                                week_view3.setText(changeWeekName(weekitem.getString("name")));
                                date_view3.setText(weekitem.getString("date"));

                                // current_day is compared as text, so only the exact string "true"
                                // highlights the row.
                                if (weekitem.getString("current_day").equals("true")) {
                                    view1.setBackgroundResource(R.drawable.item_bg_shape_click);
                                    view2.setBackgroundResource(R.drawable.item_bg_shape_click);
                                    view3.setBackgroundResource(R.drawable.item_bg_shape_click);
                                }

                                mLayout1.addView(view1);
                                mLayout2.addView(view2);
                                mLayout3.addView(view3);


                                // The coloum value rides on the view's tag to the click handler
                                // below.
                                view1.setTag(weekitem.getString("coloum"));
                                view1.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Bundle b = new Bundle();
                                        b.putString("tag", "2");
                                        // week is read when the row is tapped, so it carries the
                                        // week of the most recent response, which need not be the
                                        // week this row came from.
                                        b.putString("week", week + "");
                                        b.putString("name", week_view1.getText().toString());
                                        b.putString("date", date_view1.getText().toString());
                                        b.putString("coloum", view1.getTag()
                                                .toString());
                                        ContainerActivity
                                                .startFragment(
                                                        getActivity(),
                                                        MealOrPlanDetailFragment.class,
                                                        b);

                                    }

                                });

                                view2.setTag(weekitem.getString("coloum"));
                                view2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Bundle b = new Bundle();
                                        b.putString("tag", "2");
                                        b.putString("week", week + "");
                                        b.putString("name", week_view2.getText().toString());
                                        b.putString("date", date_view2.getText().toString());
                                        b.putString("coloum", view2.getTag()
                                                .toString());
                                        ContainerActivity
                                                .startFragment(
                                                        getActivity(),
                                                        MealOrPlanDetailFragment.class,
                                                        b);

                                    }

                                });


                                view3.setTag(weekitem.getString("coloum"));
                                view3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Bundle b = new Bundle();
                                        b.putString("tag", "2");
                                        b.putString("week", week + "");
                                        b.putString("name", week_view3.getText().toString());
                                        b.putString("date", date_view3.getText().toString());
                                        b.putString("coloum", view3.getTag()
                                                .toString());
                                        ContainerActivity
                                                .startFragment(
                                                        getActivity(),
                                                        MealOrPlanDetailFragment.class,
                                                        b);

                                    }

                                });
                            }
                            // Appended on each parse, not replaced; the adapter picks position %
                            // views.size(), so every position still maps to one of the three
                            // layouts.
                            views.add(mLayout1);
                            views.add(mLayout2);
                            views.add(mLayout3);

                            ViewPagerAdapter vp = new ViewPagerAdapter(views);

                            if (weekIndex == 0) {
                                // Example: current_week 5 gives six pages (0–5), and
                                // setCurrentItem(5) opens the last one, which maps to views.get(5
                                // % 3), that is mLayout3, on the first load.
                                viewPager.setAdapter(vp);
                                viewPager.setCurrentItem(week);
                            } else {
                                // This new adapter is not attached; the pager keeps its first
                                // adapter and shows the refreshed rows because the layouts were
                                // refilled in place.
                                vp.notifyDataSetChanged();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Any missing or wrongly typed field ends parsing here.
                            showLoadErrorView();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure shows the error view; the response stored under TAG is
                        // not read here.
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
                // There is no lower bound: from week 1 this calls getData(0), which sends no week
                // parameter.
                week--;
                getData(week);
                break;
            case R.id.next_week:
                // Example: from week 5 this requests week 6, and the response then sets week to
                // the value the server reports.
                week++;
                getData(week);
                break;
            default:
                break;
        }
    }


    /**
     * Maps the short weekday labels 周一 to 周日 to their 星期 forms (周日 becomes 星期天); any other string
     * is returned unchanged.
     */
    private String changeWeekName(String week) {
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
     * Pages over the shared layout list; the page count comes from the outer current_week, not
     * from the size of views.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // Example: current_week 5 gives 6 pages; before the first response current_week is 0,
            // which gives 1 page.
            return current_week + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default keeps existing pages in place, so notifyDataSetChanged does not
            // re-instantiate them.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        // pages reuse the page layouts in rotation
        @Override
        public Object instantiateItem(View container, int position) {
            // A reused layout may already be in the pager; addView then throws because a view has
            // only one parent, the exception is swallowed, and the attached layout is still
            // returned as this page's object.
            try {
                ((ViewPager) container).addView(views.get(position % views.size()), 0);
            } catch (Exception e) {

            }
            // Example: position 4 with three entries returns views.get(1), that is mLayout2;
            // isViewFromObject then matches pages by identity.
            return views.get(position % views.size());
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

    }


    /**
     * Colours cont in three ranges: black for 0–4, color from 4 up to start - 1, and grey
     * (#737373) for the one character before start. Example: with start = 10 the ranges are black
     * 0–4, color 4–9 and grey 9–10. start must be at least 5 and at most cont.length(), or setSpan
     * throws.
     */
    private void addForeColorSpan(TextView view, String cont, int start,
                                  int color) {
        SpannableString spanString = new SpannableString(cont);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        ForegroundColorSpan span_blue = new ForegroundColorSpan(color);
        ForegroundColorSpan span_gay = new ForegroundColorSpan(
                Color.parseColor("#737373"));

        spanString.setSpan(span, 0, 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(span_blue, 4, start - 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanString.setSpan(span_gay, start - 1, start,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(spanString);
    }


}
