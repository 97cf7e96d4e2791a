/*
 * One message from a sender to a receiver with an optional picture or video; the defaults are
 * flowType 3, isSend true and an empty createTime.
 */
package com.evtenix.android.bean;

public class HomeLandMessageBean {
	public String message;
	public String toId;
	public String toPic;
	public String toName;
	public String fromId;
	public String fromPic;
	public String fromName;
	public int flowType = 3;
	public String messageType;
	public String picture;
	public String video;
	public String videoTime;
	public String id;
	public String createTime = "";
	public boolean isSend = true;
	public String classId;
	public int unRead;

}
