// Stand-in for the Umeng share SDK's SmsShareContent (not served).
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
