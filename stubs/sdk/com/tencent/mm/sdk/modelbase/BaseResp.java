// Stand-in for the WeChat SDK's BaseResp (served only under another package): the answer's error code (0 ok, -1 failed, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
