// Stand-in for the Umeng share SDK's SmsHandler (not served).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
