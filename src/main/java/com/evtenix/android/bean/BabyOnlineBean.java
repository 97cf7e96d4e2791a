/*
 * Counted list of entries with an id, type name and creation time; count is kept as a string.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class BabyOnlineBean {
	public String count;
	public ArrayList<BabyOnlineSubBean> list = new ArrayList<BabyOnlineBean.BabyOnlineSubBean>();

	public class BabyOnlineSubBean {
		public String id;
		public String typeName;
		public String createTime;
	}
}
