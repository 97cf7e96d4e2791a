/*
 * Page of GrowthMarkBean entries with a total count and an int hasNext flag.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class GrowthMarkListBean {
	public int count;
	public int hasNext;

	public ArrayList<GrowthMarkBean> list;
}
