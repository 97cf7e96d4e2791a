/*
 * Shows the settings screen: the account name, the user's and the child's avatars, the bound phone
 * number, and rows that lead to password change, picture quality, about and logout. It plugs into
 * BaseFragment through its hooks. setLayoutId supplies the layout, findViews binds views and fills
 * their text from SharedPreferenceUtils, and dealBusinessLogic asks the server for the phone
 * number, which onLoadSuccess writes into its view. onStart reloads both avatars from stored URLs,
 * and onClick sends each tapped row to an activity, another fragment or the logout steps.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evtenix.android.R;
import com.evtenix.android.activity.CJPhotoActivity;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.utils.AppManager;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.view.TitleBar;

public class SettingPageFragment extends BaseFragment implements View.OnClickListener {
	private TextView mAccount;
	private TextView mBindTelNo;
	/**
	 * name1 and pic1 belong to the user's own avatar row, and name2 and pic2 to the child's row;
	 * the second row is hidden for teacher accounts.
	 */
	private TextView name1,name2;
	private LinearLayout pic1_LinearLayout,pic2_LinearLayout;
	private ImageView pic1,pic2;
	@Override
	protected int setLayoutId() {
		return R.layout.setting_page_fragment;
	}

	@Override
	protected void findViews() {
		TitleBar titleBar = (TitleBar) mHolder.findViewById(R.id.title_bar);
		titleBar.mLeftLayout.setOnClickListener(this);
		titleBar.mLeftView.setImageResource(R.drawable.ic_menu);
		// The right side of the title bar is hidden but keeps its space, since INVISIBLE, unlike
		// GONE, still takes room in the layout.
		titleBar.mRightLayout.setVisibility(View.INVISIBLE);
		titleBar.mCenterView.setText(R.string.setting_main);
		mHolder.findViewById(R.id.about_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.setting_pic_qulity_rl).setOnClickListener(this);
		mHolder.findViewById(R.id.reset_psd_rl).setOnClickListener(this);
		mAccount = (TextView) mHolder.findViewById(R.id.account);
		mBindTelNo = (TextView) mHolder.findViewById(R.id.bind_tel);
		name1= (TextView) mHolder.findViewById(R.id.name1);
		name2= (TextView) mHolder.findViewById(R.id.name2);
		mHolder.findViewById(R.id.exit).setOnClickListener(this);
		
		mAccount.setText(SharedPreferenceUtils.getString("userName"));
		
		//头象
		pic1_LinearLayout=(LinearLayout) mHolder.findViewById(R.id.pic1_LinearLayout);
		pic2_LinearLayout=(LinearLayout) mHolder.findViewById(R.id.pic2_LinearLayout);
		pic1=(ImageView) mHolder.findViewById(R.id.pic1);
		pic2=(ImageView) mHolder.findViewById(R.id.pic2);
		// The whole avatar rows take the taps, not only the images, and onClick tells them apart
		// by row id.
		pic1_LinearLayout.setOnClickListener(this);
		pic2_LinearLayout.setOnClickListener(this);
		//宝贝头象
		if("教师".equals(SharedPreferenceUtils.getString("roles"))){
			pic2_LinearLayout.setVisibility(View.GONE);
		}
		
		name1.setText("头像("+SharedPreferenceUtils.getString("name")+")");
		name2.setText("宝贝("+SharedPreferenceUtils.getString("childName")+")");
	}
	
	/**
	 * The lifecycle overrides below only log each callback at error level and then defer to the
	 * superclass.
	 */
	@Override
    public void onAttach(Activity activity) {
        Log.e("onAttach", "onAttach");
        super.onAttach(activity);
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("onCreate", "onCreate");
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        Log.e("onDetach", "onDetach");
        super.onDetach();
    }
 
    @Override
    public void onPause() {
        Log.e("onPause", "onPause");
        super.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStart() {
        Log.e("onStart", "onStart");
        super.onStart();
        
		// Avatars load here rather than in findViews, so they are refreshed each time the fragment
		// starts again, for example after returning from CJPhotoActivity. An empty stored URL
		// shows the default head image.
		String headPic=SharedPreferenceUtils.getString("pic_head1");
        if("".equals(headPic)){
        	pic1.setBackgroundResource(R.drawable.head_default);
        }else{
			try {
				LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
    			loadNetWorkPic.loadImgOnline(pic1, headPic,getContext());
			} catch (Exception e1) {
				pic1.setBackgroundResource(R.drawable.head_default);
				e1.printStackTrace();
			}
		}
        
        String childHeadPic=SharedPreferenceUtils.getString("pic_head2");
        if("".equals(childHeadPic)){
        	pic2.setBackgroundResource(R.drawable.head_default);
        }else{
			try {
				LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
    			loadNetWorkPic.loadImgOnline(pic2, childHeadPic,getContext());
			} catch (Exception e1) {
				pic2.setBackgroundResource(R.drawable.head_default);
				e1.printStackTrace();
			}
		}
	}
    @Override
    public void onStop() {
        Log.e("onStop", "onStop");
        super.onStop();
    }
    
    @Override
	public void onResume() {
    	super.onResume();
        Log.e("onResume", "onResume");
    }

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void dealBusinessLogic() {
		// The only business step is fetching the bound phone number; the reply arrives in
		// onLoadSuccess.
		getUserMobile();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view_parent:
			((MainActivity) getActivity()).showMenu();
			break;
		case R.id.pic1_LinearLayout:
			// The tag extra tells CJPhotoActivity which row was tapped: 1 for the user's avatar, 2
			// for the child's.
			Intent intent_CJ1=new Intent(mContext, CJPhotoActivity.class);
			Bundle b1=new Bundle();
			b1.putInt("tag", 1);
			intent_CJ1.putExtras(b1);
			startActivity(intent_CJ1);
			break;
		case R.id.pic2_LinearLayout:
			Intent intent_CJ2=new Intent(mContext, CJPhotoActivity.class);
			Bundle b2=new Bundle();
			b2.putInt("tag", 2);
			intent_CJ2.putExtras(b2);
			startActivity(intent_CJ2);
			break;
		case R.id.reset_psd_rl:
			ContainerActivity.startFragment(getActivity(), SettingUpdatePasswordFragment.class, null);
			break;
		case R.id.setting_pic_qulity_rl:
			ContainerActivity.startFragment(getActivity(), SettingPicSetFragment.class, null);
			break;
		case R.id.about_rl:
			ContainerActivity.startFragment(getActivity(), SettingAboutFragment.class, null);
			break;
		case R.id.exit:
			//清空
			SharedPreferenceUtils.setString("name", "");
			SharedPreferenceUtils.setString("childId", "");
			SharedPreferenceUtils.setString("schoolId", "");
			SharedPreferenceUtils.setString("pRight", "");
			SharedPreferenceUtils.setString("userType", "");
			SharedPreferenceUtils.setString("userId", "");
			SharedPreferenceUtils.setString("classId", "");
			SharedPreferenceUtils.setString("pic", "");
			SharedPreferenceUtils.setBoolean("autoLogin", false);
			
			// Push work is stopped and the device is unbound from the push service, so this
			// account no longer gets push messages after logout.
			PushManager.stopWork(getActivity());
			PushManager.unbind(mContext);
			
			
			// AppExit runs first with the current activity, and then the login screen is opened
			// through ContainerActivity from that same activity reference.
			AppManager.getAppManager().AppExit(getActivity());
			ContainerActivity.startFragment(getActivity(), LoginFragment.class, null);
			break;
		default:
			break;
		}
	}
	
	private void getUserMobile() {
		RequestParams params = new RequestParams();
		// userId and userType go as query parameters; when a key is missing, SharedPreferenceUtils
		// returns the fixed fallback given here instead.
		params.addQueryStringParameter("userId", SharedPreferenceUtils.getString("userId", "4444"));
		params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType", "2"));
		getDataFromServer(getContext(), Constants.USER_MOBILE, params);
	}
	 @Override
    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {
    	super.onLoadSuccess(responseInfo);
    	// The raw response body is shown as the phone number without any parsing, so whatever text
    	// the server returns appears as it is.
    	mBindTelNo.setText(responseInfo.result);
    }
    
    @Override
    protected void onLoadFailure(HttpException error, String msg) {
    	// Failure handling is left entirely to BaseFragment, and the phone field keeps whatever
    	// text the layout gave it.
    	super.onLoadFailure(error, msg);
    }
}
