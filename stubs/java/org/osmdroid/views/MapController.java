// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.views;

import org.osmdroid.util.GeoPoint;

/** Moves its map. */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = zoom;
		mMapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		mMapView.mCenter = center;
		mMapView.invalidate();
	}
}
