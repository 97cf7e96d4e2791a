/*
 * Flat record of one message with id, avatar, name, text and time.
 */
package com.evtenix.android.bean;

public class MessageBoxBean {
	public String id;
	public String avatar;
	public String name;
	public String message;
	public String time;
}
