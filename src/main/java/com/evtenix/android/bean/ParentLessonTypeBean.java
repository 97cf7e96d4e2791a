/*
 * Counted list of entries by id, lessonTypeId and title, with a single top-level pic.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class ParentLessonTypeBean {
	public String count;
	public String pic;
	public ArrayList<ParentLessonTypeSubBean> list = new ArrayList<ParentLessonTypeBean.ParentLessonTypeSubBean>();

	public class ParentLessonTypeSubBean {
		public String id;
		public String lessonTypeId;
		public String title;
	}
}
