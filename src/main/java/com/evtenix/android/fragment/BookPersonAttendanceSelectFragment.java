/*
 * Lets the user pick children of a class for attendance from a list loaded from the server, with a
 * header row that selects or clears them all. dealBusinessLogic reads the updateAttendance flag
 * from the intent and requests the class's contacts. onLoadSuccess caches the reply and dealJson
 * fills mChildList and the adapter, while onLoadFailure replays the cache. Row taps and the header
 * toggle set isSelected on the shared ContactSubBean objects and keep mAllSelected in step with
 * the adapter's own flag. The confirm button copies the chosen entries into the static
 * mSelectedBeans and then either opens UploadAttendanceFragment or returns the ids to the caller.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.adapter.AttendanceSelectContactsAdpater;
import com.evtenix.android.bean.AttendanceUpdateBean;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 考勤选择联系人
 */
public class BookPersonAttendanceSelectFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    public ImageView mAllBox;
    /**
     * True after the header box is checked and cleared when any row is unchecked; the adapter
     * keeps its own copy, which is always set along with this one.
     */
    private boolean mAllSelected;
    private static final String TAG = "BookPersonMultiSelectedFragment";
    private AttendanceSelectContactsAdpater mAdapter;
    private List<ContactsBean.ContactSubBean> mChildList = new ArrayList<ContactsBean.ContactSubBean>();
    /**
     * Result codes for the calling activity; this class only ever passes RESULT_ALL to setResult.
     */
    public final static int RESULT_SINGLE = 0xc8;
    public final static int RESULT_ALL = 0xc9;
    /**
     * Static so the selection outlives this fragment and can be read after it finishes; it is
     * rebuilt on each confirm.
     */
    public static ArrayList<AttendanceUpdateBean.AttendanceUpdateSubBean> mSelectedBeans;
    private int request_code;
    private boolean mUpdateAttendance;

    @Override
    protected int setLayoutId() {
        return R.layout.contacts_page_attendance_select_fragment;
    }

    @Override
    protected void findViews() {

        TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
        titleBar.mLeftLayout.setOnClickListener(this);
        // The right title button acts as the confirm action handled in onClick.
        titleBar.mRightView.setText("确定");
        titleBar.mRightView.setTextColor(Color.WHITE);
        titleBar.findViewById(R.id.right_view_bg).setBackgroundResource(
                R.drawable.select_transparent);
        titleBar.mRightLayout.setOnClickListener(this);
        titleBar.mRightLayout.setVisibility(View.VISIBLE);

        Intent intent = getActivity().getIntent();
        request_code = intent.getIntExtra("request_code", 0);
        mListView = (ListView) mHolder.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);

    }

    @Override
    protected void setOnClickListener() {

    }

    @Override
    protected void dealBusinessLogic() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {

            // Stays false when the extra is missing, which sends the ids back as an activity
            // result.
            mUpdateAttendance = bundle.getBoolean("updateAttendance");
        }
        getAllPerson();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_view_parent:
            getActivity().finish();
            break;

        case R.id.right_view_parent:
            mSelectedBeans = new ArrayList<AttendanceUpdateBean.AttendanceUpdateSubBean>();

            StringBuilder sb = new StringBuilder();
            // With select-all on, every entry except those with status 1 is taken, the same status
            // that row taps refuse to select.
            if (mAllSelected) {
                for (ContactsBean.ContactSubBean bean : mChildList) {
                    if (bean.status == 1) {
                        continue;
                    }
                    sb.append(bean.userId).append(",");
                    mSelectedBeans
                            .add(new AttendanceUpdateBean.AttendanceUpdateSubBean(bean.userId,
                                    bean.name, bean.pic, bean.status));

                }
            } else {

                // Otherwise the entries taken are exactly those whose isSelected flag is set.
                for (ContactsBean.ContactSubBean bean : mChildList) {
                    if (bean.isSelected) {
                        sb.append(bean.userId).append(",");
                        mSelectedBeans
                                .add(new AttendanceUpdateBean.AttendanceUpdateSubBean(bean.userId,
                                        bean.name, bean.pic, bean.status));

                    }
                }

            }

            // The trailing comma is dropped, so ids 5 and 8 give "5,8," and then "5,8".
            if (sb.length() > 0) {
                String selectedIds = sb
                        .deleteCharAt(sb.length() - 1)
                        .toString();
                // In update mode no ids are passed on; UploadAttendanceFragment gets a null bundle
                // and the selection only travels through mSelectedBeans.
                if (mUpdateAttendance) {

                    ContainerActivity.startFragment(getActivity(),
                            UploadAttendanceFragment.class, null);
                    getActivity().finish();
                } else {

                    if (TextUtils.isEmpty(selectedIds)) {
                        ToastUtil.showToast("请选择联系人");

                    } else {
                        Intent data = new Intent();
                        data.putExtra("classId", selectedIds);
                        getActivity().setResult(RESULT_ALL, data);
                        getActivity().finish();
                    }

                }
            } else {
                ToastUtil.showToast("请选择联系人");
            }

            break;

        case R.id.box_layout:

            // The header toggle flips every row's flag together with both all-selected flags and
            // the header checkbox.
            if (mAllSelected) {
                mAllSelected = false;
                mAllBox.setImageResource(R.drawable.checkbox_uncheck);
                mAllSelected = false;
                mAdapter.mAllSelected = false;
                for (ContactsBean.ContactSubBean bean : mChildList) {
                    bean.isSelected = false;
                }
            } else {
                mAllSelected = true;
                mAllBox.setImageResource(R.drawable.checkbox_check);
                mAllSelected = true;
                mAdapter.mAllSelected = true;
                for (ContactsBean.ContactSubBean bean : mChildList) {
                    bean.isSelected = true;
                }
            }
            mAdapter.notifyDataSetChanged();

            break;
        default:
            break;
        }

    }


    /**
     * 获取所有家长信息
     */
    private void getAllPerson() {
        showLoadingView();
        RequestParams params = new RequestParams();
        // Falls back to class "2" and user type "3" when nothing is stored.
        params.addQueryStringParameter("classId",
                SharedPreferenceUtils.getString("classId", "2"));
        params.addQueryStringParameter("userType",
                SharedPreferenceUtils.getString("userType", "3"));
        getDataFromServer(getContext(), Constants.ATTENDANCE_MANAGE, params);
    }

    @Override
    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
        super.onLoadSuccess(responseInfo);
        String result = responseInfo.result;
      
     
        // The reply is cached on every success, whatever it contains, and onLoadFailure replays
        // it.
        SharedPreferenceUtils.setString("BookPersonMultiSelectedFragment",
                result);
        dealJson(result);
    }

    private void dealJson(String result) {

        showNormalView();

        Gson gson = new Gson();
        ContactsBean beans = gson.fromJson(result, ContactsBean.class);
        // mChildList now points at the newly parsed list, which the confirm and header handlers go
        // through.
        mChildList = beans.child;

        if (mAdapter == null) {
            // The header with the select-all box is added only when the adapter is first created,
            // so it stays row 0 of the list view.
            View header = View.inflate(mContext, R.layout.multi_select_header,
                    null);
            mAllBox = (ImageView) header.findViewById(R.id.box_all);
            header.findViewById(R.id.box_layout).setOnClickListener(this);
            mAdapter = new AttendanceSelectContactsAdpater(mContext,
                    mChildList, this);
            mListView.addHeaderView(header);

            mListView.setAdapter(mAdapter);

        } else {
            mAdapter.addAll(mChildList);
            mAdapter.notifyDataSetChanged();

        }

    }

    @Override
    protected void onLoadFailure(HttpException error, String msg) {
        super.onLoadFailure(error, msg);

        String json = SharedPreferenceUtils.getString(
                "BookPersonMultiSelectedFragment");

        if (TextUtils.isEmpty(json)) {
            showLoadErrorView();
        } else {

            dealJson(json);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 is the header, so list position 3 maps to adapter item 2.
        if (position != 0) {
            ContactsBean.ContactSubBean item = mAdapter
                            .getItem(position - 1);

            // Entries with status 1 can't be toggled and only show a toast.
            if (item.status == 1) {

                ToastUtil.showToast("已离园无需填写");
            } else {

                // Unchecking a row clears select-all and the header box; checking rows never sets
                // them back, even once every row is checked.
                if (item.isSelected) {
                    item.isSelected = false;
                    mAllSelected = false;
                    mAdapter.mAllSelected = false;
                    mAllBox.setImageResource(R.drawable.checkbox_uncheck);

                } else {
                    item.isSelected = true;
                }

                mAdapter.notifyDataSetChanged();
            }

        }
    }

}
