// Stand-in for the Baidu map SDK's MapPoi (not served): a tapped map POI.
package com.baidu.mapapi.map;

public class MapPoi {
}
