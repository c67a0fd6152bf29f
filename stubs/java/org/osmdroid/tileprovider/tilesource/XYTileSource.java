// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.ResourceProxy;

/** Holds the tile source's description. */
public class XYTileSource {
	final String mName;
	final int mMinZoom;
	final int mMaxZoom;
	final int mTileSize;

	public XYTileSource(String name, ResourceProxy.string resourceId, int minZoom, int maxZoom, int tileSize,
			String imageEnding, String... baseUrls) {
		mName = name;
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		mTileSize = tileSize;
	}
}
