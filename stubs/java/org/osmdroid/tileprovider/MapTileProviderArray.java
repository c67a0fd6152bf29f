// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.tileprovider;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/** Holds the tile source and the providers a map would ask for tiles, in order. */
public class MapTileProviderArray {
	final XYTileSource mTileSource;
	final MapTileModuleProviderBase[] mProviders;

	public MapTileProviderArray(XYTileSource tileSource, SimpleRegisterReceiver registerReceiver, MapTileModuleProviderBase[] providers) {
		mTileSource = tileSource;
		mProviders = providers;
	}
}
