// Stand-in for Umeng social share's WeChat platform handler, as SocializeConfig.supportWXPlatform and
// supportWXCirclePlatform return it: holds the share titles. Plain stand-in written for this app's calls.
package com.umeng.socialize.controller;

public class UMWXHandler {

	private String wxTitle;
	private String circleTitle;

	public UMWXHandler(String appId, String contentUrl) {
	}

	public void setWXTitle(String wxTitle) {
		this.wxTitle = wxTitle;
	}

	public void setCircleTitle(String circleTitle) {
		this.circleTitle = circleTitle;
	}
}
