/*
 * Application subclass that keeps a static handle to itself and, at startup, builds two pages of
 * emoticon tokens plus one shared map from each token to its drawable resource id. onCreate runs
 * once per process before any activity starts, so the static lists and map are filled before
 * screens read them, and getApp returns null until then.
 */
package com.evtenix.android.activity;

import com.baidu.frontia.FrontiaApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationProxy extends FrontiaApplication {

	
	
	/**
	 * Read by MainActivity before it posts a new-message notification, which needs this flag true.
	 */
	public boolean isCanCheckNewMessage = true;
	
	//表情
	public static List<String> mEmoticons = new ArrayList<String>();
	//表情ID
	public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();
	
	
	public static List<String> mEmoticons_Zemoji_1 = new ArrayList<String>();
	public static List<String> mEmoticons_Zemoji_2 = new ArrayList<String>();
	
	private static ApplicationProxy application;

	private int mMyTabIndex;  //保存底部栏索引
	
	/**
	 * 获取Application对象
	 */
	public static ApplicationProxy getApp() {
		return application;
	}
	
	
	
	
	public void setMyTabIndex(int index){
		mMyTabIndex = index;
	}
	public int getMyTabIndex(){
		return mMyTabIndex;
	}
	
	

	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// 想要使用百度相关服务，需要添加此句。(重要)
		FrontiaApplication.initFrontiaApplication(this);
		
		
		// Page one: i from 1 to 20 adds "[zemojiN]" mapped to drawable zemoji_eN, then i = 21
		// appends the back-button token instead, giving 21 entries.
		for (int i = 1; i < 22;i++) {
			if(i!=21){
				String name = "[zemoji" + i+ "]";
			    // getIdentifier returns 0 when no drawable with that name exists, and that 0 is
			    // stored as the id.
			    int resdid = getResources().getIdentifier("zemoji_e"+i, "drawable",getPackageName()); 
			    mEmoticons_Zemoji_1.add(name);
			    mEmoticonsId.put(name, resdid);
			}else{
				String name = "[ic_topbar_back_normal]";
			    int resdid = getResources().getIdentifier("ic_topbar_back_normal", "drawable",getPackageName()); 
			    mEmoticons_Zemoji_1.add(name);
			    mEmoticonsId.put(name, resdid);
			}
		}
		
		// Page two repeats the pattern for 21 to 40, so zemoji21 lands here rather than on page
		// one; the back token is put into the map again under the same key with the same id.
		for (int i = 21; i < 42;i++) {
			if(i!=41){
				String name = "[zemoji" + i+ "]";
			    int resdid = getResources().getIdentifier("zemoji_e"+i, "drawable",getPackageName()); 
			    mEmoticons_Zemoji_2.add(name);
			    mEmoticonsId.put(name, resdid);
			}else{
				String name = "[ic_topbar_back_normal]";
			    int resdid = getResources().getIdentifier("ic_topbar_back_normal", "drawable",getPackageName()); 
			    mEmoticons_Zemoji_2.add(name);
			    mEmoticonsId.put(name, resdid);
			}
		}
		
	}


	
	
	
}
