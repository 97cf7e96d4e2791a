/*
 * One page of comments with totals for comments, praise and shares; hasNext is an int flag and
 * list stays null until set.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class CommentListBean {
	public int count;
	public int hasNext;
	public int commentNum;
	public int praiseNum;
	public int shareNum;

	public ArrayList<CommentBean> list;

	public class CommentBean {
		public String id;
		public String commentPic;
		public String commentUser;
		public String createTime;
		public String message;
	}

}
