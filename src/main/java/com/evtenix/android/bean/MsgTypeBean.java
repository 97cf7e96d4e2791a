/*
 * List of message types by id; the nested type is static.
 */
package com.evtenix.android.bean;

import java.util.ArrayList;

public class MsgTypeBean {
	public ArrayList<MsgType> list;

	public static class MsgType {
		public String id;
		public String messageType;
	}
}
