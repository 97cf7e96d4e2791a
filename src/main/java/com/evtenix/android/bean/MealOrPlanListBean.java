/*
 * Counted list of entries with begin and end times, school id and picture; list starts null.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class MealOrPlanListBean {
	public ArrayList<Meal> list;
	public int count;

	public class Meal {
		public String id;
		public String creatTime;
		public String beginTime;
		public String endTime;
		public String schoolId;
		public String pic;
	}
}
