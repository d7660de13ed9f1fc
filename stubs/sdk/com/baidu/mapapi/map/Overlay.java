// Stand-in for the Baidu map SDK's Overlay (not served): base of what addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
