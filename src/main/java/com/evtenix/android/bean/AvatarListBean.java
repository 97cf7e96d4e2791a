/*
 * Counted list of users, each with name, picture, relation and user type; list stays null until
 * assigned.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class AvatarListBean {
	public int count;
	public ArrayList<UserInfo> list;

	public class UserInfo {
		public String id;
		public String name;
		public String pic;
		public String relation;
		public String createTime;
		public int userType;

	}

}
