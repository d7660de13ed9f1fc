// Stand-in for the Umeng share SDK's QZoneShareContent (not served).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
