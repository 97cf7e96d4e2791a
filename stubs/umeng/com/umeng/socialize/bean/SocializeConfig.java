// Stand-in for Umeng social share's SocializeConfig: the share board's platforms and options as the app sets them;
// getSsoHandler gives no handler, as no sign-in happens here. Plain stand-in written for this app's calls.
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

public class SocializeConfig {

	private SHARE_MEDIA[] platforms;
	private SHARE_MEDIA[] platformOrder;
	private boolean shareMail = true;
	private boolean shareSms = true;

	/** The sign-in handler waiting for this request code's result: none, no sign-in was started. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public UMWXHandler supportWXPlatform(Activity activity, String appId, String contentUrl) {
		return new UMWXHandler(appId, contentUrl);
	}

	public UMWXHandler supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
		return new UMWXHandler(appId, contentUrl);
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public void setPlatformOrder(SHARE_MEDIA... platformOrder) {
		this.platformOrder = platformOrder;
	}

	public void setShareMail(boolean shareMail) {
		this.shareMail = shareMail;
	}

	public void setShareSms(boolean shareSms) {
		this.shareSms = shareSms;
	}
}
