// Stand-in for the Umeng share SDK's BaseShareContent (not served): one platform's share text, title, link and image; nothing is posted.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(UMediaObject media) {
	}
}
