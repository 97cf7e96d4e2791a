/*
 * Counted list of movies, each with a name, URL and creation time; the list starts empty and count
 * is a string.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class BabyOnlineMovieBean {
	public String count;
	public ArrayList<BabyOnlineMovieSubBean> list = new ArrayList<BabyOnlineMovieBean.BabyOnlineMovieSubBean>();

	public class BabyOnlineMovieSubBean {
		public String id;
		public String movieName;
		public String movieUrl;
		public String createTime;
	}
}
