/*
 * Carries a list of people, each with an editable integer status, together with the int pmOram.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class AttendanceUpdateBean {

	public int pmOram;
	public ArrayList<AttendanceUpdateSubBean> list = new ArrayList<AttendanceUpdateBean.AttendanceUpdateSubBean>();

	/**
	 * Static nested, so entries can be built without an outer instance; flag and hasChanged start
	 * false, and status is set by the constructor.
	 */
	public static class AttendanceUpdateSubBean {
		public AttendanceUpdateSubBean(String id, String name, String pic, int status) {
			this.id = id;
			this.name = name;
			this.pic = pic;
			this.status = status;
		}

		public String id;
		public String pic;
		public String name;
		public boolean flag;
		public boolean hasChanged;
		public int status=0;

	}
}
