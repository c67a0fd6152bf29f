// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.views.overlay;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.Canvas;

import java.util.List;

import org.osmdroid.views.MapView;

/** Draws its items' markers, the focused one with its selected marker, and finds the tapped one. */
public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final Drawable mDefaultMarker;
	protected final List<Item> mItems;
	private Item mFocus;

	protected ItemizedOverlay(Drawable defaultMarker, List<Item> items) {
		mDefaultMarker = defaultMarker;
		mItems = items;
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	public int size() {
		return mItems.size();
	}

	public void draw(Canvas canvas, MapView mapView) {
		for (Item item : mItems) {
			Drawable marker = placeMarker(item, mapView);
			if (marker != null) {
				marker.draw(canvas);
			}
		}
	}

	/** Hands a tap on a drawn marker, the one drawn last first, to onTap. */
	public boolean onSingleTapUp(float x, float y, MapView mapView) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Drawable marker = placeMarker(mItems.get(i), mapView);
			if (marker != null && marker.getBounds().contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected abstract boolean onTap(int index);

	private Drawable placeMarker(Item item, MapView mapView) {
		Drawable marker = item == mFocus && item.mSelectedMarker != null ? item.mSelectedMarker
				: item.getDrawable() != null ? item.getDrawable() : mDefaultMarker;
		if (marker != null) {
			Point point = mapView.toPixels(item.mPoint);
			int width = marker.getIntrinsicWidth();
			int height = marker.getIntrinsicHeight();
			int top = item.mHotspot == OverlayItem.HotspotPlace.CITYMAP_SPECIAL ? point.y - height : point.y - height / 2;
			marker.setBounds(point.x - width / 2, top, point.x - width / 2 + width, top + height);
		}
		return marker;
	}
}
