// Stand-in for the Umeng share SDK's TencentWBSsoHandler (not served).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
