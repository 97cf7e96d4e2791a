// Stand-in for xUtils 2.x BitmapLoadFrom: where a picture handed to BitmapLoadCallBack.onLoadCompleted came from
// (this stand-in keeps no cache: always its URI, a URL or a local file). Written for this app's calls.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
