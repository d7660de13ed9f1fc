// Stand-in for the WeChat SDK's BaseReq (served only under another package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
