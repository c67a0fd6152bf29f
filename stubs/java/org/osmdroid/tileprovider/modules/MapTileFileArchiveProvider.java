// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.tileprovider.modules;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/** Holds the archives that tiles would be read from. */
public class MapTileFileArchiveProvider extends MapTileModuleProviderBase {
	final XYTileSource mTileSource;
	final IArchiveFile[] mArchives;

	public MapTileFileArchiveProvider(SimpleRegisterReceiver registerReceiver, XYTileSource tileSource, IArchiveFile[] archives) {
		mTileSource = tileSource;
		mArchives = archives;
	}
}
