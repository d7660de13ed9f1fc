// Stand-in for the Baidu map SDK's BaiduMap (not served): keeps the state the app reads back; tests drive the user gestures (clickMarker, clickMap, drag).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private MyLocationData locationData;
	private boolean traffic;
	private OnMapClickListener mapClick;
	private OnMarkerClickListener markerClick;
	private OnMapStatusChangeListener statusChange;

	BaiduMap() {
	}

	/**
	 * The type is ignored in this stub; the SDK switches the map between normal and satellite
	 * tiles.
	 */
	public void setMapType(int type) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.build();
		overlays.add(o);
		return o;
	}

	public void clear() {
		overlays.clear();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * This has no effect here; in the SDK the layer must be enabled before my-location data is
	 * drawn.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
	}

	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClick = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClick = l;
	}

	/**
	 * The callback is dropped here and never called, unlike the SDK, which calls it once the map
	 * has loaded.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback l) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusChange = l;
	}

	/** A tap on a marker. */
	public void clickMarker(Marker m) {
		if (markerClick != null)
			markerClick.onMarkerClick(m);
	}

	/** A tap on the empty map. */
	public void clickMap(LatLng point) {
		if (mapClick != null)
			mapClick.onMapClick(point);
	}

	/** A drag that moves the centre to target. */
	public void drag(LatLng target) {
		if (statusChange != null)
			statusChange.onMapStatusChangeStart(status);
		status = new MapStatus(target, status.zoom);
		if (statusChange != null) {
			statusChange.onMapStatusChange(status);
			statusChange.onMapStatusChangeFinish(status);
		}
	}
}
