// Stand-in for the Umeng share and sign-in service (not served): openShare reports success (200) to the listeners; doOauthVerify reports a completed sign-in with a uid; nothing is posted anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (SnsPostListener l : new ArrayList<SnsPostListener>(config.listeners)) {
					l.onStart();
					// Always WEIXIN and 200 here; the real service reports the platform and result
					// of the share that actually happened.
					l.onComplete(SHARE_MEDIA.WEIXIN, 200, new SocializeEntity());
				}
			}
		});
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle value = new Bundle();
				// A time-based uid, not the platform account's uid.
				value.putString("uid", Long.toString(System.currentTimeMillis()));
				listener.onStart(platform);
				listener.onComplete(value, platform);
			}
		});
	}
}
