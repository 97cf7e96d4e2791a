/*
 * Counted list of dated entries with begin and end times, school id and picture, the same fields
 * as MealOrPlanListBean.Meal.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class TeachPlanListBean {
	public int count;

	public ArrayList<TeachPlan> list;

	public class TeachPlan {
		public String id;
		public String creatTime;
		public String beginTime;
		public String endTime;
		public String schoolId;
		public String pic;
	}
}
