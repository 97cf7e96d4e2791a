/*
 * Serializable contact book split into leader, teacher and child lists, each entry with id, name,
 * picture, mobile and a selectable status.
 */
package com.evtenix.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactsBean implements Serializable {

	private static final long serialVersionUID = -1059456171993619166L;

	/**
	 * Inner, not static, so each entry holds a reference to its ContactsBean, which is also
	 * Serializable and is written out with it.
	 */
	public class ContactSubBean implements Serializable {
		private static final long serialVersionUID = 5377837052882529487L;
		public String userId;
		public String name;
		public String pic;
		public String mobile;
		public String userType;
		public String statusTime;
		public int status=-1;
		public boolean isSelected;
	}

	public List<ContactSubBean> leader = new ArrayList<ContactsBean.ContactSubBean>();
	public List<ContactSubBean> teacher = new ArrayList<ContactsBean.ContactSubBean>();
	public List<ContactSubBean> child = new ArrayList<ContactsBean.ContactSubBean>();

}
