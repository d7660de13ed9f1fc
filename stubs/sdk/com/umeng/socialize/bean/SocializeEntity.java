// Stand-in for the Umeng share SDK's SocializeEntity (not served): passed to the share listener only.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
