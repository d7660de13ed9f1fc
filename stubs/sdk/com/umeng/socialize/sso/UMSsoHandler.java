// Stand-in for the Umeng share SDK's UMSsoHandler (not served): a platform handler; adding it does nothing here.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
	public void addToSocialSDK() {
	}
}
