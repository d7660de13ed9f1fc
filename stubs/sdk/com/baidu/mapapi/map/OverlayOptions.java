// Stand-in for the Baidu map SDK's OverlayOptions (not served): builds the overlay addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
