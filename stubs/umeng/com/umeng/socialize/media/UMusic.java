// Stand-in for Umeng social share's UMusic: a sound clip to share, by URL. Plain stand-in written for this app's
// calls.
package com.umeng.socialize.media;

public class UMusic {

	private final String url;

	public UMusic(String url) {
		this.url = url;
	}
}
