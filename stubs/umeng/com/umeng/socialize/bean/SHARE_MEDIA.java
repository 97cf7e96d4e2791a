// Stand-in for Umeng social share's SHARE_MEDIA: the share platforms the app names.
// Plain stand-in written for this app's calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TENCENT, QZONE, WEIXIN, WEIXIN_CIRCLE
}
