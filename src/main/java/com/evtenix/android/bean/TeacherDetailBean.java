/*
 * Teacher profile with personal, school and class fields, work and introduce texts, a mobile
 * number, and a picture list that starts empty.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;
import java.util.List;

public class TeacherDetailBean {
	public String teacherName;
	public String sex;
	public String birth;
	public String classSign;
	public String school;
	public String work;
	public String introduce;
	public String mobile;
	public String schoolSign;
	public String mClass;
	public List<PicBean> list = new ArrayList<TeacherDetailBean.PicBean>();
	
	public class PicBean{
		public String id;
		public String pic;
	}
	
}
