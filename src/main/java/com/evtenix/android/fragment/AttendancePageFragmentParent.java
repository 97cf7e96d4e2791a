/*
 * Fetches the child's attendance records and shows them as pages of day rows that the user steps
 * through one at a time. dealBusinessLogic fills the weekday labels and calls getData. getData's
 * success callback parses the response and calls createItem for each non-empty week list in the
 * order current, presentOne, presentTwo, presentThree, so each list becomes one page in mItems.
 * The pre_week and next_week buttons move mPosition up and down through mItems, replace the page
 * in mLayout and hide the button at either end. Reload from the error view calls getData again.
 */
package com.evtenix.android.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.bean.AttendanceBeanParent;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝宝考勤Fragment —— parent端
 *
 */
public class AttendancePageFragmentParent extends BaseFragment implements View.OnClickListener {
    /**
     * Parsed response, replaced on each successful load.
     */
    private AttendanceBeanParent mBeans;

    private LinearLayout mLayout;

    /**
     * Maps a row's position within a week list to its weekday label; keys run 0 to 6, so any other
     * position gets a null label.
     */
    private Map<Integer, String> mWeekStr = new HashMap<Integer, String>();

    /**
     * One page view per non-empty week list, in build order; index 0 is the page shown after a
     * load.
     */
    private List<View> mItems = new ArrayList<View>();

    /**
     * Index into mItems of the page on screen; pre_week raises it and next_week lowers it.
     */
    private int mPosition = 0;

    /**
     * Moves to the page at the next higher index in mItems.
     */
    private TextView mPreWeek;

    /**
     * Moves to the page at the next lower index in mItems.
     */
    private TextView mNextWeek;

    @Override
    protected int setLayoutId() {
        return R.layout.attendance_page_fragment_parent;
    }

    /**
     * 初始化相关 View
     */
    @Override
    protected void findViews() {
        mHolder.findViewById(R.id.left_view_parent).setOnClickListener(this);
        ((ImageView) mHolder.findViewById(R.id.left_view)).setImageResource(R.drawable.ic_menu);
        mHolder.findViewById(R.id.right_view_parent).setVisibility(View.VISIBLE);
        mHolder.findViewById(R.id.right_view_parent).setVisibility(View.INVISIBLE);
        ((TextView) mHolder.findViewById(R.id.center_view)).setText(R.string.attendance_info);
        mLayout = (LinearLayout) mHolder.findViewById(R.id.ll);
        mPreWeek = (TextView) mHolder.findViewById(R.id.pre_week);
        mNextWeek = (TextView) mHolder.findViewById(R.id.next_week);
    }


    /**
     * 设置监听
     */
    @Override
    protected void setOnClickListener() {
        mReLoadView.setOnClickListener(this);
        mPreWeek.setOnClickListener(this);
        mNextWeek.setOnClickListener(this);
    }

    /**
     * 处理业务逻辑
     */
    @Override
    protected void dealBusinessLogic() {
        mWeekStr.put(0, "星期一");
        mWeekStr.put(1, "星期二");
        mWeekStr.put(2, "星期三");
        mWeekStr.put(3, "星期四");
        mWeekStr.put(4, "星期五");
        mWeekStr.put(5, "星期六");
        mWeekStr.put(6, "星期日");

        getData();
    }

    /**
     * Shows the loading view and sends a GET to ATTENDANCE_LIST with user type, class id and child
     * id from preferences, each falling back to a fixed default when unset; the callback either
     * builds the pages or shows the error view.
     */
    private void getData() {
        showLoadingView();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "1"));
        params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId", "2"));
        params.addQueryStringParameter("childId", SharedPreferenceUtils.getString("childId", "333"));
        http.send(HttpRequest.HttpMethod.GET, Constants.ATTENDANCE_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Switches to the normal view before parsing. A failure below is caught at the
                    // end and shows the error view, whose reload builds the pages anew.
                    showNormalView();
                    // Emptying mItems first lets a reload rebuild the page list from scratch
                    // instead of adding to the previous one.
                    mItems.clear();
                    String result = responseInfo.result;

                    Gson gson = new Gson();
                    mBeans = gson.fromJson(result, AttendanceBeanParent.class);

                    List<AttendanceBeanParent.Week> current = mBeans.current;
                    List<AttendanceBeanParent.Week> presentOne = mBeans.presentOne;
                    List<AttendanceBeanParent.Week> presentTwo = mBeans.presentTwo;
                    List<AttendanceBeanParent.Week> presentThree = mBeans.presentThree;

                    // Only the current list is built with currentDay, so only its page is cut off
                    // and highlighted at that day; when it is empty pre_week is hidden.
                    if (current.size() > 0) {
                        createItem(current, mBeans.currentDay);
                    } else {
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
                    // With two or more pages there is a page past index 0 to move to, so pre_week
                    // is shown.
                    if (mItems.size() > 1) {
                        mPreWeek.setVisibility(View.VISIBLE);
                    }

                    // Page 0 is shown first. With no pages, get(0) throws and the catch below shows
                    // the error view.
                    mLayout.addView(mItems.get(0));
                } catch (Throwable e) {
                    // A malformed response, a null week list or an empty page list all throw above
                    // and end here.
                    showLoadErrorView();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showLoadErrorView();
            }
        });
    }

    /**
     * 单击事件监听方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view_parent:
                // The host must be a MainActivity for the menu to open; any other host fails this
                // cast.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showMenu();
                break;
            case R.id.right_view_parent:
                ContainerActivity.startFragment(getActivity(), UploadAttendanceFragment.class, null);
                break;
            // Example with three pages: from 0 a click sets mPosition to 1 and shows page 1 with
            // both buttons; a second click sets it to 2, shows page 2 and, since 2 equals size -
            // 1, hides pre_week.
            case R.id.pre_week: {
                mPosition++;
                int size = mItems.size();
                if (mPosition <= size - 1) {
                    View view = mItems.get(mPosition);
                    mLayout.removeAllViews();
                    mLayout.addView(view);
                    mPreWeek.setVisibility(View.VISIBLE);
                    mNextWeek.setVisibility(View.VISIBLE);
                }
                if ((mPosition > 0 && mPosition == size - 1)) {
                    mPreWeek.setVisibility(View.GONE);
                    mNextWeek.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.next_week:
                // Going back down to index 0 shows the first page again and hides next_week, as
                // there is no lower index.
                mPosition--;
                if (mPosition >= 0) {
                    View view = mItems.get(mPosition);
                    mLayout.removeAllViews();
                    mLayout.addView(view);
                    mPreWeek.setVisibility(View.VISIBLE);
                    mNextWeek.setVisibility(View.VISIBLE);
                }
                if (mPosition == 0) {
                    mPreWeek.setVisibility(View.VISIBLE);
                    mNextWeek.setVisibility(View.GONE);
                }
                break;
            case R.id.reload:
                getData();
                break;
        }

    }

    /**
     * Inflates a container and adds one row per list entry, labelled by its position through
     * mWeekStr and filled with the day, entry and exit times and leave checkboxes; the container
     * is appended to mItems as a new page.
     */
    private void createItem(List<AttendanceBeanParent.Week> current, Integer currentDay) {
        LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.linear_layout, null);
        View view;
        TextView week;
        TextView intoTheGarden;
        TextView outTheGarden;
        TextView day;
        CheckBox privateAffairLeave;
        CheckBox sickLeave;
        for (int i = 0; i < current.size(); i++) {
            view = View.inflate(getContext(), R.layout.attendance_info_item_parent, null);
            week = (TextView) view.findViewById(R.id.week);
            intoTheGarden = (TextView) view.findViewById(R.id.into_the_garden);
            privateAffairLeave = (CheckBox) view.findViewById(R.id.private_affair_leave);
            outTheGarden = (TextView) view.findViewById(R.id.out_the_garden);
            sickLeave = (CheckBox) view.findViewById(R.id.sick_leave);
            day = (TextView) view.findViewById(R.id.day);
            AttendanceBeanParent.Week bean = current.get(i);
            week.setText(mWeekStr.get(i));
            day.setText(bean.day);
            String status0 = bean.status0;
            String status1 = bean.status1;
            String otherStatus = bean.otherStatus;
            // The server may send the literal text "null"; that and empty values leave the row's
            // label as inflated.
            if (!"null".equals(status0) && !TextUtils.isEmpty(status0)) {
                try {
                    intoTheGarden.setText("入园 ：" + status0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!"null".equals(status1) && !TextUtils.isEmpty(status1)) {
                try {
                    outTheGarden.setText("离园 ：" + status1);
                } catch (Exception e) {
                }
            }
            // otherStatus is matched on its last character: a value ending in 2, such as "12",
            // ticks the sick-leave box, and one ending in 3 ticks the private-affair box.
            if (TextUtils.equals(otherStatus, "2") || otherStatus.endsWith("2")) {
                sickLeave.setChecked(true);
            }
            if (TextUtils.equals(otherStatus, "3") || otherStatus.endsWith("3")) {
                privateAffairLeave.setChecked(true);
            }

            layout.addView(view);
            // Only days up to and including the current day are shown
            if (currentDay != null && currentDay - 1 == i) {
                // currentDay counts from 1: with currentDay 3 the rows at positions 0, 1 and 2 are
                // added, the third gets the highlight colour and the loop stops.
                view.setBackgroundColor(Color.parseColor("#66B943"));
                break;
            }
        }
        mItems.add(layout);
    }
}
