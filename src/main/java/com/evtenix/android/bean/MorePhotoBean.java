/*
 * Counted list of photos by id and picture; the list starts empty, not null.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;
import java.util.List;

public class MorePhotoBean {
	public int count;

	public List<PhotoBean> list = new ArrayList<PhotoBean>();

	public class PhotoBean {
		public String id;
		public String pic;
	}
}
