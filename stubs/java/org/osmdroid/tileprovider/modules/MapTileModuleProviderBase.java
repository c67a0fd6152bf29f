// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.tileprovider.modules;

/** A source of tiles for a MapTileProviderArray. */
public abstract class MapTileModuleProviderBase {
}
