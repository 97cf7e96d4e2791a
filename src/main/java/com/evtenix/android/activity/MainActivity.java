/*
 * Main screen holding a left sliding menu and a centre frame that switches between a growth-mark
 * page and a home-sterile page. Startup registers with Baidu push, builds the menu and puts the
 * growth-mark fragment in the centre. The "index" extra, at launch or in a later intent, picks the
 * page shown (1 growth mark, 2 home sterile). The pages are found by the tags "GrowthMark" and
 * "HomeSterile" and swapped by hide and show, so each keeps its state once created. The "ifopen"
 * preference reads "open" after create and "close" after a double-back exit.
 */
package com.evtenix.android.activity;

import com.evtenix.android.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.evtenix.android.R;
import com.evtenix.android.fragment.GrowthMarkFragment;
import com.evtenix.android.fragment.HomeSterileFragment;
import com.evtenix.android.fragment.LeftFragment;
import com.evtenix.android.fragment.RightFragment;
import com.evtenix.android.push.Utils;
import com.evtenix.android.utils.AppManager;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.NotifacationUtils;
import com.evtenix.android.utils.SharedPreferenceUtils;

public class MainActivity extends SlidingFragmentActivity  {
	private SlidingMenu mSlidingMenu;
	private FragmentManager fm;


	private LeftFragment leftFragment;
	private GrowthMarkFragment growthFragment;
	private RightFragment rightFragment;
	/**
	 * 1 or 2 from the "index" extra, 1 when absent.
	 */
	private int curIndex;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	private ApplicationProxy app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with AppManager lets the double-back exit finish all tracked activities
		// together.
		AppManager.getAppManager().addActivity(this);
		// 百度推送开启服务
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(MainActivity.this, "api_key"));

		app = (ApplicationProxy) getApplication();

		init(savedInstanceState);
		SharedPreferenceUtils.setString("ifopen","open");
	}

	// 初始化侧栏和内容页
	private void init(Bundle savedInstanceState) {

		setBehindContentView(R.layout.left_frame);
		setContentView(R.layout.center_frame);
		curIndex = getIntent().getIntExtra("index", 1);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// TOUCHMODE_NONE stops swipes on the content from opening the menu, so it opens only
		// through showLeft.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSlidingMenu.setMode(SlidingMenu.LEFT);

		fm = getSupportFragmentManager();

		LogUtils.d("saveInstance ==null");

		FragmentTransaction t = fm.beginTransaction();
		leftFragment = new LeftFragment();
		t.replace(R.id.center_frame, new GrowthMarkFragment(), "GrowthMark");
		t.replace(R.id.left_frame, leftFragment, "Menu");

		t.commit();

		// commit only schedules the transaction; executePendingTransactions makes the GrowthMark
		// fragment findable by tag so showHomeSterileFragment can hide it instead of leaving both
		// pages stacked in the frame.
		if (curIndex == 2) {
			fm.executePendingTransactions();
			showHomeSterileFragment();
		}

	}

	public void showLeft() {
		mSlidingMenu.showMenu();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra reads as 1 and returns to growth mark; values other than 1 and 2 leave
		// the current page showing.
		curIndex = intent.getIntExtra("index", 1);
		if (curIndex == 2) {
			showHomeSterileFragment();
		} else if (curIndex == 1) {
			showGrowthMarkFragment();
		}
		super.onNewIntent(intent);
	}

	/**
	 * Hides the other page and shows this one, creating it only on first use so its view state
	 * survives switches; commitAllowingStateLoss lets this run from onNewIntent or after state is
	 * saved without an IllegalStateException, at the cost that the change may be lost if the
	 * activity is later restored.
	 */
	public void showGrowthMarkFragment() {
		Fragment sterileFragment = fm.findFragmentByTag("HomeSterile");
		Fragment markFragment = fm.findFragmentByTag("GrowthMark");
		FragmentTransaction t = fm.beginTransaction();
		if (sterileFragment != null) {
			t.hide(sterileFragment);
		}
		if (markFragment == null) {
			t.add(R.id.center_frame, new GrowthMarkFragment(), "GrowthMark");
		} else {
			t.show(markFragment);
		}

		t.commitAllowingStateLoss();

	}

	/**
	 * Same steps as showGrowthMarkFragment with the two pages' roles swapped.
	 */
	public void showHomeSterileFragment() {
		Fragment sterileFragment = fm.findFragmentByTag("HomeSterile");
		Fragment markFragment = fm.findFragmentByTag("GrowthMark");
		FragmentTransaction t = fm.beginTransaction();
		if (markFragment != null) {
			t.hide(markFragment);
		}
		if (sterileFragment == null) {
			t.add(R.id.center_frame, new HomeSterileFragment(), "HomeSterile");
		} else {
			t.show(sterileFragment);
		}

		t.commitAllowingStateLoss();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When Umeng has an SSO handler for this request code, it receives the login result first.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Both fragments receive every result whichever one started the request, so each has to
		// ignore request codes it did not issue.
		Fragment sterilefragment = fm.findFragmentByTag("HomeSterile");
		if (sterilefragment != null) {
			sterilefragment.onActivityResult(requestCode, resultCode, data);
		}

		Fragment markfragment = fm.findFragmentByTag("GrowthMark");
		if (markfragment != null) {
			markfragment.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 收起侧栏，显示中间内容（pageNum 未使用）
	 */
	public void showCenter(int pageNum) {

		mSlidingMenu.showContent();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at time t shows the toast and stores t; a press at t + 1500 exits,
			// while one at t + 2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次 退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				SharedPreferenceUtils.setString("ifopen","close");
				AppManager.getAppManager().finishAllActivity();
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks the server whether new messages exist using the stored user, child and type; a failure
	 * does nothing.
	 */
	private void checkNewMessage() {
		HttpUtils http = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userType",SharedPreferenceUtils.getString("userType"));
		requestParams.addQueryStringParameter("childId",SharedPreferenceUtils.getString("childId"));
		requestParams.addQueryStringParameter("userId",SharedPreferenceUtils.getString("userId"));
		
		LogUtils.d(Constants.CHECK_NEW_MESSAGE + "&"+requestParams.getQueryStringParams().toString());
		
		http.send(HttpRequest.HttpMethod.GET, Constants.CHECK_NEW_MESSAGE, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);

						String result = responseInfo.result;
						
						// Only a body of exactly "1" counts; it always triggers the
						// update_message_num broadcast, while the notification also needs the app
						// in the foreground and the application's isCanCheckNewMessage flag set.
						if (result.equals("1")) {// 有新信息
							Intent intent = new Intent();  
					        intent.setAction("update_message_num");  
					        sendBroadcast(intent);  
					        
							if(CommonUtil.isRunningForeground(MainActivity.this)&&app.isCanCheckNewMessage){
								NotifacationUtils.showNotif(MainActivity.this, "您有新消息了");
							}
						}

					}
				});
	} 


	
}
