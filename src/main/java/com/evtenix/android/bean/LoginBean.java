/*
 * Login response fields: ids, names and pictures for the user, child and school, the classId, plus
 * roles, type and pRight, all strings.
 */
package com.evtenix.android.bean;

public class LoginBean {
	public String pRight;
	public String type;
	public String schoolName;
	public String childPic;
	public String name;
	public String childName;
	public String classId;
	public String userId;
	public String username;
	public String roles;
	public String schoolId;
	public String schoolPic;
	public String childId;
	public String pic;
}
