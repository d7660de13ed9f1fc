// Stand-in for the Umeng share SDK's UMediaObject (not served): what can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
