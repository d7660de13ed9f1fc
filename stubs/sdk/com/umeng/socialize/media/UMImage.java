// Stand-in for the Umeng share SDK's UMImage (not served): an image from a resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, String url) {
	}
}
