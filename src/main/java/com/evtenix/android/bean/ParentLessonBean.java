/*
 * Counted list of lessons, each with a title, picture and page URL in htmlUrl; count is a string.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class ParentLessonBean {
	public String count;
	public ArrayList<ParentLessonSubBean> list = new ArrayList<ParentLessonBean.ParentLessonSubBean>();

	public class ParentLessonSubBean {
		public String id;
		public String title;
		public String pic;
		public String htmlUrl;
	}
}
