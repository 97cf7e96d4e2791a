/*
 * Serializable record for one posted entry: publisher, message, a picture with width and height,
 * video or movie fields, and praise and comment counts.
 */
package com.evtenix.android.bean;

import java.io.Serializable;

public class GrowthMarkBean implements Serializable {

	private static final long serialVersionUID = 4162162844785326187L;
	public String id;
	public String publisherId;
	public String publisherName;
	public String publisherPic;
	public String createTime;
	public String message;
	public String flowType;
	public String classId;
	public String pic;
	public int praise;
	/**
	 * Height and width are strings, not numbers.
	 */
	public String height;
	public int praiseType;
	public int commentType;
	public String width;
	public int commentNum;
	public String video;
	public String moviePic;
	public String videoTime;
	public String movie;
}
