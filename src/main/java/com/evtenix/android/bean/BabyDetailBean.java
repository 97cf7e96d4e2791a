/*
 * Detail record for one child: personal fields, class fields, and lists of pictures and parents
 * that both start empty rather than null.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;
import java.util.List;

public class BabyDetailBean {
	public String childName;
	public String sex;
	public String birth;
	public String classSign;
	public String attention;
	public String status;
	public String mobile;
	public String mClass;

	public List<PicBean> list = new ArrayList<BabyDetailBean.PicBean>();
	public List<ParentBean> parentList = new ArrayList<BabyDetailBean.ParentBean>();

	public class PicBean {
		public String id;
		public String pic;
	}

	public class ParentBean {
		public String parentId;
		public String name;
		public String mobile;
		public String pic;
	}
}
