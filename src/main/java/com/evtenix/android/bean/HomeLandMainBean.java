/*
 * Child profile fields plus two HomeLandMessageBean lists, oldList and newList, which stay null
 * until assigned.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class HomeLandMainBean {
	public String classSign;
	public String pic;
	public String name;
	public String sex;
	public String birth;
	public String className;
	public int status;
	public String childId;

	public ArrayList<HomeLandMessageBean> oldList;
	public ArrayList<HomeLandMessageBean> newList;

}
