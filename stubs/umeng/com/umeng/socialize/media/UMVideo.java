// Stand-in for Umeng social share's UMVideo: a video to share, by URL, with a thumbnail.
// Plain stand-in written for this app's calls.
package com.umeng.socialize.media;

public class UMVideo {

	private final String url;
	private UMImage thumb;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
