// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.views.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;

/** A marker at a point, with a title and a snippet. */
public class OverlayItem {
	/** CITYMAP_SPECIAL puts the marker's bottom centre on the point; without a hotspot it is centred. */
	public enum HotspotPlace { CITYMAP_SPECIAL }

	private final String mTitle;
	private final String mSnippet;
	final GeoPoint mPoint;
	private Drawable mMarker;
	Drawable mSelectedMarker;
	HotspotPlace mHotspot;
	private Object mTag;

	public OverlayItem(String title, String snippet, GeoPoint point) {
		mTitle = title;
		mSnippet = snippet;
		mPoint = point;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** Drawn instead of the marker while the item has the focus. */
	public void setSelectedMarker(Drawable marker) {
		mSelectedMarker = marker;
	}

	public Drawable getDrawable() {
		return mMarker;
	}

	public void setMarkerHotspot(HotspotPlace place) {
		mHotspot = place;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}
}
