// Stand-in for the Umeng share SDK's WXCallbackActivity (not served): the WeChat callback screen, a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
