// Stand-in for the Umeng share SDK's SocializeConfig (not served): keeps the share listeners.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	public final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public void cleanListeners() {
		listeners.clear();
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}
