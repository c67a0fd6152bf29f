// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.tileprovider.util;

import android.content.Context;

/** Holds the context that tile providers would register their receivers with. */
public class SimpleRegisterReceiver {
	final Context mContext;

	public SimpleRegisterReceiver(Context context) {
		mContext = context;
	}
}
