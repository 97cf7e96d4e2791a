// Stand-in for Baidu Frontia's FrontiaApplication (the push SDK is not on Maven Central): the Application base class
// of the app. Plain stand-in written for this app's calls: the stand-in push service needs no set-up.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	/** Set-up of the Baidu services: this stand-in has nothing to set up. */
	public static void initFrontiaApplication(Context context) {
	}
}
