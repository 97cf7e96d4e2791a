// Stand-in for Umeng social share's UMSocialService: holds what the app sets up for a share; openShare shares
// nothing (there is no share service here). Plain stand-in written for this app's calls.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareImage;
	private Object shareMedia;
	private SocializeListeners.SnsPostListener listener;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setShareMedia(UMVideo video) {
		shareMedia = video;
	}

	public void setShareMedia(UMusic music) {
		shareMedia = music;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		this.listener = listener;
	}

	/** No share board and no platforms here: nothing is shared, so the listener is not called. */
	public void openShare(Activity activity, boolean forceLogin) {
		Log.i("UMSocialService", "share not available: " + shareContent);
	}
}
