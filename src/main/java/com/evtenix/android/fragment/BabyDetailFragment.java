/*
 * Shows one contact's child profile: the name and photo carried in the launching intent's "bean"
 * extra, then the details fetched from the server. dealBusinessLogic reads that extra into
 * mBabyBean, which the request, the cache key and the header photo click all use, so it has to run
 * before any of them. onLoadSuccess stores the raw response under a per-child preference key and
 * renders it with dealJson; onLoadFailure renders the stored copy instead, if one exists. dealJson
 * fills the text fields, up to four picture slots and one row per parent, and each tapped row or
 * picture opens a call dialog or photo viewer.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.PhotoActivity;
import com.evtenix.android.bean.BabyDetailBean;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.utils.DialogUtil;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录———联系方式————宝宝详情
 *
 */
public class BabyDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * With the child's type and id, also the preference key under which the child's last response
     * is cached for offline display.
     */
    private static final String TAG = "BabyDetailFragment";
    /**
     * 头部标题
     */
    private TitleBar mTitleBar;

    private ImageView mPhoto;

    private TextView mBabyName;

    private TextView mTelNo;

    private TextView mClassNo;

    private TextView mSlogan;

    private LinearLayout mParentList;

    private TextView mStatus;

    private TextView mAttention;

    private TextView mBirthday;

    private LinearLayout mStatusLl;

    private ImageView mSex;

    /**
     * The four picture slots in layout order; their count caps how many pictures dealJson shows,
     * and indexOf on a tapped slot gives the viewer's start index.
     */
    private List<ImageView> mPics = new ArrayList<ImageView>();

    /**
     * URLs of the pictures shown, in slot order; rebuilt on each dealJson call and passed whole to
     * the photo viewer.
     */
    private ArrayList<String> pics = new ArrayList<String>();

    /**
     * Contact entry from the intent; its userType and userId identify the child in the request and
     * in the cache key.
     */
    private ContactsBean.ContactSubBean mBabyBean;

    /**
     * 设置当前视图
     *
     * @return
     */
    @Override
    protected int setLayoutId() {
        return R.layout.baby_detail_fragment;
    }

    /**
     * 初始化相关 View
     */
    @Override
    protected void findViews() {

        mTitleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
        mHolder.findViewById(R.id.more).setOnClickListener(this);
        mHolder.findViewById(R.id.more_ll).setOnClickListener(this);
        mPhoto = (ImageView) mHolder.findViewById(R.id.photo);
        mBabyName = (TextView) mHolder.findViewById(R.id.baby_name);
        mSex = (ImageView) mHolder.findViewById(R.id.sex);
        mStatus = (TextView) mHolder.findViewById(R.id.status);
        mStatusLl = (LinearLayout) mHolder.findViewById(R.id.ll_status);
        mTelNo = (TextView) mHolder.findViewById(R.id.tel_no);
        mClassNo = (TextView) mHolder.findViewById(R.id.class_no);
        mSlogan = (TextView) mHolder.findViewById(R.id.slogan);
        mParentList = (LinearLayout) mHolder.findViewById(R.id.parent_list);
        mBirthday = (TextView) mHolder.findViewById(R.id.birthday);
        mAttention = (TextView) mHolder.findViewById(R.id.attention);

        mPics.add((ImageView) mHolder.findViewById(R.id.pic_1));
        mPics.add((ImageView) mHolder.findViewById(R.id.pic_2));
        mPics.add((ImageView) mHolder.findViewById(R.id.pic_3));
        mPics.add((ImageView) mHolder.findViewById(R.id.pic_4));

    }

    /**
     * 设置监听
     */
    @Override
    protected void setOnClickListener() {
        mTitleBar.mLeftLayout.setOnClickListener(this);
        mPhoto.setOnClickListener(this);
    }

    /**
     * 进行业务逻辑处理
     */
    @Override
    protected void dealBusinessLogic() {
        // The activity must be started with a serializable "bean" extra of this type; its name
        // titles the page and its photo loads before the detail request goes out.
        mBabyBean = (ContactsBean.ContactSubBean) getActivity().getIntent().getSerializableExtra("bean");
        mTitleBar.setViewText(false, null, mBabyBean.name, null);
        LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
        loadNetWorkPic.loadImg(mPhoto, mBabyBean.pic, getContext());
        getDetail();
    }

    /**
     * Queries BOOK_PERSON_DETAIL with school and class ids from preferences, each with a fixed
     * default, plus the child's type and id from the intent bean.
     */
    private void getDetail() {
        showLoadingView();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("schoolId", SharedPreferenceUtils.getString("schoolId", "1"));
        params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId",
                SharedPreferenceUtils.getString("classId", "2")));
        params.addQueryStringParameter("userType", mBabyBean.userType);
        params.addQueryStringParameter("userId", mBabyBean.userId);
        getDataFromServer(getContext(), Constants.BOOK_PERSON_DETAIL, params);
    }

    @Override
    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
        super.onLoadSuccess(responseInfo);
        String result = responseInfo.result;
        // The raw response is cached before parsing, so onLoadFailure can render this child's last
        // result; one that fails to parse shows the error view.
        SharedPreferenceUtils.setString(TAG + mBabyBean.userType + "_" + mBabyBean.userId, result);
        try {
            dealJson(result);
        } catch (Exception e) {
            showLoadErrorView();
        }

    }

    private void dealJson(String result) {
        showNormalView();
        Gson gson = new Gson();
        // mClass is filled from the "class" key with JSONObject instead of through the Gson
        // mapping; a missing key prints the exception and leaves mClass as Gson parsed it.
        final BabyDetailBean beans = gson.fromJson(result, BabyDetailBean.class);
        try {
            JSONObject object = new JSONObject(result);
            beans.mClass = object.getString("class");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (beans == null) {
            showLoadErrorView();
        } else {
            mBabyName.setText(beans.childName);
            // A mobile equal to the text "null" shows the label alone, but the call dialog still
            // receives beans.mobile as sent.
            if ("null".equals(beans.mobile)) {
                mTelNo.setText("常用电话：");
            } else {
                mTelNo.setText("常用电话：" + beans.mobile);
            }
            mTelNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtil.call(beans.mobile, getActivity());
                }
            });
            // Only the exact male value selects the boy icon; any other value, null included,
            // selects the girl icon.
            if ("男".equals(beans.sex)) {
                mSex.setImageResource(R.drawable.boy);
            } else {
                mSex.setImageResource(R.drawable.girl);
            }
            // An empty status counts as 0 and -1 hides the status row; for example "2" shows the
            // sick-leave label. Values outside -1 to 3 leave the text as inflated, and a
            // non-numeric one throws to the caller's catch.
            int status = Integer.parseInt(TextUtils.isEmpty(beans.status) ? "0" : beans.status);
            switch (status) {
                case -1:
                    mStatusLl.setVisibility(View.GONE);
                    break;
                case 0:
                    mStatus.setText("入园");
                    break;
                case 1:
                    mStatus.setText("离园");
                    break;
                case 2:
                    mStatus.setText("病假");
                    break;
                case 3:
                    mStatus.setText("事假");
                    break;
            }
            mClassNo.setText(beans.mClass);
            mSlogan.setText(beans.classSign);
            mBirthday.setText(beans.birth);
            mAttention.setText(beans.attention);
            List<BabyDetailBean.PicBean> list = beans.list;
            int size = list.size();
            pics.clear();
            String pic;
            ImageView view;
            // At most four pictures, one per slot in mPics. Slots past the list size keep their
            // layout visibility.
            for (int i = 0; i < size && size > 0 && i < mPics.size(); i++) {
                view = mPics.get(i);
                view.setVisibility(View.VISIBLE);
                pic = list.get(i).pic;
                pics.add(pic);
                LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
                loadNetWorkPic.loadImg(view, pic, getContext());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "1");
                        // The slot's index in mPics equals its URL's index in pics, because both
                        // are filled by the same loop in the same order.
                        intent.putExtra("number", mPics.indexOf(v));
                        bundle.putSerializable("paths", pics);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                    }
                });
            }

            // Backgrounds follow each row's place: a single parent gets the round style without a
            // divider; otherwise the first row gets the top style, the last the bottom style
            // without a divider, and any others the plain rectangle. Three parents give top, rect,
            // bottom.
            int len = beans.parentList.size();
            for (int i = 0; i < len && len > 0; i++) {
                View parent = View.inflate(mContext, R.layout.parents_touch_item, null);
                if (len == 1) {
                    parent.setBackgroundResource(R.drawable.list_round_selector);
                    parent.findViewById(R.id.divider).setVisibility(View.GONE);
                } else if (i == 0) {
                    parent.setBackgroundResource(R.drawable.list_top_selector);
                } else if (i == len - 1) {
                    parent.setBackgroundResource(R.drawable.list_bottom_selector);
                    parent.findViewById(R.id.divider).setVisibility(View.GONE);
                } else {
                    parent.setBackgroundResource(R.drawable.list_rect_selector);
                }

                ImageView photo = (ImageView) parent.findViewById(R.id.parent_photo);
                TextView name = (TextView) parent.findViewById(R.id.parent_name);
                TextView telNo = (TextView) parent.findViewById(R.id.parent_tel_no);

                LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
                loadNetWorkPic.loadImg(photo, beans.parentList.get(i).pic, getContext());
                name.setText(beans.parentList.get(i).name);
                telNo.setText(beans.parentList.get(i).mobile);
                // The mobile stored as the row's tag is the number the click handler dials, so the
                // listener needs no loop index.
                parent.setTag(beans.parentList.get(i).mobile);
                parent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String number = (String) v.getTag();
                        DialogUtil.call(number, getActivity());
                    }
                });
                mParentList.addView(parent);
            }

        }
    }

    @Override
    protected void onLoadFailure(HttpException error, String msg) {
        super.onLoadFailure(error, msg);
        // Looks up this child's cached response; with none the error view shows, otherwise
        // dealJson renders it, and a parse failure also shows the error view.
        String json = SharedPreferenceUtils.getString(TAG + mBabyBean.userType + "_" + mBabyBean.userId);
        if (TextUtils.isEmpty(json)) {
            showLoadErrorView();
        } else {
            try {
                dealJson(json);
            } catch (Exception e) {
                showLoadErrorView();
            }
        }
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
                getActivity().finish();
                break;
            // The header photo opens the viewer on the single URL from the intent bean, while slot
            // pictures pass the whole list with a start index.
            case R.id.photo:
                Intent intent = new Intent(mContext, PhotoActivity.class);
                intent.putExtra("url", mBabyBean.pic);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                break;
            // The "more" control and its surrounding layout both open PhotoViewFragment.
            case R.id.more:
            case R.id.more_ll:
                ContainerActivity.startFragment(getActivity(), PhotoViewFragment.class, null);
                break;

            default:
                break;
        }

    }
}
