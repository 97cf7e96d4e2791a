// Stand-in for Umeng social share's UMSsoHandler: the sign-in (SSO) handler an activity result is passed to.
// This stand-in signs in nowhere, so SocializeConfig.getSsoHandler never gives one. Plain stand-in written for this
// app's calls.
package com.umeng.socialize.controller;

import android.content.Intent;

public interface UMSsoHandler {

	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
