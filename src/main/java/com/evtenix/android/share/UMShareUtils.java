/*
 * Builds and opens a Umeng share panel for one GrowthMarkBean. It gets the shared social service
 * and registers WeChat friend and WeChat Moments sharing with the same app id and link. It then
 * sets the share text from the bean's message, limits the panel to four platforms with mail and
 * SMS turned off, attaches media chosen by flowType, and opens the panel on the given activity.
 */
package com.evtenix.android.share;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.evtenix.android.R;
import com.evtenix.android.bean.GrowthMarkBean;

public class UMShareUtils {

	public static void openShareBoard(Activity activity, GrowthMarkBean bean) {
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		String appId = "WECHAT_APP_ID";
		String contentUrl = "http://www.app.example";
		// 设置微信好友分享内容
		mController.getConfig().supportWXPlatform(
				activity, appId, contentUrl).setWXTitle("幼信分享");

		// A message that is empty or is the literal string "null" becomes empty share text
		// instead.
		if (!TextUtils.isEmpty(bean.message) && !bean.message.equals("null")) {
			mController.setShareContent(bean.message);
		} else {
			mController.setShareContent("");
		}

		// 设置微信朋友圈分享内容
		mController.getConfig()
				.supportWXCirclePlatform(activity, appId, contentUrl)
				.setCircleTitle("幼信分享");

		SocializeConfig config = mController.getConfig();

		// setPlatforms chooses which platforms appear and setPlatformOrder sets their order; both
		// list the same four.
		config.setPlatforms(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		config.setPlatformOrder(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		config.setShareMail(false);
		config.setShareSms(false);

		if (!TextUtils.isEmpty(bean.message) && !bean.message.equals("null")) {
			mController.setShareContent(bean.message);
		} else {
			mController.setShareContent("");
		}

		// flowType must be non-null. "0" shares bean.pic as an image, "1" shares bean.movie as a
		// video with a fixed thumbnail, and "2" shares bean.video as music. "3" or any other value
		// adds no media.
		if (bean.flowType.equals("0")) {
			UMImage umImage = new UMImage(activity, bean.pic);
			mController.setShareImage(umImage);
		} else if (bean.flowType.equals("3")) {

		} else if (bean.flowType.equals("1")) {
			// 分享视频
			UMVideo video = new UMVideo(bean.movie);
			video.setThumb(new UMImage(activity, R.drawable.vediogd));
			mController.setShareMedia(video);
		} else if (bean.flowType.equals("2")) {
			UMusic music = new UMusic(bean.video);
			mController.setShareMedia(music);
		}

		// 是否只有已登录用户才能打开分享选择页
		mController.openShare(activity, false);
	}

}
