/*
 * Shows one contact's detail page for the ContactSubBean passed in the activity's intent, and an
 * isLeader flag switches some fields to school data. dealBusinessLogic reads the intent and sets
 * the title and photo, then getDetail sends schoolId, classId, userType and userId through the
 * inherited getDataFromServer. onLoadSuccess caches each response under a key built from the
 * contact's type and id and renders it with dealJson. onLoadFailure renders that cached copy if
 * one exists. dealJson fills the text fields and up to four thumbnails, and a tap on a thumbnail
 * opens PhotoActivity on the pics list.
 */
package com.evtenix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.PhotoActivity;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.bean.TeacherDetailBean;
import com.evtenix.android.utils.DialogUtil;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ShowImagePage;
import com.evtenix.android.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDetailFragment  extends  BaseFragment implements View.OnClickListener {
	private static final String TAG = "TeacherDetailFragment";

  private ImageView mPhoto;
  private TextView mTeacherName;
  private ImageView mSex;
  private TextView mTelNo;
  private TextView mClassNo;
  private TextView mTitle;
  private TextView mSlogan;
  private TextView mSloganLable;
  private TextView mCompanyLable;
  private TextView mBirthday;
  private TextView mProfile;
	private TitleBar mTitleBar;
  private ContactsBean.ContactSubBean mTeacherBean;

  /**
   * The four thumbnail views in pic_1 to pic_4 order; a tapped view's index here is the starting
   * picture number.
   */
  private List<ImageView> mPics = new ArrayList<ImageView>();

  /**
   * URLs of the shown thumbnails, in the same order as mPics; dealJson clears and refills it on
   * each call.
   */
  private ArrayList<String> pics = new ArrayList<String>();

  private boolean mIsLeader;
	
	@Override
	protected int setLayoutId() {
		return R.layout.teacher_detail_fragment;
	}
	
	@Override
	protected void findViews() {
		 mTitleBar = (TitleBar)mHolder.findViewById(R.id.title_bar);
    mHolder.findViewById(R.id.more).setOnClickListener(this);
    mHolder.findViewById(R.id.more_ll).setOnClickListener(this);

    mPhoto = (ImageView) mHolder.findViewById(R.id.photo);
    mTeacherName = (TextView) mHolder.findViewById(R.id.teacherName);
    mSex = (ImageView) mHolder.findViewById(R.id.sex);
    mTelNo = (TextView) mHolder.findViewById(R.id.tel_no);
    mClassNo = (TextView) mHolder.findViewById(R.id.class_no);
    mTitle = (TextView) mHolder.findViewById(R.id.title);
    mSlogan = (TextView) mHolder.findViewById(R.id.slogan);
    mSloganLable = (TextView) mHolder.findViewById(R.id.signLogo);
    mCompanyLable = (TextView) mHolder.findViewById(R.id.company);
    mBirthday = (TextView) mHolder.findViewById(R.id.birthday);
    mProfile = (TextView) mHolder.findViewById(R.id.profile);
    mPics.add((ImageView) mHolder.findViewById(R.id.pic_1));
    mPics.add((ImageView) mHolder.findViewById(R.id.pic_2));
    mPics.add((ImageView) mHolder.findViewById(R.id.pic_3));
    mPics.add((ImageView) mHolder.findViewById(R.id.pic_4));
	}
	
	@Override
	protected void setOnClickListener() {
		mTitleBar.mLeftLayout.setOnClickListener(this);
    mPhoto.setOnClickListener(this);
	}
	
	@Override
	protected void dealBusinessLogic() {
		// getDetail and the cache key both read mTeacherBean, so it must be set first; a missing
		// "bean" extra makes the title call below throw.
		mTeacherBean = (ContactsBean.ContactSubBean) getActivity().getIntent().getSerializableExtra("bean");
    // When the flag is absent it reads as false, and the class fields are shown.
    mIsLeader = getActivity().getIntent().getBooleanExtra("isLeader", false);
		mTitleBar.setViewText(false, null, mTeacherBean.name, null);
    LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
    loadNetWorkPic.loadImg(mPhoto,mTeacherBean.pic,getContext());
    getDetail();

	}
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.left_view_parent:
        getActivity().finish();
        break;
      case R.id.photo:
        ShowImagePage.viewPhoto(getActivity(), mTeacherBean.pic);
        break;
      case R.id.more_ll:
      case R.id.more:
        ContainerActivity.startFragment(getActivity(),PhotoViewFragment.class,null);
        break;
      default:
        break;
    }
  }

  private void getDetail() {
    showLoadingView();
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("schoolId",SharedPreferenceUtils.getString("schoolId", "1"));
    // The fallback is a lookup of the same key, so the result is the stored classId or "2".
    params.addQueryStringParameter("classId",SharedPreferenceUtils.getString(("classId"),SharedPreferenceUtils.getString(("classId"), "2")));

    params.addQueryStringParameter("userType",mTeacherBean.userType);
    params.addQueryStringParameter("userId",mTeacherBean.userId);
    getDataFromServer(getContext(), Constants.BOOK_PERSON_DETAIL, params);
  }

  @Override
  protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
    super.onLoadSuccess(responseInfo);
    String result = responseInfo.result;
    LogUtils.d(result);
    // The key holds the contact's type and id, so onLoadFailure replays only this contact's last
    // response.
    SharedPreferenceUtils.setString(TAG + mTeacherBean.userType + "_" + mTeacherBean.userId, result);

    try {
      dealJson(result);
    } catch (Exception e) {
      // Any exception while rendering, including a malformed body, closes the screen instead of
      // showing the error view.
      getActivity().finish();
    }
  }

  private void dealJson(String result) {
    showNormalView();
    Gson gson = new Gson();

    // Gson fills the bean, then the "class" key is read separately into mClass; if that key is
    // missing the JSONException is only printed and mClass keeps whatever Gson set.
    final TeacherDetailBean beans = gson.fromJson(result,TeacherDetailBean.class);


    try {
      JSONObject json = new JSONObject(result);
      beans.mClass = json.getString("class");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    mTeacherName.setText(mTeacherBean.name);

    // The literal text "null" leaves the label without a number, but a tap still passes
    // beans.mobile to DialogUtil.call.
    if ("null".equals(beans.mobile)){
      mTelNo.setText("常用电话：");
    }else {
      mTelNo.setText("常用电话："+beans.mobile);
    }
    mTelNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogUtil.call(beans.mobile, getActivity());
      }
    });

    // Any sex value other than exactly "男", including null, gets the girl icon.
    if ("男".equals(beans.sex)){
      mSex.setImageResource(R.drawable.boy);
    }else {
      mSex.setImageResource(R.drawable.girl);
    }
    mClassNo.setText(beans.mClass);
    mTitle.setText(beans.work);
    mSlogan.setText(beans.classSign);

    // Leaders overwrite the class slogan and class number set just above with schoolSign and
    // school.
    if (mIsLeader){
      mSloganLable.setText("园所理念 ：");
      mCompanyLable.setText("所属单位 ：");
      mSlogan.setText(beans.schoolSign);
      mClassNo.setText(beans.school);
    }

    mBirthday.setText(beans.birth);
    mProfile.setText(beans.introduce);

    List<TeacherDetailBean.PicBean> list = beans.list;
    // Only four image views exist, so at most four pictures are shown. A null list throws here,
    // and the catch in onLoadSuccess then closes the screen.
    int size = list.size();
    pics.clear();
    // Example: six pictures fill all four views and the last two are dropped; two pictures fill
    // pic_1 and pic_2, and this loop does not change the visibility of the other views.
    for (int i = 0; i < size&&size>0&&i<mPics.size(); i++) {
      ImageView view = mPics.get(i);
      view.setVisibility(View.VISIBLE);
      String pic = list.get(i).pic;
      pics.add(pic);
      LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
      loadNetWorkPic.loadImg(view, pic, getContext());
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(mContext, PhotoActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("tag", "1");
          // indexOf finds the tapped view's slot, e.g. pic_3 gives 2, which is used as the
          // starting index into paths.
          intent.putExtra("number", mPics.indexOf(v));

          // pics is read when the view is tapped, so it holds the pictures of the latest render.
          bundle.putSerializable("paths", pics);
          intent.putExtras(bundle);
          getActivity().startActivity(intent);
          getActivity().overridePendingTransition(R.anim.zoom_enter, 0);


        }
      });

    }

  }

  @Override
  protected void onLoadFailure(HttpException error, String msg) {
    super.onLoadFailure(error, msg);
    String json = SharedPreferenceUtils.getString(TAG + mTeacherBean.userType + "_" + mTeacherBean.userId);
    // With no cached response for this contact the error view shows; otherwise the cached copy is
    // rendered, and a rendering failure here shows the error view instead of closing the screen.
    if (TextUtils.isEmpty(json)){
      showLoadErrorView();
    }else {
      try {
        dealJson(json);
      } catch (Exception e) {
        showLoadErrorView();
      }
    }

  }
}
