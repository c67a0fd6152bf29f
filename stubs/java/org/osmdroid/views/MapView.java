// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedOverlay;

/**
 * A map at a zoom level and centre, in Web Mercator pixels of tileSize times 2^zoom around the
 * world. It draws a plain background and its overlays, and hands a tap to the overlays, the top
 * one first.
 */
public class MapView extends View {
	final int mTileSize;
	final MapTileProviderArray mTileProvider;
	int mZoom = 0;
	GeoPoint mCenter = new GeoPoint(0, 0);
	boolean mMultiTouchControls;
	boolean mUseDataConnection = true;
	private final MapController mController = new MapController(this);
	private final List<ItemizedOverlay<?>> mOverlays = new ArrayList<ItemizedOverlay<?>>();

	public MapView(Context context, int tileSize, ResourceProxy resourceProxy, MapTileProviderArray tileProvider) {
		super(context);
		mTileSize = tileSize;
		mTileProvider = tileProvider;
	}

	public MapController getController() {
		return mController;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public void setMultiTouchControls(boolean on) {
		mMultiTouchControls = on;
	}

	public void setUseDataConnection(boolean on) {
		mUseDataConnection = on;
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return mOverlays;
	}

	/** The point's place on this view. */
	public Point toPixels(GeoPoint point) {
		return new Point((int) Math.round(x(point) - x(mCenter) + getWidth() / 2.0),
				(int) Math.round(y(point) - y(mCenter) + getHeight() / 2.0));
	}

	private double worldSize() {
		return mTileSize * Math.pow(2, mZoom);
	}

	private double x(GeoPoint point) {
		return (point.getLongitude() + 180) / 360 * worldSize();
	}

	private double y(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitude()));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (ItemizedOverlay<?> overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onSingleTapUp(event.getX(), event.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}
}
